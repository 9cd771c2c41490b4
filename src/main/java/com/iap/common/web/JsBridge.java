/*
 * Exposes methods to page JavaScript on an SdkWebView through @JavascriptInterface. Those calls
 * arrive on a WebView background thread, so work on views, activities and floating UI is posted to
 * the main-looper handler or to webView.post, while reads of config, preferences and device data
 * return directly. Several methods cast the WebView's context to ClientPaymentWebActivity or
 * ClientExtraWebActivity and act only while that activity is neither finishing nor destroyed. The
 * bridge consumes the webView's pageLoadListener and valueListener, reaches the billing service
 * through hand-built binder transactions that carry a callback, and callPage runs the reverse path
 * into the page.
 */
package com.iap.common.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.iap.common.floating.CouponHolder;
import com.iap.common.floating.PanelHolder;
import com.iap.common.floating.model.FloatManagerHolder;
import com.iap.common.listener.ActionCallback;
import com.iap.common.model.BillingClientHolder;
import com.iap.common.model.BillingClientImpl;
import com.iap.common.model.ClientConfig;
import com.iap.common.model.ConfigHolder;
import com.iap.common.model.LoginCallback;
import com.iap.common.model.PurchaseJsonParser;
import com.iap.common.model.WebCallback;
import com.iap.common.ui.ClientExtraWebActivity;
import com.iap.common.ui.ClientPaymentWebActivity;
import com.iap.common.util.ActivityUtils;
import com.iap.common.util.DeviceUtils;
import com.iap.common.util.PrefUtils;
import com.xiaomi.billingclient.BillingManagerProxy;
import com.xiaomi.billingclient.IBillingManager;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {
    public final SdkWebView webView;
    public final Handler handler;

    public JsBridge(SdkWebView webView) {
        this.webView = webView;
        // Bound to the main looper, so every runnable posted here runs on the UI thread whatever
        // thread the JavaScript call came in on.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @JavascriptInterface
    public void closeFloatCoupon() {
        Log.d("g", "closeFloatCoupon()");
        handler.post(JsBridge::hideCoupon);
    }

    @JavascriptInterface
    public void closeWebView() {
        Log.d("g", "closeWebView");
        webView.post(new CloseWebViewRunnable(this));
    }

    @JavascriptInterface
    public String deviceInfo() {
        // Values read from system properties or Build are cached in static DeviceUtils fields, so
        // each is looked up once per process. The model prefers the market-name property and uses
        // Build.MODEL when that is empty.
        JSONObject info = new JSONObject();
        try {
            if (DeviceUtils.cachedModel == null) {
                String marketName = DeviceUtils.getSystemProperty("ro.product.marketname");
                DeviceUtils.cachedModel = TextUtils.isEmpty(marketName) ? Build.MODEL : marketName;
            }
            info.put("model", DeviceUtils.cachedModel);
            if (DeviceUtils.cachedDeviceName == null) {
                DeviceUtils.cachedDeviceName = Build.DEVICE;
            }
            info.put("device_name", DeviceUtils.cachedDeviceName);
            Context context = this.webView.getContext();
            String deviceId;
            // The device id comes from memory first, then from the "uuid" preference. Only when
            // both are empty is a new "uuid_" plus random UUID made and saved, so the id stays the
            // same across launches while the preferences remain.
            if (!ActivityUtils.isEmpty(DeviceUtils.uuid)) {
                deviceId = DeviceUtils.uuid;
            } else {
                // Load the stored id, generating and persisting a new one on first use
                DeviceUtils.uuid = PrefUtils.getString(context, "uuid");
                if (ActivityUtils.isEmpty(DeviceUtils.uuid)) {
                    DeviceUtils.uuid = "uuid_" + UUID.randomUUID().toString();
                    PrefUtils.putString(context, "uuid", DeviceUtils.uuid);
                }
                deviceId = DeviceUtils.uuid;
            }
            info.put("device", deviceId);
            info.put("netType", DeviceUtils.getNetworkType(this.webView.getContext()));
            info.put("language", DeviceUtils.getLanguage());
            String region = DeviceUtils.getSystemProperty("ro.miui.region");
            // When the region property is empty, the default locale's country, e.g. "IN", is sent
            // instead.
            info.put("region", TextUtils.isEmpty(region) ? Locale.getDefault().getCountry() : region);
            // ConfigHolder.config and BillingClientHolder.instance must already be set. A null
            // here throws an exception the JSONException catch does not handle.
            ClientConfig config = ConfigHolder.config;
            info.put("packageName", config.packageName);
            info.put("pluginVersionCode", BillingClientHolder.instance.platformVersion);
            // SDK version fields are fixed constants, not read from the build.
            info.put("sdkVersionCode", 119);
            info.put("sdkVersionName", "1.1.9");
            info.put("sdkMode", 1);
            info.put("manufacturer", DeviceUtils.getManufacturer());
            if (DeviceUtils.brand == null) {
                DeviceUtils.brand = Build.BRAND;
            }
            info.put("brand", DeviceUtils.brand);
            info.put("gaid", config.gaid);
            info.put("loadConfig", config.originalJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a JSONException the object is returned with only the keys put before the failure.
        return info.toString();
    }

    @JavascriptInterface
    public void doPayment(String orderId) {
        Log.d("g", "doPayment");
        Context context = webView.getContext();
        // "unknown_orders" holds a JSON array of {orderTime, orderId, pkg} records. The duplicate
        // check is a substring search on the raw stored text, so any orderId that appears anywhere
        // in it is treated as already recorded.
        String unknownOrders = PrefUtils.getString(context, "unknown_orders");
        if (unknownOrders.contains(orderId)) {
            Log.d("g", "has contains");
            return;
        }
        JSONObject orderObj = new JSONObject();
        try {
            orderObj.put("orderTime", new Date().getTime());
            orderObj.put("orderId", orderId);
            orderObj.put("pkg", ConfigHolder.config.packageName);
            // An empty preference starts a new array, e.g. "[]" becomes
            // [{"orderTime":…,"orderId":"A1","pkg":…}], and the whole array is written back.
            JSONArray array = new JSONArray(TextUtils.isEmpty(unknownOrders) ? "[]" : unknownOrders);
            array.put(orderObj);
            PrefUtils.putString(context, "unknown_orders", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean getFloatBallStatus() {
        Log.d("g", "getFloatBallStatus()");
        Context context = webView.getContext();
        if (context != null) {
            // Reads the flag from the SDK's preference file through the application context. A
            // missing key or a null context gives false.
            return context.getApplicationContext().getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE)
                    .getBoolean("float_ball_status", false);
        }
        return false;
    }

    @JavascriptInterface
    public String getJsInfo() {
        // jsInfo lives only in the in-memory config set by setJsInfo, while getJsSpInfo and
        // setJsSpInfo persist values in preferences under whatever key the page chooses.
        return ConfigHolder.config.jsInfo;
    }

    @JavascriptInterface
    public String getJsSpInfo(String key) {
        return PrefUtils.getString(webView.getContext(), key);
    }

    @JavascriptInterface
    public String getSourceType() {
        Log.d("g", "getSourceType");
        return "1";
    }

    @JavascriptInterface
    public void getUserInfo() {
        // The user info is not returned. It arrives later through WebCallback into
        // UserInfoListener.
        BillingClientImpl billing = BillingClientHolder.instance;
        UserInfoListener listener = new UserInfoListener(this);
        try {
            IBillingManager service = billing.xiaomiClient;
            WebCallback callback = new WebCallback(listener);
            BillingManagerProxy proxy = (BillingManagerProxy) service;
            // A null service makes this call throw, which lands in the catch below and is only
            // logged. A service that is not a BillingManagerProxy fails at the cast the same way.
            proxy.getClass();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IBillingManager.DESCRIPTOR);
                data.writeStrongInterface(callback);
                // A synchronous transaction (flags 0) sends the interface token and the callback
                // binder. readException rethrows any exception the remote side reported, and the
                // finally returns both parcels to the pool on every path.
                proxy.remote.transact(IBillingManager.TRANSACTION_getUserInfo, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Exception e) {
            Log.d(billing.tag, "getLoginInfo exception :" + e.getMessage());
        }
    }

    @JavascriptInterface
    public void goBack() {
        Log.d("g", "goBack");
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @JavascriptInterface
    public boolean isDarkMode() {
        Log.d("g", "isDarkMode()");
        return DeviceUtils.isDarkMode(webView.getContext());
    }

    @JavascriptInterface
    public boolean isScreenHorizontal() {
        Log.d("g", "isScreenHorizontal()");
        return DeviceUtils.isLandscape(webView.getContext());
    }

    @JavascriptInterface
    public void login() {
        Log.d("g", "login()");
        BillingClientImpl billing = BillingClientHolder.instance;
        LoginListener listener = new LoginListener(this);
        try {
            IBillingManager service = billing.xiaomiClient;
            // Follows the same binder pattern as getUserInfo, with the login transaction code. The
            // callback also receives the billing client, and the outcome reaches LoginListener
            // asynchronously.
            LoginCallback callback = new LoginCallback(billing, listener);
            BillingManagerProxy proxy = (BillingManagerProxy) service;
            proxy.getClass();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(IBillingManager.DESCRIPTOR);
                data.writeStrongInterface(callback);
                proxy.remote.transact(IBillingManager.TRANSACTION_login, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Exception e) {
            Log.d(billing.tag, "login exception :" + e.getMessage());
        }
    }

    @JavascriptInterface
    public void openFeedBack(String url) {
        Log.d("g", "openFeedBack()");
        // openOrderList, openPayMethod and openSubscriptionList call the same manager method with
        // the page URL. Only the pair of action strings differs between them.
        FloatManagerHolder.manager.startClientIntent(url, "com.xiaomi.global.payment.MI_FEEDBACK", "com.xiaomi.global.payment.MI_FEEDBACK_DISCOVER");
    }

    @JavascriptInterface
    public void openFloatPanel(String url) {
        Log.d("g", "openFloatPanel");
        // The panel is UI, so it is shown from the main thread.
        handler.post(() -> {
            showFloatPanel(url);
        });
    }

    @JavascriptInterface
    public void openOrderList(String url) {
        Log.d("g", "openOrderList()");
        FloatManagerHolder.manager.startClientIntent(url, "com.xiaomi.global.payment.MI_ORDERSLIST", "com.xiaomi.global.payment.MI_ORDERSLIST_DISCOVER");
    }

    @JavascriptInterface
    public void openPayMethod(String url) {
        Log.d("g", "openPayMethod()");
        FloatManagerHolder.manager.startClientIntent(url, "com.xiaomi.global.payment.MI_PAYMETHOD", "com.xiaomi.global.payment.MI_PAYMETHOD_DISCOVER");
    }

    @JavascriptInterface
    public void openSubscriptionList(String url) {
        Log.d("g", "openSubscriptionList()");
        FloatManagerHolder.manager.startClientIntent(url, "com.xiaomi.global.payment.MI_SUBSCRIPTION_LIST", "com.xiaomi.global.payment.MI_SUBSCRIPTION_LIST_DISCOVER");
    }

    @JavascriptInterface
    public void openWebActivity(String url) {
        Log.d("g", "openWebActivity");
        handler.post(() -> {
            startWebActivity(url);
        });
    }

    @JavascriptInterface
    public void openWebView(String type, String url) {
        Log.d("g", "openWebView");
        // The cast throws if the page is hosted in any other kind of context. The activity state
        // is checked here on the bridge thread before the launch is posted.
        ClientPaymentWebActivity activity = (ClientPaymentWebActivity) webView.getContext();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            handler.post(() -> {
                startExtraWebActivity(activity, type, url);
            });
        }
    }

    @JavascriptInterface
    public void pageLoadFinish() {
        Log.d("g", "pageLoadFinish");
        handler.post(this::notifyPageLoadFinish);
    }

    /**
     * Results are delivered only while the payment activity is alive, and finishWithResult runs on
     * the main thread.
     */
    @JavascriptInterface
    public void payResult(String bizCode, String result) {
        Log.d("g", "payResult");
        ClientPaymentWebActivity activity = (ClientPaymentWebActivity) webView.getContext();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            handler.post(() -> {
                activity.finishWithResult(bizCode, result);
            });
        }
    }

    @JavascriptInterface
    public void postMessage(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if ("IAP".equals(scheme) || "kachishop".equals(scheme)) {
                if ("finishPage".equals(host) || "closeWebView".equals(host)) {
                    closeWebView();
                }
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void saveBindInfo(String bindInfo) {
        // This method needs a ClientExtraWebActivity host, while most other activity methods need
        // the payment activity. The same bridge class serves both screens, and each method works
        // only on its own screen.
        ClientExtraWebActivity activity = (ClientExtraWebActivity) webView.getContext();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            handler.post(() -> {
                finishWithBindInfo(activity, bindInfo);
            });
        }
    }

    @JavascriptInterface
    public void setCancelable(boolean cancelable) {
        Log.d("g", "setCancelable");
        Context context = webView.getContext();
        // Uses instanceof, so a call from the extra-web screen is silently ignored. It only writes
        // a field, so it runs on the bridge thread without posting.
        if (context instanceof ClientPaymentWebActivity) {
            ClientPaymentWebActivity clientPaymentWebActivity = (ClientPaymentWebActivity) context;
            if (!clientPaymentWebActivity.isFinishing() && !clientPaymentWebActivity.isDestroyed()) {
                clientPaymentWebActivity.cancelable = cancelable;
            }
        }
    }

    @JavascriptInterface
    public void setJsInfo(String info) {
        ConfigHolder.config.jsInfo = info;
    }

    @JavascriptInterface
    public void setJsSpInfo(String key, String value) {
        PrefUtils.putString(webView.getContext(), key, value);
    }

    @JavascriptInterface
    public void userCancel() {
        Log.d("g", "userCancel");
        ClientPaymentWebActivity activity = (ClientPaymentWebActivity) webView.getContext();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // Cancelling is posted so the activity handles it on the UI thread.
            handler.post(activity::cancelPayment);
        }
    }

    @JavascriptInterface
    public void valueCallBack(String result) {
        Log.d("g", "valueCallBack");

        handler.post(() -> {
            dispatchValueCallBack(result);
        });
    }

    /**
     * Parses the page's result into the webView's valueListener. With no listener the result is
     * dropped. The listener is not cleared, so each later call reaches it again.
     */
    public final void dispatchValueCallBack(String result) {
        if (webView.valueListener != null) {
            try {
                PurchaseJsonParser.parseResponseData(webView.valueListener, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fires onEnd at most once, then clears the listener. Together with
     * IntentWebViewClient.onReceivedError, whichever of success or main-frame failure comes first
     * is reported, and the other finds null.
     */
    public final void notifyPageLoadFinish() {
        ActionCallback callback = webView.pageLoadListener;
        if (callback != null) {
            callback.onEnd();
            webView.pageLoadListener = null;
        }
    }

    /**
     * Calls window.FUNCTION(data) in this bridge's page, on the main thread.
     */
    public final void callPage(String function, String data) {
        // JSONObject.quote makes data a quoted, escaped JavaScript string, e.g.
        // callPage("onResult", "a\"b") loads javascript:window.onResult("a\"b"). function is
        // inserted as given, and loadUrl is posted to run on the main thread.
        handler.post(() -> webView.loadUrl("javascript:window." + function + "(" + JSONObject.quote(data) + ")"));
    }

    public static void finishWithBindInfo(ClientExtraWebActivity activity, String bindInfo) {
        Intent data = new Intent();
        data.putExtra("bindInfo", bindInfo);
        // Result code 200 with the "bindInfo" extra returns to the payment activity that started
        // this screen with request code 100 in startExtraWebActivity.
        activity.setResult(200, data);
        activity.finish();
    }

    public static void startWebActivity(String url) {
        FloatManagerHolder.manager.openWebPage(url);
    }

    public static void startExtraWebActivity(ClientPaymentWebActivity activity, String type, String url) {
        Intent intent = new Intent(activity, ClientExtraWebActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        // Request code 100 identifies this screen's result when it comes back to the payment
        // activity.
        activity.startActivityForResult(intent, 100);
    }

    public static void showFloatPanel(String url) {
        // Called through the main-thread handler from openFloatPanel, never straight from the
        // bridge thread.
        PanelHolder.panelManager.show(url);
    }

    public static void hideCoupon() {
        // Called through the main-thread handler from closeFloatCoupon.
        CouponHolder.couponManager.dismiss();
    }
}
