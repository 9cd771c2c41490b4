/*
 * Empty marker type. FloatBallView casts its stored instance to DragHandler.
 */
package com.iap.common.floating;

public interface DragListener {
}
