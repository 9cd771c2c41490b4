/*
 * Shows an image toast at the top of the host activity's window. It hides the toast on a timer, a
 * back press or a close tap, and reports exposure, click and end events. show replaces any current
 * toast, and scheduleShow delays show on the main-thread handler. dismiss cancels the timer,
 * removes the view, calls the listener and reports the visible duration. Tapping the image
 * dismisses the toast and opens the jump URL in the panel or as a web page, depending on jumpType.
 * The view, model and start time describe only the latest toast.
 */
package com.iap.common.floating;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.iap.common.floating.model.FloatManagerHolder;
import com.iap.common.floating.model.FloatPopupModel;
import com.iap.common.floating.model.Type3FinishCallback;
import com.iap.common.model.BillingClientHolder;
import com.iap.common.util.ActivityUtils;
import com.iap.sdk.billingclient.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责管理iap_float_toast_view.xml中的view
 */
public final class FloatingToastManager {

    // 用于延迟显示和自动消失
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single task instance, so removeCallbacks in dismiss cancels exactly the pending
     * auto-dismiss.
     */
    public final ToastDismissTask dismissTask = new ToastDismissTask(this);
    public Application application;
    public FloatingToastView toastView;
    public WindowManager windowManager;
    public long showStartTime;
    /**
     * Model of the latest show; the click and end events read its id.
     */
    public FloatPopupModel toastModel;
    public FloatingDismissListener dismissListener;

    public final void show(FloatingDismissListener listener, WeakReference activityRef, FloatPopupModel model) {
        // The older toast is dismissed first, which calls the old listener and reports its end
        // before the new listener is stored.
        if (toastView != null) {
            dismiss();
        }
        dismissListener = listener;
        Activity activity = (Activity) activityRef.get();
        // With the activity gone the new listener is kept, but nothing is shown and no timer
        // starts.
        if (ActivityUtils.isActivityInvalid(activity)) {
            return;
        }

        // The view is built on the application context, while the activity's window manager
        // attaches it to that activity's window.
        application = (Application) activity.getApplicationContext();
        windowManager = activity.getWindowManager();
        toastModel = model;

        toastView = new FloatingToastView(application);
        toastView.setImageUrl(toastModel.toastImage);
        toastView.setOnImageClickListener(this::onImageClick);
        toastView.setOnCloseClickListener(this::onCloseClick);
        // A duration of zero or less means the toast stays until it is closed. dismiss removes the
        // posted task, so it cannot dismiss a toast shown later.
        if (toastModel.dismissTime > 0) {
            // Example: a dismissTime of 3000 dismisses the toast about three seconds later.
            handler.postDelayed(dismissTask, toastModel.dismissTime);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Pushes the toast down from the top edge, where the gravity places it, by the d30
        // dimension in pixels.
        params.y = application.getResources().getDimensionPixelSize(R.dimen.d30);
        params.format = PixelFormat.TRANSPARENT;
        params.windowAnimations = R.style.Iap_Float_Toast;
        // Not focusable, so the activity below keeps key input.
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(toastView, params);

        // 上报exposure
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_name", "cashier_page_exposure");
            jsonObject.put("cashier_page_type", "float_popup");
            jsonObject.put("cashier_page_category", "toast");
            jsonObject.put("cashier_card_id", toastModel.id);
            BillingClientHolder.instance.reportEvent("cashier_page_exposure", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set only after addView returns; dismiss reports the duration once and then resets it.
        showStartTime = System.currentTimeMillis();
    }

    /**
     * dismiss runs first, so the listener fires before the jump opens the panel or web page; other
     * jumpType values only dismiss and report.
     */
    public final void onImageClick(View view) {
        dismiss();
        if (toastModel.jumpType == 1) {
            PanelHolder.panelManager.show(toastModel.jumpUrl);
        } else if (toastModel.jumpType == 2) {
            FloatManagerHolder.manager.openWebPage(toastModel.jumpUrl);
        }
        JSONObject params = new JSONObject();
        try {
            params.put("event_name", "cashier_item_click");
            params.put("cashier_page_type", "float_popup");
            params.put("cashier_page_category", "toast");
            params.put("cashier_card_id", toastModel.id);
            params.put("item_type", "toast");
            BillingClientHolder.instance.reportEvent("cashier_item_click", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The show is delayed by the model's delayTime in milliseconds. The callback is used as the
     * dismiss listener.
     */
    public final void scheduleShow(final WeakReference activity, final FloatPopupModel model, Type3FinishCallback callback) {
        // The posted runnable is not tracked, so dismiss does not cancel it; it runs after
        // delayTime milliseconds.
        handler.postDelayed(() -> show(callback, activity, model), model.delayTime);
    }

    /**
     * The window manager is cleared even when no view was shown. The listener fires on every call,
     * including repeated ones; the end event is reported once for each show.
     */
    public final void dismiss() {
        // Cancelling first stops a pending auto-dismiss from firing after a manual close.
        handler.removeCallbacks(dismissTask);
        if (toastView != null) {
            if (toastView.isAttachedToWindow()) {
                windowManager.removeViewImmediate(toastView);
            }
            toastView = null;
        }
        windowManager = null;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        // 上报关闭的埋点数据
        if (showStartTime > 0) {
            JSONObject param = new JSONObject();
            try {
                param.put("event_name", "cashier_page_end");
                param.put("cashier_page_type", "float_popup");
                param.put("cashier_page_category", "toast");
                // toastModel must still hold the model from the last show, because its id is read
                // here.
                param.put("cashier_card_id", toastModel.id);
                param.put("duration", System.currentTimeMillis() - showStartTime);
                BillingClientHolder.instance.reportEvent("cashier_page_end", param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showStartTime = 0;
        }
    }

    public final void onCloseClick(View view) {
        // The end event from dismiss is reported before this close-click event.
        dismiss();
        // 上报数据
        JSONObject params = new JSONObject();
        try {
            params.put("event_name", "cashier_item_click");
            params.put("cashier_page_type", "float_popup");
            params.put("cashier_page_category", "toast");
            params.put("cashier_card_id", toastModel.id);
            params.put("item_type", "close_button");
            BillingClientHolder.instance.reportEvent("cashier_item_click", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
