/*
 * ActionCallback for setting up the H5 web view. Both outcomes run the client's emptyTask on the
 * shared thread pool. onStart also creates a new H5WebView on the bridge singleton, replacing any
 * earlier one, and loads the fixed H5 URL.
 */
package com.iap.common.model;

import android.content.Context;
import android.util.Log;

import com.iap.common.constants.ApiConstants;
import com.iap.common.listener.ActionCallback;
import com.iap.common.util.ThreadUtils;
import com.iap.common.web.SdkWebView;

import java.util.concurrent.FutureTask;

public final class H5WebViewCallback implements ActionCallback {
    public final BaseBillingClient client;

    public H5WebViewCallback(BaseBillingClient client) {
        this.client = client;
    }

    @Override
    public final void onStart() {
        Log.d(client.tag, "initH5WebVie.error");
        FutureTask task = client.emptyTask;
        ThreadUtils.executor.execute(task);
        H5Bridge bridge = BridgeHolder.bridge;
        Context context = client.context;
        // The view is built with the client's context and stored on the bridge before loadUrl
        // runs, so the bridge holds it as soon as loading starts.
        Log.d(bridge.tag, "initH5WebView");
        (bridge.webView = new SdkWebView(context)).loadUrl(ApiConstants.messageUrl);
    }

    @Override
    public final void onEnd() {
        Log.d(client.tag, "initH5WebVie.success");
        FutureTask task = client.emptyTask;
        ThreadUtils.executor.execute(task);
    }
}
