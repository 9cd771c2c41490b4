/*
 * Callback type for app open ads that adds nothing to PAGMAdCallback.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter.appopenad;

import com.bytedance.sdk.openadsdk.mediation.adapter.PAGMAdCallback;

public class PAGMAppOpenAdCallback extends PAGMAdCallback {
}
