/*
 * Drives the H5 payment page in a BillingWebView. queryPurchases builds parameters from locally
 * stored unknown orders, prunes expired ones and sends them as a JavaScript call through
 * evaluateJs. evaluateJs attaches the result callback to the WebView and loads the script on the
 * main looper, so it can be called from any thread. webView is set by
 * BaseBillingClient.initH5WebView; until then every request fails at once with code 6.
 */
package com.iap.common.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.iap.common.listener.ResultCallback;
import com.iap.common.util.ActivityUtils;
import com.iap.common.util.PrefUtils;
import com.iap.common.web.SdkWebView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 协议消息通道
 */
public final class H5Bridge {

    public final String tag = H5Bridge.class.getSimpleName();

    public final Handler handler = new Handler(Looper.getMainLooper());

    public SdkWebView webView;

    public final void queryPurchases(final Context context, String skuType, H5PurchasesListener listener) {
        Log.d(tag, "queryPurchasesH5");
        JSONObject params = new JSONObject();
        try {
            params.put("skuType", skuType);
            String unknownOrders = PrefUtils.getString(context, "unknown_orders");
            // With no stored orders the page is never called, and an empty purchases list is
            // reported straight away.
            if (ActivityUtils.isEmpty(unknownOrders)
                    || TextUtils.equals(unknownOrders, "[]")) {
                listener.billing.handlePurchasesJson("{purchases:[]}");
                return;
            }
            JSONArray array = new JSONArray(unknownOrders);
            JSONArray orderList = new JSONArray();
            int length = array.length();
            // Removing an entry shifts the rest left, so length and i are decremented to revisit
            // the same index.
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                long orderTime = object.optLong("orderTime");
                String pkg = object.optString("pkg");
                long time = new Date().getTime();
                long interval = 345600000L;
                if (time - orderTime > interval) {
                    // 超过4天的订单，直接剔除
                    array.remove(i);
                    length--;
                    i--;
                } else if (TextUtils.equals(pkg, ConfigHolder.config.packageName)) {
                    orderList.put(new JSONObject().put("id", object.optString("orderId")));
                }
            }
            // 更新订单列表
            PrefUtils.putString(context, "unknown_orders", array.toString());
            params.put("orderList", orderList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        evaluateJs(listener, "javascript:window.queryPurchases('" + params + "')");
    }

    public final void evaluateJs(final ResultCallback listener, final String jsString) {
        if (webView == null) {
            listener.onError(6, "request error,please check the network");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.setH5ToCallBack(listener);
                webView.loadUrl(jsString);
            }
        });
    }
}
