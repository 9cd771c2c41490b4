/*
 * Stand-in for the engine host (the C++ side and the device around the app): starts the app as
 * Android would, runs the C++ side's calls on the GL thread, and plays the host's other parts:
 * time passing, touches on the GL view, opening activities, pausing and resuming the app.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocos2dx.cpp.AppActivity;
import com.iap.common.floating.CouponHolder;
import com.iap.common.floating.PanelHolder;
import com.iap.common.model.BridgeHolder;
import com.iap.common.web.JsBridge;
import com.iap.common.web.SdkWebView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class Host {

    private static final String TOOLKITS = "cn.privorio.toolkits.";
    private static final Pattern PURCHASED = Pattern.compile("purchaseState[\\\\\"\\s:]*1\\b");

    public static ActivityController<AppActivity> app;
    private static android.widget.Toast shownToast;

    /** The app's own screens that the app started, opened by the host as Android would, in order. */
    public static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** A screen started for a result: its starter and the intent it was started with. */
    private static final Map<Activity, Object[]> requests = new HashMap<>();

    /** The app's start: FakeApp (made by Robolectric), then AppActivity created and resumed. */
    public static AppActivity start() {
        return start(System.getenv("NO_STORE") == null ? new StoreApp() : null);
    }

    /** The start on a device with this store app, or with none. */
    public static AppActivity start(StoreApp store) {
        Application application = RuntimeEnvironment.getApplication();
        GameServer.start();
        if (store != null) StoreApp.install(application, store);
        else shadowOf(application).declareActionUnbindable(StoreApp.BIND_ACTION);
        IpWhoServer.start();
        // Android tells a connection of a lost service only, not of an unbind
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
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
            case "click":
                clickable(words[1]).performClick();
                printDialog();
                break;
            case "back":
                // as Android routes it: to the topmost overlay that takes focus, else the front screen
                List<View> focusable = overlays();
                focusable.removeIf(view -> (((WindowManager.LayoutParams) view.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
                View target = focusable.isEmpty() ? front().get().getWindow().getDecorView() : focusable.get(focusable.size() - 1);
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                printDialog();
                break;
            case "page":
                Object answer = page(line.substring(4).trim());
                if (answer != null) System.out.println("=> " + answer);
                break;
            case "overlays":
                printOverlays();
                break;
            case "drag":
                drag(Integer.parseInt(words[1]), f(words[2]), f(words[3]), f(words[4]), f(words[5]));
                break;
            case "rotate":
                rotate();
                break;
            default:
                Object result = call(line);
                if (result != null) System.out.println("=> " + result);
        }
        settle();
        while (openScreens() || StoreApp.answer(RuntimeEnvironment.getApplication())) settle();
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
        finger(gl, 0, 0, x1, y1, x2, y2);
    }

    /** Down at (x1, y1), ten moves to (x2, y2), up there, on a view whose origin is at (left, top). */
    private static void finger(View view, float left, float top, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float part = Math.min(i, 10) / 10f;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, x1 + (x2 - x1) * part, y1 + (y2 - y1) * part, 0);
            event.offsetLocation(-left, -top);
            view.dispatchTouchEvent(event);
        }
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

    /** The screen in front: the last open one the app started, else AppActivity. */
    public static ActivityController<? extends Activity> front() {
        return screens.isEmpty() ? app : screens.get(screens.size() - 1);
    }

    /**
     * Android's part in the app's own screens: opens one the app started (pausing the one behind);
     * destroys one that finished, handing its result to the screen that started it for one, and
     * resumes the one behind.
     *
     * @return whether it did something
     */
    public static boolean openScreens() {
        Application application = RuntimeEnvironment.getApplication();
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isFinishing()) continue;
            screens.remove(screen);
            Object[] request = requests.remove(screen.get());
            if (request != null) {
                ShadowActivity finished = shadowOf(screen.get());
                shadowOf((Activity) request[0]).receiveResult((Intent) request[1], finished.getResultCode(), finished.getResultIntent());
            }
            screen.pause().stop().destroy();
            front().resume();
            return true;
        }
        Intent next = shadowOf(application).peekNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !next.getComponent().getPackageName().equals(application.getPackageName())) return false;
        shadowOf(application).getNextStartedActivity();
        ActivityController<? extends Activity> behind = front();
        ShadowActivity.IntentForResult forResult = shadowOf(behind.get()).peekNextStartedActivityForResult();
        behind.pause();
        try {
            screens.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (forResult != null && forResult.intent.filterEquals(next)) {
            shadowOf(behind.get()).getNextStartedActivityForResult();
            requests.put(front().get(), new Object[]{behind.get(), forResult.intent});
        }
        return true;
    }

    /**
     * The page's part: "page [bridge|panel|coupon] METHOD args" calls JsBridge.METHOD as the script
     * of a page would: of the front screen's page, the hidden H5 bridge page, the floating panel's
     * or the coupon's (words fill the parameters; a last String takes the rest of the line).
     * "page" alone prints what the app last sent to the front screen's page and to the bridge page.
     */
    public static Object page(String line) throws Exception {
        String[] words = line.isEmpty() ? new String[0] : line.split("\\s+", 2);
        if (words.length == 0) {
            SdkWebView front = webView(front().get().getWindow().getDecorView());
            System.out.println("page " + (front == null ? null : shadowOf(front).getLastLoadedUrl()));
            System.out.println("bridge page " + (BridgeHolder.bridge.webView == null ? null : shadowOf(BridgeHolder.bridge.webView).getLastLoadedUrl()));
            return null;
        }
        SdkWebView view;
        switch (words[0]) {
            case "bridge":
                view = BridgeHolder.bridge.webView;
                break;
            case "panel":
                view = PanelHolder.panelManager.panelView.webView;
                break;
            case "coupon":
                view = CouponHolder.couponManager.couponView.webView;
                break;
            default:
                view = webView(front().get().getWindow().getDecorView());
                words = new String[]{"", line};
        }
        words = words[1].split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        // the page stand-in takes no payment, nor reports a purchased purchase; only code under
        // src/test makes it pay (StoreApp.paid)
        if (!StoreApp.paid && (words[0].equals("payResult") && rest.split("\\s+")[0].equals("2")
                || PURCHASED.matcher(rest).find())) throw new IllegalStateException("unpaid");
        if (view == null) throw new IllegalStateException("no page there");
        JsBridge bridge = (JsBridge) shadowOf(view).getJavascriptInterface(SdkWebView.JS_NAME);
        for (Method method : JsBridge.class.getDeclaredMethods()) {
            if (!method.getName().equals(words[0]) || !method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) continue;
            Class<?>[] types = method.getParameterTypes();
            String[] args = types.length == 0 || rest.isEmpty() ? new String[0] : rest.split("\\s+", types.length);
            if (args.length != types.length) continue;
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) values[i] = value(types[i], args[i]);
            return method.invoke(bridge, values);
        }
        throw new NoSuchMethodException("JsBridge." + words[0] + " taking " + rest);
    }

    /** The view of that id name on the dialog showing, else on the front screen. */
    private static View clickable(String id) {
        Application application = RuntimeEnvironment.getApplication();
        int res = application.getResources().getIdentifier(id, "id", application.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(res) : null;
        if (view == null && front().get().findViewById(res) == null) view = overlayView(res);
        return view != null ? view : front().get().findViewById(res);
    }

    /** Prints the texts of the dialog showing, if one is. */
    private static void printDialog() {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return;
        StringBuilder texts = new StringBuilder("dialog showing:");
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) views.add(((ViewGroup) view).getChildAt(j));
            } else if (view instanceof TextView && view.isShown()) {
                texts.append(" [").append(((TextView) view).getText()).append(']');
            }
        }
        System.out.println(texts);
    }

    private static SdkWebView webView(View view) {
        if (view instanceof SdkWebView) return (SdkWebView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            SdkWebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static float f(String word) {
        return Float.parseFloat(word);
    }

    /** The windows added over the app's screens (floating ball, panel, popups), bottom first. */
    public static List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.get().getWindowManager())).getViews()) {
            if (!view.getClass().getName().startsWith("com.android.internal.")) overlays.add(view);
        }
        return overlays;
    }

    /** Prints each overlay: number, class, window x,y and size, and its shown views by id (text, page, drawn image). */
    private static void printOverlays() {
        List<View> overlays = overlays();
        if (overlays.isEmpty()) System.out.println("no overlays");
        for (int i = 0; i < overlays.size(); i++) {
            View window = overlays.get(i);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            StringBuilder line = new StringBuilder("overlay " + i + " " + window.getClass().getSimpleName() + " at "
                    + lp.x + "," + lp.y + " size " + window.getWidth() + "x" + window.getHeight() + ":");
            List<View> views = new ArrayList<>(List.of(window));
            for (int v = 0; v < views.size(); v++) {
                View view = views.get(v);
                if (!view.isShown()) continue;
                if (view instanceof ViewGroup && !(view instanceof WebView)) {
                    for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) views.add(((ViewGroup) view).getChildAt(j));
                }
                if (view.getId() <= 0 || view == window) continue;
                line.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
                if (view instanceof TextView) line.append("=\"").append(((TextView) view).getText()).append('"');
                if (view instanceof WebView) line.append('=').append(shadowOf((WebView) view).getLastLoadedUrl());
                if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) line.append("(drawn)");
            }
            System.out.println(line);
        }
    }

    /** The view of that id on the overlays, topmost first. */
    private static View overlayView(int res) {
        List<View> overlays = overlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).findViewById(res) != null) return overlays.get(i).findViewById(res);
        }
        return null;
    }

    /** A finger on overlay N from screen point (X1, Y1) to (X2, Y2) in ten moves; the same point twice is a tap. */
    public static void drag(int n, float x1, float y1, float x2, float y2) {
        View window = overlays().get(n);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        finger(window, lp.x, lp.y, x1, y1, x2, y2);
    }

    /** The device turned to the other orientation; Android tells the app with its configuration-changed broadcast. */
    public static void rotate() {
        boolean land = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        System.out.println("rotated to " + (land ? "portrait" : "landscape"));
    }
}
