/*
 * Static wrappers let app code record analytics events without calling Flurry directly: by name
 * alone, with string key-value parameters, or with a flag that marks a timed event.
 */
package com.evvenor.nukkadshops.util;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Each method passes its arguments unchanged to an overload of FlurryAgent.logEvent.
 */
public class AnalyticsHelper {
    public static void logEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    public static void logEventWithParams(String eventName, Map<String, String> params) {
        FlurryAgent.logEvent(eventName, params);
    }

    public static void logEventWithFlag(String eventName, boolean isTimedEvent) {
        FlurryAgent.logEvent(eventName, isTimedEvent);
    }
}
