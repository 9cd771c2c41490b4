package com.xiaomi.billingclient.api;

/**
 * 商品消费回调
 */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
