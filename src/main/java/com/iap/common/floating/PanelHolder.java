package com.iap.common.floating;

/**
 * Single shared floating panel manager, used by the ball label and the image popup.
 */
public abstract class PanelHolder {
    public static final FloatingPanelManager panelManager = new FloatingPanelManager();
}
