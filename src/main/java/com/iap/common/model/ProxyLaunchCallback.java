/*
 * Starts checkout once the service answers. On success it reports a cashier step and calls
 * showPaymentDialog, then opens ProxyBillingActivity from the stored activity with the host
 * package name, the returned payInfo and the sku type. On failure it reports another step and posts the error to
 * the purchase listener.
 */
package com.iap.common.model;

import android.app.Activity;
import android.content.Intent;

import com.iap.common.ui.ProxyBillingActivity;
import com.iap.common.util.EventUtils;
import com.xiaomi.billingclient.BillingCallback;

/**
 * 收银台回调
 */
public final class ProxyLaunchCallback extends BillingCallback {

    public final BillingClientImpl billing;

    public final Activity activity;

    /**
     * inapp or subs: the store's payment activity reads it
     */
    public final String skuType;

    public ProxyLaunchCallback(BillingClientImpl billing,
                               Activity activity, String skuType) {
        this.billing = billing;
        this.activity = activity;
        this.skuType = skuType;
    }

    @Override
    public final void onSuccess(String payInfo) {
        billing.reportEvent("cashier_process", EventUtils.buildEvent(15));
        // Registers the status receiver before the proxy activity is launched.
        billing.showPaymentDialog();
        Intent proxyIntent = new Intent(activity, ProxyBillingActivity.class);
        proxyIntent.putExtra("packageName", activity.getPackageName());
        proxyIntent.putExtra("payInfo", payInfo);
        proxyIntent.putExtra("skuType", skuType);
        activity.startActivity(proxyIntent);
    }

    @Override
    public final void onFailure(int errorCode, String message) {
        billing.reportEvent("cashier_process", EventUtils.buildEvent(16));
        billing.postPurchasesUpdated(errorCode, message);
    }
}
