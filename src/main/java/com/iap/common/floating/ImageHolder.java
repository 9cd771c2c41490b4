/*
 * Holds the single ImageWindowManager that ImagePopupView reaches for back-key dismissal.
 */
package com.iap.common.floating;

public abstract class ImageHolder {
    public static final ImageWindowManager imageManager = new ImageWindowManager();
}
