/*
 * Exercises the floating ball, its panel and its timed popups through Host. Each test resets the
 * process and starts the host, then steps time with wait, clicks views by id and reads the
 * overlays that are showing. popups lists those overlays by simple class name, leaving out the
 * ball, so the order and timing of popups compare as plain lists. ball and width read the ball's
 * window position and the screen width that its resting places are checked against.
 */
package cn.privorio.toolkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.iap.common.constants.ApiConstants;
import com.iap.common.floating.CouponHolder;
import com.iap.common.floating.FloatBallHolder;
import com.iap.common.floating.FloatBallView;
import com.iap.common.floating.FloatingBallManager;
import com.iap.common.floating.ImageHolder;
import com.iap.common.floating.ImageWindowManager;
import com.iap.common.floating.PanelHolder;
import com.iap.common.floating.WebActivity;
import com.iap.common.util.DeviceUtils;
import com.iap.common.util.PrefUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** The floating UI's jobs, driven as the start drives them, with the store stand-in's config. */
@RunWith(RobolectricTestRunner.class)
public class FloatingUiJobsTest {

    /**
     * Resting x is -2·BALL/3 at the left edge and width − BALL/3 at the right, so a third of the
     * ball stays on screen either way.
     */
    static final int BALL = FloatingBallManager.BALL_SIZE;

    @Before
    public void freshProcess() throws Exception {
        IapProcess.reset();
    }

    /** The overlays showing, by class, the ball left out. */
    static List<String> popups() {
        List<String> names = new ArrayList<>();
        for (View view : Host.overlays()) {
            if (!(view instanceof FloatBallView)) names.add(view.getClass().getSimpleName());
        }
        return names;
    }

    static WindowManager.LayoutParams ball() {
        return (WindowManager.LayoutParams) FloatBallHolder.ballController.floatBall.getLayoutParams();
    }

    static int width() {
        return DeviceUtils.getScreenWidth(RuntimeEnvironment.getApplication());
    }

    @Test
    public void ballShowsAtItsSideDragsSnapsAndOpensThePanel() throws Exception {
        Host.start();
        FloatBallView view = FloatBallHolder.ballController.floatBall;
        assertEquals("New offers for you", view.labelTxt.getText().toString());
        // The ball starts with its centre at 30% of the screen height: y is 0.3 of the height,
        // truncated, minus half the ball.
        assertEquals((int) (DeviceUtils.getScreenHeight(view.getContext()) * 0.3f) - BALL / 2, ball().y);
        int y = ball().y;
        // dragged while its hint shows: the hint goes, and the ball rests at the right edge
        Host.exec("drag " + Host.overlays().indexOf(view) + " 10 " + (y + 30) + " " + (width() - 50) + " " + (y + 80));
        assertEquals(width() - BALL / 3, ball().x);
        assertEquals(y + 50, ball().y);
        assertEquals(View.VISIBLE, view.edgeBar.getVisibility());
        assertEquals(View.GONE, view.labelView.getVisibility());
        // Opening the panel pushes the ball fully past the right edge to x = width; closing the
        // panel returns it to the right rest.
        Host.exec("click float_ball");
        assertEquals(width(), ball().x);
        View panel = PanelHolder.panelManager.panelView;
        assertTrue(Host.overlays().contains(panel));
        // In portrait the panel's first child stacks vertically, and the panel's default URL is
        // the base URL plus /floating/panel.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) PanelHolder.panelManager.panelView.getChildAt(0)).getOrientation());
        assertEquals(ApiConstants.baseUrl + "/floating/panel", PanelHolder.panelManager.defaultUrl);
        Host.exec("click close");
        assertTrue(!Host.overlays().contains(panel));
        assertEquals(width() - BALL / 3, ball().x);
    }

