/*
 * Holds one product's details, filled in through the ISkuDetails setters; every setter stores its
 * argument with no parsing or checks. Prices, including both micro amounts, stay strings. The
 * one-time offer object and the subscription offer list are kept as the caller built them. Getters
 * expose sku, price, type and the two offer fields, and toString prints sku, type and price.
 */
package com.xiaomi.billingclient.api;

import com.iap.common.apiHelper.ISkuDetails;

import java.util.List;

/**
 * 商品信息; made by reflection, so it keeps a public no-arg constructor.
 */
public class SkuDetails implements ISkuDetails {

    private String title;
    private String sku;
    private String price;
    private String type;
    private String iconUrl;
    private String description;
    private String priceRegion;
    private String originalPrice;
    /**
     * A String as received; no conversion to a number happens here, so a malformed amount passes
     * through unchanged.
     */
    private String originalPriceAmountMicros;
    private String priceAmountMicros;
    private String priceCurrencyCode;
    /**
     * Null unless setOneTimePurchaseOfferDetails was called, so callers reading it must allow for
     * null.
     */
    private OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    /**
     * Kept by reference: changes to the list passed to the setter show through
     * getSubscriptionOfferDetails.
     */
    private List<SubscriptionOfferDetails> subscriptionOfferDetails;

    public SkuDetails() {
    }

    @Override
    public String getSku() {
        return sku;
    }

    @Override
    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    @Override
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    @Override
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setSku(String sku) {
        this.sku = sku;
    }

    @Override
    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setPriceRegion(String priceRegion) {
        this.priceRegion = priceRegion;
    }

    @Override
    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    @Override
    public void setOriginalPriceAmountMicros(String originalPriceAmountMicros) {
        this.originalPriceAmountMicros = originalPriceAmountMicros;
    }

    @Override
    public void setPriceAmountMicros(String priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    @Override
    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @Override
    public void setOneTimePurchaseOfferDetails(OneTimePurchaseOfferDetails details) {
        this.oneTimePurchaseOfferDetails = details;
    }

    @Override
    public void setSubscriptionOfferDetails(List<SubscriptionOfferDetails> details) {
        this.subscriptionOfferDetails = details;
    }

    @Override
    public String toString() {
        // Prints only sku, type and price; the title, description, offers and micro amounts are
        // left out.
        return "SkuDetails{sku=" + sku + ", type=" + type + ", price=" + price + "}";
    }
}
