package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

public class ShopSection {
	
	private String title = "";
	private String description = "";
	/**
	 * offers starts null. setOffers stores the passed list itself rather than a copy.
	 */
	private ArrayList<ShopOffer> offers;
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @param offers the offers to set
	 */
	public void setOffers(ArrayList<ShopOffer> offers) {
		this.offers = offers;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

}
