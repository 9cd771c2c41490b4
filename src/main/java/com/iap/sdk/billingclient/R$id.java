package com.iap.sdk.billingclient;

/**
 * View IDs, shared by every layout that declares the same name. The same ID can therefore match
 * views in different layouts, and findViewById only finds the view within the hierarchy it is
 * called on.
 */
public final class R$id {
    public static final int alertTitle = 2131361867;
    public static final int bar_account = 2131361895;
    public static final int bar_back = 2131361896;
    public static final int bar_title = 2131361897;
    public static final int button1 = 2131361984;
    public static final int button2 = 2131361985;
    public static final int close = 2131362003;
    public static final int coupon_web_view = 2131362022;
    public static final int dialog_web_view = 2131362031;
    public static final int edge_bar = 2131362054;
    public static final int float_ball = 2131362125;
    public static final int float_ball_label_txt = 2131362126;
    public static final int float_ball_label_view = 2131362127;
    public static final int float_red_point_left = 2131362128;
    public static final int float_red_point_right = 2131362129;
    public static final int iap_view_layout = 2131362183;
    public static final int image = 2131362193;
    public static final int img = 2131362197;
    public static final int ll_layout = 2131362462;
    public static final int message = 2131362658;
    public static final int panel_web_view = 2131362689;
    public static final int progress = 2131362695;
    public static final int progress_layout = 2131362699;
    public static final int tip_text = 2131362797;
    public static final int triangle = 2131362813;
    public static final int web_close = 2131362834;
    public static final int web_view = 2131362835;
    public static final int web_view_head = 2131362836;
}
