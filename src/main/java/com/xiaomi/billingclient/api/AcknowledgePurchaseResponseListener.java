/*
 * Passed to BillingClient.acknowledgePurchase; receives that call's BillingResult.
 */
package com.xiaomi.billingclient.api;

/**
 * 商品确认回调
 */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
