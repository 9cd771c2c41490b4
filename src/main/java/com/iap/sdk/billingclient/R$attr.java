package com.iap.sdk.billingclient;

/**
 * These attribute IDs appear again, in the same order, in R$styleable.RoundFrameLayout.
 */
public final class R$attr {
    public static final int custom_round_bottom_left = 2130968738;
    public static final int custom_round_bottom_right = 2130968739;
    public static final int custom_round_top_left = 2130968740;
    public static final int custom_round_top_right = 2130968741;
}
