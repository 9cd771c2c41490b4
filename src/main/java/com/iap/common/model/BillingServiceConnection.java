/*
 * Handles binding to the billing service. On connect it stores a billing-manager proxy on the
 * client, sets connection state 2, links the client's death recipient, reads the platform version,
 * and sends the SDK mode to the service. It then reports setup success to the listener and logs an
 * event. Each remote step is wrapped so that a failure is only logged and the listener is still
 * notified. On disconnect it clears the proxy, sets state 0 and tells the setup listener, which
 * may connect again.
 */
package com.iap.common.model;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.iap.common.constants.ApiConstants;
import com.iap.common.util.EventUtils;
import com.xiaomi.billingclient.BillingManagerProxy;
import com.xiaomi.billingclient.IBillingManager;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.b;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingServiceConnection implements ServiceConnection {
    public final BaseBillingClient client;

    public BillingServiceConnection(BaseBillingClient client) {
        this.client = client;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(client.tag, "onServiceConnected");
        int ignored = b.b;
        // Use the in-process interface when available, otherwise wrap the remote binder.
        IBillingManager billingManager;
        if (service == null) {
            billingManager = null;
        } else {
            IInterface localInterface = service.queryLocalInterface(IBillingManager.DESCRIPTOR);
            billingManager = localInterface != null && localInterface instanceof IBillingManager
                    ? (IBillingManager) localInterface : new BillingManagerProxy(service);
        }
        client.xiaomiClient = billingManager;
        client.connectionState = 2;
        Log.d(client.tag, "notifyDispatchMode");
        try {
            // The flag is reset before linking so that it describes this newly connected binder.
            client.binderDead = false;
            service.linkToDeath(client.deathRecipient, 0);
            // If this call throws, platformVersion keeps its earlier value.
            // ActivityLifecycleWatcher later compares this value against 113.
            client.platformVersion = client.xiaomiClient.getPluginVersion();
            Log.d(client.tag, "pluginVersion = " + client.platformVersion);
        } catch (Exception e) {
            Log.d(client.tag, "notifyDispatchMode fail = " + e.getMessage());
        }
        JSONObject object = new JSONObject();
        try {
            object.put("sdkMode", 1);
        } catch (JSONException e) {
        }
        String params = object.toString();
        String path = ApiConstants.loadConfigPath;
        // ConfigLoadCallback receives the service's reply to this mode notification: the config.
        ConfigLoadCallback callback = new ConfigLoadCallback(client);
        try {
            client.xiaomiClient.sendNetData(params, path, callback);
        } catch (Exception e) {
            Log.d(client.tag, "sendNetData fail = " + e.getMessage());
        }
        BillingClientImpl impl = (BillingClientImpl) client;
        // The listener gets code 0 whether or not the version read and the mode notification
        // succeeded.
        BillingClientStateListener listener = impl.billingSetupListener;
        if (listener != null) {
            listener.onBillingSetupFinished(impl.resultBuilder.setResponseCode(0).setDebugMessage("service bind success").build());
        }
        client.reportEvent("cashier_process", EventUtils.buildEvent(30));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.d(client.tag, "onServiceDisconnected");
        client.xiaomiClient = null;
        client.connectionState = 0;
        BillingClientStateListener listener = ((BillingClientImpl) client).billingSetupListener;
        if (listener != null) {
            listener.onBillingServiceDisconnected();
        }
    }
}
