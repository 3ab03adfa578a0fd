/*
 * Models one selectable product line with display strings, three float prices, a quantity cap,
 * boolean flags and a nullable unit-of-measure value. Quantities, weights, points and amount
 * limits are held as strings, so any arithmetic on them needs parsing by the caller. Nothing here
 * links price, discountPrice and lineTotal to each other.
 */
package com.evvenor.nukkadshops.services.model;

/**
 * One cart line or promo item. All strings start empty, and the prices and maxQuantity start at 0.
 */
public class ProductVariant {
    /**
     * quantity and weight are strings, so "2" and "2.0" are different values here, and sums need
     * parsing first.
     */
    private String picUrl= "", name2 = "", weight= "", quantity= "", name= "";
    /**
     * Prices start at 0.0, and the setters accept any float, negatives included.
     */
    private float lineTotal, price, discountPrice;
    /**
     * Accepts any int through setMaxQuantity, and no comparison with quantity is made here.
     */
    private int maxQuantity;
    /**
     * All seven start empty. minAmount and maxAmount compare as text unless parsed, so "100" sorts
     * before "20".
     */
    private String  brand = "", itemId = "", points = "", extra = "", minAmount = "", maxAmount ="", storeItemId = "";
    /**
     * All seven flags start false, so isInStock and isInCart report false on a new variant until
     * their setters run.
     */
    private boolean inStock, quantityControls, promoItem, removeControls, freeItem, inCart, hasPoints;

    /**
     * Boxed Double so it can hold null. setUomValue(null) is stored as is, and unboxing the result
     * of getUomValue would then throw NullPointerException.
     */
    private Double uomValue = 0.0;

    public Double getUomValue() {
        return uomValue;
    }

    /**
     * Stores the total as given; it is not computed from price and quantity here.
     */
    public void setLineTotal(float lineTotal) {
        this.lineTotal = lineTotal;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public void setUomValue(Double uomValue) {
        this.uomValue = uomValue;
    }

    public void setStoreItemId(String storeItemId) {
        this.storeItemId = storeItemId;
    }

    public void setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
    }

    public String getStoreItemId() {
        return storeItemId;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public void setFreeItem(boolean freeItem) {
        this.freeItem = freeItem;
    }

    /**
     * Stored independently of price, so a discountPrice above price is kept as is.
     */
    public void setDiscountPrice(float discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setInCart(boolean inCart) {
        this.inCart = inCart;
    }

    public boolean isHasPoints() {
        return hasPoints;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setQuantityControls(boolean quantityControls) {
        this.quantityControls = quantityControls;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setRemoveControls(boolean removeControls) {
        this.removeControls = removeControls;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setPromoItem(boolean promoItem) {
        this.promoItem = promoItem;
    }

    public boolean isFreeItem() {
        return freeItem;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public boolean isInCart() {
        return inCart;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isQuantityControls() {
        return quantityControls;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public boolean isRemoveControls() {
        return removeControls;
    }

    /**
     * points is a string, and hasPoints is a separate flag; setting one does not change the other.
     */
    public void setPoints(String points) {
        this.points = points;
    }

    public boolean isPromoItem() {
        return promoItem;
    }

    public String getItemId() {
        return itemId;
    }

    public float getLineTotal() {
        return lineTotal;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getWeight() {
        return weight;
    }

    public float getPrice() {
        return price;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    /**
     * Returns the string as stored, for example "" on a new variant, not "0".
     */
    public String getQuantity() {
        return quantity;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public boolean isInStock() {
        return inStock;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public String getPoints() {
        return points;
    }
}
