package com.evvenor.nukkadshops.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends screen events and numbered user events to the analytics SDK (FlurryAgent).
 */
public class EventTracker {

    /**
     * Starts a timed event and returns its id, which endEvent takes.
     */
    public static String startEvent(String eventName) {
        com.flurry.android.FlurryAgent.logEvent(eventName, true);
        return eventName;
    }

    /**
     * An event that was never started has an empty id and is not ended.
     */
    public static void endEvent(String eventId) {
        if (!eventId.isEmpty()) {
            com.flurry.android.FlurryAgent.logEvent(eventId, false);
        }
    }

    /**
     * Sends the values, as text, under the event name "event_" followed by the event type.
     */
    public static void trackEvent(Map<String, Object> params, int eventType) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            values.put(param.getKey(), String.valueOf(param.getValue()));
        }
        com.flurry.android.FlurryAgent.logEvent("event_" + eventType, values);
    }
}
