/*
 * Carries a purchase request to launchBillingFlow, filled through Builder. Each builder creates
 * its params object up front, and its setters write straight into it. build() returns that same
 * object, so a setter called after build() still changes the returned params, and repeated build()
 * calls return one instance. SubscriptionUpdateParams is built the same way and adds the old
 * purchase token and an int replacement mode. Fields never set stay null, false or 0.
 */
package com.xiaomi.billingclient.api;

/**
 * What launchBillingFlow buys: the sku, its offer, the subscription it replaces and the ids the
 * developer attaches to the order.
 */
public final class BillingFlowParams {

    /**
     * Null unless setSkuDetails was called; nothing here checks that a sku was given.
     */
    private SkuDetails skuDetails;
    private String offerToken;
    private SubscriptionUpdateParams subscriptionUpdateParams;
    /**
     * A primitive, so it reads false until setIsOfferPersonalized(true) is called.
     */
    private boolean offerPersonalized;
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;
    private String webHookUrl;

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public SubscriptionUpdateParams getSubscriptionUpdateParams() {
        return subscriptionUpdateParams;
    }

    public boolean isOfferPersonalized() {
        return offerPersonalized;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public String getWebHookUrl() {
        return webHookUrl;
    }

    public static final class Builder {
        /**
         * Exists from the builder's creation; no setter or build() makes a copy of it.
         */
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setOfferToken(String offerToken) {
            params.offerToken = offerToken;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
            params.subscriptionUpdateParams = subscriptionUpdateParams;
            return this;
        }

        public Builder setIsOfferPersonalized(boolean offerPersonalized) {
            params.offerPersonalized = offerPersonalized;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public Builder setWebHookUrl(String webHookUrl) {
            params.webHookUrl = webHookUrl;
            return this;
        }

        /**
         * Returns the builder's own instance, not a snapshot of it.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    /**
     * The subscription being replaced and how the new one takes its place.
     */
    public static final class SubscriptionUpdateParams {
        private String oldPurchaseToken;
        /**
         * Reads 0 when setSubscriptionReplacementMode is never called; no range is checked.
         */
        private int subscriptionReplacementMode;

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getOldPurchaseToken() {
            return oldPurchaseToken;
        }

        public int getSubscriptionReplacementMode() {
            return subscriptionReplacementMode;
        }

        public static final class Builder {
            /**
             * As in the outer builder, build() hands out this very object.
             */
            private final SubscriptionUpdateParams params = new SubscriptionUpdateParams();

            public Builder setOldPurchaseToken(String oldPurchaseToken) {
                params.oldPurchaseToken = oldPurchaseToken;
                return this;
            }

            public Builder setSubscriptionReplacementMode(int subscriptionReplacementMode) {
                params.subscriptionReplacementMode = subscriptionReplacementMode;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return params;
            }
        }
    }
}
