/*
 * Parsed config: ball settings plus three lists of popups.
 */
package com.iap.common.floating.model;

import java.util.ArrayList;

public final class FloatConfig {
    public FloatBallConfig floatBall;
    public ArrayList startGamePopup;
    public ArrayList pullSkuPopup;
    public ArrayList connectDelayPopup;
}
