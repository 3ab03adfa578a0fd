package com.brandkinesis.activitymanager.a;

/**
 * Stand-in for the BrandKinesis SDK's activity type (com.brandkinesis.activitymanager.a.a_2).
 */
public enum a_2 {
    ACTIVITY_SURVEY,
    ACTIVITY_RATINGS,
    ACTIVITY_OPINION_POLL
}
