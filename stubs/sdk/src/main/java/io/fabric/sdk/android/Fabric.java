package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric). Starting it with Crashlytics does nothing
 * here: no crash reports are sent.
 */
public class Fabric {

    public static void with(Context context, Crashlytics kit) {
    }
}
