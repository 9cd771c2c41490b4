/*
 * Passed to querySkuDetailsAsync; receives the result and the SkuDetails list.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * 商品信息查询回调
 */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
