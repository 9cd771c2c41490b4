package com.iap.common.floating;

/**
 * 用于 {@link FloatingToastManager} 真实销毁view时回调
 */
public interface FloatingDismissListener {

    /**
     * Called each time the toast manager's dismiss runs.
     */
    void onDismiss();
}
