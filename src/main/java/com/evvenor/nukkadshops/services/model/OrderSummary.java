/*
 * Summarises an order as integer counters, an express flag, a status, description and label, and a
 * list of ShopSearchResult items, all held as set.
 */
package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

public class OrderSummary {
    /**
     * All six start at 0.
     */
    private int count, priority, discount, quantity, tax, points;
    private boolean express;
    /**
     * status, description and label start null.
     */
    private String status, description;
    private String label;
    /**
     * Package-private rather than private, so other classes in this package can read or replace
     * the list directly; it starts empty.
     */
    ArrayList<ShopSearchResult> items = new ArrayList<>();

    private float weight;

    public float getWeight() {
        return weight;
    }

    /**
     * Takes an int and widens it to the float field, so a weight set here is a whole number. For
     * example, setWeight(3) makes getWeight return 3.0.
     */
    public void setWeight(int value) {
        this.weight = value;

    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setItems(ArrayList<ShopSearchResult> items) {
        this.items = items;
    }

    public void setExpress(boolean express) {
        this.express = express;
    }

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getCount() {
        return count;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPriority() {
        return priority;
    }

    public void setTax(int tax) {
        this.tax = tax;
    }

    public int getTax() {
        return tax;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPoints() {
        return points;
    }

    public boolean isExpress() {
        return express;
    }
}
