/*
 * Turns service and H5 answers into calls on the app's billing listeners. Raw JSON for skus and
 * purchases is parsed here into SkuDetails and purchase objects. Every result, success or error,
 * is delivered through mainHandler, so listeners run on the main thread. A single resultBuilder is
 * reused to build every BillingResult. Each post method returns silently when its listener is
 * null.
 */
package com.iap.common.model;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.iap.common.apiHelper.ISkuDetails;
import com.iap.common.floating.model.FloatConfig;
import com.iap.common.floating.model.FloatManagerHolder;
import com.iap.common.floating.model.FloatViewManager;
import com.iap.common.ui.ClientPaymentWebActivity;
import com.iap.common.util.ActivityUtils;
import com.xiaomi.billingclient.api.AcknowledgePurchaseResponseListener;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingFlowParams;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.ConsumeResponseListener;
import com.xiaomi.billingclient.api.PurchasesResponseListener;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.api.SkuDetailsParams;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付客户端实现
 */
public final class BillingClientImpl extends BaseBillingClient {

    /**
     * 包装对象
     */
    public final BillingResult.Builder resultBuilder = BillingResult.newBuilder();
    /**
     * 购买结果回调
     */
    public PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * 商品信息查询回调
     */
    public SkuDetailsResponseListener skuDetailsListener;
    /**
     * 服务绑定回调
     */
    public BillingClientStateListener billingSetupListener;
    /**
     * 购买记录查询回调
     */
    public PurchasesResponseListener purchasesListener;
    /**
     * 商品确认回调
     */
    public AcknowledgePurchaseResponseListener acknowledgeListener;
    /**
     * 商品消费回调
     */
    public ConsumeResponseListener consumeListener;

    /**
     * 连接服务: binds the store's service, or reports at once when already connected
     */
    @Override
    public final void startConnection(BillingClientStateListener listener) {
        billingSetupListener = listener;
        if (isReady()) {
            onAlreadyConnected();
        } else {
            bindService();
        }
    }

    /**
     * 断开服务
     */
    @Override
    public final void endConnection() {
        Log.d(tag, "endConnection");
        if (xiaomiClient != null) {
            xiaomiClient.asBinder().unlinkToDeath(deathRecipient, 0);
            context.unbindService(serviceConnection);
        }
        xiaomiClient = null;
        connectionState = 0;
        connected = false;
    }

    public final boolean isNativeMode() {
        return TextUtils.equals(ConfigHolder.config.paymentMode, "native");
    }

