/*
 * Stand-in for the sign-in service behind LoginLibrary (not in this project): holds the one
 * signed-in account, a provider name and that provider's user id. Starts signed out.
 */
package com.fenvotor.game.sdklibrary.login;

public class SignIn {

    private static String provider;
    private static String uid;

    public static void signIn(String provider, String uid) {
        SignIn.provider = provider;
        SignIn.uid = uid;
    }

    public static void signOut() {
        provider = null;
        uid = null;
    }

    public static boolean isSignedIn() {
        return uid != null;
    }

    public static String getProvider() {
        return provider;
    }

    public static String getUid() {
        return uid;
    }
}
