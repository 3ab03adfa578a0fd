package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

/**
 * Group record. enabled starts true and can be changed with setEnabled.
 */
public class ShopGroup {

	private String title = "";
	  private String description = "";
	  private String imageUrl = "";
	  private boolean enabled = true;
	  private String name = "";
	  /**
	   * items is created empty and is never null. getItems returns this same list, so callers add
	   * or remove promotions through it directly.
	   */
	  private ArrayList<ShopPromotion> items = new ArrayList<ShopPromotion>();
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	
	public ArrayList<ShopPromotion> getItems() {
		return items;
	}

}
