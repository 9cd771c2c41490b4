package com.bytedance.sdk.openadsdk.mediation.adapter.unity;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerSize;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerUtils;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared helpers for the Unity adapter. Each source of Unity errors gets its own hundred range:
 * banner 2xx, initialization 3xx, load 4xx, show 5xx.
 */
public class UnityAdsAdapterUtils {

    /**
     * Server parameter keys. KEY_APP_ID carries the Unity game id read by initialize;
     * KEY_PLACEMENT_ID carries the placement id read by each ad load.
     */
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_PLACEMENT_ID = "adn_slot_id";

    /**
     * The error code used when a required server parameter (game id or placement id) is missing.
     */
    public static int ERROR_INVALID_SERVER_PARAMETERS = 1;
    /**
     * The error code used when the context given for a banner load is not an Activity.
     */
    public static int ERROR_CONTEXT_NOT_ACTIVITY = 2;
    /**
     * The error code used when no supported Unity Ads banner size matches the requested size.
     */
    public static int ERROR_BANNER_SIZE_MISMATCH = 3;

    /**
     * Build a collection of supported Unity Ads banner sizes.
     *
     * @return the collection of supported sizes.
     */
    public static PAGMBannerUtils.PAGMBannerCollection getBannerSizeCollections() {
        List<PAGMBannerSize> sizes = new ArrayList<>();
        sizes.add(new PAGMBannerSize(320, 50));
        sizes.add(new PAGMBannerSize(300, 250));
        sizes.add(new PAGMBannerSize(728, 90));
        sizes.add(new PAGMBannerSize(468, 60));

        return new PAGMBannerUtils.PAGMBannerCollection(sizes, true);
    }

    /**
     * Each value uses -1 for "not set", which leaves the matching Unity flag untouched.
     * gdprConsent and childDirected map 1 to true and anything else to false. doNotSell is
     * inverted: 0 writes privacy.consent=true and 1 writes false.
     */
    public static void updatePrivacyConsent(Context context, int childDirected, int doNotSell, int gdprConsent) {
        MetaData metaData = new MetaData(context);
        if (gdprConsent != -1){
            metaData.set("gdpr.consent",gdprConsent == 1);
            metaData.commit();
        }
        if (doNotSell != -1){
            metaData.set("privacy.consent",doNotSell == 0);
            metaData.commit();
        }
        if (childDirected != -1){
            metaData.set("user.nonbehavioral",childDirected == 1);
            metaData.commit();
        }
    }

    /**
     * Banner codes not listed fall through to the bare 200 base. The overloads below use the same
     * fallback: 300, 400 or 500 when nothing matches.
     */
    public static int getMediationErrorCode(BannerErrorInfo errorInfo) {
        switch (errorInfo.errorCode) {
            case UNKNOWN:
                return 201;
            case NATIVE_ERROR:
                return 202;
            case WEBVIEW_ERROR:
                return 203;
            case NO_FILL:
                return 204;
        }
        return 200;
    }

    public static int getMediationErrorCode(UnityAds.UnityAdsInitializationError error) {
        switch (error) {
            case INTERNAL_ERROR:
                return 301;
            case INVALID_ARGUMENT:
                return 302;
            case AD_BLOCKER_DETECTED:
                return 303;
        }
        return 300;
    }

    public static int getMediationErrorCode(UnityAds.UnityAdsLoadError error) {
        switch (error) {
            case INITIALIZE_FAILED:
                return 401;
            case INTERNAL_ERROR:
                return 402;
            case INVALID_ARGUMENT:
                return 403;
            case NO_FILL:
                return 404;
            case TIMEOUT:
                return 405;
            default:
                return 400;
        }
    }

    public static int getMediationErrorCode(UnityAds.UnityAdsShowError error) {
        switch (error) {
            case NOT_INITIALIZED:
                return 501;
            case NOT_READY:
                return 502;
            case VIDEO_PLAYER_ERROR:
                return 503;
            case INVALID_ARGUMENT:
                return 504;
            case NO_CONNECTION:
                return 505;
            case ALREADY_SHOWING:
                return 506;
            case INTERNAL_ERROR:
                return 507;
            default:
                return 500;
        }
    }
}
