package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

/**
 * Profile record. String fields start as "", but tags and items start null, so getTags and
 * getItems return null until set.
 */
public class ShopProfile {
	
	  private String title ="";
	  private String name ="";
	  private boolean active;
	  private String address ="";
	  private String email ="";
	  private String phone ="";
	  /**
	   * setTags keeps the passed list, not a copy, so the caller and this object share one list.
	   */
	  private ArrayList<String> tags;
	  private String hours ="";
	  private String code ="";
	  private String slogan ="";
	  private String logo ="";
	  /**
	   * count and discount default to 0. No range is checked, so negative or very large values are
	   * stored as given.
	   */
	  private int count;
	  private float discount;
	  private String banner ="";
	  private String description ="";
	  /**
	   * setItems likewise keeps the caller's list. Adding or removing items through getItems
	   * changes that same list.
	   */
	  private ArrayList<ShopItem2> items;
	  private String subtitle ="";
	  private String website ="";
	/**
	 * @return the subTitle
	 */
	public String getSubtitle() {
		return subtitle;
	}
	/**
	 * @param discount the discount to set
	 */
	public void setDiscount(float discount) {
		this.discount = discount;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * @param value the subtitle to set
	 */
	public void setSubtitle(String value) {
		this.subtitle = value;
	}
	/**
	 * @param tags the tags to set
	 */
	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}
	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @param items the items to set
	 */
	public void setItems(ArrayList<ShopItem2> items) {
		this.items = items;
	}
	/**
	 * @return the tags
	 */
	public ArrayList<String> getTags() {
		return tags;
	}
	/**
	 * @param logo the logo to set
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}
	/**
	 * @param banner the banner to set
	 */
	public void setBanner(String banner) {
		this.banner = banner;
	}
	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}
	/**
	 * @return the logo
	 */
	public String getLogo() {
		return logo;
	}
	/**
	 * @param website the website to set
	 */
	public void setWebsite(String website) {
		this.website = website;
	}
	/**
	 * @return the banner
	 */
	public String getBanner() {
		return banner;
	}
	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * @return the website
	 */
	public String getWebsite() {
		return website;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * @return the discount
	 */
	public float getDiscount() {
		return discount;
	}
	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @param hours the hours to set
	 */
	public void setHours(String hours) {
		this.hours = hours;
	}
	/**
	 * @return the items
	 */
	public ArrayList<ShopItem2> getItems() {
		return items;
	}
	/**
	 * @param slogan the slogan to set
	 */
	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}
	/**
	 * @return the hours
	 */
	public String getHours() {
		return hours;
	}
	/**
	 * @return the slogan
	 */
	public String getSlogan() {
		return slogan;
	}
	 
}
