package com.xiaomi.billingclient;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The store's billing service. BillingManagerProxy is its proxy, which calls the bound service
 * with the transaction codes below; every request answers through a callback binder
 * BillingCallback.
 */
public interface IBillingManager extends IInterface {

    String DESCRIPTOR = "com.xiaomi.billingclient.IBillingManager";

    int TRANSACTION_getPluginVersion = 1;
    int TRANSACTION_reportEvent = 2;
    int TRANSACTION_sendNetData = 3;
    int TRANSACTION_querySkuDetails = 4;
    int TRANSACTION_launchBillingFlow = 5;
    int TRANSACTION_queryPurchases = 6;
    int TRANSACTION_consumePurchase = 7;
    int TRANSACTION_acknowledgePurchase = 8;
    /** callback only: the user info of the store account */
    int TRANSACTION_getUserInfo = 10;
    /** callback only: signs in to the store account */
    int TRANSACTION_login = 11;

    /**
     * @return the store plugin's version code
     */
    int getPluginVersion() throws RemoteException;

    /**
     * Reports an event.
     */
    void reportEvent(String eventName, String paramsJson) throws RemoteException;

    /**
     * Sends a request to the store's server path; the answer comes to the callback.
     */
    void sendNetData(String paramsJson, String path, BillingCallback callback) throws RemoteException;

    /**
     * @param paramsJson {"skus":[...], "skuType":...}; answers {"skus":[...]}
     */
    void querySkuDetails(String paramsJson, BillingCallback callback) throws RemoteException;

    /**
     * @param paramsJson the sku and the order's ids; answers the payInfo for the payment activity
     */
    void launchBillingFlow(String paramsJson, BillingCallback callback) throws RemoteException;

    /**
     * Answers {"purchases":[...]} of the given sku type.
     */
    void queryPurchases(String skuType, BillingCallback callback) throws RemoteException;

    void consumePurchase(String purchaseToken, BillingCallback callback) throws RemoteException;

    void acknowledgePurchase(String purchaseToken, BillingCallback callback) throws RemoteException;
}
