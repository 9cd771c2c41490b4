/*
 * Routes a sku query's outcome back into BillingClientImpl. Success JSON goes to handleSkuJson for
 * parsing. An error is wrapped in a BillingResult with its code and message and posted with no
 * skus.
 */
package com.iap.common.model;

import java.util.Collections;

import com.iap.common.listener.ResultCallback;

/**
 * 查询商品回调接口
 */
public final class H5SkuDetailsListener implements ResultCallback {

    public final BillingClientImpl billing;

    public H5SkuDetailsListener(BillingClientImpl billing) {
        this.billing = billing;
    }

    @Override
    public final void onSuccess(String json) {
        billing.handleSkuJson(json);
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        billing.postSkuDetailsResult(billing.resultBuilder
                .setResponseCode(errorCode)
                .setDebugMessage(errorMessage)
                .build(), Collections.emptyList());
    }
}
