/*
 * Describes one product in full: catalogue strings such as SKU and brand, quantity limits and
 * stock, a price and a weight, lists of image labels and variant sections, and a raw JSONObject of
 * metadata. Each accessor stores or returns its value unchanged, and none of them checks values
 * against each other.
 */
package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProductDetails {
    /**
     * All fifteen attribute strings start empty rather than null; setters accept null and store
     * it.
     */
    private String sku = "", brand ="", model = "", color = "", size = "", material = "", origin = "", warranty = "", barcode = "", shelfLife = "", storage ="", usage = "",certification = "", dimension = "", packaging = "";

    /**
     * quantity is set to 0 explicitly and the other three default to 0. setQuantity is not bounded
     * by minQuantity, maxQuantity or stock, so a quantity of 5 with a maxQuantity of 3 is stored
     * as is.
     */
    private int quantity = 0, minQuantity, maxQuantity, stock;
    private String name = "";
    private String description = "";
    /**
     * Unlike name and description, category has no initializer and is null until setCategory.
     */
    private String category;

    /**
     * Stored as a float, so a price such as 0.1 is held as the nearest float value rather than
     * exactly.
     */
    private float price;
    private ArrayList<LabelInfo> images = new ArrayList<>();

    /**
     * Variant groups reuse MenuSection, each with its own ShopCategory list. The list starts
     * empty, and setVariants keeps the caller's list itself.
     */
    private ArrayList<MenuSection> variants = new ArrayList<>();

    /**
     * Null until setMetadata; the JSONObject is kept as given.
     */
    private JSONObject metadata;
    /**
     * A double here, while price is a float; it defaults to 0.0.
     */
    private double weight;


    public String getName() {
        return name;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImages(ArrayList<LabelInfo> images) {
        this.images = images;
    }

    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    public String getDescription() {
        return description;
    }

    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVariants(ArrayList<MenuSection> variants) {
        this.variants = variants;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public ArrayList<LabelInfo> getImages() {
        return images;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public double getWeight() {
        return weight;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMaterial() {
        return material;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getOrigin() {
        return origin;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getWarranty() {
        return warranty;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getShelfLife() {
        return shelfLife;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getCertification() {
        return certification;
    }

    public void setWarranty(String warranty) {
        this.warranty = warranty;
    }

    public float getPrice() {
        return price;
    }

    public void setShelfLife(String shelfLife) {
        this.shelfLife = shelfLife;
    }

    public String getCategory() {
        return category;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
