/*
 * Write-only contract: every method stores one field and none reads one back, so implementations
 * expose values through members not declared here.
 */
package com.iap.common.apiHelper;

import java.util.List;

/**
 * A purchase as the store reports it; filled from the purchase JSON by PurchaseJsonParser.
 */
public interface IPurchase {

    void setPackageName(String packageName);

    void setOrderId(String orderId);

    void setPurchaseToken(String purchaseToken);

    void setPurchaseState(int purchaseState);

    void setAcknowledged(boolean acknowledged);

    /**
     * Purchase time is taken as a String, unlike quantity and state, which are ints.
     */
    void setPurchaseTime(String purchaseTime);

    void setQuantity(int quantity);

    void setSignature(String signature);

    void setObfuscatedAccountId(String obfuscatedAccountId);

    void setObfuscatedProfileId(String obfuscatedProfileId);

    void setDeveloperPayload(String developerPayload);

    void setAutoRenewing(boolean autoRenewing);

    void setSkus(List<String> skus);
}
