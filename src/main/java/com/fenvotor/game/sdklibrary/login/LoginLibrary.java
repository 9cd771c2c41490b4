package com.fenvotor.game.sdklibrary.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The signed-in account (provider and its user id, "" when signed out) and the network state.
 */
public class LoginLibrary {

    public static String getLoginProvider() {
        return SignIn.isSignedIn() ? SignIn.getProvider() : "";
    }

    public static String getLoginUid() {
        return SignIn.isSignedIn() ? SignIn.getUid() : "";
    }

    /** True when a network is connected. */
    public static boolean getNetType() {
        ConnectivityManager manager = (ConnectivityManager) Cocos2dxActivity.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
