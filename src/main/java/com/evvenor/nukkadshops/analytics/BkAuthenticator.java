package com.evvenor.nukkadshops.analytics;

import android.content.Context;
import android.os.Handler;

import com.brandkinesis.j_2;

/**
 * Authenticates with BrandKinesis on construction and reports on the main thread whether
 * BrandKinesis is ready, that is whether j_2.e() now has an instance.
 */
public class BkAuthenticator {

    public BkAuthenticator(Context context, final AuthCallback callback) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onBKAuthneticationDone(j_2.e() != null);
            }
        });
    }
}
