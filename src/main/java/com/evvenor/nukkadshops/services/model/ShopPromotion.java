package com.evvenor.nukkadshops.services.model;

/**
 * One order in the orders list. Strings start as "" and totalAmount at 0. The setters accept
 * null, after which the matching getter returns null instead of "".
 */
public class ShopPromotion {
	
	
	 private String orderId ="";
	  private String itemsCountText ="";
	  private String dateTime = "";
	  private String orderStatus ="";
	  /**
	   * totalAmount is a float with no range check, so any value, including negative, is stored as
	   * given.
	   */
	  private float totalAmount;
	  private String statusText = "";;
	  private String statusIcon ="";
	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}
	/**
	 * @param totalAmount the totalAmount to set
	 */
	public void setTotalAmount(float totalAmount) {
		this.totalAmount = totalAmount;
	}
	/**
	 * @param orderId the orderId to set
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	/**
	 * @return the totalAmount
	 */
	public float getTotalAmount() {
		return totalAmount;
	}
	/**
	 * @param itemsCountText the itemsCountText to set
	 */
	public void setItemsCountText(String itemsCountText) {
		this.itemsCountText = itemsCountText;
	}
	/**
	 * @return the dateTime
	 */
	public String getDateTime() {
		return dateTime;
	}
	/**
	 * @param dateTime the dateTime to set
	 */
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	/**
	 * @return the statusText
	 */
	public String getStatusText() {
		return statusText;
	}
	/**
	 * @param orderStatus the orderStatus to set
	 */
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	/**
	 * @param statusText the statusText to set
	 */
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	/**
	 * @param statusIcon the statusIcon to set
	 */
	public void setStatusIcon(String statusIcon) {
		this.statusIcon = statusIcon;
	}
	
}
