/*
 * Receives the payment result broadcast and turns it into a PurchasesUpdatedListener call. It
 * reports an event and unregisters the client's status receiver from LocalBroadcastManager. It
 * then reads the result code and parses the first purchase string only when that code is 0.
 */
package com.iap.common.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iap.common.util.EventUtils;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;

public final class PurchasesBroadcastReceiver extends BroadcastReceiver {
    public final BaseBillingClient client;

    public PurchasesBroadcastReceiver(BaseBillingClient client) {
        this.client = client;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        client.reportEvent("cashier_process", EventUtils.buildEvent(31));
        Log.d(client.tag, "onReceive = ");
        if (client.statusReceiver != null) {
            LocalBroadcastManager.getInstance(client.context).unregisterReceiver(client.statusReceiver);
        }
        BillingClientImpl client = (BillingClientImpl) this.client;
        // With no listener or no intent nothing is delivered, but the status receiver has already
        // been unregistered above.
        if (client.purchasesUpdatedListener == null || intent == null) {
            return;
        }
        ArrayList<Purchase> purchases = new ArrayList<>();
        // A missing "code" extra defaults to 9. Because 9 is nonzero, no purchase is parsed and
        // the listener receives 9 with an empty list.
        int paymentCode = intent.getIntExtra("code", 9);
        if (paymentCode == 0) {
            PurchaseJsonParser.parsePaymentPurchase(purchases, intent.getStringArrayExtra("purchases")[0]);
        }
        PurchasesUpdatedListener listener = client.purchasesUpdatedListener;
        listener.onPurchasesUpdated(client.resultBuilder.setResponseCode(paymentCode).setDebugMessage(intent.getStringExtra("message")).build(), purchases);
        Log.d(client.tag, "Purchases callback finish ===== ");
    }
}
