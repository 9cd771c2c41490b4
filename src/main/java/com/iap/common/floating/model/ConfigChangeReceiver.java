/*
 * Reacts to configuration-change broadcasts for a FloatViewManager. If the manager's activity is
 * gone, it dismisses popups, hides the ball and unregisters itself. Otherwise it passes the live
 * activity to handleOrientationChange.
 */
package com.iap.common.floating.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.iap.common.floating.FloatBallHolder;

public final class ConfigChangeReceiver extends BroadcastReceiver {
    public final FloatViewManager manager;

    public ConfigChangeReceiver(FloatViewManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d(manager.tag, "ChangeReceiver = ");

        Activity currentActivity = manager.getActivity();
        if (currentActivity == null) {
            Log.d(manager.tag, "dismissAllFloatView()");
            manager.dismissFloatView();

            FloatBallHolder.ballController.hide();

            ConfigChangeReceiver receiver = manager.receiver;
            if (receiver != null) {
                manager.application.unregisterReceiver(receiver);
                // Clearing the field keeps showFloatView from unregistering this receiver a second
                // time.
                manager.receiver = null;
            }
            return;
        }
        this.manager.handleOrientationChange(currentActivity);
    }
}
