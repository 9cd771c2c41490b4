package com.iap.sdk.billingclient;

/**
 * The index constants are positions in the RoundFrameLayout array, not resource IDs. Use them with
 * TypedArray returned by obtainStyledAttributes for this array.
 */
public final class R$styleable {
    public static final int RoundFrameLayout_custom_round_bottom_left = 0;
    public static final int RoundFrameLayout_custom_round_bottom_right = 1;
    public static final int RoundFrameLayout_custom_round_top_left = 2;
    public static final int RoundFrameLayout_custom_round_top_right = 3;
    /**
     * Order must stay sorted and match the index constants above. For example, index 2
     * (custom_round_top_left) reads entry 2130968740, the same value as
     * R$attr.custom_round_top_left.
     */
    public static final int[] RoundFrameLayout = {2130968738, 2130968739, 2130968740, 2130968741};
}
