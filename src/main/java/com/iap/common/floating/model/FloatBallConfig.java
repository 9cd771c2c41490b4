/*
 * Holds the floating ball settings parsed from the floatingBall object in showFloatView.
 */
package com.iap.common.floating.model;

public final class FloatBallConfig {
    public String iconAnimate;
    public String iconHalf;
    public float positionX;
    public float positionY;
    public String panelUrl;
    public String itemType;
    public int point;
    public HintConfig hint;
}
