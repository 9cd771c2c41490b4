/*
 * Bridges a BillingCallback to a WebResultHandler. Success data is passed through, and any error
 * becomes a bare onFailure with code and message dropped.
 */
package com.iap.common.model;

import com.iap.common.web.WebResultHandler;
import com.xiaomi.billingclient.BillingCallback;

public final class WebCallback extends BillingCallback {
    public final WebResultHandler callback;

    public WebCallback(WebResultHandler callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String data) {
        callback.onSuccess(data);
    }

    @Override
    public final void onFailure(int responseCode, String debugMessage) {
        callback.onFailure();
    }
}
