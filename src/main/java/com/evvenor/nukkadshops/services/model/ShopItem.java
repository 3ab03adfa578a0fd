package com.evvenor.nukkadshops.services.model;

import android.content.Context;

import com.evvenor.nukkadshops.util.DensityUtils;

/**
 * A home banner. Unlike most models here, its fields have no defaults. categoryId,
 * subCategoryId, shopItemId and pics are null until set.
 */
public class ShopItem {
    private String categoryId, subCategoryId, shopItemId;
    private AddressInfo pics;

    public AddressInfo getPics() {
        return pics;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setPics(AddressInfo pics) {
        this.pics = pics;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setShopItemId(String shopItemId) {
        this.shopItemId = shopItemId;
    }

    public String getShopItemId() {
        return shopItemId;
    }

    /**
     * The banner picture for the screen's density: street holds the mdpi URL, city hdpi, zipCode
     * xhdpi and country xxhdpi.
     */
    public String getPicUrl(Context context) {
        double scale = DensityUtils.getDensityScale(context);
        if (scale >= 3.0d)
            return pics.getCountry();
        if (scale >= 2.0d)
            return pics.getZipCode();
        if (scale >= 1.4d)
            return pics.getCity();
        return pics.getStreet();
    }
}
