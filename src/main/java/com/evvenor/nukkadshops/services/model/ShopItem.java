package com.evvenor.nukkadshops.services.model;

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
}
