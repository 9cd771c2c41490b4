/*
 * Stand-in for the real-name (identity) SDK: it only prints the activity lifecycle events it is
 * handed, so FakeApp's registration can be seen to work.
 */
package com.game.realname.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class RealNameSDKManager {

    public static final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                private void print(String event, Activity activity) {
                    System.out.println("realname " + event + " " + activity.getClass().getSimpleName());
                }

                @Override public void onActivityCreated(Activity a, Bundle b) { print("created", a); }
                @Override public void onActivityStarted(Activity a) { print("started", a); }
                @Override public void onActivityResumed(Activity a) { print("resumed", a); }
                @Override public void onActivityPaused(Activity a) { print("paused", a); }
                @Override public void onActivityStopped(Activity a) { print("stopped", a); }
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                @Override public void onActivityDestroyed(Activity a) { print("destroyed", a); }
            };
}
