/*
 * Handles a purchase query answered by the billing service. Each outcome reports its own
 * cashier_process step. Then success JSON is parsed by handlePurchasesJson, and an error is posted
 * as a BillingResult with an empty purchase list.
 */
package com.iap.common.model;

import com.iap.common.util.EventUtils;
import com.xiaomi.billingclient.BillingCallback;

import java.util.Collections;

/**
 * 收银台查询购买记录回调
 */
public final class QueryPurchasesCallback extends BillingCallback {

    public final BillingClientImpl billing;

    public QueryPurchasesCallback(BillingClientImpl billing) {
        this.billing = billing;
    }

    @Override
    public final void onSuccess(String json) {
        billing.reportEvent("cashier_process", EventUtils.buildEvent(24));
        billing.handlePurchasesJson(json);
    }

    @Override
    public final void onFailure(int code, String message) {
        billing.reportEvent("cashier_process", EventUtils.buildEvent(25));
        billing.postPurchasesQueryResult(billing.resultBuilder
                .setResponseCode(code)
                .setDebugMessage(message)
                .build(), Collections.emptyList());
    }
}
