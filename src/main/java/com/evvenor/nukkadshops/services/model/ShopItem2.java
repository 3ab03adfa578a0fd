package com.evvenor.nukkadshops.services.model;

/**
 * One item of an order. Strings start as "" except points, which starts null, so getPoints can
 * return null on a fresh item while the other getters return "".
 */
public class ShopItem2 {
	
	  private String picUrl = "";
	  private String weight = "";
	  private String quantity = "";
	  /**
	   * price and discountPrice are floats defaulting to 0, and no relation between them is
	   * enforced. As floats, amounts like 19.99 are held only approximately, so summing many
	   * prices can drift by small fractions.
	   */
	  private float price;
	  private String name = "";
	  private float discountPrice;
	  private String brand = "";
	  private String sku = "";
	  private String itemId = "";
	  private String tag = "";
	  private String extra = "";
	  /**
	   * status defaults to 0 and pointsItem to false. Neither setter checks the other.
	   */
	  private int status;
	  private String points;
	  private boolean pointsItem;
	  
	/**
	 * @param price the price to set
	 */
	public void setPrice(float price) {
		this.price = price;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * @param points the points to set
	 */
	public void setPoints(String points) {
		this.points = points;
	}
	/**
	 * @param pointsItem the pointsItem to set
	 */
	public void setPointsItem(boolean pointsItem) {
		this.pointsItem = pointsItem;
	}
	/**
	 * @return the pointsItem
	 */
	public boolean isPointsItem() {
		return pointsItem;
	}
	/**
	 * @return the points
	 */
	public String getPoints() {
		return points;
	}
	/**
	 * @param discountPrice the discountPrice to set
	 */
	public void setDiscountPrice(float discountPrice) {
		this.discountPrice = discountPrice;
	}
	/**
	 * @param itemId the itemId to set
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * @param picUrl the picUrl to set
	 */
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	/**
	 * @return the picUrl
	 */
	public String getPicUrl() {
		return picUrl;
	}
	/**
	 * @param weight the weight to set
	 */
	public void setWeight(String weight) {
		this.weight = weight;
	}
	/**
	 * @return the weight
	 */
	public String getWeight() {
		return weight;
	}
	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	/**
	 * @return the price
	 */
	public float getPrice() {
		return price;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the discountPrice
	 */
	public float getDiscountPrice() {
		return discountPrice;
	}
	/**
	 * @param brand the brand to set
	 */
	public void setBrand(String brand) {
		this.brand = brand;
	}
	/**
	 * @return the quantity
	 */
	public String getQuantity() {
		return quantity;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the brand
	 */
	public String getBrand() {
		return brand;
	}
	
}
