/*
 * Holds the single CouponWindowManager that the coupon view and its web client reach statically.
 */
package com.iap.common.floating;

public abstract class CouponHolder {
    public static final CouponWindowManager couponManager = new CouponWindowManager();
}
