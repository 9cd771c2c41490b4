/*
 * Holds a sku query's list and type, filled through a builder whose build() returns its one
 * instance.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * The skus to query and their type ("inapp", "subs" or "all").
 */
public final class SkuDetailsParams {

    private List<String> skusList;
    private String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public String getType() {
        return type;
    }

    public static final class Builder {
        /**
         * Setters write into this object, so changes made after build() still reach the returned
         * params.
         */
        private final SkuDetailsParams params = new SkuDetailsParams();

        /**
         * The list is kept by reference, not copied.
         */
        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
