/*
 * Maps the screen's reported densityDpi bucket to a fixed scale factor relative to the
 * medium-density baseline of 1.0, grouping in-between buckets with a nearby named one.
 */
package com.evvenor.nukkadshops.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static double getDensityScale(Context context) {
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            // MDPI - Baseline
            case DisplayMetrics.DENSITY_MEDIUM:
                return 1.0d;

            // LDPI
            case DisplayMetrics.DENSITY_LOW:
                return 0.75d;

            // HDPI
            case DisplayMetrics.DENSITY_HIGH:
            // DENSITY_TV shares the high-density factor of 1.4 rather than getting its own value.
            case DisplayMetrics.DENSITY_TV:
                return 1.4d;

            case DisplayMetrics.DENSITY_XHIGH:
            case DisplayMetrics.DENSITY_300:
            case DisplayMetrics.DENSITY_280:
            case DisplayMetrics.DENSITY_260:
                return 2.0d;

            case DisplayMetrics.DENSITY_XXHIGH:
            case DisplayMetrics.DENSITY_440:
            case DisplayMetrics.DENSITY_420:
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_360:
            case DisplayMetrics.DENSITY_340:
                return 3.0d;

            case DisplayMetrics.DENSITY_XXXHIGH:
            case DisplayMetrics.DENSITY_560:
                return 4.0d;
        }
        // Any densityDpi with no case above, e.g. 600, gets the baseline 1.0.
        return 1.0d;
    }
}
