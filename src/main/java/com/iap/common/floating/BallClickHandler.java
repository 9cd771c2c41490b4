/*
 * Pairs a ball manager with an optional action. FloatBallView casts its click listener to this
 * type, and the action runs after the ball tap handling.
 */
package com.iap.common.floating;

public final class BallClickHandler implements BallClickListener {
    public final FloatingBallManager controller;
    public final Runnable action;
    
    public BallClickHandler(FloatingBallManager controller, Runnable action) {
        this.controller = controller;
        this.action = action;
    }
}
