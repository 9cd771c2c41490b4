/*
 * Helpers shared by the AdMob ad wrappers. createAdRequest first pushes test device ids and the
 * child-directed tag into AdMob's global RequestConfiguration, then builds an AdRequest that
 * carries the request agent and privacy extras. createExtraInfo turns AdMob revenue and response
 * data into a JSON object. getMuteAudioStatus resolves the mute setting, and
 * getBannerSizeCollections lists the supported banner sizes by device type. requestAgent and
 * sChildDirected are static state shared across every request.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.admob;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdConfiguration;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerSize;
import com.bytedance.sdk.openadsdk.mediation.adapter.banner.PAGMBannerUtils;
import com.bytedance.sdk.openadsdk.mediation.adapter.util.PAGMLog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.common.util.DeviceProperties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接入 AdMob SDK 的工具类，负责构建 AdMob 广告请求等。
 */

public class AdMobUtils {

    public static final String KEY_AD_UNIT_ID = "adn_slot_id";
    public static final String TAG = "admob_in_pangle";
    /**
     * Mutable and static: AdMobMediationAdapter.initialize overwrites it from the "m_label" server
     * parameter, and each createAdRequest reads it.
     */
    public static String requestAgent = "pangleglobal";
    /**
     * Error codes the adapter uses for its own failures, as opposed to codes reported by AdMob.
     */
    public static final int ERROR_INVALID_SERVER_PARAMETERS = 101;
    public static final int ERROR_AD_SHOW_FAIL = 102;
    public static final int ERROR_BANNER_SIZE_INVALID = 103;
    public static final int ERROR_ADN_INTERNAL_THROWABLE = 104;
    // 上次设置的儿童定向值，-1 表示尚未设置
    private static int sChildDirected = -1;


    /**
     * 创建广告请求构建实例
     * <p>
     * 同时处理测试设备，GDPR协议
     */
    public static AdRequest createAdRequest(PAGMAdConfiguration adConfiguration) {

        // Runs before the request is built, so the global test device and child-directed settings
        // apply to this request.
        setRequestConfig(adConfiguration);
        final AdRequest.Builder builder = new AdRequest.Builder();

        // An "admob_m" request goes without the shared agent; other requests keep it.
        String agent = requestAgent;
        if ("admob_m".equals(adConfiguration.getServerParameters().getString("adn_name"))) {
            agent = "";
        }
        builder.setRequestAgent(agent);

        Bundle extras = new Bundle();
        // -1 means unset, so no "rdp" key is added. Any other value, for example 1, is passed on
        // as rdp=1.
        if (adConfiguration.getDoNotSell() != -1) {
            extras.putInt("rdp", adConfiguration.getDoNotSell());
        }

        // Only a consent value of 0 adds npa="1". Every other value, including -1, adds nothing.
        if (adConfiguration.getGdprConsent() == 0) {
            extras.putString("npa", "1");
        }

        // The extras bundle is attached even when neither privacy key was added.
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        return builder.build();
    }

