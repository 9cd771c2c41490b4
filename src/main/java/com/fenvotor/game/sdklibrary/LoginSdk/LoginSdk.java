package com.fenvotor.game.sdklibrary.LoginSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Hands results back to the game on the engine's GL thread.
 */
public class LoginSdk {

    public static void runOnGLThread(Runnable runnable) {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(runnable);
    }
}
