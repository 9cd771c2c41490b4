/*
 * Two-outcome callback: a JSON string on success, or a code and message on error.
 */
package com.iap.common.listener;

public interface ResultCallback {
    void onSuccess(String json);

    void onError(int errorCode, String errorMessage);
}
