/*
 * Stand-in for the store app (package com.xiaomi.mipicks), which is not here: its billing service,
 * bound by BaseBillingClient.bindService with com.xiaomi.global.payment.BIND_SERVICE, and its
 * payment activity, which ProxyBillingActivity starts for a result. The service answers the
 * billing interface com.xiaomi.billingclient.IBillingManager: its plugin version, a config that turns the
 * floating UI on, the details of the skus asked (from the products the host lists), purchases
 * from its own record, consume and acknowledge, and it keeps the events it is sent. It never takes
 * a payment: the payment activity answers cancel, unless code under src/test sets paid.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.iap.common.constants.ApiConstants;
import com.xiaomi.billingclient.BillingCallback;
import com.xiaomi.billingclient.IBillingManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

public class StoreApp extends Binder {

    public static final String PACKAGE = ApiConstants.mipicksPackage;
    public static final String BIND_ACTION = "com.xiaomi.global.payment.BIND_SERVICE";
    public static final String PAYMENT_ACTION = "com.xiaomi.global.payment.PAYMENT";
    /** 113 and up: the client shows its floating UI. */
    public static final int PLUGIN_VERSION = 113;

    /** The store bound by the app; made by install. */
    public static StoreApp store;

    /** Only code under src/test sets this: the payment activity then answers paid. */
    public static boolean paid;

    /** The developer's products as the store lists them: sku to {type, price in micros}. */
    public final Map<String, Object[]> products = new LinkedHashMap<>();
    /** The purchases the store has taken, not yet consumed. */
    public final List<JSONObject> purchases = new ArrayList<>();
    /** The events the client reported: "name params". */
    public final List<String> events = new ArrayList<>();
    private int orders;

    /**
     * Installs the store package with its payment activity and answers its bind intent with this
     * store, as Android would when the store app is on the device. The store lists the game's
     * products (the app's iap_* arrays): $0.99, $4.99, ... by their place in each list.
     */
    public static void install(Application app, StoreApp store) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName payment = new ComponentName(PACKAGE, PACKAGE + ".PaymentActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(payment);
        IntentFilter filter = new IntentFilter(PAYMENT_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(payment, filter);
        StoreApp.store = store;
        String[][] lists = {app.getResources().getStringArray(com.cocos2dx.cpp.R.array.iap_inapp),
                app.getResources().getStringArray(com.cocos2dx.cpp.R.array.iap_non_consume),
                app.getResources().getStringArray(com.cocos2dx.cpp.R.array.iap_subs)};
        for (int list = 0; list < lists.length; list++) {
            for (int i = 0; i < lists[list].length; i++) {
                store.addProduct(lists[list][i], list == 2 ? "subs" : "inapp", 990000L + 4000000L * i);
            }
        }
        Intent bind = new Intent(BIND_ACTION).setPackage(PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, PACKAGE + ".BillingService"), store);
    }

    public void addProduct(String sku, String type, long priceMicros) {
        products.put(sku, new Object[]{type, priceMicros});
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(IBillingManager.DESCRIPTOR);
        try {
            switch (code) {
                case IBillingManager.TRANSACTION_getPluginVersion:
                    reply.writeNoException();
                    reply.writeInt(PLUGIN_VERSION);
                    return true;
                case IBillingManager.TRANSACTION_reportEvent:
                    events.add(data.readString() + " " + data.readString());
                    break;
                case IBillingManager.TRANSACTION_sendNetData: {
                    data.readString();
                    String path = data.readString();
                    if (path.equals(ApiConstants.loadConfigPath)) success(data.readStrongBinder(), config());
                    else failure(data.readStrongBinder(), 6, "no such path " + path);
                    break;
                }
                case IBillingManager.TRANSACTION_querySkuDetails:
                    skuDetails(data.readString(), data.readStrongBinder());
                    break;
                case IBillingManager.TRANSACTION_launchBillingFlow:
                    launch(data.readString(), data.readStrongBinder());
                    break;
                case IBillingManager.TRANSACTION_queryPurchases: {
                    String type = data.readString();
                    JSONArray list = new JSONArray();
                    for (JSONObject purchase : purchases) {
                        if (type.equals(purchase.optString("skuType"))) list.put(purchase);
                    }
                    success(data.readStrongBinder(), new JSONObject().put("purchases", list).toString());
                    break;
                }
                case IBillingManager.TRANSACTION_consumePurchase:
                case IBillingManager.TRANSACTION_acknowledgePurchase: {
                    String token = data.readString();
                    IBinder callback = data.readStrongBinder();
                    JSONObject purchase = find(token);
                    if (purchase == null) {
                        failure(callback, 6, "no purchase " + token);
                    } else {
                        if (code == IBillingManager.TRANSACTION_consumePurchase) purchases.remove(purchase);
                        else purchase.put("acknowledged", true);
                        success(callback, "{}");
                    }
                    break;
                }
                case IBillingManager.TRANSACTION_getUserInfo:
                case IBillingManager.TRANSACTION_login:
                    failure(data.readStrongBinder(), 9, "no store account signed in");
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        reply.writeNoException();
        return true;
    }

    /** Sku details of the asked skus the store lists: {"skus":[...]}. */
    private void skuDetails(String params, IBinder callback) throws JSONException, RemoteException {
        JSONArray asked = new JSONObject(params).getJSONArray("skus");
        JSONArray skus = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            String sku = asked.getString(i);
            Object[] product = products.get(sku);
            if (product == null) continue;
            long micros = (Long) product[1];
            String price = String.format(Locale.US, "$%.2f", micros / 1e6);
            JSONObject item = new JSONObject().put("sku", sku).put("title", sku.replace('_', ' '))
                    .put("type", product[0]).put("price", price).put("priceAmountMicros", String.valueOf(micros))
                    .put("priceCurrencyCode", "USD");
            if ("subs".equals(product[0])) {
                JSONObject phase = new JSONObject().put("billingPeriod", "P1M").put("price", price)
                        .put("priceAmountMicros", micros).put("priceCurrencyCode", "USD").put("recurrenceMode", 1);
                item.put("planDetails", new JSONArray().put(new JSONObject().put("offerId", "").put("planId", sku + "_plan")
                        .put("offerToken", sku + "_offer").put("pricingPhases", new JSONArray().put(phase))));
            } else {
                item.put("oneTimePurchaseOfferDetails", new JSONObject().put("offerIdToken", sku + "_offer")
                        .put("formattedPrice", price).put("priceAmountMicros", micros).put("priceCurrencyCode", "USD"));
            }
            skus.put(item);
        }
        success(callback, new JSONObject().put("skus", skus).toString());
    }

    /** An order for a listed sku: its payInfo goes to the payment activity. */
    private void launch(String params, IBinder callback) throws JSONException, RemoteException {
        JSONObject request = new JSONObject(params);
        Object[] product = products.get(request.optString("sku"));
        if (product == null) {
            failure(callback, 6, "unknown sku " + request.optString("sku"));
            return;
        }
        orders++;
        request.put("orderId", "order_" + orders).put("skuType", product[0]);
        success(callback, request.toString());
    }

    private JSONObject find(String token) {
        for (JSONObject purchase : purchases) {
            if (purchase.optString("purchaseToken").equals(token)) return purchase;
        }
        return null;
    }

    /** Small solid images the config carries inline: orange (ball), grey (edge bar), blue (image popup), green (toast). */
    private static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAA";
    private static final String ORANGE = PNG + "EElEQVR42mP438MARwzEcQCSIhixoJoR1AAAAABJRU5ErkJggg==";
    private static final String GREY = PNG + "DklEQVR42mNoQAIMxHEAcFIYAZ6uvm8AAAAASUVORK5CYII=";
    private static final String BLUE = PNG + "EElEQVR42mOQizoBRwzEcQD9oxQBMj0hIQAAAABJRU5ErkJggg==";
    private static final String GREEN = PNG + "EElEQVR42mPQWGADRwzEcQClgxBBHjLnMgAAAABJRU5ErkJggg==";

    /**
     * The store's config: where subscriptions sell; the floating ball (its panel page, on the left
     * at 30% of the height, icon, red point, hint label for 5 s); one popup of each type: at the
     * game's start a coupon page (once a launch), on connect an image that opens the panel (once
     * ever), after a sku query a toast that opens a web page (once a day).
     */
    private static String config() throws JSONException {
        String base = ApiConstants.baseUrl;
        JSONObject hint = new JSONObject().put("clickUrl", base + "/floating/offers").put("text", "New offers for you")
                .put("itemType", "hint").put("dismissTime", 5000);
        JSONObject ball = new JSONObject().put("panelUrl", base + "/floating/panel")
                .put("x", 0).put("y", 0.3).put("itemType", "panel").put("point", 1)
                .put("iconAnimate", ORANGE).put("iconHalf", GREY).put("hint", hint);
        return new JSONObject().put("subscribeRegionList", new JSONArray().put("US").put("ID"))
                .put("floatingBall", ball)
                .put("startGamePopup", new JSONArray().put(popup("coupon_start", 1, 1000, 10000, 3)
                        .put("popupUrl", base + "/iappop/coupon")))
                .put("connectDelayPopup", new JSONArray().put(popup("image_connect", 2, 3000, 8000, 1)
                        .put("landscapeImage", BLUE).put("portraitImage", BLUE).put("jumpType", 1).put("jumpUrl", base + "/floating/panel?tab=gifts")))
                .put("pullSkuPopup", new JSONArray().put(popup("toast_sku", 3, 0, 5000, 2)
                        .put("toastImage", GREEN).put("jumpType", 2).put("jumpUrl", base + "/offers/weekly")))
                .toString();
    }

    private static JSONObject popup(String id, int type, long delay, long dismiss, int frequency) throws JSONException {
        return new JSONObject().put("id", id).put("popupType", type).put("delayTime", delay).put("dismissTime", dismiss)
                .put("popFrequency", frequency);
    }

    /**
     * The payment activity's answer: backFlag cancel; when paid, backFlag payment with the new
     * purchase, which the store records.
     */
    public Intent pay(Intent request) throws JSONException {
        if (!paid) {
            return new Intent().putExtra("backFlag", "cancel");
        }
        JSONObject order = new JSONObject(request.getStringExtra("payInfo"));
        JSONObject purchase = new JSONObject().put("packageName", request.getStringExtra("packageName"))
                .put("orderId", order.getString("orderId")).put("purchaseToken", "token_" + order.getString("orderId"))
                .put("purchaseState", 1).put("acknowledged", false).put("purchaseTime", String.valueOf(System.currentTimeMillis()))
                .put("quantity", 1).put("obfuscatedAccountId", order.optString("obfuscatedAccountId"))
                .put("obfuscatedProfileId", order.optString("obfuscatedProfileId")).put("autoRenewing", "subs".equals(order.getString("skuType")))
                .put("skus", new JSONArray().put(new JSONObject().put("id", order.getString("sku"))))
                .put("skuType", order.getString("skuType"));
        purchases.add(purchase);
        return new Intent().putExtra("backFlag", "payment").putExtra("purchase", purchase.toString());
    }

    private static void success(IBinder callback, String json) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(BillingCallback.DESCRIPTOR);
            data.writeString(json);
            callback.transact(BillingCallback.TRANSACTION_onSuccess, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    private static void failure(IBinder callback, int code, String message) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(BillingCallback.DESCRIPTOR);
            data.writeInt(code);
            data.writeString(message);
            callback.transact(BillingCallback.TRANSACTION_onFailure, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    /**
     * The store's part in a purchase: answers the store payment activity that the billing screen
     * in front (ProxyBillingActivity) started for a result.
     *
     * @return whether it did something
     */
    public static boolean answer(Application app) throws Exception {
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (store == null || next == null || !PAYMENT_ACTION.equals(next.getAction())) return false;
        shadowOf(app).getNextStartedActivity();
        Activity billing = Host.front().get();
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(billing).getNextStartedActivityForResult();
        } while (request != null && !request.intent.filterEquals(next));
        shadowOf(billing).receiveResult(next, 200, store.pay(next));
        return true;
    }
}
