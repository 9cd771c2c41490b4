/*
 * Runnable that dismisses its CouponWindowManager. The manager keeps one instance so that dismiss
 * can cancel it from the handler.
 */
package com.iap.common.floating;

public final class DismissTask implements Runnable {
    public final CouponWindowManager manager;

    public DismissTask(CouponWindowManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.dismiss();
    }
}
