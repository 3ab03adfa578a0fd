package com.google.android.gms.a;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * Stand-in for Google Play services' GCM client (com.google.android.gms.a.a, GoogleCloudMessaging),
 * with the members the app calls under their short names. Registration fails as on a device
 * without the service; a push arrives as an ordinary broadcast Intent of the GCM message type.
 */
public class a {

    /** getInstance(Context) */
    public static a a(Context context) {
        return new a();
    }

    /** register(senderId) */
    public String a(String senderId) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    /** getMessageType(Intent): the ordinary GCM message type. */
    public String a(Intent intent) {
        return "gcm";
    }
}
