/*
 * Loads one Unity Ads banner and hands it to the mediation layer as a view. loadAd checks, in
 * order, the placement id, that the context is an Activity and that the requested size maps onto a
 * supported Unity size. It fails the load callback with code 1, 2 or 3 at the first miss.
 * Otherwise it builds a BannerView and attaches a listener: load results go to the load callback,
 * and shown and click events go to the banner ad callback. It then starts the load and adds itself
 * to PAGMObjectRefs until a load result arrives.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.unity.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdLoadCallback;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerSize;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.unity.UnityAdsAdapterUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.util.PAGMObjectRefs;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityBannerAd extends PAGMBannerAd {

    private final PAGMBannerAdConfiguration mConfiguration;
    private final PAGMAdLoadCallback<PAGMBannerAd> mCallback;
    /**
     * Stays null until loadAd passes all three checks, so getBannerView returns null before a load
     * or after an early failure.
     */
    private BannerView mAdView;

    public UnityBannerAd(PAGMBannerAdConfiguration pagmBannerAdConfiguration, PAGMAdLoadCallback<PAGMBannerAd> pagmAdLoadCallback) {
        mConfiguration = pagmBannerAdConfiguration;
        mCallback = pagmAdLoadCallback;
    }

    @Override
    public View getBannerView() {
        return mAdView;
    }

    public void loadAd() {
       String placementId = mConfiguration.getServerParameters().getString(UnityAdsAdapterUtils.KEY_PLACEMENT_ID);

        // A null or empty placement id fails with code 1 before the context or size is looked at.
        if (TextUtils.isEmpty(placementId)) {
            PAGMErrorModel loadError = new PAGMErrorModel(UnityAdsAdapterUtils.ERROR_INVALID_SERVER_PARAMETERS, "adUnitId might be null");
            mCallback.onFailure(loadError);
            return;
        }

        Context context = mConfiguration.getContext();
        // BannerView is built from an Activity, as the cast below needs; an application or service
        // context fails here with code 2.
        if (!(context instanceof Activity)) {
            PAGMErrorModel loadError = new PAGMErrorModel(
                    UnityAdsAdapterUtils.ERROR_CONTEXT_NOT_ACTIVITY, "Unity Ads requires an Activity context to load ads.");
            mCallback.onFailure(loadError);
            return;
        }

        UnityBannerSize size = unityBannerSizeFromPangleBannerSize();
        // Null when mappingSize finds no match for the requested size in the supported collection.
        if (size == null) {
            PAGMErrorModel loadError = new PAGMErrorModel(
                    UnityAdsAdapterUtils.ERROR_BANNER_SIZE_MISMATCH, "There is no matching Unity Ads ad size");
            mCallback.onFailure(loadError);
            return;
        }
        // Consent is written only after all three checks pass, so an early failure leaves Unity's
        // metadata untouched.
        UnityAdsAdapterUtils.updatePrivacyConsent(context, mConfiguration.getChildDirected(),mConfiguration.getDoNotSell(), mConfiguration.getGdprConsent());
        mAdView = new BannerView((Activity) context, placementId, size);
        mAdView.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView unityBannerView) {
                // The load callback receives this wrapper, whose getBannerView now returns the
                // loaded BannerView; the wrapper then leaves PAGMObjectRefs.
                mCallback.onSuccess(UnityBannerAd.this);
                PAGMObjectRefs.remove(UnityBannerAd.this);
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
                // Banner errors map into the 200 range, e.g. NO_FILL gives 204 and an unlisted
                // code gives 200.
                PAGMErrorModel loadError = new PAGMErrorModel(UnityAdsAdapterUtils.getMediationErrorCode(errorInfo), errorInfo.errorMessage);
                mCallback.onFailure(loadError);
                PAGMObjectRefs.remove(UnityBannerAd.this);
            }

            @Override
            public void onBannerClick(BannerView bannerView) {
                // pagmBannerAdCallback is inherited and may not be set yet, so each display event
                // checks it for null and drops the event if it is.
                if (pagmBannerAdCallback != null) {
                    pagmBannerAdCallback.onAdClicked();
                }
            }

            // Leaving the application is not forwarded to any callback.
            @Override
            public void onBannerLeftApplication(BannerView bannerView) {
            }

            @Override
            public void onBannerShown(BannerView bannerView) {
                if (pagmBannerAdCallback != null) {
                    pagmBannerAdCallback.onAdShowed();
                    // Revenue is reported with null, straight after the shown event.
                    pagmBannerAdCallback.onAdReturnRevenue(null);
                }
            }
        });
        mAdView.load();
        // Added once the load has started; only the two load listeners remove it, while click and
        // shown events leave PAGMObjectRefs alone.
        PAGMObjectRefs.add(this);
    }

    /**
     * Passes the server parameters, the requested size and the supported collection to
     * mappingSize; a match is copied into a UnityBannerSize of the same width and height, e.g. 300
     * by 250.
     */
    private UnityBannerSize unityBannerSizeFromPangleBannerSize() {
        PAGMBannerUtils.PAGMBannerCollection bannerSizeCollection = UnityAdsAdapterUtils.getBannerSizeCollections();
        PAGMBannerSize size = PAGMBannerUtils.mappingSize(mConfiguration.getServerParameters(), mConfiguration.getPagBannerSize(), bannerSizeCollection);

        if (size == null) {
            return null;
        }
        return new UnityBannerSize(size.getWidth(), size.getHeight());
    }
}
