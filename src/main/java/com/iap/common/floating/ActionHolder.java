package com.iap.common.floating;

/**
 * Single shared panel router, used by the ball label and the image popup.
 */
public abstract class ActionHolder {
    public static final FloatingPanelManager actionRouter = new FloatingPanelManager();
}
