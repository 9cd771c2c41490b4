/*
 * Posted to the main thread by showPaymentDialog; tells purchasesUpdatedListener, with code 10 and
 * an empty list, that the payment dialog is being shown.
 */
package com.iap.common.model;

import java.util.Collections;

/**
 * show payment dialog
 */
public final class PaymentDialogTask implements Runnable {

    public final BillingClientImpl billing;

    public PaymentDialogTask(BillingClientImpl billing) {
        this.billing = billing;
    }

    @Override
    public final void run() {
        billing.purchasesUpdatedListener.onPurchasesUpdated(billing.resultBuilder
                .setResponseCode(10)
                .setDebugMessage("show payment dialog")
                .build(), Collections.emptyList());
    }
}
