/*
 * Bridges an ad-mediation rewarded-video request to an MBridge reward video handler. initialize
 * stores the context and listener, reads ids from a JSON "parameter" server string, takes an
 * optional userId from network extras, starts SDK init unless the static flag is already set, and
 * reports success only for an Activity context. loadAd re-parses the parameters, fetches or
 * creates a handler cached by unit id, attaches the listener built in initialize and loads.
 * showVideo then plays with the reward and user ids.
 */
package com.lannolia.adapter.custom.rewardadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.lannolia.adapter.custom.SdkManager;
import com.lannolia.adapter.custom.cache.RewardHandlerCache;
import com.lannolia.adapter.custom.report.InitReporter;

import org.json.JSONObject;

public class MBToAdmobRewardVideoAdapter implements MediationRewardedVideoAdAdapter {

    /**
     * These start empty and are only overwritten with non-empty parsed values, so earlier values
     * persist across calls.
     */
    private String appId = "";
    private String appKey = "";
    private String unitId = "";
    private String rewardId = "";
    private String userId = "";
    private String placementId = "";

    private MediationRewardedVideoAdListener adListener;
    private MBRewardVideoHandler rewardVideoHandler;
    private RewardVideoListener rewardVideoListener;
    private Context context;

    // Shared across adapter instances so the SDK is only initialised once
    static volatile boolean sdkInitialized;

    /**
     * False until loadAd has created a handler.
     */
    public boolean canShow() {
        if (rewardVideoHandler != null) {
            return rewardVideoHandler.isReady();
        }
        return false;
    }

    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest, String s,
                           MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters, Bundle networkExtras) {
        this.context = context;
        adListener = mediationRewardedVideoAdListener;

        String param = serverParameters.getString("parameter");
        parseParameters(param);


        if (networkExtras != null && !TextUtils.isEmpty(networkExtras.getCharSequence("userId"))) {
            userId = networkExtras.getCharSequence("userId").toString();
        }

        // Fails with code 1 when either id is still empty after parsing.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            adListener.onInitializationFailed(this, 1);
        } else {
            initSdk(context);
            // loadAd casts the context to Activity, so other contexts are rejected here; the
            // listener is only created on this branch.
            if (context instanceof Activity){
                adListener.onInitializationSucceeded(this);
                rewardVideoListener = new RewardVideoListener(adListener,this);
            }else {
                adListener.onInitializationFailed(this, 1);
            }
        }
    }

    @Override
    public boolean isInitialized() {
        // Turns true only after loadAd sets the handler, not after initialize.
        return rewardVideoHandler != null;
    }

    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle networkExtras) {
        // Does nothing if initialize never stored a context.
        if (context!=null){
            String param = serverParameters.getString("parameter");
            parseParameters(param);

            // Reuse a handler already created for this unit id
            rewardVideoHandler = RewardHandlerCache.getInstance().get(unitId);
            // A cached handler may have been made by another adapter instance; the listener set
            // below replaces whatever listener it had.
            if (rewardVideoHandler==null){
                rewardVideoHandler = new MBRewardVideoHandler((Activity) context,placementId,unitId);
                RewardHandlerCache.getInstance().put(unitId,rewardVideoHandler);
            }
            if (rewardVideoHandler!=null){
                rewardVideoHandler.setRewardVideoListener(rewardVideoListener);
                rewardVideoHandler.load();
            }
        }
    }

    @Override
    public void showVideo() {
        // Expects loadAd to have run first, since the handler is set there.
        rewardVideoHandler.show(rewardId, userId);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private void parseParameters(String param){
        // Null or empty input leaves every field unchanged.
        if (TextUtils.isEmpty(param))return;
        try {
            JSONObject jsonObject = new JSONObject(param);

            // optString yields an empty string for absent keys, so missing keys keep earlier
            // values: after {"appId":"a","unitId":"u"} then {"unitId":"v"}, appId stays "a" and
            // unitId becomes "v".
            String mAppId = jsonObject.optString("appId");
            String mAppKey = jsonObject.optString("appKey");
            String mUnitId = jsonObject.optString("unitId");
            String rewardId = jsonObject.optString("rewardId");
            String placementId = jsonObject.optString("placementId");

            if (!TextUtils.isEmpty(mAppId)) {
                appId = mAppId;
            }
            if (!TextUtils.isEmpty(mAppKey)) {
                appKey = mAppKey;
            }
            if (!TextUtils.isEmpty(mUnitId)) {
                unitId = mUnitId;
            }
            if (!TextUtils.isEmpty(rewardId)) {
                this.rewardId = rewardId;
            }
            if (!TextUtils.isEmpty(placementId)) {
                this.placementId = placementId;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initSdk(Context context){
        // The flag is set only in the success callback, so after a failure a later initialize
        // tries again.
        if (sdkInitialized){
            return;
        }
        SdkManager.getInstance().init(context, appKey, appId, false, new SdkManager.SdkInitListener() {
            @Override
            public void onSdkInitSuccess(String mAppId, String mAppKey) {
                sdkInitialized = true;
                InitReporter.report();
            }

            @Override
            public void onSdkInitFailed(String msg) {

            }
        });
    }
}
