/*
 * Consume callback on the d interface that also reports a "cashier_process" event, 28 on success
 * and 29 on error, before posting the result. As in the plain consume callback, the stored token
 * is passed only on success, and failures pass an empty string.
 */
package com.iap.common.model;

import com.iap.common.util.EventUtils;
import com.xiaomi.billingclient.d;

public final class ConsumePurchaseCallbackWithReport extends d {
    public final BillingClientImpl client;
    public final String purchaseToken;

    public ConsumePurchaseCallbackWithReport(BillingClientImpl client, String token) {
        this.client = client;
        this.purchaseToken = token;
    }

    @Override
    public final void a(String data) {
        client.reportEvent("cashier_process", EventUtils.buildEvent(28));
        client.postConsumeResult(client.resultBuilder.setResponseCode(0).setDebugMessage("consume purchase success").build(), purchaseToken);
    }

    @Override
    public final void a(int responseCode, String debugMessage) {
        client.reportEvent("cashier_process", EventUtils.buildEvent(29));
        client.postConsumeResult(client.resultBuilder.setResponseCode(responseCode).setDebugMessage(debugMessage).build(), "");
    }
}
