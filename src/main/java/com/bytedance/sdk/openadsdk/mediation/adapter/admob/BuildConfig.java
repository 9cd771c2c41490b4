package com.bytedance.sdk.openadsdk.mediation.adapter.admob;

public final class BuildConfig {
    public static final String ADAPTER_VERSION = "22.6.0.9";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.sdk.openadsdk.mediation.adapter.admob";
}
