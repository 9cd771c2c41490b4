package com.iap.sdk.billingclient;

public final class R {
    /**
     * Each value is an Android resource ID of the form 0x7fTTEEEE: the package byte 0x7f, then a type
     * byte, then an entry index. For example, 2130771995 is 0x7F01001B, type 0x01 and entry 0x1B.
     * These numbers are fixed only for one build of the resources, so refer to the fields by name and
     * never store the raw values.
     */
    public static final class anim {
        public static final int iap_center_float_enter = 2130771995;
        public static final int iap_center_float_exit = 2130771996;
        public static final int iap_top_toast_enter = 2130771997;
        public static final int iap_top_toast_exit = 2130771998;
    }
    /**
     * These attribute IDs appear again, in the same order, in R.styleable.RoundFrameLayout.
     */
    public static final class attr {
        public static final int custom_round_bottom_left = 2130968738;
        public static final int custom_round_bottom_right = 2130968739;
        public static final int custom_round_top_left = 2130968740;
        public static final int custom_round_top_right = 2130968741;
    }
    /**
     * Color resource IDs. The field names are resource names and say nothing about the value the
     * resource resolves to at runtime.
     */
    public static final class color {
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
    /**
     * Dimension resource IDs. Consecutive values follow sorted resource-name order, not numeric size.
     * That is why d10 and d100 sit between d1 and d11.
     */
    public static final class dimen {
        public static final int d0_3 = 2131165304;
        public static final int d0_5 = 2131165305;
        public static final int d0_7 = 2131165306;
        public static final int d1 = 2131165307;
        public static final int d10 = 2131165308;
        public static final int d100 = 2131165309;
        public static final int d102 = 2131165310;
        public static final int d11 = 2131165311;
        public static final int d112 = 2131165312;
        public static final int d115 = 2131165313;
        public static final int d12 = 2131165314;
        public static final int d120 = 2131165315;
        public static final int d1200 = 2131165316;
        public static final int d127 = 2131165317;
        public static final int d13 = 2131165318;
        public static final int d133 = 2131165319;
        public static final int d14 = 2131165320;
        public static final int d146 = 2131165321;
        public static final int d15 = 2131165322;
        public static final int d152 = 2131165323;
        public static final int d153 = 2131165324;
        public static final int d16 = 2131165325;
        public static final int d1600 = 2131165326;
        public static final int d166 = 2131165327;
        public static final int d167 = 2131165328;
        public static final int d168 = 2131165329;
        public static final int d17 = 2131165330;
        public static final int d176 = 2131165331;
        public static final int d18 = 2131165332;
        public static final int d182 = 2131165333;
        public static final int d185 = 2131165334;
        public static final int d186 = 2131165335;
        public static final int d187 = 2131165336;
        public static final int d189 = 2131165337;
        public static final int d19 = 2131165338;
        public static final int d190 = 2131165339;
        public static final int d193 = 2131165340;
        public static final int d2 = 2131165341;
        public static final int d20 = 2131165342;
        public static final int d207 = 2131165343;
        public static final int d21 = 2131165344;
        public static final int d22 = 2131165345;
        public static final int d223 = 2131165346;
        public static final int d224 = 2131165347;
        public static final int d225 = 2131165348;
        public static final int d23 = 2131165349;
        public static final int d239 = 2131165350;
        public static final int d24 = 2131165351;
        public static final int d25 = 2131165352;
        public static final int d26 = 2131165353;
        public static final int d266 = 2131165354;
        public static final int d27 = 2131165355;
        public static final int d275 = 2131165356;
        public static final int d28 = 2131165357;
        public static final int d283 = 2131165358;
        public static final int d284 = 2131165359;
        public static final int d289 = 2131165360;
        public static final int d291 = 2131165361;
        public static final int d298 = 2131165362;
        public static final int d299 = 2131165363;
        public static final int d3 = 2131165364;
        public static final int d30 = 2131165365;
        public static final int d32 = 2131165366;
        public static final int d320 = 2131165367;
        public static final int d333 = 2131165368;
        public static final int d34 = 2131165369;
        public static final int d35 = 2131165370;
        public static final int d36 = 2131165371;
        public static final int d360 = 2131165372;
        public static final int d363 = 2131165373;
        public static final int d37 = 2131165374;
        public static final int d38 = 2131165375;
        public static final int d382 = 2131165376;
        public static final int d39 = 2131165377;
        public static final int d390 = 2131165378;
        public static final int d393 = 2131165379;
        public static final int d394 = 2131165380;
        public static final int d395 = 2131165381;
        public static final int d396 = 2131165382;
        public static final int d397 = 2131165383;
        public static final int d4 = 2131165384;
        public static final int d40 = 2131165385;
        public static final int d406 = 2131165386;
        public static final int d42 = 2131165387;
        public static final int d420 = 2131165388;
        public static final int d426 = 2131165389;
        public static final int d43 = 2131165390;
        public static final int d44 = 2131165391;
        public static final int d440 = 2131165392;
        public static final int d45 = 2131165393;
        public static final int d47 = 2131165394;
        public static final int d49 = 2131165395;
        public static final int d5 = 2131165396;
        public static final int d50 = 2131165397;
        public static final int d500 = 2131165398;
        public static final int d51 = 2131165399;
        public static final int d52 = 2131165400;
        public static final int d529 = 2131165401;
        public static final int d55 = 2131165402;
        public static final int d56 = 2131165403;
        public static final int d564 = 2131165404;
        public static final int d58 = 2131165405;
        public static final int d59 = 2131165406;
        public static final int d6 = 2131165407;
        public static final int d60 = 2131165408;
        public static final int d600 = 2131165409;
        public static final int d61 = 2131165410;
        public static final int d64 = 2131165411;
        public static final int d65 = 2131165412;
        public static final int d67 = 2131165413;
        public static final int d69 = 2131165414;
        public static final int d7 = 2131165415;
        public static final int d70 = 2131165416;
        public static final int d72 = 2131165417;
        public static final int d720 = 2131165418;
        public static final int d74 = 2131165419;
        public static final int d75 = 2131165420;
        public static final int d77 = 2131165421;
        public static final int d8 = 2131165422;
        public static final int d80 = 2131165423;
        public static final int d800 = 2131165424;
        public static final int d812 = 2131165425;
        public static final int d82 = 2131165426;
        public static final int d87 = 2131165427;
        public static final int d9 = 2131165428;
        public static final int d900 = 2131165429;
        public static final int d94 = 2131165430;
        public static final int d95 = 2131165431;
        public static final int d96 = 2131165432;
        public static final int d98 = 2131165433;
        public static final int d99 = 2131165434;
        /**
         * The s entries start a separate run of IDs at 2131165765, well above the last d entry at
         * 2131165434. Other dimension entries take the indices between them.
         */
        public static final int s1 = 2131165765;
        public static final int s10 = 2131165766;
        public static final int s11 = 2131165767;
        public static final int s12 = 2131165768;
        public static final int s13 = 2131165769;
        public static final int s14 = 2131165770;
        public static final int s15 = 2131165771;
        public static final int s16 = 2131165772;
        public static final int s18 = 2131165773;
        public static final int s19 = 2131165774;
        public static final int s20 = 2131165775;
        public static final int s22 = 2131165776;
        public static final int s23 = 2131165777;
        public static final int s26 = 2131165778;
        public static final int s28 = 2131165779;
        public static final int s30 = 2131165780;
        public static final int s33 = 2131165781;
        public static final int s36 = 2131165782;
        public static final int s40 = 2131165783;
        public static final int s49 = 2131165784;
        public static final int s53 = 2131165785;
    }
    /**
     * Drawable resource IDs. Each is resolved through Resources at runtime, so renaming a drawable
     * changes its field name here and every reference must follow.
     */
    public static final class drawable {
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
    /**
     * View IDs, shared by every layout that declares the same name. The same ID can therefore match
     * views in different layouts, and findViewById only finds the view within the hierarchy it is
     * called on.
     */
    public static final class id {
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
    /**
     * Layout resource IDs. The _land and _port pairs are separate resources, so the caller chooses
     * between them; nothing here switches on orientation.
     */
    public static final class layout {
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
    /**
     * String resource IDs. The text is looked up per locale at runtime.
     */
    public static final class string {
        public static final int iap_pay_cancel = 2131886356;
        public static final int iap_pay_continue = 2131886357;
        public static final int iap_retain_message = 2131886358;
    }
    /**
     * Style resource IDs. Underscores in the field names stand in for the dots of style names, so
     * Iap_Payment_Button_Green names a style called Iap.Payment.Button.Green.
     */
    public static final class style {
        public static final int Iap_Float_Center = 2131951839;
        public static final int Iap_Float_Toast = 2131951840;
        public static final int Iap_Payment = 2131951841;
        public static final int Iap_Payment_AlertDialog = 2131951842;
        public static final int Iap_Payment_AlertDialog_Message = 2131951843;
        public static final int Iap_Payment_AlertDialog_Title = 2131951844;
        public static final int Iap_Payment_Button = 2131951845;
        public static final int Iap_Payment_Button_Gray = 2131951846;
        public static final int Iap_Payment_Button_Green = 2131951847;
        public static final int NormalActivity = 2131951884;
    }
    /**
     * The index constants are positions in the RoundFrameLayout array, not resource IDs. Use them with
     * TypedArray returned by obtainStyledAttributes for this array.
     */
    public static final class styleable {
        public static final int RoundFrameLayout_custom_round_bottom_left = 0;
        public static final int RoundFrameLayout_custom_round_bottom_right = 1;
        public static final int RoundFrameLayout_custom_round_top_left = 2;
        public static final int RoundFrameLayout_custom_round_top_right = 3;
        /**
         * Order must stay sorted and match the index constants above. For example, index 2
         * (custom_round_top_left) reads entry 2130968740, the same value as
         * R.attr.custom_round_top_left.
         */
        public static final int[] RoundFrameLayout = {2130968738, 2130968739, 2130968740, 2130968741};
    }
    /**
     * The ID of an XML resource, read by resource name like any other entry.
     */
    public static final class xml {
        public static final int network_security_config = 2132082692;
    }
}
