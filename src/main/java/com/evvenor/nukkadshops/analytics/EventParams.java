package com.evvenor.nukkadshops.analytics;

import java.util.HashMap;

/**
 * Named values sent with a tracked event.
 */
public class EventParams extends HashMap<String, Object> {
}
