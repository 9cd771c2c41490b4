/*
 * Turns JSON text from the billing service into model objects: purchases, floating popup configs,
 * one-time and subscription offer details, and a response envelope routed to a ResultCallback.
 * Most fields are read with opt getters, so a missing key gives an empty string, 0 or false rather
 * than an exception. parsePaymentPurchase wraps parsePurchase for the payment broadcast path. The
 * two offer parsers fill an existing ISkuDetails in place rather than returning a new object.
 */
package com.iap.common.model;

import android.util.Log;

import com.iap.common.apiHelper.IPurchase;
import com.iap.common.apiHelper.ISkuDetails;
import com.iap.common.floating.model.FloatPopupModel;
import com.iap.common.listener.ResultCallback;
import com.iap.common.util.ActivityUtils;
import com.xiaomi.billingclient.api.Purchase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and is never instantiated.
 */
public abstract class PurchaseJsonParser {
    /**
     * Always returns a non-null Purchase created by reflection, so null or empty input yields an
     * object with default fields. If the JSON is malformed or lacks "skus", the JSONException is
     * logged and the object keeps whatever setters already ran. For example, valid text without
     * "skus" keeps every scalar field but never gets a sku list.
     */
    public static IPurchase parsePurchase(String data) throws IllegalAccessException, InstantiationException {
        // Reflection exceptions are not caught here and propagate to the caller.
        IPurchase purchase = (IPurchase) Purchase.class.newInstance();
        if (ActivityUtils.isEmpty(data)) return purchase;

        try {
            JSONObject object = new JSONObject(data);
            purchase.setPackageName(object.optString("packageName"));
            purchase.setOrderId(object.optString("orderId"));
            purchase.setPurchaseToken(object.optString("purchaseToken"));
            purchase.setPurchaseState(object.optInt("purchaseState"));
            purchase.setAcknowledged(object.optBoolean("acknowledged"));
            purchase.setPurchaseTime(object.optString("purchaseTime"));
            purchase.setQuantity(object.optInt("quantity"));
            purchase.setSignature(object.optString("signature"));
            purchase.setObfuscatedAccountId(object.optString("obfuscatedAccountId"));
            purchase.setObfuscatedProfileId(object.optString("obfuscatedProfileId"));
            purchase.setDeveloperPayload(object.optString("developerPayload"));
            purchase.setAutoRenewing(object.optBoolean("autoRenewing"));

            ArrayList<String> list = new ArrayList<>();
            // Unlike the opt reads above, getJSONArray throws when "skus" is absent or not an
            // array, which ends parsing at this point.
            JSONArray array = object.getJSONArray("skus");
            for (int i = 0; i < array.length(); i++) {
                // Each sku entry must be an object whose "id" is kept; a non-object element
                // throws, and the whole sku list is then left unset.
                JSONObject skusObject = array.getJSONObject(i);
                list.add(skusObject.optString("id"));
            }
            purchase.setSkus(list);
        } catch (JSONException e) {
            Log.d("h", "parsePurchase fail ： " + e.getMessage());
        }
        return purchase;
    }

