/*
 * Holds one purchase record, filled in through the IPurchase setters, each of which only stores
 * its argument. Callers read back the state, skus, token and acknowledged flag through the four
 * getters. toString prints the order id, skus, state and acknowledged flag.
 */
package com.xiaomi.billingclient.api;

import com.iap.common.apiHelper.IPurchase;

import java.util.List;

/**
 * 购买记录: purchaseState 1 purchased, 2 pending. Made by reflection, so it keeps a public no-arg
 * constructor.
 */
public class Purchase implements IPurchase {

    private String packageName;
    private String orderId;
    private String purchaseToken;
    /**
     * Stored as given, with no check against the states the class documents; getPurchaseState
     * returns it unchanged.
     */
    private int purchaseState;
    /**
     * A primitive, so it reads false until setAcknowledged(true) is called.
     */
    private boolean acknowledged;
    /**
     * Kept as a String, so no parsing or time-zone handling happens in this class.
     */
    private String purchaseTime;
    private int quantity;
    private String signature;
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;
    private String developerPayload;
    private boolean autoRenewing;
    /**
     * Kept by reference: later changes to the list passed to setSkus show through getSkus, and a
     * null stays null.
     */
    private List<String> skus;

    public Purchase() {
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getSkus() {
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    @Override
    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    @Override
    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    @Override
    public void setQuantity(int quantity) {
        // Taken as given; nothing here rejects zero or negative quantities.
        this.quantity = quantity;
    }

    @Override
    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    @Override
    public void setObfuscatedProfileId(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    @Override
    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    @Override
    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    @Override
    public void setSkus(List<String> skus) {
        this.skus = skus;
    }

    @Override
    public String toString() {
        // Leaves out the token, signature, payload and account ids, so printing a Purchase shows
        // none of them.
        return "Purchase{orderId=" + orderId + ", skus=" + skus + ", state=" + purchaseState
                + ", acknowledged=" + acknowledged + "}";
    }
}
