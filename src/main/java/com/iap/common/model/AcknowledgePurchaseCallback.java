/*
 * Passes the outcome of an acknowledge request to the billing client as a built result. Success
 * posts code 0 with a fixed message; an error posts the service's own code and message.
 */
package com.iap.common.model;

import com.iap.common.listener.ResultCallback;

public final class AcknowledgePurchaseCallback implements ResultCallback {
    public final BillingClientImpl client;

    public AcknowledgePurchaseCallback(BillingClientImpl client) {
        this.client = client;
    }

    @Override
    public final void onSuccess(String data) {
        client.postAcknowledgeResult(client.resultBuilder.setResponseCode(0).setDebugMessage("acknowledge purchase success").build());
    }

    @Override
    public final void onError(int responseCode, String debugMessage) {
        client.postAcknowledgeResult(client.resultBuilder.setResponseCode(responseCode).setDebugMessage(debugMessage).build());
    }
}
