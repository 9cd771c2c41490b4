/*
 * Receives the launchBillingFlow reply from the H5 bridge. Success stores the payment info and
 * retries sendPaymentInfo; error shows the message and enables cancel through showError.
 */
package com.iap.common.ui;

import com.iap.common.listener.ResultCallback;

public final class PaymentBridgeCallback implements ResultCallback {
    public final ClientPaymentWebActivity activity;

    public PaymentBridgeCallback(ClientPaymentWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String result) {
        this.activity.paymentInfo = result;
        activity.sendPaymentInfo();
    }

    @Override
    public final void onError(int code, String err) {
        this.activity.showError(err);
    }
}
