/*
 * Groups a list of ShopCategory entries under a named section, with display strings, a stored
 * count and a collapsed flag.
 */
package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

public class MenuSection {
    /**
     * All five strings start empty; the setters accept null and store it.
     */
    private String name = "", subtitle= "", description = "", hint = "", slug = "";
    /**
     * Null until setItems, which keeps the caller's list itself, so getItems returns null before
     * that call.
     */
    private ArrayList<ShopCategory> items;
    /**
     * Stored as given and not derived from items, so it can differ from items.size().
     */
    private int count;

    private boolean collapsed;

    public ArrayList<ShopCategory> getItems() {
        return items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(ArrayList<ShopCategory> items) {
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public int getCount() {
        return count;
    }

    public String getSlug() {
        return slug;
    }
}
