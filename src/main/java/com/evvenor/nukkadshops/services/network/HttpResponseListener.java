package com.evvenor.nukkadshops.services.network;

/**
 * Receives the HTTP status and the body as a String, or -1 and null when no answer came.
 */
public interface HttpResponseListener {
    void onResponse(int status, Object data);
}
