package com.evvenor.nukkadshops;

import android.support.v4.a.b;

/**
 * Declares no members, so all of its behaviour comes from the superclass.
 */
public class MyFileProvider extends b {
}
