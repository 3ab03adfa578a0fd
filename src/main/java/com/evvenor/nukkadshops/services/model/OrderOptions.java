/*
 * Holds ordering options for an item: a price, integer limits and counters, four descriptive
 * strings, and three lists of ProductVariant choices split into primary, secondary and extra.
 */
package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

public class OrderOptions {
    private float price;
    /**
     * All six ints start at 0, and the setters store any value. Nothing here keeps minimum at or
     * below maximum, or selected within a list's bounds.
     */
    private int count, minimum, maximum, total, rating, selected = 0;
    /**
     * These four strings have no initializer and are null until set.
     */
    private String description, label, code, unit;
    /**
     * The three option lists are public and also have accessors, so code can replace or edit them
     * directly; each starts as an empty list.
     */
    public ArrayList<ProductVariant> primaryOptions = new ArrayList<>();
    public ArrayList<ProductVariant> secondaryOptions = new ArrayList<>();

    public ArrayList<ProductVariant> extraOptions = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up through
     * getPrimaryOptions.
     */
    public void setPrimaryOptions(
            ArrayList<ProductVariant> primaryOptions) {
        this.primaryOptions = primaryOptions;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSecondaryOptions(ArrayList<ProductVariant> secondaryOptions) {
        this.secondaryOptions = secondaryOptions;
    }

    public ArrayList<ProductVariant> getSecondaryOptions() {
        return secondaryOptions;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtraOptions(ArrayList<ProductVariant> extraOptions) {
        this.extraOptions = extraOptions;
    }

    public int getCount() {
        return count;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Returns the float as stored, with no rounding applied.
     */
    public float getPrice() {
        return price;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public ArrayList<ProductVariant> getPrimaryOptions() {
        return primaryOptions;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public int getRating() {
        return rating;
    }

    public int getMinimum() {
        return minimum;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }
}
