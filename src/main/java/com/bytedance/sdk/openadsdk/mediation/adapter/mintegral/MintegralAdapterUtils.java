/*
 * Holds constants and static helpers for the Mintegral adapter: server-parameter keys, a log tag,
 * numeric error codes with their messages, the supported banner sizes, and reading of the mute and
 * close-button settings from the configuration and the mediation extras. No state is kept; each
 * method builds its result only from its arguments.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.mintegral;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMErrorModel;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerSize;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.util.PAGMLog;

import java.util.ArrayList;
import java.util.List;

public class MintegralAdapterUtils {
    /**
     * Keys used to read values from the adapter's server parameters.
     */
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_AD_UNIT_ID = "adn_slot_id";
    public static final String KEY_PLACEMENT_ID = "adn_unit_id";

    public static final String TAG = "mintegral_in_pangle";

    /**
     * Code 100 is used for errors reported by the Mintegral SDK itself, through getAdnError; codes
     * 101 to 108 are adapter-side errors.
     */
    public static final int ERROR_ADN_MINTEGRAL_SDK = 100;
    public static final int ERROR_INVALID_APP_KEY = 101;
    public static final int ERROR_INVALID_APP_ID = 102;
    public static final int ERROR_INVALID_AD_UNIT_ID = 103;
    public static final int ERROR_INVALID_BANNER_SIZE = 104;
    public static final int ERROR_NO_FILL = 105;
    public static final int ERROR_INVALID_CONTEXT = 106;
    public static final int ERROR_BIDDING_TOKEN_IS_VALID = 107;
    public static final int ERROR_ADN_INTERNAL_THROWABLE = 108;


    /**
     * Maps a code to a fixed message. Codes without a case, such as 100 or 108, get the default
     * text; the returned model always keeps the code that was passed in.
     */
    public static PAGMErrorModel getAdapterError(int errorCode) {
        String errorMessage;

        switch (errorCode) {
            case ERROR_INVALID_APP_KEY:
                errorMessage = "invalid app key";
                break;
            case ERROR_INVALID_APP_ID:
                errorMessage = "invalid app id";
                break;
            case ERROR_INVALID_AD_UNIT_ID:
                errorMessage = "invalid adUnit id";
                break;
            case ERROR_INVALID_BANNER_SIZE:
                errorMessage = "invalid banner size";
                break;
            case ERROR_NO_FILL:
                errorMessage = "Mintegral SDK failed to return a native ad";
                break;
            case ERROR_INVALID_CONTEXT:
                errorMessage = "Context might be null";
                break;
            case ERROR_BIDDING_TOKEN_IS_VALID:
                errorMessage = "bidding token is valid";
                break;
            default:
                errorMessage = "Mintegral Adapter error Code: ";
        }

        return new PAGMErrorModel(errorCode, errorMessage);
    }

    public static PAGMErrorModel getAdnError(String errorMessage) {
        // Wraps an SDK-supplied message under code 100, so callers can tell SDK failures apart
        // from adapter checks.
        return new PAGMErrorModel(ERROR_ADN_MINTEGRAL_SDK, errorMessage);
    }

    /**
     * Builds a new list on every call with three width-by-height sizes in this order: 320x90,
     * 300x250, 320x50.
     */
    public static PAGMBannerUtils.PAGMBannerCollection getBannerSizeCollection() {
        List<PAGMBannerSize> bannerSizes = new ArrayList<>();

        bannerSizes.add(new PAGMBannerSize(320, 90));
        bannerSizes.add(new PAGMBannerSize(300, 250));
        bannerSizes.add(new PAGMBannerSize(320, 50));

        return new PAGMBannerUtils.PAGMBannerCollection(bannerSizes, true);
    }

    public static int getMuteAudioStatus(PAGMAdConfiguration configuration) {
        Bundle mediationExtras = configuration.getMediationExtras();
        // Worked cases: a backend status of 1 returns 1 whatever the extras hold; a status of -1
        // with extras holding mintegral_mute_audio=0 returns 0; -1 with null extras or no such key
        // returns -1 unchanged.
        int muteStatus = configuration.getMuteStatus();

        // The backend status takes priority; -1 means it follows
        // the client's mediation extras.
        if (muteStatus == -1) {
            if (mediationExtras != null) {
                if (mediationExtras.containsKey("mintegral_mute_audio")) {
                    muteStatus = mediationExtras.getInt("mintegral_mute_audio");
                }
            }
        }
        // Logged at error level on every call.
        PAGMLog.e(TAG,"mintegral muteStatus is : ",muteStatus);
        return muteStatus;
    }

    /**
     * A null bundle or a missing mintegral_show_close_btn key both give true, so the close button
     * is shown unless the extras explicitly set it to false.
     */
    public static boolean showCloseButton(Bundle bundle) {
        if (bundle == null) {
            return true;
        }

        return bundle.getBoolean("mintegral_show_close_btn", true);
    }
}
