/*
 * Chooses one of two billing host URLs once, when the class loads, and derives the message and
 * coupon-popup URLs from it. The package name and config path are fixed strings. The first host is
 * used when the ROM name is null or matches the checked name, ignoring case. For any other ROM,
 * the first host is used only if DeviceUtils.brandList contains the lowercased device brand.
 */
package com.iap.common.constants;

import android.os.Build;
import android.text.TextUtils;

import com.iap.common.util.DeviceUtils;

import java.util.List;

public abstract class ApiConstants {
    public static final String baseUrl;
    public static final String mipicksPackage;
    public static final String couponPopUrl;
    public static final String loadConfigPath;
    public static final String messageUrl;

    static {
        String romName = DeviceUtils.getRomName();
        boolean isInternational = true;
        if (romName != null && !"xiaomi".equalsIgnoreCase(romName)) {
            List brandList = DeviceUtils.brandList;
            // DeviceUtils.brand is filled from Build.BRAND only when it is still null, so later
            // reads see the cached value.
            if (DeviceUtils.brand == null) {
                DeviceUtils.brand = Build.BRAND;
            }
            String brand = DeviceUtils.brand;
            boolean mipicksSupportBrandEmpty = brandList == null || brandList.isEmpty();
            boolean brandEmpty = TextUtils.isEmpty(brand);
            // A null or empty brand list, or an empty brand, selects the second host. Otherwise
            // matching is case-insensitive on the brand side only; e.g. brand "Abc" matches only
            // if the list holds "abc".
            if (!mipicksSupportBrandEmpty && !brandEmpty) {
                isInternational = brandList.contains(brand.toLowerCase());
            } else {
                isInternational = false;
            }
        }
        baseUrl = isInternational ? "https://billing-one.example" : "https://billing-two.example";
        mipicksPackage = "com.xiaomi.mipicks";
        messageUrl = baseUrl + "/message";
        couponPopUrl = baseUrl + "/iappop/couponpop";
        loadConfigPath = "sdk/v1/loadConfig";
    }

}
