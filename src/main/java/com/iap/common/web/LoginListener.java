package com.iap.common.web;

/**
 * Hands the store's sign-in answer, asked by the page through JsBridge.login, back to that page:
 * window.loginResult(json), or window.loginResult("") when the sign-in fails.
 */
public final class LoginListener implements LoginResultHandler {
    public final JsBridge bridge;

    public LoginListener(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onSuccess(String data) {
        bridge.callPage("loginResult", data);
    }

    @Override
    public final void onFailure() {
        bridge.callPage("loginResult", "");
    }
}
