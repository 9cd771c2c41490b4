package com.iap.sdk.billingclient;

/**
 * String resource IDs. The text is looked up per locale at runtime.
 */
public final class R$string {
    public static final int iap_pay_cancel = 2131886356;
    public static final int iap_pay_continue = 2131886357;
    public static final int iap_retain_message = 2131886358;
}
