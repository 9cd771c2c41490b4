package com.iap.common.web;

import android.app.Activity;
import android.content.Context;
import android.view.ViewParent;

import com.iap.common.floating.CouponHolder;
import com.iap.common.floating.CouponView;
import com.iap.common.floating.PanelHolder;

/**
 * The page's closeWebView: closes what shows the page, its screen, or else the coupon popup or
 * the floating panel it sits in (the panel going back to the ball at the edge, as its close button
 * does).
 */
public final class CloseWebViewRunnable implements Runnable {
    public final JsBridge bridge;

    public CloseWebViewRunnable(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        SdkWebView webView = bridge.webView;
        Context context = webView.getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
            return;
        }
        for (ViewParent parent = webView.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof CouponView) {
                CouponHolder.couponManager.dismiss();
                return;
            }
        }
        PanelHolder.panelManager.onCloseClick(webView);
    }
}
