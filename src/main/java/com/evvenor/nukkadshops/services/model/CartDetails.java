/*
 * Holds one shop's cart as its setters fill it in: header strings, a map of products, maps of
 * price adjustments, a list of display rows and status flags. Nothing here computes totals or
 * counts, and itemCount is not tied to the size of products or cartItems. Getters return the
 * stored collections themselves, so a change made through them is seen by every holder of this
 * object.
 */
package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;
import java.util.HashMap;

import com.evvenor.nukkadshops.services.PayableItem;

public class CartDetails {
    /**
     * These four start empty; cartId, deliveryStatus and taxLabel below start null until set.
     */
    private String shopName = "", subtitle = "", currency = "", note ="";
    /**
     * Products keyed by a string, null until setProducts; the setter keeps the caller's map itself
     * rather than a copy.
     */
    private HashMap<String, PayableItem> products;
    /**
     * discounts, surcharges, fees and coupons are string-to-string maps that stay null until their
     * setters run, so iterating one before it is set throws NullPointerException.
     */
    private HashMap<String, String> discounts;
    private HashMap<String, String> surcharges;

    private HashMap<String, String> fees;

    private HashMap<String, String> coupons;
    private ArrayList<LabelInfo> cartItems;
    private String cartId;

    private String deliveryStatus;
    /**
     * ready, paid and taxable all start false.
     */
    private boolean ready;

    private boolean paid, taxable;

    private String taxLabel;

    /**
     * Starts at 0 and changes only through setItemCount.
     */
    private int itemCount;


    public String getCartId() {
        return cartId;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public void setCartItems(ArrayList<LabelInfo> cartItems) {
        this.cartItems = cartItems;
    }

    public void setDiscounts(HashMap<String, String> discounts) {
        this.discounts = discounts;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setProducts(HashMap<String, PayableItem> products) {
        this.products = products;
    }

    public void setTaxable(boolean taxable) {
        this.taxable = taxable;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCoupons(HashMap<String, String> coupons) {
        this.coupons = coupons;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isReady() {
        return ready;
    }

    public String getCurrency() {
        return currency;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setFees(HashMap<String, String> fees) {
        this.fees = fees;
    }

    public HashMap<String, String> getDiscounts() {
        return discounts;
    }

    public void setTaxLabel(String taxLabel) {
        this.taxLabel = taxLabel;
    }

    public void setSurcharges(HashMap<String, String> surcharges) {
        this.surcharges = surcharges;
    }

    public HashMap<String, PayableItem> getProducts() {
        return products;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public HashMap<String, String> getCoupons() {
        return coupons;
    }

    public String getShopName() {
        return shopName;
    }

    public HashMap<String, String> getFees() {
        return fees;
    }

    public HashMap<String, String> getSurcharges() {
        return surcharges;
    }

    public ArrayList<LabelInfo> getCartItems() {
        return cartItems;
    }

    public String getTaxLabel() {
        return taxLabel;
    }

    public int getItemCount() {
        return itemCount;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }


}
