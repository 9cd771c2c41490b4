/*
 * Set through BillingClient.Builder.setListener; receives a result and purchases.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * 购买结果回调
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