    /**
     * Returns null rather than an empty list for a null or empty array. Elements that are not
     * objects are skipped, so an array holding only such elements gives an empty list.
     */
    public static ArrayList<FloatPopupModel> parseFloatingPopups(JSONArray array) {
        if (array == null || array.length() <= 0) return null;

        ArrayList<FloatPopupModel> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                FloatPopupModel popup = new FloatPopupModel();
                popup.id = object.optString("id");
                popup.popupType = object.optInt("popupType");
                popup.popupUrl = object.optString("popupUrl");
                popup.jumpType = object.optInt("jumpType");
                popup.jumpUrl = object.optString("jumpUrl");
                popup.landscapeImage = object.optString("landscapeImage");
                popup.portraitImage = object.optString("portraitImage");
                popup.toastImage = object.optString("toastImage");
                popup.delayTime = object.optLong("delayTime");
                popup.dismissTime = object.optLong("dismissTime");
                popup.popFrequency = object.optInt("popFrequency");
                list.add(popup);
            }
        }
        return list;
    }

    /**
     * When "oneTimePurchaseOfferDetails" is missing or not an object, details is left untouched,
     * so an earlier value is not cleared.
     */
    public static void parseOneTimePurchaseOffer(ISkuDetails details, JSONObject productObject) {
        JSONObject object = productObject.optJSONObject("oneTimePurchaseOfferDetails");
        if (object == null) return;

        ISkuDetails.OneTimePurchaseOfferDetails offerDetails = new ISkuDetails.OneTimePurchaseOfferDetails();
        offerDetails.setOfferIdToken(object.optString("offerIdToken"));
        offerDetails.setFormattedPrice(object.optString("formattedPrice"));
        offerDetails.setPriceAmountMicros(object.optLong("priceAmountMicros"));
        offerDetails.setPriceCurrencyCode(object.optString("priceCurrencyCode"));
        details.setOneTimePurchaseOfferDetails(offerDetails);
    }

    /**
     * Unwraps an envelope with "code", "data" and "desc". Empty input, or a missing "code"
     * (defaulting to 6), goes to onError. Malformed JSON throws before either callback runs. For
     * example, {"code":0} gives onSuccess("{}") and {"code":3,"desc":"x"} gives onError(3, "x").
     */
    public static void parseResponseData(ResultCallback resultCallback, String data) throws JSONException {
        if (ActivityUtils.isEmpty(data)) {
            resultCallback.onError(6, "response data format illegal");
        } else {
            JSONObject object = new JSONObject(data);
            int code = object.optInt("code", 6);
            if (code == 0) {
                JSONObject obj = object.optJSONObject("data");
                // A missing or non-object "data" becomes an empty object, so success always passes
                // a JSON object string.
                if (obj == null) {
                    obj = new JSONObject();
                }
                resultCallback.onSuccess(obj.toString());
            } else {
                resultCallback.onError(code, object.optString("desc"));
            }
        }
    }

    /**
     * Empty input adds nothing to the list. If the reflective creation fails, the error is logged
     * and null is appended in place of a purchase.
     */
    public static void parsePaymentPurchase(ArrayList purchases, String purchaseStr) {
        if (ActivityUtils.isEmpty(purchaseStr)) return;

        IPurchase purchase = null;
        try {
            purchase = parsePurchase(purchaseStr);
        } catch (InstantiationException | IllegalAccessException e) {
            Log.d("h", "parsePaymentPurchase fail ： " + e.getMessage());
        }
        purchases.add(purchase);
    }

    /**
     * Builds one SubscriptionOfferDetails per "planDetails" entry. When that key is absent or not
     * an array, details is left unmodified. A non-object entry throws JSONException to the caller.
     */
    public static void parseSubscriptionOffers(ISkuDetails details, JSONObject productObject) throws JSONException {
        ArrayList<ISkuDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
        JSONArray array = productObject.optJSONArray("planDetails");
        if (array == null) return;

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ISkuDetails.SubscriptionOfferDetails subscriptionOfferDetails = new ISkuDetails.SubscriptionOfferDetails();
            subscriptionOfferDetails.setOfferId(object.optString("offerId"));
            subscriptionOfferDetails.setOfferToken(object.optString("offerToken"));
            // The base plan id is read from the "planId" key.
            subscriptionOfferDetails.setBasePlanId(object.optString("planId"));

            ArrayList<ISkuDetails.PricingPhase> pricingPhaseList = new ArrayList<>();
            JSONArray phaseArray = new JSONArray();
            // The instanceof check turns an absent or non-array "pricingPhases" into an empty
            // phase list instead of an exception.
            if  (object.opt("pricingPhases") instanceof JSONArray) {
                phaseArray = object.getJSONArray("pricingPhases");
            }
            for (int j = 0; j < phaseArray.length(); j++) {
                JSONObject phaseObject = phaseArray.getJSONObject(j);
                ISkuDetails.PricingPhase pricingPhase = new ISkuDetails.PricingPhase();
                pricingPhase.setBillingPeriod(phaseObject.optString("billingPeriod"));
                pricingPhase.setBillingCycleCount(phaseObject.optInt("billingCycleCount"));
                // The formatted price of a phase comes from the "price" key.
                pricingPhase.setFormattedPrice(phaseObject.optString("price"));
                pricingPhase.setRecurrenceMode(phaseObject.optInt("recurrenceMode"));
                pricingPhase.setPriceAmountMicros(phaseObject.optLong("priceAmountMicros"));
                pricingPhase.setPriceCurrencyCode(phaseObject.optString("priceCurrencyCode"));
                pricingPhaseList.add(pricingPhase);
            }
            ISkuDetails.PricingPhases pricingPhases = new ISkuDetails.PricingPhases();
            pricingPhases.setPricingPhaseList(pricingPhaseList);
            subscriptionOfferDetails.setPricingPhases(pricingPhases);

            ArrayList<String> offerTags = new ArrayList<>();
            JSONArray offerTagArray = new JSONArray();
            // Same guard as for the phases: a missing or non-array "offerTags" gives an empty tag
            // list.
            if (object.opt("offerTags") instanceof JSONArray) {
                offerTagArray = object.getJSONArray("offerTags");
            }
            for (int j = 0; j < offerTagArray.length(); j++) {
                offerTags.add(offerTagArray.getString(j));
            }
            subscriptionOfferDetails.setOfferTags(offerTags);
            offers.add(subscriptionOfferDetails);
        }
        details.setSubscriptionOfferDetails(offers);
    }
}
