/*
 * Stand-in for the engine host (the C++ side and the device around the app): starts the app as
 * Android would, runs the C++ side's calls on the GL thread, and plays the host's other parts:
 * time passing, touches on the GL view, opening activities, pausing and resuming the app.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cocos2dx.cpp.AppActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class Host {

    private static final String TOOLKITS = "cn.privorio.toolkits.";

    public static ActivityController<AppActivity> app;
    private static android.widget.Toast shownToast;

    /** The app's start: FakeApp (made by Robolectric), then AppActivity created and resumed. */
    public static AppActivity start() {
        GameServer.start();
        IpWhoServer.start();
        app = Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        return app.get();
    }

    public static void stop() {
        settle();
    }

    /** One line of input: a host word, or a call of the C++ side "Class.method args...". */
    public static void exec(String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                break;
            case "swipe":
                swipe(f(words[1]), f(words[2]), f(words[3]), f(words[4]));
                break;
            case "touch":
                swipe(f(words[1]), f(words[2]), f(words[1]), f(words[2]));
                break;
            case "tap":
                tap(f(words[1]), f(words[2]));
                break;
            case "open":
                Activity opened = Robolectric.buildActivity(Class.forName(words[1]).asSubclass(Activity.class)).setup().get();
                System.out.println("opened " + opened.getClass().getName() + ", content "
                        + opened.findViewById(android.R.id.content));
                break;
            case "pause":
                app.pause();
                break;
            case "resume":
                app.resume();
                break;
            case "destroy":
                app.pause().stop().destroy();
                break;
            default:
                Object result = call(line);
                if (result != null) System.out.println("=> " + result);
        }
        settle();
    }

    /**
     * Runs "Class.method args" as the C++ side does, on the GL thread. The class is taken from
     * the toolkits' package unless named in full; the words fill the parameters in order, and a
     * last String parameter takes the rest of the line.
     */
    public static Object call(String line) throws Exception {
        String[] parts = line.trim().split("\\s+", 2);
        int dot = parts[0].lastIndexOf('.');
        String className = parts[0].substring(0, dot);
        String methodName = parts[0].substring(dot + 1);
        Class<?> type = Class.forName(className.contains(".") ? className : TOOLKITS + className);
        String rest = parts.length > 1 ? parts[1] : "";
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(methodName) || !Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] types = method.getParameterTypes();
            String[] words = types.length == 0 ? new String[0] : rest.isEmpty() ? new String[0] : rest.split("\\s+", types.length);
            if (words.length != types.length) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) args[i] = value(types[i], words[i]);
            return onGLThread(() -> method.invoke(null, args));
        }
        throw new NoSuchMethodException(type.getName() + "." + methodName + " taking " + Arrays.toString(rest.isEmpty() ? new String[0] : rest.split("\\s+")));
    }

    private static Object value(Class<?> type, String word) {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == float.class) return Float.parseFloat(word);
        if (type == double.class) return Double.parseDouble(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        return word;
    }

    public static <T> T onGLThread(Callable<T> task) throws Exception {
        return Cocos2dxActivity.getGLThread().submit(task).get(10, TimeUnit.SECONDS);
    }

    /** A finger on the GL view, from (x1, y1) to (x2, y2) in ten moves. */
    public static void swipe(float x1, float y1, float x2, float y2) {
        View gl = app.get().findViewById(android.R.id.content);
        gl = ((android.view.ViewGroup) ((android.view.ViewGroup) gl).getChildAt(0)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        gl.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            gl.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        gl.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** A finger on whatever is on top at (x, y) in the app's window, such as a full-screen ad. */
    public static void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        app.get().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        app.get().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Lets the GL thread, the main looper and the background work run until all are quiet: each
     * round drains the GL thread and runs the main looper's due messages.
     */
    public static void settle() {
        int quiet = 0;
        for (int round = 0; round < 400 && quiet < 4; round++) {
            try {
                onGLThread(() -> null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (busy) {
                quiet = 0;
            } else {
                quiet = workersBusy() ? 0 : quiet + 1;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        printToast();
    }

    /** Prints a toast the app has shown since the last look. */
    private static void printToast() {
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** True while a thread of a worker pool (Executors' "pool-N-thread-M") runs a task. */
    private static boolean workersBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("pool-") && thread.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    private static float f(String word) {
        return Float.parseFloat(word);
    }
}
