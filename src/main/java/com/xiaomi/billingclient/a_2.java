package com.xiaomi.billingclient;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Proxy of the bound billing service: writes each call into a Parcel and sends it to the remote
 * binder b.
 */
public final class a_2 implements c {

    public final IBinder b;

    public a_2(IBinder b) {
        this.b = b;
    }

    @Override
    public IBinder asBinder() {
        return b;
    }

    @Override
    public int S() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            b.transact(TRANSACTION_getPluginVersion, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void W(String eventName, String paramsJson) throws RemoteException {
        call(TRANSACTION_reportEvent, null, eventName, paramsJson);
    }

    @Override
    public void X(String paramsJson, String path, d callback) throws RemoteException {
        call(TRANSACTION_sendNetData, callback, paramsJson, path);
    }

    @Override
    public void querySkuDetails(String paramsJson, d callback) throws RemoteException {
        call(TRANSACTION_querySkuDetails, callback, paramsJson);
    }

    @Override
    public void launchBillingFlow(String paramsJson, d callback) throws RemoteException {
        call(TRANSACTION_launchBillingFlow, callback, paramsJson);
    }

    @Override
    public void queryPurchases(String skuType, d callback) throws RemoteException {
        call(TRANSACTION_queryPurchases, callback, skuType);
    }

    @Override
    public void consumePurchase(String purchaseToken, d callback) throws RemoteException {
        call(TRANSACTION_consumePurchase, callback, purchaseToken);
    }

    @Override
    public void acknowledgePurchase(String purchaseToken, d callback) throws RemoteException {
        call(TRANSACTION_acknowledgePurchase, callback, purchaseToken);
    }

    /**
     * Writes the strings in order, then the callback binder when there is one.
     */
    private void call(int code, d callback, String... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            for (String arg : args) {
                data.writeString(arg);
            }
            if (callback != null) {
                data.writeStrongInterface(callback);
            }
            b.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
