/*
 * Client side of the billing service's binder calls. Each IBillingManager method writes the
 * interface token and its arguments into a Parcel, sends it over the remote binder with its
 * transaction code, and checks the reply for an exception the service raised. getPluginVersion is
 * the only method that reads a value back. The other methods go through call(), and all but
 * reportEvent also pass a BillingCallback binder. The order written here must match the order in
 * which the service reads.
 */
package com.xiaomi.billingclient;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Proxy of the bound billing service: writes each call into a Parcel and sends it to the remote
 * binder.
 */
public final class BillingManagerProxy implements IBillingManager {

    /**
     * The service's binder, set once by the constructor; every transaction goes through it, and
     * asBinder hands it back as IInterface requires.
     */
    public final IBinder remote;

    public BillingManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public int getPluginVersion() throws RemoteException {
        // Both parcels come from the shared pool and are recycled in the finally block, so they go
        // back even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Flags 0 make this a two-way call: the calling thread waits until the service has
            // written the reply.
            remote.transact(TRANSACTION_getPluginVersion, data, reply, 0);
            // The reply starts with the exception header, so this must run before readInt; it
            // rethrows an exception the service wrote there.
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void reportEvent(String eventName, String paramsJson) throws RemoteException {
        call(TRANSACTION_reportEvent, null, eventName, paramsJson);
    }

    @Override
    public void sendNetData(String paramsJson, String path, BillingCallback callback) throws RemoteException {
        call(TRANSACTION_sendNetData, callback, paramsJson, path);
    }

    @Override
    public void querySkuDetails(String paramsJson, BillingCallback callback) throws RemoteException {
        call(TRANSACTION_querySkuDetails, callback, paramsJson);
    }

    @Override
    public void launchBillingFlow(String paramsJson, BillingCallback callback) throws RemoteException {
        call(TRANSACTION_launchBillingFlow, callback, paramsJson);
    }

    @Override
    public void queryPurchases(String skuType, BillingCallback callback) throws RemoteException {
        call(TRANSACTION_queryPurchases, callback, skuType);
    }

    @Override
    public void consumePurchase(String purchaseToken, BillingCallback callback) throws RemoteException {
        call(TRANSACTION_consumePurchase, callback, purchaseToken);
    }

    @Override
    public void acknowledgePurchase(String purchaseToken, BillingCallback callback) throws RemoteException {
        call(TRANSACTION_acknowledgePurchase, callback, purchaseToken);
    }

    /**
     * Writes the strings in order, then the callback binder when there is one.
     */
    private void call(int code, BillingCallback callback, String... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Strings go in the order given. For example, consumePurchase("tok", cb) sends code 7,
            // the token, then "tok", then cb's binder.
            for (String arg : args) {
                data.writeString(arg);
            }
            // reportEvent passes a null callback, so its parcel ends after its two strings.
            if (callback != null) {
                data.writeStrongInterface(callback);
            }
            remote.transact(code, data, reply, 0);
            // Without this check, an exception the service raised would go unnoticed, and the call
            // would look successful.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
