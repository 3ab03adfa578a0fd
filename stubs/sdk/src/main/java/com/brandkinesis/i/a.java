package com.brandkinesis.i;

/**
 * Stand-in for the BrandKinesis SDK's push callback (com.brandkinesis.i.a).
 */
public interface a {
    void onPushReceived(boolean pushReceived);
}
