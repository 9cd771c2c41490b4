/*
 * Shows the coupon web page as a full-size, dimmed application window over an activity, and
 * removes it on demand, after a timer, or from CouponView and CouponChromeClient. show first
 * dismisses any popup still up. It then builds a CouponView on the application context, loads
 * popupUrl, and adds the view through the activity's WindowManager. dismiss removes the view,
 * clears the window manager and calls the stored dismiss callback. A main-looper Handler runs both
 * the delayed show and the auto-dismiss task, but dismiss cancels only the auto-dismiss task.
 */
package com.iap.common.floating;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.iap.common.floating.model.FloatPopupModel;
import com.iap.common.floating.model.Type1FinishCallback;
import com.iap.common.util.ActivityUtils;
import com.iap.sdk.billingclient.R;

import java.lang.ref.WeakReference;

public final class CouponWindowManager {
    /**
     * Bound to the main looper, so the delayed show and the auto-dismiss always run on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single reusable instance, so removeCallbacks in dismiss can find and cancel the pending
     * auto-dismiss.
     */
    public final DismissTask dismissTask = new DismissTask(this);
    public CouponView couponView;
    public Application app;
    /**
     * Set early in show and nulled by dismiss; it is the activity's manager, not one taken from
     * the application context.
     */
    public WindowManager windowManager;
    public FloatingDismissListener callback;
    public FloatPopupModel couponData;
    public WeakReference activityRef;

    /**
     * Also works when nothing is shown: removal is skipped, but windowManager is nulled and the
     * callback still fires. The callback field is never cleared, so every call notifies the last
     * listener stored, including the call show makes when it replaces a popup.
     */
    public final void dismiss() {
        handler.removeCallbacks(dismissTask);
        View view = couponView;
        if (view != null) {
            // A view that was built but never attached is only dropped; removeViewImmediate is
            // called only for an attached view.
            if (view.isAttachedToWindow()) {
                windowManager.removeViewImmediate(couponView);
            }
            couponView = null;
        }
        windowManager = null;
        FloatingDismissListener cb = callback;
        if (cb != null) {
            cb.onDismiss();
        }
    }

    public final void show(FloatingDismissListener dismissCallback, WeakReference activityRef, FloatPopupModel couponData) {
        if (couponView != null) {
            dismiss();
        }
        // The new callback and reference are stored before the activity check, so a call that
        // returns early still leaves them in place for the next dismiss.
        callback = dismissCallback;
        this.activityRef = activityRef;
        Activity activity = (Activity) this.activityRef.get();
        if (ActivityUtils.isActivityInvalid(activity)) {
            return;
        }
        // The view is created on the application context, while the window comes from the
        // activity's own WindowManager.
        Application application = (Application) activity.getApplicationContext();
        app = application;
        windowManager = activity.getWindowManager();
        this.couponData = couponData;
        CouponView couponView = new CouponView(app);
        this.couponView = couponView;
        String url = this.couponData.popupUrl;
        // Loading starts before the view is added to the window.
        couponView.webView.loadUrl(url);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        lp.format = PixelFormat.TRANSPARENT;
        lp.windowAnimations = R.style.Iap_Float_Center;
        Activity hostActivity = (Activity) this.activityRef.get();
        // Extra flags are added only when the host window is FLAG_FULLSCREEN. From API 30 the
        // popup also fits no inset types.
        if (hostActivity != null
                && (hostActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                lp.setFitInsetsTypes(0);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        lp.dimAmount = 0.6f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        this.windowManager.addView(this.couponView, lp);
        this.couponView.setOnCloseClickListener(view -> dismiss());
        // A zero or negative dismissTime leaves the popup open until the user or the page closes
        // it. dismiss removes the pending task.
        long dismissDelay = this.couponData.dismissTime;
        if (dismissDelay > 0) {
            this.handler.postDelayed(dismissTask, dismissDelay);
        }
    }

    /**
     * The delay comes from couponData.delayTime. The activity is read from the weak reference only
     * when the task runs, so it may be gone by then.
     */
    public final void showDelayed(WeakReference activityRef, FloatPopupModel couponData, Type1FinishCallback dismissCallback) {
        // The posted lambda is a separate runnable that dismiss does not remove, so a pending
        // delayed show still runs after a dismiss.
        handler.postDelayed(() -> CouponWindowManager.this.show(dismissCallback, activityRef, couponData),
                couponData.delayTime);
    }
}
