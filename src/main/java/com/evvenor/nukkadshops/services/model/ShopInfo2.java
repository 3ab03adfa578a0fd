package com.evvenor.nukkadshops.services.model;

/**
 * Holds one unit of an item. Strings start as "" and numbers as 0, so a new instance never returns null
 * from its getters. A setter can still store null, and after that the getter returns null.
 */
public class ShopInfo2 {
	
	  private String storeItemId ="";
	   private String weight="";
	   private float price = 0;
	   private float discountPrice = 0;
	   private String largeImageUrl ="";
	   private float quantity = 0;
	   private String imageUrl="";
	   /**
	    * maxQuantity is 100 until setMaxQuantity is called. The setter stores any int, including zero or
	    * a negative value.
	    */
	   private int maxQuantity = 100;
	   private boolean promoItem;
	   private boolean removeControls;
	   private boolean quantityControls;
	   private int points;
	   /**
	    * uomValue is a double while price and discountPrice are floats. This class fixes no unit
	    * for it, and setUomValue stores any value as given.
	    */
	   private double uomValue;
	   
	public double getUomValue() {
		return uomValue;
	}
	/**
	 * @param uomValue the uomValue to set
	 */
	public void setUomValue(double uomValue) {
		this.uomValue = uomValue;
	}
	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(float quantity) {
		this.quantity = quantity;
	}
	/**
	 * @param points the points to set
	 */
	public void setPoints(int points) {
		this.points = points;
	}
	/**
	 * @param storeItemId the storeItemId to set
	 */
	public void setStoreItemId(String storeItemId) {
		this.storeItemId = storeItemId;
	}
	/**
	 * @param promoItem the promoItem to set
	 */
	public void setPromoItem(boolean promoItem) {
		this.promoItem = promoItem;
	}
	/**
	 * @return the points
	 */
	public int getPoints() {
		return points;
	}
	/**
	 * @param price the price to set
	 */
	public void setPrice(float price) {
		this.price = price;
	}
	/**
	 * @param maxQuantity the maxQuantity to set
	 */
	public void setMaxQuantity(int maxQuantity) {
		this.maxQuantity = maxQuantity;
	}
	/**
	 * @param weight the weight to set
	 */
	public void setWeight(String weight) {
		this.weight = weight;
	}
	/**
	 * @param quantityControls the quantityControls to set
	 */
	public void setQuantityControls(boolean quantityControls) {
		this.quantityControls = quantityControls;
	}
	/**
	 * @return the quantity
	 */
	public float getQuantity() {
		return quantity;
	}
	/**
	 * @param discountPrice the discountPrice to set
	 */
	public void setDiscountPrice(float discountPrice) {
		this.discountPrice = discountPrice;
	}
	/**
	 * @param largeImageUrl the largeImageUrl to set
	 */
	public void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}
	/**
	 * @param removeControls the removeControls to set
	 */
	public void setRemoveControls(boolean removeControls) {
		this.removeControls = removeControls;
	}
	/**
	 * @return the storeItemId
	 */
	public String getStoreItemId() {
		return storeItemId;
	}
	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	/**
	 * @return the weight
	 */
	public String getWeight() {
		return weight;
	}
	/**
	 * @return the price
	 */
	public float getPrice() {
		return price;
	}
	/**
	 * @return the discountPrice
	 */
	public float getDiscountPrice() {
		return discountPrice;
	}
	/**
	 * @return the largeImageUrl
	 */
	public String getLargeImageUrl() {
		return largeImageUrl;
	}
	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}
	/**
	 * @return the maxQuantity
	 */
	public int getMaxQuantity() {
		return maxQuantity;
	}
	

}
