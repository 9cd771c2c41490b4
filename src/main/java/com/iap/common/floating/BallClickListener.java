/*
 * Empty marker type. FloatBallView stores an instance and casts it to BallClickHandler on each
 * tap.
 */
package com.iap.common.floating;

public interface BallClickListener {
}
