package com.brandkinesis;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the BrandKinesis SDK's singleton (com.brandkinesis.j_2), with the members the app
 * calls under their short names. BrandKinesis is never initialised or authenticated here, so there
 * is no instance: e() answers null.
 */
public class j_2 {

    private j_2() {
    }

    /** The SDK instance, or null while BrandKinesis is not initialised: always null here. */
    public static j_2 e() {
        return null;
    }

    /** Registers the UI-styling handler. */
    public void a(h_2 handler) {
    }

    /** Sends user dimensions. */
    public void a(Bundle dimensions, b_2.g callback) {
    }

    /** Hands a push id to BrandKinesis; none is received here. */
    public void a(Context context, String pushId, com.brandkinesis.i.a callback) {
        callback.onPushReceived(false);
    }
}
