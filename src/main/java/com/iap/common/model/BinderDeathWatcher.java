/*
 * Runs when the billing service's process dies. It unlinks the death recipient from the old
 * binder, clears the cached config and the client's proxy, sets connection state 0, then rebinds
 * at once, so reconnection needs no action from the caller.
 */
package com.iap.common.model;

import android.os.IBinder;
import android.util.Log;

import com.xiaomi.billingclient.BillingManagerProxy;
import com.xiaomi.billingclient.IBillingManager;

public final class BinderDeathWatcher implements IBinder.DeathRecipient {
    public final BaseBillingClient client;

    public BinderDeathWatcher(BaseBillingClient client) {
        this.client = client;
    }

    @Override
    public final void binderDied() {
        Log.d(client.tag, "DeathRecipient.binderDied");
        IBillingManager billingManager = client.xiaomiClient;
        if (billingManager != null) {
            ((BillingManagerProxy) billingManager).remote.unlinkToDeath(client.deathRecipient, 0);
        }
        ConfigHolder.config.originalJson = "";
        client.xiaomiClient = null;
        client.connectionState = 0;
        client.bindService();
    }
}
