package com.brandkinesis.l;

import android.util.Log;

/**
 * Stand-in for the BrandKinesis SDK's logger (com.brandkinesis.l.h): logs locally.
 */
public class h {

    public static void c(String tag, String message) {
        Log.d(tag, message);
    }
}