    /**
     * 查询商品信息
     */
    @Override
    public final void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        skuDetailsListener = listener;
        JSONObject request = new JSONObject();
        try {
            request.put("skus", new JSONArray(params.getSkusList()));
            request.put("skuType", params.getType());
        } catch (JSONException e) {
            Log.d(tag, "querySkuDetails params fail : " + e.getMessage());
        }
        if (isNativeMode()) {
            try {
                xiaomiClient.querySkuDetails(request.toString(), new QuerySkuDetailsCallback(this));
            } catch (RemoteException | RuntimeException e) {
                postSkuDetailsResult(resultBuilder.setResponseCode(6).setDebugMessage(e.getMessage()).build(), Collections.emptyList());
            }
        } else {
            BridgeHolder.bridge.evaluateJs(new H5SkuDetailsListener(this),
                    "javascript:window.querySkuDetails('" + request + "')");
        }
    }

    /**
     * 发起购买; the purchase itself arrives through purchasesUpdatedListener
     */
    @Override
    public final BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.getSkuDetails();
        if (isNativeMode()) {
            JSONObject request = new JSONObject();
            try {
                request.put("sku", skuDetails.getSku());
                request.put("skuType", skuDetails.getType());
                request.put("offerToken", params.getOfferToken());
                request.put("isOfferPersonalized", params.isOfferPersonalized());
                request.put("obfuscatedAccountId", params.getObfuscatedAccountId());
                request.put("obfuscatedProfileId", params.getObfuscatedProfileId());
                request.put("webHookUrl", params.getWebHookUrl());
                BillingFlowParams.SubscriptionUpdateParams update = params.getSubscriptionUpdateParams();
                if (update != null) {
                    request.put("oldPurchaseToken", update.getOldPurchaseToken());
                    request.put("replacementMode", update.getSubscriptionReplacementMode());
                }
                xiaomiClient.launchBillingFlow(request.toString(), new ProxyLaunchCallback(this, activity, skuDetails.getType()));
            } catch (JSONException | RemoteException | RuntimeException e) {
                Log.d(tag, "launchBillingFlow fail : " + e.getMessage());
                return resultBuilder.setResponseCode(6).setDebugMessage("launch billing flow fail").build();
            }
        } else {
            showPaymentDialog();
            Intent intent = new Intent(activity, ClientPaymentWebActivity.class);
            intent.putExtra("sku", skuDetails.getSku());
            intent.putExtra("obfuscatedAccountId", params.getObfuscatedAccountId());
            intent.putExtra("obfuscatedProfileId", params.getObfuscatedProfileId());
            intent.putExtra("webhook", params.getWebHookUrl());
            activity.startActivity(intent);
        }
        return resultBuilder.setResponseCode(0).setDebugMessage("launch billing flow success").build();
    }

    /**
     * 查询购买记录
     */
    @Override
    public final void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        purchasesListener = listener;
        if (isNativeMode()) {
            try {
                xiaomiClient.queryPurchases(skuType, new QueryPurchasesCallback(this));
            } catch (RemoteException | RuntimeException e) {
                postPurchasesQueryResult(resultBuilder.setResponseCode(6).setDebugMessage(e.getMessage()).build(), Collections.emptyList());
            }
        } else {
            BridgeHolder.bridge.queryPurchases(context, skuType, new H5PurchasesListener(this));
        }
    }

    /**
     * 消费商品
     */
    @Override
    public final void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        consumeListener = listener;
        if (isNativeMode()) {
            try {
                xiaomiClient.consumePurchase(purchaseToken, new ConsumePurchaseCallbackWithReport(this, purchaseToken));
            } catch (RemoteException | RuntimeException e) {
                postConsumeResult(resultBuilder.setResponseCode(6).setDebugMessage(e.getMessage()).build(), "");
            }
        } else {
            BridgeHolder.bridge.evaluateJs(new ConsumePurchaseCallback(this, purchaseToken),
                    "javascript:window.consumePurchase('" + purchaseToken + "')");
        }
    }

    /**
     * 确认商品
     */
    @Override
    public final void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
        acknowledgeListener = listener;
        if (isNativeMode()) {
            try {
                xiaomiClient.acknowledgePurchase(purchaseToken, new AcknowledgePurchaseCallbackWithReport(this));
            } catch (RemoteException | RuntimeException e) {
                postAcknowledgeResult(resultBuilder.setResponseCode(6).setDebugMessage(e.getMessage()).build());
            }
        } else {
            BridgeHolder.bridge.evaluateJs(new AcknowledgePurchaseCallback(this),
                    "javascript:window.acknowledgePurchase('" + purchaseToken + "')");
        }
    }

    /**
     * 是否支持订阅: the device's region is in the store config's subscribeRegionList
     */
    @Override
    public final boolean supportSubscription() {
        String region = Locale.getDefault().getCountry();
        return supportedRegions != null && supportedRegions.contains(region);
    }

    /**
     * 连接已建立，重复调用
     */
    public final void onAlreadyConnected() {
        Log.d(tag, "alreadyConnected");
        // With no setup listener there is nobody to notify, so a repeated connect call is only
        // logged.
        if (billingSetupListener != null) {
            mainHandler.post(this::reportConnectionValid);
        }
    }

    public final void reportConnectionValid() {
        // Relies on the caller having checked that billingSetupListener is non-null.
        billingSetupListener.onBillingSetupFinished(resultBuilder
                .setResponseCode(0)
                .setDebugMessage("Service connection is valid. No need to reConnect")
                .build());
    }

    /**
     * execute on UI thread
     *
     * @param errorCode    error code
     * @param errorMessage error message
     */
    public final void postPurchasesUpdated(final int errorCode,
                                           final String errorMessage) {
        // The result is built later on the main thread, inside dispatchPurchasesUpdated, which
        // also checks the listener there.
        mainHandler.post(() -> dispatchPurchasesUpdated(errorCode, errorMessage));
    }

    /**
     * execute on UI thread
     *
     * @param result callback
     */
    public final void postAcknowledgeResult(final BillingResult result) {
        // Dropped when no acknowledge listener is registered at call time.
        if (acknowledgeListener == null) return;
        mainHandler.post(() -> acknowledgeListener.onAcknowledgePurchaseResponse(result));
    }

    /**
     * execute on UI thread
     *
     * @param result callback
     * @param token  purchaseToken
     */
    public final void postConsumeResult(final BillingResult result,
                                        final String token) {
        if (consumeListener == null) return;
        mainHandler.post(() -> consumeListener.onConsumeResponse(result, token));
    }

    /**
     * return purchase result
     *
     * @param json purchase json data
     */
    @SuppressWarnings("unchecked")
    public final void handlePurchasesJson(final String json) {
        // Code 0 is reported even if parsing below fails; a failure just yields fewer purchases.
        BillingResult result = resultBuilder
                .setResponseCode(0)
                .setDebugMessage("query purchases success")
                .build();
        List purchases = new ArrayList<>();
        // Empty input gives an empty list, not an error; the H5 fallback {purchases:[]} also
        // parses to zero items.
        if (!ActivityUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                JSONArray array = object.getJSONArray("purchases");
                for (int i = 0; i < array.length(); i++) {
                    // Items parsed before a failure stay in the list; e.g. a bad third entry
                    // leaves two purchases.
                    purchases.add(PurchaseJsonParser.parsePurchase(array.optJSONObject(i).toString()));
                }
            } catch (JSONException | IllegalAccessException | InstantiationException e) {
                Log.d("h", "parseQueryPurchases fail ： " + e.getMessage());
            }
        }
        postPurchasesQueryResult(result, purchases);
    }

    public final void dispatchPurchasesUpdated(int errorCode, String errorMessage) {
        // Read into a local so the null check and the call use the same listener.
        PurchasesUpdatedListener listener = this.purchasesUpdatedListener;
        if (listener != null) {
            listener.onPurchasesUpdated(resultBuilder
                    .setResponseCode(errorCode)
                    .setDebugMessage(errorMessage)
                    .build(), Collections.emptyList());
        }
    }

    public final void dispatchSkuDetails(BillingResult result, List skus) {
        // Assumes skuDetailsListener is non-null; postSkuDetailsResult checks this before posting.
        skuDetailsListener.onSkuDetailsResponse(result, skus);
        // Once the app has its skus, the float manager may show its sku popup. This needs platform
        // 113 or later, a set activityRef, a manager not dismissed and a loaded float config.
        if (platformVersion >= 113 && activityRef != null) {
            FloatViewManager manager = FloatManagerHolder.manager;
            if (manager.dismissed) return;
            FloatConfig config = manager.floatConfig;
            if (config != null) {
                manager.showItems(config.pullSkuPopup);
            }
        }
    }

    /**
     * return sku result
     *
     * @param json query sku detail json data
     */
    @SuppressWarnings("unchecked")
    public final void handleSkuJson(final String json) {
        // Code 0 is reported even if parsing stops midway; the app then receives only the skus
        // read so far.
        BillingResult result = resultBuilder
                .setResponseCode(0)
                .setDebugMessage("query sku success")
                .build();
        List skus;
        if (ActivityUtils.isEmpty(json)) {
            // Empty input gives an immutable empty list, as the error paths in the sku callbacks
            // also pass.
            skus = Collections.emptyList();
        } else {
            skus = new ArrayList();
            try {
                JSONObject object = new JSONObject(json);
                // getJSONArray throws when skus is missing; this is caught below and leaves the
                // list empty.
                JSONArray array = object.getJSONArray("skus");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject sku = array.getJSONObject(i);
                    // Created reflectively and cast to ISkuDetails to reach the setters, so
                    // SkuDetails must implement that interface.
                    ISkuDetails details = (ISkuDetails) SkuDetails.class.newInstance();
                    // optString does not throw on absent keys, so a missing field never aborts the
                    // item.
                    details.setTitle(sku.optString("title"));
                    details.setSku(sku.optString("sku"));
                    details.setPrice(sku.optString("price"));
                    details.setType(sku.optString("type"));
                    details.setIconUrl(sku.optString("iconUrl"));
                    details.setDescription(sku.optString("description"));
                    details.setPriceRegion(sku.optString("priceRegion"));
                    details.setOriginalPrice(sku.optString("originalPrice"));
                    details.setOriginalPriceAmountMicros(sku.optString("originalPriceAmountMicros"));
                    details.setPriceAmountMicros(sku.optString("priceAmountMicros"));
                    details.setPriceCurrencyCode(sku.optString("priceCurrencyCode"));
                    // Offer details are filled in by PurchaseJsonParser from the same sku object
                    // before the item is added.
                    PurchaseJsonParser.parseOneTimePurchaseOffer(details, sku);
                    PurchaseJsonParser.parseSubscriptionOffers(details, sku);
                    skus.add(details);
                }
            } catch (Exception e) {
                Log.d("h", "parseSkuDetails fail ： " + e.getMessage());
            }
        }
        postSkuDetailsResult(result, skus);
    }

    /**
     * execute on UI thread
     *
     * @param result    query result
     * @param purchases query purchases result
     */
    public final void postPurchasesQueryResult(final BillingResult result,
                                               final List purchases) {
        // Dropped when no purchases listener is registered.
        if (purchasesListener == null) return;
        mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(result, purchases));
    }

    /**
     * execute on UI thread
     *
     * @param result query result
     * @param skus   sku result
     */
    public final void postSkuDetailsResult(final BillingResult result,
                                           final List skus) {
        // The null check is done here, so dispatchSkuDetails can call the listener without one.
        if (skuDetailsListener == null) return;
        mainHandler.post(() -> dispatchSkuDetails(result, skus));
    }
}
