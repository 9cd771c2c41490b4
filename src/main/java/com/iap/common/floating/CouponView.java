/*
 * Content of the coupon popup: a rounded frame that inflates a layout holding a web view and a
 * close button. It installs CouponChromeClient, so a page that closes its window dismisses the
 * popup. A back-key press also dismisses through the shared CouponHolder manager. The close
 * button's action is supplied by the caller; CouponWindowManager sets it to dismiss after adding
 * this view to the window.
 */
package com.iap.common.floating;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iap.common.web.SdkWebView;
import com.iap.sdk.billingclient.R;

/**
 * 优惠券view
 */
public final class CouponView extends RoundCornerFrameLayout {

    public final ImageView closeButton;
    public final SdkWebView webView;

    public CouponView(@NonNull Context context) {
        super(context);
        // Both findViewById lookups below depend on this layout defining coupon_web_view and
        // close.
        inflate(context, R.layout.iap_float_coupon_view, this);
        webView = findViewById(R.id.coupon_web_view);
        closeButton = findViewById(R.id.close);
        webView.setWebChromeClient(new CouponChromeClient());
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of a back press is consumed and dismisses the popup. The matching
        // up event and every other key go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            CouponHolder.couponManager.dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public final void setOnCloseClickListener(@Nullable View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
