/*
 * Listens to lifecycle events for every activity in the application but acts only on the one
 * activity it was built for. On resume, the shared float view manager adjusts to that activity's
 * orientation. On destroy it tears down the floating UI, clears the client's activity reference
 * and connected flag, and unregisters itself, so one instance handles at most one destruction.
 */
package com.iap.common.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.iap.common.floating.FloatBallHolder;
import com.iap.common.floating.model.ConfigChangeReceiver;
import com.iap.common.floating.model.FloatManagerHolder;
import com.iap.common.floating.model.FloatViewManager;

public final class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    public final BaseBillingClient client;
    public final Activity activity;

    public ActivityLifecycleWatcher(BaseBillingClient client, Activity activity) {
        this.client = client;
        this.activity = activity;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Log.d(client.tag, "onActivityResumed");
        // These callbacks fire for every activity in the app, so an identity check filters out the
        // others.
        if (this.activity == activity) {
            FloatManagerHolder.manager.handleOrientationChange(this.activity);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Log.d(client.tag, "onActivityDestroyed");
        if (activity == this.activity) {
            // Floating views are torn down only when the platform version is at least 113 and an
            // activity reference is still held. The client fields below are reset either way.
            if (client.platformVersion >= 113 && client.activityRef != null) {
                FloatViewManager manager = FloatManagerHolder.manager;
                Log.d(manager.tag, "dismissAllFloatView()");
                manager.dismissFloatView();
                FloatBallHolder.ballController.hide();
                ConfigChangeReceiver receiver = manager.receiver;
                // The config receiver is unregistered and then nulled, so a later teardown skips
                // unregistering it a second time.
                if (receiver != null) {
                    manager.application.unregisterReceiver(receiver);
                    manager.receiver = null;
                }
            }
            client.activityRef = null;
            client.connected = false;
            // Removing this watcher from the application stops all further callbacks once the
            // tracked activity is gone.
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
