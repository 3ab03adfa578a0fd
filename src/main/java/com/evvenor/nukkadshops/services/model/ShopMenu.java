/*
 * Holds a titled menu: a map of PayableItem products, a string-to-string translation map and a
 * list of LabelInfo entries.
 */
package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;
import java.util.HashMap;

import com.evvenor.nukkadshops.services.PayableItem;

public class ShopMenu {
    /**
     * products, translations and entries are null until set, and the setters keep the caller's
     * collections themselves.
     */
    private HashMap<String, PayableItem> products;
    private HashMap<String,String> translations;

    private ArrayList<LabelInfo> entries;
    /**
     * Only title starts empty.
     */
    private String title = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEntries(ArrayList<LabelInfo> entries) {
        this.entries = entries;
    }

    public void setTranslations(HashMap<String, String> translations) {
        this.translations = translations;
    }

    /**
     * Returns null before setProducts runs.
     */
    public HashMap<String, PayableItem> getProducts() {
        return products;
    }

    public void setProducts(HashMap<String, PayableItem> products) {
        this.products = products;
    }
}
