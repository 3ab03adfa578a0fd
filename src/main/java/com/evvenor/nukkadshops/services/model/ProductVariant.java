package com.evvenor.nukkadshops.services.model;

/**
 * Variant record. All strings start empty, and the float dimensions and sortOrder start at 0.
 */
public class ProductVariant {
    private String name= "", name2 = "", description= "", material= "", size= "";
    /**
     * Dimensions start at 0.0, and the setters accept any float, negatives included.
     */
    private float width, height, length;
    private int sortOrder;
    private String  unit = "", brand = "", variantCode = "", extra = "", image = "", barcode ="", style = "";
    /**
     * All seven flags default to false and are independent, so setting one never changes another.
     */
    private boolean inStock, taxable, enabled, active, available, featured, visible;

    /**
     * Boxed Double so it can hold null. setDiscount(null) is stored as is, and unboxing the result
     * of getDiscount would then throw NullPointerException.
     */
    private Double discount = 0.0;

    public Double getDiscount() {
        return discount;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getStyle() {
        return style;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getImage() {
        return image;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setTaxable(boolean taxable) {
        this.taxable = taxable;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isTaxable() {
        return taxable;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isActive() {
        return active;
    }

    public void setVariantCode(String variantCode) {
        this.variantCode = variantCode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getBrand() {
        return brand;
    }

    public float getWidth() {
        return width;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getHeight() {
        return height;
    }

    public float getLength() {
        return length;
    }

    public String getMaterial() {
        return material;
    }

    public String getSize() {
        return size;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isInStock() {
        return inStock;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getVariantCode() {
        return variantCode;
    }
}
