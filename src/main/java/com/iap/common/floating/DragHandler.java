/*
 * Carries the ball manager that FloatBallView reaches by casting its drag listener on move and up
 * events.
 */
package com.iap.common.floating;

public final class DragHandler implements DragListener {
    public final FloatingBallManager controller;

    public DragHandler(FloatingBallManager controller) {
        this.controller = controller;
    }
}
