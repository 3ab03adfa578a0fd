package com.evvenor.nukkadshops.util;

import android.content.Context;

public class DensityUtils {

    /**
     * Maps densityDpi to a scale factor. 213 shares 1.4 with HDPI, and any dpi not listed, e.g.
     * 180, falls back to 1.0.
     */
    public static double getDensityScale(Context context) {
        final float densityRaw = context.getResources().getDisplayMetrics().densityDpi;

        switch ((int) densityRaw) {
            // MDPI - Baseline
            case 160:
                return 1.0d;

            // LDPI
            case 120:
                return 0.75d;

            // HDPI
            case 240:
            case 213:
                return 1.4d;

            case 320:
            case 300:
            case 280:
            case 260:
                return 2.0d;

            case 480:
            case 440:
            case 420:
            case 400:
            case 360:
            case 340:
                return 3.0d;

            case 640:
            case 560:
                return 4.0d;
        }
        return 1.0d;
    }
}
