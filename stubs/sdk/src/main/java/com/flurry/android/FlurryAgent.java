package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Flurry's analytics agent (com.flurry.android.FlurryAgent), with the static calls the
 * app makes (its two switches under their short names). Nothing is sent anywhere: events are logged
 * locally under the tag "Analytics", and no session is ever started, so the listener is never called.
 */
public class FlurryAgent {

    private static final String TAG = "Analytics";

    /** A logging switch of the real SDK; events are always logged here. */
    public static void a(boolean enabled) {
    }

    /** A reporting switch of the real SDK; events are always logged here. */
    public static void b(boolean enabled) {
    }

    /** Sets the session listener, which is never called here. */
    public static void setFlurryAgentListener(FlurryAgentListener listener) {
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init");
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }

    public static void logEvent(String event, boolean timed) {
        Log.i(TAG, event + " timed=" + timed);
    }
}
