package com.iap.sdk.billingclient;

/**
 * Style resource IDs. Underscores in the field names stand in for the dots of style names, so
 * Iap_Payment_Button_Green names a style called Iap.Payment.Button.Green.
 */
public final class R$style {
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
