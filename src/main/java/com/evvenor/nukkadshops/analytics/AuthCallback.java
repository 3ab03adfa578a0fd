package com.evvenor.nukkadshops.analytics;

/**
 * Receives the outcome of a BkAuthenticator run.
 */
public interface AuthCallback {
    void onBKAuthneticationDone(boolean success);
}
