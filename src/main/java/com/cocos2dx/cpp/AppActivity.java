package com.cocos2dx.cpp;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.Arrays;

import cn.privorio.toolkits.AdmobLibrary;
import cn.privorio.toolkits.EdgeSwipeLibrary;
import cn.privorio.toolkits.GamemamaClientLibrary;
import cn.privorio.toolkits.IAPServiceLibrary;
import cn.privorio.toolkits.RemoteConfigLibrary;
import com.applovin.sdk.AppLovinSdk;
import com.welsanex.StartupCheck;

/**
 * The game's main activity: the engine's activity, with the toolkits the native side calls set
 * going.
 */
public class AppActivity extends Cocos2dxActivity {

    private static final int REMOTE_CONFIG_FETCH_MINUTES = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartupCheck.runFirstRunCheck(this);
        RemoteConfigLibrary.init(this, REMOTE_CONFIG_FETCH_MINUTES);
        // The GL view is attached by super.onCreate, so the edge swipes can find it now.
        EdgeSwipeLibrary.initData(this);
        GamemamaClientLibrary.init(this);
        IAPServiceLibrary.init(this, Arrays.asList(getResources().getStringArray(R.array.iap_inapp)),
                Arrays.asList(getResources().getStringArray(R.array.iap_non_consume)),
                Arrays.asList(getResources().getStringArray(R.array.iap_subs)));
        IAPServiceLibrary.start();
        // The ads need the activity and root layout before the ad SDK's init callback.
        AdmobLibrary.initData(this, mFrameLayout);
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized() {
                AdmobLibrary.onSdkInited();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdmobLibrary.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdmobLibrary.onResume();
    }

    @Override
    protected void onDestroy() {
        IAPServiceLibrary.destroy();
        AdmobLibrary.onDestroy();
        super.onDestroy();
    }
}
