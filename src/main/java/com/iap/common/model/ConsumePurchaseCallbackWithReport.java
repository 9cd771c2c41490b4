/*
 * Consume callback on the BillingCallback binder that also reports a "cashier_process" event, 28 on success
 * and 29 on error, before posting the result. As in the plain consume callback, the stored token
 * is passed only on success, and failures pass an empty string.
 */
package com.iap.common.model;

import com.iap.common.util.EventUtils;
import com.xiaomi.billingclient.BillingCallback;

public final class ConsumePurchaseCallbackWithReport extends BillingCallback {
    public final BillingClientImpl client;
    public final String purchaseToken;

    public ConsumePurchaseCallbackWithReport(BillingClientImpl client, String token) {
        this.client = client;
        this.purchaseToken = token;
    }

    @Override
    public final void onSuccess(String data) {
        client.reportEvent("cashier_process", EventUtils.buildEvent(28));
        client.postConsumeResult(client.resultBuilder.setResponseCode(0).setDebugMessage("consume purchase success").build(), purchaseToken);
    }

    @Override
    public final void onFailure(int responseCode, String debugMessage) {
        client.reportEvent("cashier_process", EventUtils.buildEvent(29));
        client.postConsumeResult(client.resultBuilder.setResponseCode(responseCode).setDebugMessage(debugMessage).build(), "");
    }
}
