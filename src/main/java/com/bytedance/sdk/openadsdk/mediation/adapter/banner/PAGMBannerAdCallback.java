package com.bytedance.sdk.openadsdk.mediation.adapter.banner;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdCallback;

/**
 * PAGM Banner Ad callback.
 */
public class PAGMBannerAdCallback extends PAGMAdCallback {
}
