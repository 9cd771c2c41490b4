/*
 * Passed to BillingClient.startConnection; receives the setup result and the disconnection.
 */
package com.xiaomi.billingclient.api;

/**
 * 服务连接回调
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
