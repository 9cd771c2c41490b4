package com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.sdk.openadsdk.mediation.adapter.dtexchange";
    public static final String BUILD_TYPE = "release";

    public static final String ADAPTER_VERSION = "8.2.5.2";
}
