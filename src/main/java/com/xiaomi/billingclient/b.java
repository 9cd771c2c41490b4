package com.xiaomi.billingclient;

/**
 * The binder classes' companion; BillingServiceConnection reads b only to load it.
 */
public final class b {

    public static int b;
}
