/*
 * Stand-in for the Cocos2d-x engine's Java helper (the engine host is not in this project): the
 * app's version code, from its package info.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;

public class Cocos2dxHelper {

    public static int getVersionCode() throws PackageManager.NameNotFoundException {
        Context context = Cocos2dxActivity.getContext();
        return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
    }
}
