package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

/**
 * Holds one item of the store (or one line of an order): its fields, its units and its stock.
 * String fields start as "". Numbers start at 0 and booleans at false, except the two boxed
 * fields below.
 */
public class ShopSearchResult {
	private String rawJson="";
	private String name="";
	private String description="";
	private String baseItemId="";
	private String brand="";
	private int selectedUnitIndex;
	/**
	 * itemsCount, pagesCount, selectedUnitIndex and promoItem are stored independently. Nothing here keeps
	 * them consistent with each other or with the size of units.
	 */
	private int itemsCount;
	private int pagesCount;
	private boolean promoItem;
	/**
	 * units starts null, so getUnits returns null until setUnits is called. setUnits keeps the
	 * caller's list itself, so later changes to that list show through getUnits.
	 */
	private ArrayList<ShopInfo2> units;
	private boolean removeControls;
	private int maxQuantity;
	private String categoryId="";
	private String subcategoryId="";
	private String weight="";
	private String categoryName = "";
	private String keyword = "";
	/**
	 * price is a primitive float, so unlike discountPrice it cannot be null and reads 0 until set.
	 */
	private float price;
	/**
	 * stockQuantity is a boxed Double that starts at 0.0. It is null only after
	 * setStockQuantity(null), and unboxing that null throws NullPointerException.
	 */
	private Double stockQuantity = 0.0;
	private String points ="";
	/**
	 * discountPrice is a boxed Float left null by default. Callers must check for null before unboxing
	 * it to float.
	 */
	private Float discountPrice;
	private boolean quantityControls;
	private float quantity;
	private boolean unitsExpanded;
	private boolean rewardEnabled;
	private String storeItemId = "";
	
	/**
	 * @return the storeItemId
	 */
	public String getStoreItemId() {
		return storeItemId;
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
	 * @param stockQuantity the stockQuantity to set
	 */
	public void setStockQuantity(Double stockQuantity) {
		this.stockQuantity = stockQuantity;
	}
	/**
	 * @param discountPrice the discountPrice to set
	 */
	public void setDiscountPrice(Float discountPrice) {
		this.discountPrice = discountPrice;
	}
	/**
	 * @param storeItemId the storeItemId to set
	 */
	public void setStoreItemId(String storeItemId) {
		this.storeItemId = storeItemId;
	}
	/**
	 * @param units the units to set
	 */
	public void setUnits(ArrayList<ShopInfo2> units) {
		this.units = units;
	}
	/**
	 * @param unitsExpanded the unitsExpanded to set
	 */
	public void setUnitsExpanded(boolean unitsExpanded) {
		this.unitsExpanded = unitsExpanded;
	}
	/**
	 * @return the stockQuantity
	 */
	public Double getStockQuantity() {
		return stockQuantity;
	}
	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(float quantity) {
		this.quantity = quantity;
	}
	/**
	 * @param selectedUnitIndex the selectedUnitIndex to set
	 */
	public void setSelectedUnitIndex(int selectedUnitIndex) {
		this.selectedUnitIndex = selectedUnitIndex;
	}
	/**
	 * @param categoryName the categoryName to set
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	/**
	 * @param promoItem the promoItem to set
	 */
	public void setPromoItem(boolean promoItem) {
		this.promoItem = promoItem;
	}
	/**
	 * @return the discountPrice
	 */
	public Float getDiscountPrice() {
		return discountPrice;
	}
	/**
	 * @param itemsCount the itemsCount to set
	 */
	public void setItemsCount(int itemsCount) {
		this.itemsCount = itemsCount;
	}
	/**
	 * @param subcategoryId the subcategoryId to set
	 */
	public void setSubcategoryId(String subcategoryId) {
		this.subcategoryId = subcategoryId;
	}
	/**
	 * @param quantityControls the quantityControls to set
	 */
	public void setQuantityControls(boolean quantityControls) {
		this.quantityControls = quantityControls;
	}
	/**
	 * @return the subcategoryId
	 */
	public String getSubcategoryId() {
		return subcategoryId;
	}
	/**
	 * @param pagesCount the pagesCount to set
	 */
	public void setPagesCount(int pagesCount) {
		this.pagesCount = pagesCount;
	}
	/**
	 * @param categoryId the categoryId to set
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	/**
	 * @param removeControls the removeControls to set
	 */
	public void setRemoveControls(boolean removeControls) {
		this.removeControls = removeControls;
	}
	/**
	 * @return the categoryId
	 */
	public String getCategoryId() {
		return categoryId;
	}
	/**
	 * @param rawJson the rawJson to set
	 */
	public void setRawJson(String rawJson) {
		this.rawJson = rawJson;
	}
	/**
	 * @return the maxQuantity
	 */
	public int getMaxQuantity() {
		return maxQuantity;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the rawJson
	 */
	public String getRawJson() {
		return rawJson;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param baseItemId the baseItemId to set
	 */
	public void setBaseItemId(String baseItemId) {
		this.baseItemId = baseItemId;
	}
	/**
	 * @return the price
	 */
	public float getPrice() {
		return price;
	}
	/**
	 * @param brand the brand to set
	 */
	public void setBrand(String brand) {
		this.brand = brand;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param weight the weight to set
	 */
	public void setWeight(String weight) {
		this.weight = weight;
	}
	/**
	 * @return the baseItemId
	 */
	public String getBaseItemId() {
		return baseItemId;
	}
	/**
	 * @param keyword the keyword to set
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	/**
	 * @return the brand
	 */
	public String getBrand() {
		return brand;
	}
	/**
	 * @param points the points to set
	 */
	public void setPoints(String points) {
		this.points = points;
	}
	/**
	 * @return the units
	 */
	public ArrayList<ShopInfo2> getUnits() {
		return units;
	}
	/**
	 * @return the selectedUnitIndex
	 */
	public int getSelectedUnitIndex() {
		return selectedUnitIndex;
	}
	/**
	 * @return the quantity
	 */
	public float getQuantity() {
		return quantity;
	}
	/**
	 * @return the points
	 */
	public String getPoints() {
		return points;
	}
	   
	/**
	 * @param rewardEnabled whether the loyalty list this item came from allows redeeming
	 */
	public void setRewardEnabled(boolean rewardEnabled) {
		this.rewardEnabled = rewardEnabled;
	}
}
