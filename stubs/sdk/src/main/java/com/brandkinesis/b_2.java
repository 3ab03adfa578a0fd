package com.brandkinesis;

/**
 * Stand-in for the BrandKinesis SDK class (com.brandkinesis.b_2) whose nested callback type the app
 * passes to j_2.a(Bundle, g).
 */
public class b_2 {

    /** Callback for sent user dimensions; the app implements none of it. */
    public interface g {
    }
}
