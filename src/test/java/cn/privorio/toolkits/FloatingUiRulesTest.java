/*
 * Checks the popup frequency rules and the ball's resting places by calling FloatViewManager and
 * FloatingBallManager directly. offer clears the pending queue, passes the items to showItems and
 * reads back the queued ids. This works because type2Showing is set true first, so a passing item
 * waits in the queue instead of showing. The position tests start the host, wait past the first
 * popup's delay, set the ball's window x or y, run a snap or the entry animation and settle before
 * reading the result.
 */
package cn.privorio.toolkits;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.WindowManager;

import com.iap.common.floating.FloatBallHolder;
import com.iap.common.floating.FloatingBallManager;
import com.iap.common.floating.model.FloatManagerHolder;
import com.iap.common.floating.model.FloatPopupModel;
import com.iap.common.floating.model.FloatViewManager;
import com.iap.common.util.DeviceUtils;
import com.iap.common.util.PrefUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import host.Host;

/** The floating UI's rules: how often a popup shows, and where the ball comes to rest. */
@RunWith(RobolectricTestRunner.class)
public class FloatingUiRulesTest {

    static final int BALL = FloatingBallManager.BALL_SIZE;

    @Before
    public void freshProcess() throws Exception {
        IapProcess.reset();
    }

    /** Offers each item to showItems; returns the ids that passed (they wait in the queue, as a popup is up). */
    static List<String> offer(FloatViewManager manager, FloatPopupModel... items) {
        manager.pendingQueue.clear();
        manager.showItems(new ArrayList<>(List.of(items)));
        List<String> passed = new ArrayList<>();
        for (Object item : manager.pendingQueue) passed.add(((FloatPopupModel) item).id);
        return passed;
    }

    /**
     * Builds a type 2 popup with the given frequency; frequency 0 never passes.
     */
    static FloatPopupModel popup(String id, int frequency) {
        FloatPopupModel popup = new FloatPopupModel();
        popup.id = id;
        popup.popupType = 2;
        popup.popFrequency = frequency;
        return popup;
    }

    @Test
    public void frequencyOneOnceEverTwoOnceADayThreeOnceALaunch() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeakReference<Activity> ref = new WeakReference<>(activity);
        FloatViewManager manager = FloatManagerHolder.manager;
        manager.activityRef = ref;
        manager.type2Showing = true;
        FloatPopupModel ever = popup("ever", 1), day = popup("day", 2), launch = popup("launch", 3), never = popup("never", 0);
        for (FloatPopupModel item : new FloatPopupModel[]{ever, day, launch}) {
            // Each frequency passes once, and the record it leaves blocks a second offer.
            assertEquals(List.of(item.id), offer(manager, item));
            assertEquals(List.of(), offer(manager, item));
        }
        assertEquals(List.of(), offer(manager, never));
        // only the first item that passes shows
        assertEquals(List.of("b"), offer(manager, never, ever, popup("b", 3), popup("c", 3)));
        // a day after its record, the once-a-day item shows again
        long dayAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25);
        // The once_per_day preference holds a JSON array of records, each with a popUpId and a
        // popUpTime in milliseconds.
        PrefUtils.putString(activity, "once_per_day", new JSONArray().put(new JSONObject().put("popUpId", "day").put("popUpTime", dayAgo)).toString());
        assertEquals(List.of("day"), offer(manager, day));
        // the next launch's config: once-a-launch records cleared, once-ever ones kept while configured
        manager.attachToActivity(ref, "{\"pullSkuPopup\":[{\"id\":\"ever\",\"popFrequency\":1},{\"id\":\"launch\",\"popFrequency\":3}]}");
        // Idles the main looper so the work the new config posts there has run before anything is
        // offered.
        shadowOf(Looper.getMainLooper()).idle();
        // Set again so that passing items still wait in the queue.
        manager.type2Showing = true;
        assertEquals(List.of(), offer(manager, ever));
        assertEquals(List.of("launch"), offer(manager, launch));
        // b was once-a-launch before and is not in the new config, so no record of it is kept and
        // it passes as once-ever.
        assertEquals(List.of("b"), offer(manager, popup("b", 1)));
    }

    @Test
    public void ballRestsTwoThirdsHiddenAtTheNearerEdgeAboveTheNavigationBar() throws Exception {
        Host.start();
        Host.exec("wait 1000");
        FloatingBallManager balls = FloatBallHolder.ballController;
        WindowManager.LayoutParams ball = (WindowManager.LayoutParams) balls.floatBall.getLayoutParams();
        // middle is the x at which the ball's centre sits at the screen's centre; one pixel left
        // of it snaps left.
        int width = DeviceUtils.getScreenWidth(balls.appContext), middle = (width - BALL) / 2;
        int label = balls.floatBall.labelView.getWidth();
        ball.x = middle - 1;
        balls.playEntryAnimation();
        Host.settle();
        assertEquals(-2 * BALL / 3, ball.x);
        // released at the middle: the right edge, the hint label left beside it on screen
        ball.x = middle;
        balls.playEntryAnimation();
        Host.settle();
        // The right rest shifts left by the label's width, so the label stays on screen.
        assertEquals(width - BALL / 3 - label, ball.x);
        // the panel's close (and the label's hiding) snaps by 300 px from the left
        Host.exec("wait 6000");
        ball.x = 299;
        balls.snapToEdge();
        Host.settle();
        assertEquals(-2 * BALL / 3, ball.x);
        ball.x = 300;
        balls.snapToEdge();
        Host.settle();
        assertEquals(width - BALL / 3, ball.x);
        // A y far below the screen is clamped so that the ball's bottom sits above the navigation
        // bar: y becomes height − navigation bar − BALL.
        ball.y = 100000;
        balls.playEntryAnimation();
        Host.settle();
        Resources system = Resources.getSystem();
        int navigationBar = system.getDimensionPixelSize(system.getIdentifier("navigation_bar_height", "dimen", "android"));
        assertEquals(DeviceUtils.getScreenHeight(balls.appContext) - navigationBar - BALL, ball.y);
    }

    @Test
    public void aNotchedMiuiDisplayWithoutCutoutLeavesTheBallsHeight() throws Exception {
        Host.start();
        Host.exec("wait 1000");
        // The notch properties are overridden after start, so only the animation reads them; the
        // ball's y must stay as it was.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        FloatingBallManager balls = FloatBallHolder.ballController;
        WindowManager.LayoutParams ball = (WindowManager.LayoutParams) balls.floatBall.getLayoutParams();
        int y = ball.y;
        balls.playEntryAnimation();
        Host.settle();
        // Cleared so that the value read under the overridden properties does not carry into later
        // tests.
        DeviceUtils.miuiNotch = null;
        assertEquals(y, ball.y);
    }
}
