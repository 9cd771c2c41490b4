/*
 * Shows a full-screen WebView panel over the host activity, dims what is behind it, and reports
 * how long it stayed open. show builds or reuses the panel, pauses the FloatViewManager queue,
 * either loads the URL or calls the page's onAppear hook, and then adds the view to the window.
 * dismiss detaches the view, resumes the queue, asks it for the next pending item and reports the
 * duration. The application, window manager and activity fields are set by callers before show.
 * show does nothing while application is null.
 */
package com.iap.common.floating;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.iap.common.floating.model.FloatManagerHolder;
import com.iap.common.floating.model.FloatViewManager;
import com.iap.common.model.BillingClientHolder;
import com.iap.common.util.ActivityUtils;
import com.iap.common.util.DeviceUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责管理{@link FloatingPanelView}
 */
public final class FloatingPanelManager {

    public Activity activity;
    public Application application;
    public WindowManager windowManager;
    /**
     * createLayoutParams reads the host activity through this reference and checks its window
     * flags only while it is still alive.
     */
    public WeakReference activityRef;
    public FloatingPanelView panelView;
    /**
     * Orientation the current panel was inflated for; show compares it with the current
     * orientation, because the panel's layout is fixed when it is created.
     */
    public boolean landscape;
    /**
     * URL of the last load; show falls back to it for an empty url, and a repeated equal url only
     * triggers onAppear instead of a reload.
     */
    public String defaultUrl;
    /**
     * Time in milliseconds of the last successful addView; zero means no show is being timed.
     */
    public long showStartTime;

    /**
     * Built on every show, so fullscreen state and orientation are read at that moment.
     */
    public final WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        Activity activity = (Activity) activityRef.get();
        // 宿主Activity全屏时，浮层同样铺满屏幕
        if (activity != null
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On R and above, fitting to no inset types keeps system bars from shrinking the
                // window.
                params.setFitInsetsTypes(0);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets the window extend into a display cutout on the short edges.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // The panel takes input focus, so the back key reaches it, and dims whatever is behind it
        // to 60 percent.
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Landscape anchors the window to the start edge, portrait to the bottom.
        if (DeviceUtils.isLandscape(application)) {
            params.gravity = Gravity.START;
        } else {
            params.gravity = Gravity.BOTTOM;
        }

        return params;
    }

    /**
     * The view picks its portrait or landscape layout in its constructor, so the orientation is
     * recorded here to detect a later rotation.
     */
    public final void createPanel(String url) {
        panelView = new FloatingPanelView(application);
        panelView.webView.loadUrl(url);
        panelView.setOnCloseClickListener(this::onCloseClick);
        landscape = DeviceUtils.isLandscape(application);
    }

    /**
     * Passes destroy false, so the WebView survives for the next show, then returns the float ball
     * to the screen edge.
     */
    public final void onCloseClick(View view) {
        dismiss(false);
        FloatBallHolder.ballController.snapToEdge();
    }

    /**
     * With destroy true the WebView is destroyed and the view dropped, forcing show to build a new
     * one; with false it is only detached.
     */
    public final void dismiss(boolean destroy) {
        if (panelView != null) {
            if (panelView.isAttachedToWindow()) {
                // Synchronous removal, so the panel is off the window before the queue shows its
                // next item.
                windowManager.removeViewImmediate(panelView);
            }
            if (destroy) {
                panelView.webView.destroy();
                panelView = null;
            }
        }
        FloatViewManager manager = FloatManagerHolder.manager;
        // Runs on every dismiss, even when no panel exists, so the queue is resumed in each case.
        manager.suspended = false;
        manager.showNextPending();
        // Duration is reported only after a show has set the start time; the time is then reset, so
        // repeated dismiss calls do not report again.
        if (showStartTime > 0) {
            JSONObject param = new JSONObject();
            try {
                param.put("event_name", "cashier_page_end");
                // Example: shown at 10000 ms and dismissed at 14500 ms reports a duration of 4500.
                param.put("duration", System.currentTimeMillis() - showStartTime);
                BillingClientHolder.instance.reportEvent("cashier_page_end", param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showStartTime = 0;
        }
    }

    public final void show(String url) {
        if (application == null) {
            return;
        }
        // An attached panel makes show a no-op, so a second call neither reloads nor reports
        // again.
        if (panelView != null && panelView.isAttachedToWindow()) {
            return;
        }
        // 如果已经存在且没有旋转屏幕，不重新创建
        if (panelView == null || landscape != DeviceUtils.isLandscape(application)) {
            // A panel built in portrait is destroyed and rebuilt when show runs in landscape,
            // because its layout was inflated for the old orientation.
            if (panelView != null) {
                panelView.webView.destroy();
            }
            createPanel(ActivityUtils.isEmpty(url) ? defaultUrl : url);
        }

        FloatViewManager manager = FloatManagerHolder.manager;
        // Pauses the queue while the panel is visible; dismiss or an addView failure resumes it.
        manager.suspended = true;
        manager.showNextPending();
        manager.landscape = DeviceUtils.isLandscape(activity);

        if (!TextUtils.isEmpty(url)) {
            // 如果设置相同的url，只通知页面重新显示
            if (TextUtils.equals(defaultUrl, url)) {
                // Same URL as last time: the page is kept and only its onAppear script hook runs.
                panelView.webView.loadUrl("javascript:window.onAppear()");
            } else {
                panelView.webView.loadUrl(url);
                defaultUrl = url;
            }
        } else {
            // No URL given: the current page is kept and notified.
            panelView.webView.loadUrl("javascript:window.onAppear()");
        }

        // An addView failure is logged and lifts the suspension again; no start time is recorded.
        try {
            windowManager.addView(panelView, createLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
            manager.suspended = false;
            return;
        }
        showStartTime = System.currentTimeMillis();
    }
}
