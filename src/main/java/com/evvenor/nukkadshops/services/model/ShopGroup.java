package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

/**
 * One store's orders in the orders list. storeActive starts true and can be changed with setStoreActive.
 */
public class ShopGroup {

	private String storeName = "";
	  private String storeId = "";
	  private String ordersCount = "";
	  private boolean storeActive = true;
	  private String storeErrorMessage = "";
	  /**
	   * orders is created empty and is never null. getOrders returns this same list, so callers add
	   * or remove orders through it directly.
	   */
	  private ArrayList<ShopPromotion> orders = new ArrayList<ShopPromotion>();
	/**
	 * @return the storeErrorMessage
	 */
	public String getStoreErrorMessage() {
		return storeErrorMessage;
	}
	/**
	 * @param storeErrorMessage the storeErrorMessage to set
	 */
	public void setStoreErrorMessage(String storeErrorMessage) {
		this.storeErrorMessage = storeErrorMessage;
	}
	/**
	 * @param storeActive the storeActive to set
	 */
	public void setStoreActive(boolean storeActive) {
		this.storeActive = storeActive;
	}
	/**
	 * @param storeId the storeId to set
	 */
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	/**
	 * @return the storeActive
	 */
	public boolean isStoreActive() {
		return storeActive;
	}
	/**
	 * @return the storeId
	 */
	public String getStoreId() {
		return storeId;
	}
	/**
	 * @param ordersCount the ordersCount to set
	 */
	public void setOrdersCount(String ordersCount) {
		this.ordersCount = ordersCount;
	}
	/**
	 * @return the ordersCount
	 */
	public String getOrdersCount() {
		return ordersCount;
	}
	/**
	 * @param storeName the storeName to set
	 */
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	/**
	 * @return the storeName
	 */
	public String getStoreName() {
		return storeName;
	}
	
	public ArrayList<ShopPromotion> getOrders() {
		return orders;
	}

}
