/*
 * Treats the user as logged in only when PrefsHelper holds both a non-empty "authkey" string and a
 * true "isMobileVerified" flag.
 */
package com.evvenor.nukkadshops.util;

import android.content.Context;

public class LoginChecker {

    public static boolean isLoggedIn(Context context){
        String authKey = PrefsHelper.getString(context, "authkey", "");
        if(!authKey.isEmpty() && PrefsHelper.getBoolean(context, "isMobileVerified", false))
            return true;
        else
            return false;
    }
}
