/*
 * When the page in the coupon web view closes its window, the shared coupon popup is dismissed
 * through CouponHolder.
 */
package com.iap.common.floating;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class CouponChromeClient extends WebChromeClient {
    @Override
    public final void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        CouponHolder.couponManager.dismiss();
    }
}
