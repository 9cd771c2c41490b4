package com.iap.common.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.iap.common.listener.ActionCallback;
import com.iap.common.listener.ResultCallback;

/**
 * The web view of every billing page (payment and extra pages, the hidden H5 bridge page, the
 * floating panel and coupon). Its page reaches the app through JsBridge, registered as "IAP";
 * the bridge hands the page's answers to valueListener and its load end to pageLoadListener.
 */
public class SdkWebView extends WebView {
    public static final String JS_NAME = "IAP";

    public ResultCallback valueListener;
    public ActionCallback pageLoadListener;

    public SdkWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public SdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new IntentWebViewClient(context));
        addJavascriptInterface(new JsBridge(this), JS_NAME);
    }

    public final void setH5ToCallBack(ResultCallback listener) {
        valueListener = listener;
    }

    public final void setWebViewLoadListener(ActionCallback listener) {
        pageLoadListener = listener;
    }
}
