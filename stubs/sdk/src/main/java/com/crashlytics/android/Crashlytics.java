package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics), which the app only hands
 * to Fabric.with. It does nothing.
 */
public class Crashlytics {
}
