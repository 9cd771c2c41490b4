package com.iap.common.web;

/**
 * Hands the store's user info, asked by the page through JsBridge.getUserInfo, back to that page:
 * window.userInfo(json), or window.userInfo("") when the store fails.
 */
public final class UserInfoListener implements WebResultHandler {
    public final JsBridge bridge;

    public UserInfoListener(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onSuccess(String data) {
        bridge.callPage("userInfo", data);
    }

    @Override
    public final void onFailure() {
        bridge.callPage("userInfo", "");
    }
}
