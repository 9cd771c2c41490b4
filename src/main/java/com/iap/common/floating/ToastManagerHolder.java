package com.iap.common.floating;

/**
 * 提供 {@link FloatingToastManager} 全局单例
 */
public abstract class ToastManagerHolder {

    /**
     * Created on class load and shared by the toast view's back key handler.
     */
    public static final FloatingToastManager toastManager = new FloatingToastManager();
}
