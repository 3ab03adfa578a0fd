package com.evvenor.nukkadshops.util;

import com.c.a.a;

import java.util.Map;

/**
 * Each method passes its arguments unchanged to an overload of a.a.
 */
public class AnalyticsHelper {
    public static void logEvent(String eventName) {
        a.a(eventName);
    }

    public static void logEventWithParams(String eventName, Map<String, String> params) {
        a.a(eventName, params);
    }

    public static void logEventWithFlag(String eventName, boolean isTimedEvent) {
        a.a(eventName, isTimedEvent);
    }
}
