/*
 * Relays a consume request's outcome to the client. Success posts code 0 with the purchase token
 * given at construction. An error posts the service's code and message with an empty token, so the
 * token reaches the client only on success.
 */
package com.iap.common.model;

import com.iap.common.listener.ResultCallback;

public final class ConsumePurchaseCallback implements ResultCallback {
    public final BillingClientImpl client;
    public final String purchaseToken;

    public ConsumePurchaseCallback(BillingClientImpl client, String token) {
        this.client = client;
        this.purchaseToken = token;
    }

    @Override
    public final void onSuccess(String data) {
        client.postConsumeResult(client.resultBuilder.setResponseCode(0).setDebugMessage("consume purchase success").build(), purchaseToken);
    }

    @Override
    public final void onError(int responseCode, String debugMessage) {
        client.postConsumeResult(client.resultBuilder.setResponseCode(responseCode).setDebugMessage(debugMessage).build(), "");
    }
}
