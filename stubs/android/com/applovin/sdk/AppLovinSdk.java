/*
 * Stand-in for the AppLovin MAX ad SDK (not here): its start. It keeps the app's context for the
 * ad views and answers on the main looper, as the SDK's callbacks arrive.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized();
    }

    private static Context context;

    public static void initializeSdk(Context appContext, SdkInitializationListener listener) {
        context = appContext;
        new Handler(Looper.getMainLooper()).post(listener::onSdkInitialized);
    }

    /** The context handed to initializeSdk, for the ad views. */
    public static Context getContext() {
        return context;
    }
}
