/*
 * Marks the payment page loaded on both the start and end callbacks and retries sendPaymentInfo,
 * which goes ahead once payment info is also present.
 */
package com.iap.common.ui;

import com.iap.common.listener.ActionCallback;

public final class PaymentWebLoadListener implements ActionCallback {
    public final ClientPaymentWebActivity activity;

    public PaymentWebLoadListener(ClientPaymentWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart() {
        activity.pageLoaded = true;
        activity.sendPaymentInfo();
    }

    @Override
    public final void onEnd() {
        activity.pageLoaded = true;
        activity.sendPaymentInfo();
    }
}
