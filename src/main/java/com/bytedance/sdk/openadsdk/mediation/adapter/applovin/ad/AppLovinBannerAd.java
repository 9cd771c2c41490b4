/*
 * Adapts an AppLovin banner to the mediation banner contract. loadAd checks the key and maps the
 * requested size to an AppLovin size. It then posts a task to the UI thread that builds an
 * AppLovinAdView, wires its click and display events to the banner callback, and asks the ad
 * service for the next ad by zone or by size. This object is the load listener, so adReceived
 * stores the ad and reports success, and failedToReceiveAd reports a converted error.
 * getBannerView renders the stored ad into the view built in loadAd, and onDestroy destroys that
 * view.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.applovin.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.applovin.AppLovinUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerSize;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.util.PAGMLog;

/**
 * AppLovin 横幅广告加载器
 */
public class AppLovinBannerAd extends PAGMBannerAd implements AppLovinAdLoadListener {

    private final PAGMBannerAdConfiguration mConfiguration;
    private final PAGMAdLoadCallback<PAGMBannerAd> mCallback;
    /**
     * Created inside the UI-thread task in loadAd, cleared when the ad is hidden, and destroyed in
     * onDestroy.
     */
    private AppLovinAdView mAdView;
    /**
     * Set by adReceived, then rendered by getBannerView and read by getReqId.
     */
    private AppLovinAd mAd;

    public AppLovinBannerAd(PAGMBannerAdConfiguration adConfiguration, PAGMAdLoadCallback<PAGMBannerAd> callback) {
        this.mConfiguration = adConfiguration;
        this.mCallback = callback;
    }

    /**
     * PangleBannerSize => AppLovinAdSize
     */
    private AppLovinAdSize appLovinBannerSizeFromPangleBannerSize() {
        // Matches the requested banner size, using the server parameters, against AppLovinUtils'
        // size collection; a null match makes this method return null.
        PAGMBannerSize bestSize = PAGMBannerUtils.mappingSize(mConfiguration.getServerParameters(),
                mConfiguration.getPagBannerSize(), AppLovinUtils.getBannerSizeCollections());
        if (bestSize == null) {
            return null;
        }
        AppLovinAdSize adSize = null;
        // Only three exact sizes map: 320x50 to BANNER, 300x250 to MREC and 728x90 to LEADER; any
        // other match, such as 320x100, leaves adSize null, which loadAd reports as error 102.
        if (bestSize.getWidth() == 320 && bestSize.getHeight() == 50) {
            adSize = AppLovinAdSize.BANNER;
        } else if (bestSize.getWidth() == 300 && bestSize.getHeight() == 250) {
            adSize = AppLovinAdSize.MREC;
        } else if (bestSize.getWidth() == 728 && bestSize.getHeight() == 90) {
            adSize = AppLovinAdSize.LEADER;
        }
        return adSize;
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        // The ad is stored before success is reported, so getBannerView and getReqId work from
        // inside the success callback.
        this.mAd = ad;
        this.mCallback.onSuccess(AppLovinBannerAd.this);
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // Converts the AppLovin error code into the mediation error model for the load callback.
        mCallback.onFailure(AppLovinUtils.getAdError(errorCode));
    }

    @Override
    public View getBannerView() {
        // Rendering happens when the view is fetched, not at load time, so this needs both mAdView
        // and mAd from a completed load.
        mAdView.renderAd(mAd);
        return mAdView;
    }

    @Override
    public String getReqId() {
        if (mAd != null) {
            // The AppLovin numeric ad id, as text, serves as the request id; it is null until an
            // ad has been received.
            return String.valueOf(mAd.getAdIdNumber());
        }
        return null;
    }

    public void loadAd(final String sdkKey) {
        // A null key fails at once with adapter error 101, and no view or load is started.
        if (sdkKey == null) {
            mCallback.onFailure(AppLovinUtils.getAdapterError(101));
            return;
        }
        final Context context = mConfiguration.getContext();
        // An empty or missing slot id later selects a size-based load instead of a zone load.
        final String zoneId = mConfiguration.getServerParameters().getString("adn_slot_id");
        final AppLovinAdSize appLovinAdSize = appLovinBannerSizeFromPangleBannerSize();
        if (appLovinAdSize == null) {
            PAGMErrorModel error = new PAGMErrorModel(102,
                    "Invalid banner size.");
            mCallback.onFailure(error);
            return;
        }

        // View creation and the load request run on the UI thread, so loadAd returns before
        // mAdView exists and results arrive later through the listener methods.
        AppLovinSdkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAdView = new AppLovinAdView(AppLovinUtils.getAppLovinSdk(sdkKey, context), appLovinAdSize,
                            context);
                    mAdView.setAdClickListener(new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd ad) {
                            // Event listeners null-check pagmBannerAdCallback because it may still
                            // be unset when an event fires.
                            if (pagmBannerAdCallback != null) {
                                pagmBannerAdCallback.onAdClicked();
                            }
                        }
                    });
                    mAdView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            if (pagmBannerAdCallback != null) {
                                pagmBannerAdCallback.onAdShowed();
                                // Revenue is reported with null, right after the show event.
                                pagmBannerAdCallback.onAdReturnRevenue(null);
                            }
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            if (pagmBannerAdCallback != null) {
                                pagmBannerAdCallback.onAdDismissed();
                            }
                            // Clearing the reference means a later onDestroy skips destroying this
                            // view.
                            mAdView = null;
                        }
                    });

                    // Without a zone id the ad is requested by the mapped size; with one, the zone
                    // drives the request and the size only shapes the view.
                    if (TextUtils.isEmpty(zoneId)) {
                        AppLovinUtils.getAppLovinSdk(sdkKey, context).getAdService().loadNextAd(appLovinAdSize,
                                AppLovinBannerAd.this);
                    } else {
                        AppLovinUtils.getAppLovinSdk(sdkKey, context).getAdService()
                                .loadNextAdForZoneId(zoneId, AppLovinBannerAd.this);
                    }

                    // A status of -1 leaves the SDK mute setting unchanged, 1 mutes, and any other
                    // value unmutes.
                    int muteState = AppLovinUtils.getMuteAudioStatus(mConfiguration);
                    if (muteState != -1) {
                        AppLovinUtils.getAppLovinSdk(sdkKey, context).getSettings().setMuted(muteState == 1);
                    }
                } catch (Throwable throwable) {
                    // Any exception or error thrown while building the view or starting the load
                    // is reported as error 106 with its message and then logged.
                    PAGMErrorModel error = new PAGMErrorModel(106,
                            "Failed to load banner ad from ADN, internal error: " + throwable.getMessage());
                    mCallback.onFailure(error);
                    PAGMLog.e("ApplovinBannerAd", throwable.getMessage());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy before the UI task has run or after the ad was hidden.
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
