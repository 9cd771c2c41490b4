package com.iap.common.floating.model;

/**
 * One popup of the config's startGamePopup, pullSkuPopup or connectDelayPopup lists, as
 * PurchaseJsonParser.parseFloatingPopups reads it. popupType: 1 coupon page (popupUrl), 2 image,
 * 3 toast; jumpType: what a click on an image or toast opens with jumpUrl (1 the panel, 2 a web
 * page); popFrequency: 1 once ever, 2 once a day, 3 once a launch; times in milliseconds.
 */
public final class FloatPopupModel {
    public String id;
    public int popupType;
    public String popupUrl;
    public int jumpType;
    public String jumpUrl;
    public String landscapeImage;
    public String portraitImage;
    public String toastImage;
    public long delayTime;
    public long dismissTime;
    public int popFrequency;
}
