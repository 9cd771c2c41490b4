/*
 * Adapts the BillingCallback of a login request to a LoginResultHandler. Success hands the response
 * text on unchanged. Failure logs and calls onFailure, so the error code and message are dropped.
 */
package com.iap.common.model;

import android.util.Log;

import com.iap.common.web.LoginResultHandler;
import com.xiaomi.billingclient.BillingCallback;

public final class LoginCallback extends BillingCallback {
    public final BillingClientImpl client;
    public final LoginResultHandler webCallback;

    public LoginCallback(BillingClientImpl client, LoginResultHandler webCallback) {
        this.client = client;
        this.webCallback = webCallback;
    }

    @Override
    public final void onSuccess(String data) {
        Log.d(client.tag, "doLogin：onSuccess");
        webCallback.onSuccess(data);
    }

    @Override
    public final void onFailure(int responseCode, String debugMessage) {
        Log.d(client.tag, "doLogin：onFailure");
        webCallback.onFailure();
    }
}
