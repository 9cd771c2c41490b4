/*
 * Holds the single BillingClientImpl instance shared across the process.
 */
package com.iap.common.model;

/**
 * 支付客户端实例
 */
public abstract class BillingClientHolder {

    public static final BillingClientImpl instance = new BillingClientImpl();
}
