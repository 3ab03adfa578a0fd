package com.evvenor.nukkadshops.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.ns.arief.R;

/**
 * Static connectivity helpers. Every method accepts a null context and then reports false.
 */
public class NetworkUtils {

    public static boolean connectionCheckEnabled = true;
    public static boolean airplaneToastShown;

    /**
     * This returns true if the device is in connected state.
     * Shows a toast when airplane mode is on.
     */
    public static boolean isConnected(Context context) {
        // A null context counts as offline and shows no toast.
        if (context == null)
            return false;
        // The toast is only a hint. The result still depends on the active network below, so
        // airplane mode with Wi-Fi connected can still return true.
        if(isAirplaneModeOn(context)) {
            Toast.makeText(context, R.string.please_diable_airplane_mode, Toast.LENGTH_LONG).show();
        }
        NetworkInfo activeNetworkInfo = null;
        // getSystemService may return null. activeNetworkInfo then stays null and the check below
        // returns false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Return false if there is no active n/w interface!
        if (!(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() && activeNetworkInfo.isConnected()))
            return false;
        // If the active n/w type is wifi or mobile but not connected, then we can very well say that the n/w is NOT available!
        if (activeNetworkInfo != null && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) &&
                (activeNetworkInfo.getState() != NetworkInfo.State.CONNECTED || activeNetworkInfo.getState() == NetworkInfo.State.CONNECTING))
            return false;
        else
            return true;
    }

    /**
     * Gets the state of Airplane Mode.
     *
     * @return true if enabled.
     */
    public static boolean isAirplaneModeOn(Context context) {
        if (context == null)
            return false;
        // Below API 17 the airplane flag is read from Settings.System, and from JELLY_BEAN_MR1 on
        // from Settings.Global. A missing setting reads as 0, meaning off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return (Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0);
        } else {
            return (Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
        }
    }

}