    /**
     * 构建广告扩展信息
     */
    public static JSONObject createExtraInfo(AdValue adValue, AdapterResponseInfo adapterResponseInfo, ResponseInfo responseInfo) {
        JSONObject extras = new JSONObject();
        // Stays -1 when adValue is null, so real_cpm is then reported as -1.
        long micros = -1;
        try {
            if (adValue != null) {
                micros = adValue.getValueMicros();
                extras.put("value_micros", micros);
                extras.put("currency_code", adValue.getCurrencyCode());
                extras.put("precision", adValue.getPrecisionType());
            }
            if (adapterResponseInfo != null) {
                extras.put("adSource_id", adapterResponseInfo.getAdSourceId());
                extras.put("adSource_instance_name", adapterResponseInfo.getAdSourceInstanceName());
                extras.put("adSource_instance_id", adapterResponseInfo.getAdSourceInstanceId());
            }
            if (responseInfo != null) {
                Bundle responseExtras = responseInfo.getResponseExtras();
                if (responseExtras != null) {
                    extras.put("mediation_group_name", responseExtras.getString("mediation_group_name"));
                    extras.put("mediation_abtest_name", responseExtras.getString("mediation_ab_test_name"));
                    extras.put("mediation_abtest_variant", responseExtras.getString("mediation_ab_test_variant"));
                }
            }
            // real_cpm always mirrors value_micros. For example, an AdValue of 1500000 micros
            // writes 1500000 under both keys.
            extras.put("real_cpm", micros);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extras;
    }

    /**
     * The configuration's own mute status wins unless it is -1. For example, -1 together with
     * extras {global_mute: 1} returns 1, while -1 with no extras returns -1.
     */
    public static int getMuteAudioStatus(PAGMAdConfiguration configuration) {
        Bundle mediationExtras = configuration.getMediationExtras();
        int mute = configuration.getMuteStatus();
        if (mute == -1 && mediationExtras != null && mediationExtras.containsKey("global_mute")) {
            mute = mediationExtras.getInt("global_mute");
        }
        // Logged through the error channel on every call, whatever the value.
        PAGMLog.e(TAG, "admob muteStatus is : ", mute);
        return mute;
    }

    private static void setRequestConfig(PAGMAdConfiguration adConfiguration) {
        boolean isChange = false;
        Bundle adMobMediaExtras = adConfiguration.getMediationExtras();
        // The builder starts from the current global configuration, so settings this method leaves
        // alone are carried over.
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();

        // Expects getMediationExtras() to be non-null here; unlike getMuteAudioStatus, there is no
        // null check.
        if (adMobMediaExtras.containsKey("test_device_ids")) {
            isChange = true;
            // The configured ids are appended to the ids already set globally, and duplicates are
            // not removed.
            List<String> testDeviceIds = MobileAds.getRequestConfiguration().getTestDeviceIds();
            ArrayList<String> testDeviceList = adMobMediaExtras.getStringArrayList("test_device_ids");
            if (testDeviceList != null) {
                testDeviceIds.addAll(testDeviceList);
            }
            builder.setTestDeviceIds(testDeviceIds);
        }
        //设置isChildDirectedTreatment配置
        if (sChildDirected != adConfiguration.getChildDirected()) {
            isChange = true;
            // The value is remembered, so later requests with the same value skip resetting the
            // tag. For example, the first request with 1 differs from the initial -1 and sets
            // TRUE, and the next request with 1 changes nothing.
            sChildDirected = adConfiguration.getChildDirected();
            switch (adConfiguration.getChildDirected()) {
                case 0:
                    builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE).build();
                    break;
                case 1:
                    builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
                    break;
                // Any value other than 0 or 1, such as -1, maps to UNSPECIFIED.
                default:
                    builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED).build();
            }
        }
        // AdMob's global configuration is replaced only when test ids were supplied or the
        // child-directed value changed.
        if (isChange) {
            MobileAds.setRequestConfiguration(builder.build());
        }
    }

    public static PAGMBannerUtils.PAGMBannerCollection getBannerSizeCollections(Context context) {
        List<PAGMBannerSize> bannerSizes = new ArrayList<PAGMBannerSize>();
        // Tablets get 468x60 and 728x90. Other devices get 320x50, 320x100 and 300x250.
        if (DeviceProperties.isTablet(context)) {
            bannerSizes.add(new PAGMBannerSize(468, 60));
            bannerSizes.add(new PAGMBannerSize(728, 90));
        } else {
            bannerSizes.add(new PAGMBannerSize(320, 50));
            bannerSizes.add(new PAGMBannerSize(320, 100));
            bannerSizes.add(new PAGMBannerSize(300, 250));
        }

        return new PAGMBannerUtils.PAGMBannerCollection(bannerSizes, true);
    }
}
