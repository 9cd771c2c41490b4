/*
 * Receives the H5 page's purchase query answer. Success JSON is parsed by handlePurchasesJson. An
 * error becomes a BillingResult with its code and message, posted with an empty purchase list.
 */
package com.iap.common.model;

import java.util.Collections;

import com.iap.common.listener.ResultCallback;

/**
 * h5 查询购买记录回调
 */
public final class H5PurchasesListener implements ResultCallback {

    public final BillingClientImpl billing;

    public H5PurchasesListener(BillingClientImpl billing) {
        this.billing = billing;
    }

    @Override
    public final void onSuccess(String json) {
        billing.handlePurchasesJson(json);
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        billing.postPurchasesQueryResult(billing.resultBuilder
                .setResponseCode(errorCode)
                .setDebugMessage(errorMessage)
                .build(), Collections.emptyList());
    }
}
