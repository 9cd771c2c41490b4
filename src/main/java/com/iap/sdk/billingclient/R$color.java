package com.iap.sdk.billingclient;

/**
 * Color resource IDs. The field names are resource names and say nothing about the value the
 * resource resolves to at runtime.
 */
public final class R$color {
    public static final int color_00C27E = 2131099722;
    public static final int color_0F000000 = 2131099723;
    public static final int color_bg = 2131099724;
    public static final int color_black = 2131099725;
    public static final int color_landscape_panel_close_bg = 2131099726;
    public static final int color_message = 2131099727;
    public static final int color_panel_close_arrow = 2131099728;
    public static final int color_portrait_panel_close_bg = 2131099729;
    public static final int color_red = 2131099730;
    public static final int color_title = 2131099731;
}
