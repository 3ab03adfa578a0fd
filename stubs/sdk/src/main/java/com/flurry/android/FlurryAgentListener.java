package com.flurry.android;

/**
 * Stand-in for Flurry's session listener (com.flurry.android.FlurryAgentListener). The stand-in
 * agent never starts a session, so it is never called.
 */
public interface FlurryAgentListener {
    /** The session has started. */
    void onSessionStarted();
}
