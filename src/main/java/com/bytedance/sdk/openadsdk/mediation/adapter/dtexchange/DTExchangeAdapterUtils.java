/*
 * Shared helpers for the DT Exchange adapter. They turn SDK result types and the adapter's own
 * numeric codes into PAGMErrorModel values, describe the two banner sizes the adapter serves, and
 * push mute and privacy settings into the process-wide InneractiveAdManager. The FyberInitStatus
 * and int overloads of getAdapterError chain together, so each init failure ends as one of the 1xx
 * codes with a fixed message. The setters change global SDK state, so the values they last applied
 * hold for every later ad request.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerSize;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.util.PAGMLog;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

import java.util.ArrayList;
import java.util.List;

public class DTExchangeAdapterUtils {
    private static final String TAG = "DTExchange";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_PLACEMENT_ID = "adn_slot_id";
    public static final String KEY_SUB_AD_TYPE = "sub_ad_type";

    /**
     * Error code for kit not found
     */
    public static final int ERROR_NO_KITS_DETECTED = 106;

    /**
     * 没有指定app id
     */
    public static final int ERROR_INVALID_APP_ID = 101;

    /**
     * 没有指定广告位id
     */
    public static final int ERROR_INVALID_PLACEMENT_ID = 102;

    public static final int ERROR_AD_NOT_READY = 103;

    public static final int ERROR_INVALID_CONTEXT = 104;

    /**
     * 没有指定子广告类型
     */
    public static final int ERROR_INVALID_SUB_AD_TYPE = 105;

    public static final int ERROR_INIT_FAILED = 107;

    public static final int ERROR_INIT_FAILED_UNKNOWN = 108;

    public static final int ERROR_INIT_RESULT_NULL = 109;

    public static final int ERROR_INVALID_BANNER_SIZE = 201;

    /**
     * Builds a fresh list on each call holding 320x50 and 300x250. The adapter reports it as its
     * supported sizes, and the banner load matches the requested size against it.
     */
    public static PAGMBannerUtils.PAGMBannerCollection getBannerSizeCollection() {
        List<PAGMBannerSize> bannerSizes = new ArrayList<>();
        bannerSizes.add(new PAGMBannerSize(320, 50));
        bannerSizes.add(new PAGMBannerSize(300, 250));

        return new PAGMBannerUtils.PAGMBannerCollection(bannerSizes);
    }

    /**
     * The code is the constant's ordinal, its position in the InneractiveErrorCode declaration, so
     * it counts from 0 and is independent of the adapter's own 1xx/2xx codes. The message is the
     * constant's toString.
     */
    public static PAGMErrorModel getAdapterError(InneractiveErrorCode errorCode) {
        return new PAGMErrorModel(errorCode.ordinal(), errorCode.toString());
    }

    public static PAGMErrorModel getAdapterError(OnFyberMarketplaceInitializedListener.FyberInitStatus errorCode) {
        // A null status maps to 109 ("init result is null"). Without this check, the switch below
        // would throw NullPointerException on null.
        if (errorCode == null) {
            return getAdapterError(ERROR_INIT_RESULT_NULL);
        }
        switch (errorCode) {
            case INVALID_APP_ID:
                return getAdapterError(ERROR_INVALID_APP_ID);
            case FAILED_NO_KITS_DETECTED:
                return getAdapterError(ERROR_NO_KITS_DETECTED);
            case FAILED:
                return getAdapterError(ERROR_INIT_FAILED);
            // Any other status, including SUCCESSFULLY if it were passed in, becomes 108. The
            // initialize listener only calls this for non-success statuses.
            default:
                return getAdapterError(ERROR_INIT_FAILED_UNKNOWN);
        }
    }

    /**
     * Pairs a code with a fixed message. A code with no case, e.g. 300, is returned unchanged and
     * keeps the generic prefix text as its message.
     */
    public static PAGMErrorModel getAdapterError(int errorCode) {
        String errorMessage = "DTExchange Adapter error Code: ";
        switch (errorCode) {
            case ERROR_INVALID_APP_ID:
                errorMessage = "invalid app id";
                break;
            case ERROR_INVALID_PLACEMENT_ID:
                errorMessage = "invalid placement id";
                break;
            case ERROR_AD_NOT_READY:
                errorMessage = "ad not ready";
                break;
            case ERROR_INVALID_CONTEXT:
                errorMessage = "invalid context";
                break;
            case ERROR_INVALID_SUB_AD_TYPE:
                errorMessage = "invalid banner sub ad type";
                break;
            case ERROR_NO_KITS_DETECTED:
                errorMessage = "no kits detected";
                break;
            case ERROR_INIT_FAILED:
                errorMessage = "init failed";
                break;
            case ERROR_INIT_FAILED_UNKNOWN:
                errorMessage = "unknown reason";
                break;
            case ERROR_INIT_RESULT_NULL:
                errorMessage = "init result is null";
                break;
            case ERROR_INVALID_BANNER_SIZE:
                errorMessage = "invalid banner size";
                break;
        }
        return new PAGMErrorModel(errorCode, errorMessage);
    }

    /**
     * Reads the mute setting from the ad configuration and applies it globally. Any value other
     * than -1 and 1, e.g. 0, calls setMuteVideo(false).
     */
    public static void setMuteAudioStatus(PAGMAdConfiguration configuration) {
        int muteAudioStatus = configuration.getMuteStatus();
        PAGMLog.i(TAG, "muteStatus is " + muteAudioStatus);
        // -1 leaves the SDK default untouched, 1 mutes
        if (muteAudioStatus != -1) {
            InneractiveAdManager.setMuteVideo(muteAudioStatus == 1);
        }
    }

    public static void updatePrivacyConsent(int childDirected, int isDoNotSell, int gdprConsent) {
        PAGMLog.i(TAG, "gdpr is " + gdprConsent);
        // -1 means the value is undefined
        if (gdprConsent != -1) {
            // 1 grants consent; any other defined value, such as 0, passes false.
            InneractiveAdManager.setGdprConsent(gdprConsent == 1);
        }
        PAGMLog.i(TAG, "isDoNotSell is " + isDoNotSell);
        if (isDoNotSell != -1) {
            // The two strings differ only in their third character, which is Y when isDoNotSell is
            // 1 and N for any other defined value.
            InneractiveAdManager.setUSPrivacyString(isDoNotSell == 1 ? "1YYN" : "1YNN");
        }
        PAGMLog.i(TAG, "childDirected is " + childDirected);
        // Only 1 has an effect: it flags the audience for COPPA. 0 or -1 make no call and leave
        // earlier SDK state as it was.
        if (childDirected == 1) {
            InneractiveAdManager.currentAudienceAppliesToCoppa();
        }
    }

    /**
     * Returns the bundle's gdpr_consent_string, or "" when the key is absent; the bundle must not
     * be null. A present key mapped to null yields null, which the caller's TextUtils.isEmpty
     * check treats the same as empty.
     */
    public static String getGDPRConsentString(Bundle gdprBundle) {
        if (gdprBundle.containsKey("gdpr_consent_string")) {
            return gdprBundle.getString("gdpr_consent_string");
        }
        return "";
    }
}
