package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

/**
 * Banner image URLs of the home screen, one list per screen density.
 */
public class BannerImages {
    private ArrayList<String> mdpi, hdpi, xhdpi, xxhdpi;

    public void setMdpi(ArrayList<String> mdpi) {
        this.mdpi = mdpi;
    }

    public void setHdpi(ArrayList<String> hdpi) {
        this.hdpi = hdpi;
    }

    public void setXhdpi(ArrayList<String> xhdpi) {
        this.xhdpi = xhdpi;
    }

    public void setXxhdpi(ArrayList<String> xxhdpi) {
        this.xxhdpi = xxhdpi;
    }
}
