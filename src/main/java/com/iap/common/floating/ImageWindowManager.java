/*
 * Shows a full-screen, dimmed image popup over an activity and reports its exposure, clicks and
 * end as analytics events. show dismisses any current popup, stores the callback and activity
 * reference, builds an ImagePopupView on the application context, and loads the landscape or
 * portrait image by current orientation. dismiss removes the view, calls the callback and reports
 * how long the popup was shown. showTime links the two: show sets it after exposure, and dismiss
 * reports the duration from it and resets it. A main-looper Handler runs the delayed show and the
 * auto-dismiss task.
 */
package com.iap.common.floating;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.iap.common.floating.model.FloatManagerHolder;
import com.iap.common.floating.model.FloatPopupModel;
import com.iap.common.floating.model.FloatViewManager;
import com.iap.common.floating.model.Type2FinishCallback;
import com.iap.common.model.BillingClientHolder;
import com.iap.common.util.ActivityUtils;
import com.iap.common.util.DeviceUtils;
import com.iap.sdk.billingclient.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageWindowManager {
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Bound once, so removeCallbacks in dismiss finds the same instance that show posts.
     */
    public final Runnable dismissTask = this::dismiss;

    public ImagePopupView imageView;
    public Application app;
    public WindowManager windowManager;
    public FloatingDismissListener callback;
    public FloatPopupModel imageData;
    public WeakReference activityRef;
    /**
     * Epoch milliseconds of the last completed show; 0 when nothing is being timed.
     */
    public long showTime;

    /**
     * The callback fires on every call. Page end is tracked only when showTime is positive, once
     * for each show.
     */
    public final void dismiss() {
        handler.removeCallbacks(dismissTask);
        View view = imageView;
        if (view != null) {
            if (view.isAttachedToWindow()) {
                windowManager.removeViewImmediate(imageView);
            }
            imageView = null;
        }
        windowManager = null;
        FloatingDismissListener cb = callback;
        if (cb != null) {
            cb.onDismiss();
        }
        if (showTime > 0) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("event_name", "cashier_page_end");
                obj.put("cashier_page_type", "float_popup");
                obj.put("cashier_page_category", "image");
                obj.put("cashier_card_id", imageData.id);
                // Uses imageData from the last show. Example: shown at 1000 ms and dismissed at
                // 4500 ms reports a duration of 3500.
                obj.put("duration", System.currentTimeMillis() - showTime);
                BillingClientHolder.instance.reportEvent("cashier_page_end", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showTime = 0;
        }
    }

    public final void show(FloatingDismissListener dismissCallback, WeakReference activityRef, FloatPopupModel imageData) {
        // Replacing a popup calls dismiss before the new callback is stored, so the previous
        // callback is notified and its page end is reported.
        if (imageView != null) {
            dismiss();
        }
        this.activityRef = activityRef;
        callback = dismissCallback;
        Activity activity = (Activity) this.activityRef.get();
        // An early return here leaves the new callback and reference stored with no view.
        if (ActivityUtils.isActivityInvalid(activity)) {
            return;
        }
        Application application = (Application) activity.getApplicationContext();
        app = application;
        if (application == null) {
            return;
        }
        windowManager = activity.getWindowManager();
        this.imageData = imageData;
        ImagePopupView imagePopupView = new ImagePopupView(app);
        this.imageView = imagePopupView;
        // If the image URL for the current orientation is empty, the call returns after imageView
        // is set but before listeners, the timer, addView or exposure. A later dismiss then skips
        // removal because the view is not attached, fires the callback, and reports no page end,
        // since showTime stays 0.
        if (DeviceUtils.isLandscape(app)) {
            if (TextUtils.isEmpty(this.imageData.landscapeImage)) {
                return;
            }
            imagePopupView.setImageUrl(this.imageData.landscapeImage);
        } else {
            if (TextUtils.isEmpty(this.imageData.portraitImage)) {
                return;
            }
            imagePopupView.setImageUrl(this.imageData.portraitImage);
        }

        imagePopupView.setOnImageClickListener(this::onImageClick);
        imagePopupView.setOnCloseClickListener(this::onCloseClick);

        // The timer is posted before addView and counts from here. A zero or negative delay
        // disables it; dismiss removes it.
        if (this.imageData.dismissTime > 0) {
            handler.postDelayed(dismissTask, this.imageData.dismissTime);
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.windowAnimations = R.style.Iap_Float_Center;
        Activity hostActivity = (Activity) this.activityRef.get();
        // As for the coupon popup, the layout-in-screen flag is added only for a fullscreen host
        // window, and from API 30 no inset types are fitted.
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
        // FLAG_DIM_BEHIND is added on top of any flags set above, as for the coupon popup; the
        // window takes focus, so the back key reaches the popup.
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        this.windowManager.addView(this.imageView, lp);

        JSONObject obj = new JSONObject();
        try {
            obj.put("event_name", "cashier_page_exposure");
            obj.put("cashier_page_type", "float_popup");
            obj.put("cashier_page_category", "image");
            obj.put("cashier_card_id", this.imageData.id);
            BillingClientHolder.instance.reportEvent("cashier_page_exposure", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set only after addView and the exposure report, so every early return above leaves it at
        // 0.
        showTime = System.currentTimeMillis();
    }

    public final void showDelayed(WeakReference activityRef, FloatPopupModel imageData, Type2FinishCallback dismissCallback) {
        // dismiss does not remove this posted show, so it still runs after a dismiss. The delay is
        // imageData.delayTime in milliseconds.
        handler.postDelayed(() -> ImageWindowManager.this.show(dismissCallback, activityRef, imageData),
                imageData.delayTime);
    }

    public final void onImageClick(View view) {
        // Dismiss runs first, so the popup and its callback finish before routing. Type 1 opens
        // jumpUrl in the panel, type 2 opens it as a web page, and any other type only
        // closes.
        dismiss();
        // imageData survives dismiss, which clears only the view, the window manager and showTime,
        // so the routing and the event below can still read it.
        FloatPopupModel data = imageData;
        int type = data.jumpType;
        if (type == 1) {
            PanelHolder.panelManager.show(data.jumpUrl);
        } else if (type == 2) {
            FloatViewManager manager = FloatManagerHolder.manager;
            manager.openWebPage(data.jumpUrl);
        }

        // This click event follows the page-end event that dismiss has already reported.
        JSONObject obj = new JSONObject();
        try {
            obj.put("event_name", "cashier_item_click");
            obj.put("cashier_page_type", "float_popup");
            obj.put("cashier_page_category", "image");
            obj.put("cashier_card_id", imageData.id);
            obj.put("item_type", "image");
            BillingClientHolder.instance.reportEvent("cashier_item_click", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void onCloseClick(View view) {
        // Dismiss reports the page end first, then the close is reported as a click with item_type
        // close_button.
        dismiss();
        JSONObject obj = new JSONObject();
        try {
            obj.put("event_name", "cashier_item_click");
            obj.put("cashier_page_type", "float_popup");
            obj.put("cashier_page_category", "image");
            obj.put("cashier_card_id", imageData.id);
            obj.put("item_type", "close_button");
            BillingClientHolder.instance.reportEvent("cashier_item_click", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
