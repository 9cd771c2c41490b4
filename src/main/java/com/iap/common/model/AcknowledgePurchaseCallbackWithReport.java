/*
 * Acknowledge callback on the BillingCallback binder that reports a "cashier_process" event before posting
 * the result: event 26 on success and 27 on error. Each result is then built from the client's
 * resultBuilder with the code and message set.
 */
package com.iap.common.model;

import com.iap.common.util.EventUtils;
import com.xiaomi.billingclient.BillingCallback;

public final class AcknowledgePurchaseCallbackWithReport extends BillingCallback {
    public final BillingClientImpl client;

    public AcknowledgePurchaseCallbackWithReport(BillingClientImpl client) {
        this.client = client;
    }

    @Override
    public final void onSuccess(String data) {
        client.reportEvent("cashier_process", EventUtils.buildEvent(26));
        client.postAcknowledgeResult(client.resultBuilder.setResponseCode(0).setDebugMessage("acknowledge purchase success").build());
    }

    @Override
    public final void onFailure(int responseCode, String debugMessage) {
        client.reportEvent("cashier_process", EventUtils.buildEvent(27));
        client.postAcknowledgeResult(client.resultBuilder.setResponseCode(responseCode).setDebugMessage(debugMessage).build());
    }
}
