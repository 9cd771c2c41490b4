/*
 * Holds the ball's hint settings, parsed from its hint object.
 */
package com.iap.common.floating.model;

public final class HintConfig {
    public int dismissTime;
    public String text;
    public String clickUrl;
    public String itemType;
}
