package com.xiaomi.billingclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback binder handed to the billing service with each request. The service answers by
 * transacting TRANSACTION_onSuccess (a String) or TRANSACTION_onFailure (an int code and a
 * String message), which arrive at onSuccess(String) and onFailure(int, String).
 */
public abstract class BillingCallback extends Binder implements IInterface {

    public static final String DESCRIPTOR = "com.xiaomi.billingclient.IBillingCallback";
    public static final int TRANSACTION_onSuccess = 1;
    public static final int TRANSACTION_onFailure = 2;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_onSuccess:
                data.enforceInterface(DESCRIPTOR);
                onSuccess(data.readString());
                break;
            case TRANSACTION_onFailure:
                data.enforceInterface(DESCRIPTOR);
                int responseCode = data.readInt();
                onFailure(responseCode, data.readString());
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }

    /**
     * 请求成功
     */
    public abstract void onSuccess(String data);

    /**
     * 请求失败
     */
    public abstract void onFailure(int code, String message);
}
