package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.content.Context;

import com.iap.common.model.BillingClientHolder;
import com.iap.common.model.BillingClientImpl;

/**
 * The billing API the app calls. Its one implementation is BillingClientImpl (BillingClientHolder.instance),
 * which answers through the store's bound service or, without one, through the H5 bridge.
 */
public abstract class BillingClient {

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void queryPurchasesAsync(String skuType, PurchasesResponseListener listener);

    public abstract void consumeAsync(String purchaseToken, ConsumeResponseListener listener);

    public abstract void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener);

    public abstract boolean supportSubscription();

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Sets up the shared client with the context (an Activity also turns on the floating UI)
         * and the purchase listener.
         */
        public BillingClient build() {
            BillingClientImpl client = BillingClientHolder.instance;
            client.setContext(context);
            client.purchasesUpdatedListener = listener;
            return client;
        }
    }
}
