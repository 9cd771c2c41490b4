/*
 * Describes a store item in two layers: flat setters for the top-level sku fields, and nested
 * holder classes for one-time and subscription pricing that are built separately and attached with
 * the two offer-detail setters. Only sku, price and the two offer details can be read through this
 * interface; the other values are written only.
 */
package com.iap.common.apiHelper;

import java.util.List;

/**
 * A sku as the store describes it; filled from the store's sku JSON by BillingClientImpl and
 * PurchaseJsonParser.
 */
public interface ISkuDetails {

    String getSku();

    String getPrice();

    List<SubscriptionOfferDetails> getSubscriptionOfferDetails();

    OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails();

    void setTitle(String title);

    void setSku(String sku);

    void setPrice(String price);

    void setType(String type);

    void setIconUrl(String iconUrl);

    void setDescription(String description);

    void setPriceRegion(String priceRegion);

    void setOriginalPrice(String originalPrice);

    /**
     * The top-level micros values are Strings, while the nested classes keep priceAmountMicros as
     * a long.
     */
    void setOriginalPriceAmountMicros(String originalPriceAmountMicros);

    void setPriceAmountMicros(String priceAmountMicros);

    void setPriceCurrencyCode(String priceCurrencyCode);

    /**
     * Subscription and one-time details are independent; nothing here requires one to be null when
     * the other is set.
     */
    void setOneTimePurchaseOfferDetails(OneTimePurchaseOfferDetails details);

    void setSubscriptionOfferDetails(List<SubscriptionOfferDetails> details);

    /**
     * 一次性商品价格信息
     */
    class OneTimePurchaseOfferDetails {
        /**
         * As a class nested in an interface, OneTimePurchaseOfferDetails is implicitly public and
         * static, so it is created on its own with new, not through an ISkuDetails instance.
         */
        private String offerIdToken;
        private String formattedPrice;
        /**
         * Price in micro-units, a million per currency unit, so 1.99 is stored as 1990000; a long
         * avoids int overflow past about 2147 units.
         */
        private long priceAmountMicros;
        private String priceCurrencyCode;

        public String getOfferIdToken() {
            return offerIdToken;
        }

        public void setOfferIdToken(String offerIdToken) {
            this.offerIdToken = offerIdToken;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public void setFormattedPrice(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }
    }

    /**
     * 订阅方案
     */
    class SubscriptionOfferDetails {
        /**
         * offerId, offerToken and basePlanId are each readable and writable; the phases are
         * wrapped in PricingPhases rather than held as a bare list.
         */
        private String offerId;
        private String offerToken;
        private String basePlanId;
        /**
         * Set only: pricingPhases and offerTags have no getters, so the phases cannot be read back
         * through this class.
         */
        private PricingPhases pricingPhases;
        private List<String> offerTags;

        public String getOfferId() {
            return offerId;
        }

        public void setOfferId(String offerId) {
            this.offerId = offerId;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public void setOfferToken(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        public void setBasePlanId(String basePlanId) {
            this.basePlanId = basePlanId;
        }

        public void setPricingPhases(PricingPhases pricingPhases) {
            this.pricingPhases = pricingPhases;
        }

        public void setOfferTags(List<String> offerTags) {
            this.offerTags = offerTags;
        }
    }

    /**
     * 订阅价格阶段
     */
    class PricingPhase {
        private String billingPeriod;
        /**
         * The cycle count and recurrenceMode are plain ints; no range is checked.
         */
        private int billingCycleCount;
        private String formattedPrice;
        private int recurrenceMode;
        private long priceAmountMicros;
        private String priceCurrencyCode;

        public void setBillingPeriod(String billingPeriod) {
            this.billingPeriod = billingPeriod;
        }

        public void setBillingCycleCount(int billingCycleCount) {
            this.billingCycleCount = billingCycleCount;
        }

        public void setFormattedPrice(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public void setRecurrenceMode(int recurrenceMode) {
            this.recurrenceMode = recurrenceMode;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }
    }

    class PricingPhases {
        /**
         * Holds the phase list as the setter stores it, without copying it.
         */
        private List<PricingPhase> pricingPhaseList;

        public void setPricingPhaseList(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }
    }
}
