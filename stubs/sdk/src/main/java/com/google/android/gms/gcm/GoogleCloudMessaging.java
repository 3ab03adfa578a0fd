package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * Stand-in for Google Play services' GCM client (com.google.android.gms.gcm.GoogleCloudMessaging),
 * with the members the app calls. Registration fails as on a device without the service; a push
 * arrives as an ordinary broadcast Intent of the GCM message type.
 */
public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String senderId) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    /** The ordinary GCM message type. */
    public String getMessageType(Intent intent) {
        return "gcm";
    }
}