    @Test
    public void startAndConnectPopupsShowAfterTheirDelayAndCloseByFrequency() throws Exception {
        Host.start();
        // Nothing shows before the first 1000 ms; then the coupon loads its page.
        assertEquals(List.of(), popups());
        Host.exec("wait 1000");
        assertEquals(List.of("CouponView"), popups());
        assertEquals(ApiConstants.baseUrl + "/iappop/coupon", shadowOf(CouponHolder.couponManager.couponView.webView).getLastLoadedUrl());
        Host.exec("click close");
        // Closing the coupon brings the toast. After 5000 ms the image popup shows, and 8000 ms
        // later it has gone.
        assertEquals(List.of("FloatingToastView"), popups());
        Host.exec("wait 5000");
        assertEquals(List.of("ImagePopupView"), popups());
        Host.exec("wait 8000");
        assertEquals(List.of(), popups());
        // a second launch: the coupon (once a launch) again, not the toast (once a day) nor the image (once ever)
        Host.exec("destroy");
        // The reset keeps the stored frequency records, so only the coupon comes back.
        IapProcess.reset();
        Host.start();
        Host.exec("wait 1000");
        assertEquals(List.of("CouponView"), popups());
        Host.exec("click close");
        Host.exec("wait 10000");
        assertEquals(List.of(), popups());
    }

    @Test
    public void backClosesTheImagePopupAndThePanel() throws Exception {
        Host.start();
        Host.exec("wait 1000");
        // Two closes dismiss the coupon and then the toast, and the image popup follows 3000 ms
        // later.
        Host.exec("click close");
        Host.exec("click close");
        Host.exec("wait 3000");
        assertEquals(List.of("ImagePopupView"), popups());
        // Back closes the image popup; back also closes the panel, after which the ball rests at
        // the left edge.
        Host.exec("back");
        assertEquals(List.of(), popups());
        Host.exec("click float_ball");
        assertEquals(List.of("FloatingPanelView"), popups());
        Host.exec("back");
        assertEquals(List.of(), popups());
        assertEquals(-2 * BALL / 3, ball().x);
    }

    @Test
    public void anEarlyClosedImagesTimerLeavesItsNextShowUp() throws Exception {
        Host.start();
        Host.exec("wait 1000");
        Host.exec("click close");
        Host.exec("click close");
        Host.exec("wait 3000");
        // The popup is closed early, then shown again by hand 4000 ms later. That it is still up
        // 5000 ms after the reshow shows the closed popup's timer did not end it.
        Host.exec("click close");
        Host.exec("wait 4000");
        ImageWindowManager images = ImageHolder.imageManager;
        images.show(images.callback, new WeakReference<>(Host.app.get()), images.imageData);
        // the closed popup's 8 s would end here
        Host.exec("wait 5000");
        assertEquals(List.of("ImagePopupView"), popups());
        Host.exec("wait 4000");
        assertEquals(List.of(), popups());
    }

    @Test
    public void skuQueryShowsItsPopup() throws Exception {
        Host.start();
        Host.exec("wait 1000");
        Host.exec("click close");
        assertEquals(List.of("FloatingToastView"), popups());
        Host.exec("click close");
        // Clearing the once-a-day record lets the toast show again for the sku check.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "once_per_day", "");
        Host.exec("IAPServiceLibrary.checkAllSkuListState");
        assertEquals(List.of("FloatingToastView"), popups());
    }

    @Test
    public void clickingToastOpensItsPageAndImageThePanel() throws Exception {
        Host.start();
        Host.exec("wait 1000");
        Host.exec("click close");
        // The toast's image opens a WebActivity whose extra_url is the offers page. Later, the
        // image popup's img opens the panel at its gifts tab.
        Host.exec("click image");
        assertTrue(Host.front().get() instanceof WebActivity);
        assertEquals(ApiConstants.baseUrl + "/offers/weekly", Host.front().get().getIntent().getStringExtra("extra_url"));
        Host.exec("back");
        Host.exec("wait 2000");
        assertEquals(List.of("ImagePopupView"), popups());
        Host.exec("click img");
        assertEquals(List.of("FloatingPanelView"), popups());
        assertEquals(ApiConstants.baseUrl + "/floating/panel?tab=gifts",
                shadowOf(PanelHolder.panelManager.panelView.webView).getLastLoadedUrl());
    }

    @Test
    public void rotationAndTheActivitysEndDismissTheOverlays() throws Exception {
        Host.start();
        Host.exec("wait 1000");
        // Rotation dismisses the popups and returns the ball to the left rest; the panel then lays
        // out horizontally.
        Host.exec("rotate");
        assertEquals(List.of(), popups());
        assertEquals(-2 * BALL / 3, ball().x);
        Host.exec("click float_ball");
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) PanelHolder.panelManager.panelView.getChildAt(0)).getOrientation());
        // Ending the activity removes every overlay, the ball included.
        Host.exec("destroy");
        assertEquals(List.of(), Host.overlays());
    }
}
