/*
 * Holds one shop's listing data: display and contact strings, a float rating, a count, a map of
 * PayableItem entries, a list of labels and a list of ShopSearchResult items. Each value is set
 * and read without checks.
 */
package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;
import java.util.HashMap;

import com.evvenor.nukkadshops.services.PayableItem;

public class ShopInfo {
    /**
     * All seven strings start empty rather than null.
     */
    private String title = "", subtitle= "", description="", imageUrl = "", phone = "", city = "", state = "";
    /**
     * Any float is accepted; nothing here limits it to a rating scale.
     */
    private float rating;
    /**
     * Stored as given, not derived from the sizes of itemMap or items.
     */
    private int count;
    /**
     * itemMap, labels and items are null until set, and each setter keeps the caller's collection
     * itself.
     */
    private HashMap<String, PayableItem> itemMap;
    private ArrayList<String> labels;
    private ArrayList<ShopSearchResult> items;
    /**
     * Null until setCode, unlike the strings above.
     */
    private String code;

    public String getState(){
        return state;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    public void setItemMap(HashMap<String, PayableItem> itemMap) {
        this.itemMap = itemMap;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setItems(ArrayList<ShopSearchResult> items) {
        this.items = items;
    }

    public float getRating() {
        return rating;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public HashMap<String, PayableItem> getItemMap() {
        return itemMap;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Returns the stored list itself, or null, so edits made through it change this object.
     */
    public ArrayList<ShopSearchResult> getItems() {
        return items;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
