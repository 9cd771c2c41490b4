/*
 * Holds the single FloatingBallManager shared through static access.
 */
package com.iap.common.floating;

public abstract class FloatBallHolder {
    public static final FloatingBallManager ballController = new FloatingBallManager();
}
