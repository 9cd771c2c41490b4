/*
 * Banner load configuration that forwards all shared settings unchanged to PAGMAdConfiguration and
 * adds only the requested banner size, which getPagBannerSize returns.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.banner;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdConfiguration;

/**
 * Configuration details needed to load a Banner ad.
 */
public class PAGMBannerAdConfiguration extends PAGMAdConfiguration {
    private final PAGMBannerSize bannerSize;

    public PAGMBannerAdConfiguration(Context context, String bidResponse,
            Bundle serverParameters, Bundle mediationExtras, int declaredMaxWaterfallSize,
            int adReqType, int adCount, PAGMBannerSize bannerSize,
            int adMarkup) {
        // The parameter order differs from the parent's: bannerSize comes before adMarkup here,
        // and adMarkup is forwarded as the parent's last argument.
        super(context, bidResponse, serverParameters, mediationExtras, declaredMaxWaterfallSize, adReqType, adCount,
                adMarkup);
        this.bannerSize = bannerSize;
    }

    public PAGMBannerSize getPagBannerSize() {
        return bannerSize;
    }
}
