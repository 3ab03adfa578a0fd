package com.evvenor.nukkadshops.services.model;

/**
 * One item of an order. Strings start as "" except displayName, which starts null, so getDisplayName can
 * return null on a fresh item while the other getters return "".
 */
public class ShopItem2 {
	
	  private String id = "";
	  private String description = "";
	  private String brand = "";
	  /**
	   * price and originalPrice are floats defaulting to 0, and no relation between them is
	   * enforced. As floats, amounts like 19.99 are held only approximately, so summing many
	   * prices can drift by small fractions.
	   */
	  private float price;
	  private String unit = "";
	  private float originalPrice;
	  private String type = "";
	  private String sku = "";
	  private String imageUrl = "";
	  private String tag = "";
	  private String extra = "";
	  /**
	   * quantity defaults to 0 and available to false. Neither setter checks the other, so an item
	   * can be marked available with quantity 0.
	   */
	  private int quantity;
	  private String displayName;
	  private boolean available;
	  
	/**
	 * @param price the price to set
	 */
	public void setPrice(float price) {
		this.price = price;
	}
	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * @param available the available to set
	 */
	public void setAvailable(boolean available) {
		this.available = available;
	}
	/**
	 * @return the available
	 */
	public boolean isAvailable() {
		return available;
	}
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @param originalPrice the originalPrice to set
	 */
	public void setOriginalPrice(float originalPrice) {
		this.originalPrice = originalPrice;
	}
	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	/**
	 * @return the quantity
	 */
	public int getQuantity() {
		return quantity;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param brand the brand to set
	 */
	public void setBrand(String brand) {
		this.brand = brand;
	}
	/**
	 * @return the price
	 */
	public float getPrice() {
		return price;
	}
	/**
	 * @param unit the unit to set
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}
	/**
	 * @return the originalPrice
	 */
	public float getOriginalPrice() {
		return originalPrice;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the brand
	 */
	public String getBrand() {
		return brand;
	}
	/**
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	
}
