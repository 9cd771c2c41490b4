/*
 * Bridges a sku query made through the billing service back to BillingClientImpl. Each outcome
 * first reports a cashier_process event with its own step code. Then success JSON is parsed by
 * handleSkuJson, and an error is posted with no skus.
 */
package com.iap.common.model;

import com.iap.common.util.EventUtils;
import com.xiaomi.billingclient.BillingCallback;

import java.util.Collections;

/**
 * 收银台相关回调
 */
public final class QuerySkuDetailsCallback extends BillingCallback {

    public final BillingClientImpl billing;

    public QuerySkuDetailsCallback(BillingClientImpl billing) {
        this.billing = billing;
    }

    @Override
    public final void onSuccess(String json) {
        billing.reportEvent("cashier_process", EventUtils.buildEvent(13));
        billing.handleSkuJson(json);
    }

    @Override
    public final void onFailure(int code, String message) {
        billing.reportEvent("cashier_process", EventUtils.buildEvent(14));
        billing.postSkuDetailsResult(billing.resultBuilder
                .setResponseCode(code)
                .setDebugMessage(message)
                .build(), Collections.emptyList());
    }
}
