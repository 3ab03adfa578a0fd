/*
 * Holds one label that starts as an empty string and has only a getter.
 */
package com.evvenor.nukkadshops.services.model;

public class ShopBadge {
	
	  private String label = "";
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}
}
