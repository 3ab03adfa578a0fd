package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

/**
 * One order's details. String fields start as "", but cancelOptions and items start null, so
 * getCancelOptions and getItems return null until set.
 */
public class ShopProfile {
	
	  private String title ="";
	  private String storeName ="";
	  private boolean cancellable;
	  private String orderStatus ="";
	  private String statusDateTime ="";
	  private String deliveryType ="";
	  /**
	   * setCancelOptions keeps the passed list, not a copy, so the caller and this object share one
	   * list.
	   */
	  private ArrayList<String> cancelOptions;
	  private String orderId ="";
	  private String id ="";
	  private String itemsCount ="";
	  private String confMsg ="";
	  /**
	   * defaultOption and totalPrice default to 0. No range is checked, so negative or very large
	   * values are stored as given.
	   */
	  private int defaultOption;
	  private float totalPrice;
	  private String statusMsg ="";
	  private String feedbackMsg ="";
	  /**
	   * setItems likewise keeps the caller's list. Adding or removing items through getItems
	   * changes that same list.
	   */
	  private ArrayList<ShopItem2> items;
	  private String paymentOption ="";
	  private String rewardPointsEarned ="";
	/**
	 * @return the subTitle
	 */
	public String getPaymentOption() {
		return paymentOption;
	}
	/**
	 * @param totalPrice the totalPrice to set
	 */
	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}
	/**
	 * @param defaultOption the defaultOption to set
	 */
	public void setDefaultOption(int defaultOption) {
		this.defaultOption = defaultOption;
	}
	/**
	 * @param value the paymentOption to set
	 */
	public void setPaymentOption(String value) {
		this.paymentOption = value;
	}
	/**
	 * @param cancelOptions the cancelOptions to set
	 */
	public void setCancelOptions(ArrayList<String> cancelOptions) {
		this.cancelOptions = cancelOptions;
	}
	/**
	 * @param cancellable the cancellable to set
	 */
	public void setCancellable(boolean cancellable) {
		this.cancellable = cancellable;
	}
	/**
	 * @return the feedbackMsg
	 */
	public String getFeedbackMsg() {
		return feedbackMsg;
	}
	/**
	 * @param feedbackMsg the feedbackMsg to set
	 */
	public void setFeedbackMsg(String feedbackMsg) {
		this.feedbackMsg = feedbackMsg;
	}
	/**
	 * @param items the items to set
	 */
	public void setItems(ArrayList<ShopItem2> items) {
		this.items = items;
	}
	/**
	 * @return the cancelOptions
	 */
	public ArrayList<String> getCancelOptions() {
		return cancelOptions;
	}
	/**
	 * @param confMsg the confMsg to set
	 */
	public void setConfMsg(String confMsg) {
		this.confMsg = confMsg;
	}
	/**
	 * @param statusMsg the statusMsg to set
	 */
	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}
	/**
	 * @return the cancellable
	 */
	public boolean isCancellable() {
		return cancellable;
	}
	/**
	 * @return the confMsg
	 */
	public String getConfMsg() {
		return confMsg;
	}
	/**
	 * @param rewardPointsEarned the rewardPointsEarned to set
	 */
	public void setRewardPointsEarned(String rewardPointsEarned) {
		this.rewardPointsEarned = rewardPointsEarned;
	}
	/**
	 * @return the statusMsg
	 */
	public String getStatusMsg() {
		return statusMsg;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the defaultOption
	 */
	public int getDefaultOption() {
		return defaultOption;
	}
	/**
	 * @param statusDateTime the statusDateTime to set
	 */
	public void setStatusDateTime(String statusDateTime) {
		this.statusDateTime = statusDateTime;
	}
	/**
	 * @return the rewardPointsEarned
	 */
	public String getRewardPointsEarned() {
		return rewardPointsEarned;
	}
	/**
	 * @param storeName the storeName to set
	 */
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param orderStatus the orderStatus to set
	 */
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	/**
	 * @return the totalPrice
	 */
	public float getTotalPrice() {
		return totalPrice;
	}
	/**
	 * @param deliveryType the deliveryType to set
	 */
	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}
	/**
	 * @return the orderStatus
	 */
	public String getOrderStatus() {
		return orderStatus;
	}
	/**
	 * @param orderId the orderId to set
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	/**
	 * @return the items
	 */
	public ArrayList<ShopItem2> getItems() {
		return items;
	}
	/**
	 * @param itemsCount the itemsCount to set
	 */
	public void setItemsCount(String itemsCount) {
		this.itemsCount = itemsCount;
	}
	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}
	/**
	 * @return the itemsCount
	 */
	public String getItemsCount() {
		return itemsCount;
	}
	 
}
