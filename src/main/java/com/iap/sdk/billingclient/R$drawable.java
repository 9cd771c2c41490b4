package com.iap.sdk.billingclient;

/**
 * Drawable resource IDs. Each is resolved through Resources at runtime, so renaming a drawable
 * changes its field name here and every reference must follow.
 */
public final class R$drawable {
    public static final int iap_alert_bottom_dialog_bg = 2131231181;
    public static final int iap_float_ball_default = 2131231182;
    public static final int iap_float_ball_icon = 2131231183;
    public static final int iap_float_bar = 2131231184;
    public static final int iap_float_close_img = 2131231185;
    public static final int iap_float_label_bg = 2131231186;
    public static final int iap_float_toast_close = 2131231187;
    public static final int iap_gray_btn_bg = 2131231188;
    public static final int iap_green_btn_bg = 2131231189;
    public static final int iap_green_btn_bg_disable = 2131231190;
    public static final int iap_green_btn_bg_normal = 2131231191;
    public static final int iap_landscape_float_panel_close = 2131231192;
    public static final int iap_left_triangle = 2131231193;
    public static final int iap_logo_empty_icon = 2131231194;
    public static final int iap_portrait_float_panel_close = 2131231195;
    public static final int iap_red_label_bg = 2131231196;
    public static final int iap_right_triangle = 2131231197;
    public static final int iap_sdk_bar_back_icon = 2131231198;
    public static final int iap_webview_shape = 2131231199;
}
