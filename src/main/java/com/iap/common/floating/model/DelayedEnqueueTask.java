/*
 * Runs after a popup's delay. It clears delayTime so the popup is not delayed again, queues it,
 * and shows the next pending popup if no flag blocks it.
 */
package com.iap.common.floating.model;

public final class DelayedEnqueueTask implements Runnable {
    public final FloatViewManager manager;
    public final FloatPopupModel item;

    public DelayedEnqueueTask(FloatViewManager manager, FloatPopupModel item) {
        this.manager = manager;
        this.item = item;
    }

    @Override
    public final void run() {
        item.delayTime = 0L;
        manager.pendingQueue.offer(item);
        if (!manager.type1Showing && !manager.type2Showing && !manager.type3Showing && !manager.suspended && !manager.webActivityShowing) {
            manager.showNextPending();
        }
    }
}
