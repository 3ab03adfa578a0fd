package com.evvenor.nukkadshops.services.model;

/**
 * Promotion record. Strings start as "" and rating at 0. The setters accept null, after which the
 * matching getter returns null instead of "".
 */
public class ShopPromotion {
	
	
	 private String name ="";
	  private String description ="";
	  private String imageUrl = "";
	  private String terms ="";
	  /**
	   * rating is a float with no range check, so any value, including negative, is stored as
	   * given.
	   */
	  private float rating;
	  private String couponCode = "";;
	  private String tag ="";
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param rating the rating to set
	 */
	public void setRating(float rating) {
		this.rating = rating;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the rating
	 */
	public float getRating() {
		return rating;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}
	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	/**
	 * @return the couponCode
	 */
	public String getCouponCode() {
		return couponCode;
	}
	/**
	 * @param terms the terms to set
	 */
	public void setTerms(String terms) {
		this.terms = terms;
	}
	/**
	 * @param couponCode the couponCode to set
	 */
	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
	
}
