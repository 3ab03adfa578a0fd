package com.evvenor.nukkadshops.services.model;

import android.content.Context;

import com.evvenor.nukkadshops.util.DensityUtils;

/**
 * Unlike most models here, its fields have no defaults. title, imageUrl, brand and address are
 * null until set.
 */
public class ShopItem {
    private String title, imageUrl, brand;
    private AddressInfo address;

    public AddressInfo getAddress() {
        return address;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAddress(AddressInfo address) {
        this.address = address;
    }

    public String getTitle() {
        return title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * The banner picture for the screen's density: street holds the mdpi URL, city hdpi, zipCode
     * xhdpi and country xxhdpi.
     */
    public String getPicUrl(Context context) {
        double scale = DensityUtils.getDensityScale(context);
        if (scale >= 3.0d)
            return address.getCountry();
        if (scale >= 2.0d)
            return address.getZipCode();
        if (scale >= 1.4d)
            return address.getCity();
        return address.getStreet();
    }
}
