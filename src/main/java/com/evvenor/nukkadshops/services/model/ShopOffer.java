package com.evvenor.nukkadshops.services.model;

/**
 * Offer record with setters for some fields. validFrom and validTo are plain strings, so no date
 * format and no ordering between them is checked.
 */
public class ShopOffer {
	private String title = "";
	  private String description = "";
	  private float discount;
	  private String code ="";
	  private String validFrom = "";
	  private String validTo = "";
	  private String terms ="";
	/**
	 * @param discount the discount to set
	 */
	public void setDiscount(float discount) {
		this.discount = discount;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * @param validTo the validTo to set
	 */
	public void setValidTo(String validTo) {
		this.validTo = validTo;
	}
	/**
	 * @param validFrom the validFrom to set
	 */
	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

}
