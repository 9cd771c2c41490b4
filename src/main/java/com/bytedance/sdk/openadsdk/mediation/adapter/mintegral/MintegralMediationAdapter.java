/*
 * Bridges the host mediation framework to the Mintegral SDK: it initializes the SDK once with
 * server-supplied credentials and privacy flags, then answers banner, interstitial, reward and
 * native load requests by building the matching ad wrapper and starting its load on a worker or UI
 * thread. The server parameters bundle drives each choice, such as which wrapper class to use or
 * which bid filter to pass. A static flag shared by every instance records a successful
 * initialization. Bidding tokens are fetched synchronously from the SDK's bid manager.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.mintegral;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdapter;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMInitConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMInitializationCompleteCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.feed.PAGMNativeAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.feed.PAGMNativeAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.interstitial.PAGMInterstitialAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.mintegral.ad.MintegralBannerAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.mintegral.ad.MintegralInterstitialAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.mintegral.ad.MintegralInterstitialRewardAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.mintegral.ad.MintegralNativeAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.mintegral.ad.MintegralNativeBannerAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.mintegral.ad.MintegralRewardAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.reward.PAGMRewardAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.rtb.PAGMRtbCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.rtb.PAGMRtbConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.util.PAGMLog;
import com.bytedance.sdk.openadsdk.mediation.adapter.util.PAGMUtils;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.foundation.same.net.Aa;
import com.mbridge.msdk.mbbid.out.BidConstants;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MintegralMediationAdapter extends PAGMAdapter {

    /**
     * Static, so one successful initialization is seen by every adapter instance in the process;
     * it is written only from the SDK success callback.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();
    public static final Map<String, MBRewardVideoHandler> S_REWARD_VIDEO_HANDLER_HASH_MAP = new HashMap();
    public static final Map<String, MBNewInterstitialHandler> S_INTERSTITIAL_VIDEO_HANDLER_HASH_MAP = new HashMap();
    /**
     * Written by initialize on the caller's thread and read later by the posted worker task, so
     * each call overwrites the credentials used by the next init attempt.
     */
    private String appId;
    private String appKey;

    @Override
    public void initialize(final PAGMInitConfiguration configuration, final PAGMInitializationCompleteCallback callback) {
        // The flag is set once the SDK reports success; later calls then succeed at once. A call
        // made before that, or after a failure, initializes again.
        if (initialized.get()) {
            callback.onInitializationSucceeded();
            return;
        }

        // Call the SDK's private Aa.b(String) via reflection with a fixed value
        try {
            // Every reflection exception is only printed, so initialization continues to the
            // credential checks whether or not this call succeeds.
            Aa mAa = new Aa();
            Class<?> clazz = mAa.getClass();
            Method method = clazz.getDeclaredMethod("b", String.class);
            method.setAccessible(true);
            method.invoke(mAa, "Y+H6DFttYrPQYcIBf2KwJQKQYrN=");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }


        Bundle bundle = configuration.getServerParameters();
        final Context context = configuration.getContext();
        appKey = bundle.getString(MintegralAdapterUtils.KEY_APP_KEY);
        appId = bundle.getString(MintegralAdapterUtils.KEY_APP_ID);
        // The app key is checked before the app id, so a bundle missing both reports the
        // invalid-app-key error.
        if (TextUtils.isEmpty(appKey)) {
            callback.onInitializationFailed(
                    MintegralAdapterUtils.getAdapterError(MintegralAdapterUtils.ERROR_INVALID_APP_KEY));
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            callback.onInitializationFailed(
                    MintegralAdapterUtils.getAdapterError(MintegralAdapterUtils.ERROR_INVALID_APP_ID));
            return;
        }

        // The SDK setup runs on the child handler's thread, so the success or failure callback
        // arrives asynchronously and not from the caller's thread.
        PAGMUtils.getChildHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    MBridgeSDK mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK();

                    // Consent and do-not-track are applied before init, while the child-directed
                    // setting is applied only after the init call has returned.
                    privacySettingBeforeInit(context, mBridgeSDK, configuration.getDoNotSell(), configuration.getGdprConsent());

                    Map<String, String> sdkInitMap = mBridgeSDK.getMBConfigurationMap(appId, appKey);
                    mBridgeSDK.init(sdkInitMap, context, new SDKInitStatusListener() {
                        @Override
                        public void onInitFail(String errorMessage) {
                            callback.onInitializationFailed(MintegralAdapterUtils.getAdnError(errorMessage));
                            PAGMLog.e(MintegralAdapterUtils.TAG,"Mintegral onInitFail(), reason is: ",errorMessage);
                        }

                        @Override
                        public void onInitSuccess() {
                            initialized.set(true);
                            callback.onInitializationSucceeded();
                        }
                    });

                    privacySettingAfterInit(context, mBridgeSDK, configuration.getChildDirected());
                } catch (Throwable throwable) {
                    // Any throwable from SDK lookup, privacy calls or init is turned into an
                    // internal-error failure, so the caller always gets a callback instead of an
                    // exception on the worker thread.
                    callback.onInitializationFailed(new PAGMErrorModel(MintegralAdapterUtils.ERROR_ADN_INTERNAL_THROWABLE, "Failed to init ADN, internal error: " + throwable.getMessage()));
                    PAGMLog.e(MintegralAdapterUtils.TAG,"init mintegral fail",throwable.getMessage());
                }
            }
        });
    }

    /**
     * Applies GDPR consent and do-not-track settings before the SDK is initialized.
     */
    private void privacySettingBeforeInit(final Context context, MBridgeSDK mBridgeSDK, int doNotSell, int gdprConsent) {
        // A value of -1 means the setting was not supplied, and the SDK is left untouched. Only 1
        // maps to consent status 1; any other value, for example 0 or 2, maps to 0.
        if (gdprConsent != -1) {
            mBridgeSDK.setConsentStatus(context, gdprConsent == 1 ? 1 : 0);
        }
        if (doNotSell != -1) {
            // Only 1 turns do-not-track on; any other value except -1 turns it off.
            mBridgeSDK.setDoNotTrackStatus(context, doNotSell == 1);
        }
    }

    /**
     * Uses the same -1 rule as the settings applied before init: only childDirected 1 sets the
     * flag true, and -1 skips the call.
     */
    private void privacySettingAfterInit(final Context context, MBridgeSDK mBridgeSDK, int childDirected) {
        if (childDirected != -1) {
            mBridgeSDK.setCoppaStatus(context, childDirected == 1);
        }
    }

    @Override
    public void loadBannerAd(final PAGMBannerAdConfiguration configuration, final PAGMAdLoadCallback<PAGMBannerAd> callback) {

        Bundle bundle =configuration.getServerParameters();
        // A missing sub_ad_type defaults to 3, so only an explicit 4 selects the native-banner
        // wrapper. Every other value, for example 3 or 5, takes the standard banner path.
        int type = bundle.getInt("sub_ad_type", 3);
        if (type == 4) {
            // The wrapper is built on the caller's thread, but its load starts on the UI thread;
            // the standard banner below loads on the child handler instead.
            final MintegralNativeBannerAd mintegralNativeBannerAd = new MintegralNativeBannerAd(configuration, callback);
            PAGMUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mintegralNativeBannerAd.loadAd();
                    } catch (Throwable throwable) {
                        // Failures thrown by loadAd are reported through the same load callback as
                        // an internal error, so the caller never sees the exception.
                        callback.onFailure(new PAGMErrorModel(MintegralAdapterUtils.ERROR_ADN_INTERNAL_THROWABLE, "Failed to load ad from ADN, internal error: " + throwable.getMessage()));
                        PAGMLog.e(MintegralAdapterUtils.TAG,"loadBannerAd-1",throwable.getMessage());
                    }
                }
            });
        }else{
            final MintegralBannerAd mintegralBannerAd = new MintegralBannerAd(configuration, callback);
            PAGMUtils.getChildHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mintegralBannerAd.loadAd();
                    } catch (Throwable throwable) {
                        callback.onFailure(new PAGMErrorModel(MintegralAdapterUtils.ERROR_ADN_INTERNAL_THROWABLE, "Failed to load ad from ADN, internal error: " + throwable.getMessage()));
                        PAGMLog.e(MintegralAdapterUtils.TAG,"loadBannerAd-2",throwable.getMessage());
                    }
                }
            });
        }


    }

    @Override
    public void loadInterstitialAd(final PAGMInterstitialAdConfiguration configuration, final PAGMAdLoadCallback<PAGMInterstitialAd> callback) {
        Bundle bundle = configuration.getServerParameters();

        // A missing sub_ad_type defaults to 16, so only an explicit 17 picks the
        // rewarded-interstitial wrapper; all other values build a plain interstitial. Both
        // wrappers load on the child handler.
        int mediationSubAdType = bundle.getInt("sub_ad_type", 16);

        if (mediationSubAdType == 17) {
            final MintegralInterstitialRewardAd mintegralInterstitialRewardAd = new MintegralInterstitialRewardAd(configuration, callback);
            PAGMUtils.getChildHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mintegralInterstitialRewardAd.loadAd();
                    } catch (Throwable throwable) {
                        callback.onFailure(new PAGMErrorModel(MintegralAdapterUtils.ERROR_ADN_INTERNAL_THROWABLE, "Failed to load ad from ADN, internal error: " + throwable.getMessage()));
                        PAGMLog.e(MintegralAdapterUtils.TAG,"loadInterstitialAd",throwable.getMessage());
                    }
                }
            });
        } else {
            final MintegralInterstitialAd mintegralInterstitialAd = new MintegralInterstitialAd(configuration, callback);
            PAGMUtils.getChildHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mintegralInterstitialAd.loadAd();
                    } catch (Throwable throwable) {
                        callback.onFailure(new PAGMErrorModel(MintegralAdapterUtils.ERROR_ADN_INTERNAL_THROWABLE, "Failed to load ad from ADN, internal error: " + throwable.getMessage()));
                        PAGMLog.e(MintegralAdapterUtils.TAG,"loadInterstitialAd",throwable.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void loadRewardAd(final PAGMRewardAdConfiguration configuration, final PAGMAdLoadCallback<PAGMRewardAd> callback) {
        // Unlike banner and interstitial loads, reward loads read no sub type: every request
        // builds the same wrapper and loads it on the child handler.
        final MintegralRewardAd mintegralRewardAd = new MintegralRewardAd(configuration, callback);
        PAGMUtils.getChildHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    mintegralRewardAd.loadAd();
                } catch (Throwable throwable) {
                    callback.onFailure(new PAGMErrorModel(MintegralAdapterUtils.ERROR_ADN_INTERNAL_THROWABLE, "Failed to load ad from ADN, internal error: " + throwable.getMessage()));
                    PAGMLog.e(MintegralAdapterUtils.TAG,"loadRewardAd",throwable.getMessage());
                }
            }
        });
    }

    @Override
    public void loadNativeAd(final PAGMNativeAdConfiguration configuration, final PAGMAdLoadCallback<PAGMNativeAd> callback) {
        // Native loads are always started on the UI thread, the same as the native-banner case.
        final MintegralNativeAd mintegralNativeAd = new MintegralNativeAd(configuration, callback);
        PAGMUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mintegralNativeAd.loadAd();
                } catch (Throwable throwable) {
                    callback.onFailure(new PAGMErrorModel(MintegralAdapterUtils.ERROR_ADN_INTERNAL_THROWABLE, "Failed to load ad from ADN, internal error: " + throwable.getMessage()));
                    PAGMLog.e(MintegralAdapterUtils.TAG,"loadNativeAd",throwable.getMessage());
                }
            }
        });
    }

    @Override
    public String getSDKVersionInfo() {
        // Returned as a fixed constant, not read from the loaded SDK.
        return "MAL_16.5.91";
    }

    @Override
    public String getAdapterVersion() {
        return BuildConfig.ADAPTER_VERSION;
    }

    @Override
    public PAGMBannerUtils.PAGMBannerCollection supportBannerSizeCollection(final Context context) {
        // The context argument is ignored; the collection comes from the shared utility.
        return MintegralAdapterUtils.getBannerSizeCollection();
    }

    /**
     * Maps the framework's ad type to an SDK bid-filter value: 1 gives banner, 7 reward video, 8
     * interstitial video and 5 native. Any other input, including the -1 default from
     * getBiddingToken, leaves "-1". For example, adType 3 returns "-1".
     */
    private String toMTGAdType(int adType) {
        String mtgAdType = "-1";
        switch (adType) {
            case 1:
                mtgAdType = BidConstants.BID_FILTER_VALUE_AD_TYPE_BANNER;
                break;
            case 7:
                mtgAdType = BidConstants.BID_FILTER_VALUE_AD_TYPE_REWARD_VIDEO;
                break;
            case 8:
                mtgAdType = BidConstants.BID_FILTER_VALUE_AD_TYPE_INTERSTITIAL_VIDEO;
                break;
            case 5:
                mtgAdType = BidConstants.BID_FILTER_VALUE_AD_TYPE_NATIVE;
                break;
            default:
                break;
        }
        return mtgAdType;
    }

    @Override
    public void getBiddingToken(PAGMRtbConfiguration configuration, PAGMRtbCallback callback) {
        Bundle bundle = configuration.getServerParameters();
        // The value stored under the ad unit key is sent as the filter's unit id, and the one
        // under the placement key as its placement id.
        String adnSlotId = bundle.getString(MintegralAdapterUtils.KEY_AD_UNIT_ID);
        String adnUnitId = bundle.getString(MintegralAdapterUtils.KEY_PLACEMENT_ID);
        int adType = bundle.getInt("ad_type", -1);
        HashMap<String, String> extrasMap = new HashMap<>();
        extrasMap.put(BidConstants.BID_FILTER_KEY_AD_TYPE, toMTGAdType(adType));
        extrasMap.put(BidConstants.BID_FILTER_KEY_UNIT_ID, adnSlotId);
        extrasMap.put(BidConstants.BID_FILTER_KEY_PLACEMENT_ID, adnUnitId);
        Context context = configuration.getContext();
        // The token is fetched synchronously on the caller's thread and does not check the
        // initialized flag. A null or empty result is treated as failure.
        String token = BidManager.getBuyerUid(context, extrasMap);
        if (TextUtils.isEmpty(token)) {
            callback.onFailure(MintegralAdapterUtils.getAdapterError(MintegralAdapterUtils.ERROR_BIDDING_TOKEN_IS_VALID));
        } else {
            callback.onSuccess(token);
        }
    }
}
