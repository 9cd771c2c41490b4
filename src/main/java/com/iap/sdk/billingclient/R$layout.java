package com.iap.sdk.billingclient;

/**
 * Layout resource IDs. The _land and _port pairs are separate resources, so the caller chooses
 * between them; nothing here switches on orientation.
 */
public final class R$layout {
    public static final int iap_activity_webview = 2131558652;
    public static final int iap_alert_dialog_view = 2131558653;
    public static final int iap_dialog_activity_webview = 2131558654;
    public static final int iap_float_coupon_view = 2131558655;
    public static final int iap_float_image_view_land = 2131558656;
    public static final int iap_float_image_view_port = 2131558657;
    public static final int iap_float_panel_view_land = 2131558658;
    public static final int iap_float_panel_view_port = 2131558659;
    public static final int iap_float_toast_view = 2131558660;
    public static final int iap_floating_ball_left_view = 2131558661;
    public static final int iap_floating_ball_right_view = 2131558662;
    public static final int iap_normal_title_view = 2131558663;
}
