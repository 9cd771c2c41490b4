package com.iap.common.web;

/**
 * The answer of a store request made for the page (WebCallback): its data, or a failure.
 */
public interface WebResultHandler {
    void onSuccess(String data);

    void onFailure();
}
