/*
 * A runnable posted by FloatingToastManager that dismisses its toast when the display time runs
 * out.
 */
package com.iap.common.floating;

/**
 * 消失任务
 */
public final class ToastDismissTask implements Runnable {

    public final FloatingToastManager manager;

    public ToastDismissTask(FloatingToastManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.dismiss();
    }
}
