package com.bz.simplesdk.realname;

import android.app.Application;
import android.content.Context;

import com.cocos2dx.cpp.MyApplication;
import com.game.realname.sdk.RealNameSDKManager;

public class FakeApp extends MyApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs only after the base context is attached.
        attachBaseContextInit(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        onCreateInit(this);
    }



    public static void attachBaseContextInit(Context base) {
    }

    public static void onCreateInit(Application context) {
        // Registered after super.onCreate(), so the base application finishes setup before
        // activity lifecycle events reach the real-name SDK.
        context.registerActivityLifecycleCallbacks(RealNameSDKManager.activityLifecycleCallbacks);
    }
}
