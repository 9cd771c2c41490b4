package com.iap.common.web;

/**
 * The answer of the store's sign-in made for the page (LoginCallback): its data, or a failure.
 */
public interface LoginResultHandler {
    void onSuccess(String data);

    void onFailure();
}
