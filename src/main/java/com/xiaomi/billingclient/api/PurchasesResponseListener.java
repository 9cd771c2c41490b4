/*
 * Passed to queryPurchasesAsync; receives the result and a Purchase list.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * 购买记录查询回调
 */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
