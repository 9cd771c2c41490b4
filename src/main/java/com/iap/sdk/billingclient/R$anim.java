package com.iap.sdk.billingclient;

/**
 * Each value is an Android resource ID of the form 0x7fTTEEEE: the package byte 0x7f, then a type
 * byte, then an entry index. For example, 2130771995 is 0x7F01001B, type 0x01 and entry 0x1B.
 * These numbers are fixed only for one build of the resources, so refer to the fields by name and
 * never store the raw values.
 */
public final class R$anim {
    public static final int iap_center_float_enter = 2130771995;
    public static final int iap_center_float_exit = 2130771996;
    public static final int iap_top_toast_enter = 2130771997;
    public static final int iap_top_toast_exit = 2130771998;
}
