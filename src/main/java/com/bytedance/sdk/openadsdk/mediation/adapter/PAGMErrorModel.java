/*
 * Immutable pair of an int error code and a message, both set once in the constructor and read
 * through getters.
 */
package com.bytedance.sdk.openadsdk.mediation.adapter;

/**
 * 适配器错误信息封装类
 */
public class PAGMErrorModel {
    private final int errorCode;
    private final String errorMessage;

    public PAGMErrorModel(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
