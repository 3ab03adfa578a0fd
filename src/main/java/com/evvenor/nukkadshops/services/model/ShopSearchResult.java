package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

/**
 * Holds search parameters, paging values and a list of shops. String fields start as "". Numbers
 * start at 0 and booleans at false, except the two boxed fields below.
 */
public class ShopSearchResult {
	private String query="";
	private String sortBy="";
	private String city="";
	private String state="";
	private String locality="";
	private int totalCount;
	/**
	 * pageNumber, pageSize, totalCount and hasMore are stored independently. Nothing here keeps
	 * them consistent with each other or with the size of shops.
	 */
	private int pageNumber;
	private int pageSize;
	private boolean hasMore;
	/**
	 * shops starts null, so getShops returns null until setShops is called. setShops keeps the
	 * caller's list itself, so later changes to that list show through getShops.
	 */
	private ArrayList<ShopInfo2> shops;
	private boolean cached;
	private int resultCode;
	private String category="";
	private String message="";
	private String cursor="";
	private String filter = "";
	private String keyword = "";
	/**
	 * radius is a primitive float, so unlike minRating it cannot be null and reads 0 until set.
	 */
	private float radius;
	/**
	 * maxDistance is a boxed Double that starts at 0.0. It is null only after
	 * setMaxDistance(null), and unboxing that null throws NullPointerException.
	 */
	private Double maxDistance = 0.0;
	private String source ="";
	/**
	 * minRating is a boxed Float left null by default. Callers must check for null before unboxing
	 * it to float.
	 */
	private Float minRating;
	private boolean sorted;
	private float averageRating;
	private boolean filtered;
	private boolean rewardEnabled;
	private String title = "";
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param radius the radius to set
	 */
	public void setRadius(float radius) {
		this.radius = radius;
	}
	/**
	 * @param resultCode the resultCode to set
	 */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	/**
	 * @param maxDistance the maxDistance to set
	 */
	public void setMaxDistance(Double maxDistance) {
		this.maxDistance = maxDistance;
	}
	/**
	 * @param minRating the minRating to set
	 */
	public void setMinRating(Float minRating) {
		this.minRating = minRating;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @param shops the shops to set
	 */
	public void setShops(ArrayList<ShopInfo2> shops) {
		this.shops = shops;
	}
	/**
	 * @param filtered the filtered to set
	 */
	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}
	/**
	 * @return the maxDistance
	 */
	public Double getMaxDistance() {
		return maxDistance;
	}
	/**
	 * @param averageRating the averageRating to set
	 */
	public void setAverageRating(float averageRating) {
		this.averageRating = averageRating;
	}
	/**
	 * @param totalCount the totalCount to set
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	/**
	 * @param filter the filter to set
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}
	/**
	 * @param hasMore the hasMore to set
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
	/**
	 * @return the minRating
	 */
	public Float getMinRating() {
		return minRating;
	}
	/**
	 * @param pageNumber the pageNumber to set
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * @param sorted the sorted to set
	 */
	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}
	/**
	 * @param cached the cached to set
	 */
	public void setCached(boolean cached) {
		this.cached = cached;
	}
	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}
	/**
	 * @param query the query to set
	 */
	public void setQuery(String query) {
		this.query = query;
	}
	/**
	 * @return the resultCode
	 */
	public int getResultCode() {
		return resultCode;
	}
	/**
	 * @param sortBy the sortBy to set
	 */
	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}
	/**
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}
	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}
	/**
	 * @return the sortBy
	 */
	public String getSortBy() {
		return sortBy;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * @return the radius
	 */
	public float getRadius() {
		return radius;
	}
	/**
	 * @param locality the locality to set
	 */
	public void setLocality(String locality) {
		this.locality = locality;
	}
	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}
	/**
	 * @param cursor the cursor to set
	 */
	public void setCursor(String cursor) {
		this.cursor = cursor;
	}
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	/**
	 * @param keyword the keyword to set
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	/**
	 * @return the locality
	 */
	public String getLocality() {
		return locality;
	}
	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}
	/**
	 * @return the shops
	 */
	public ArrayList<ShopInfo2> getShops() {
		return shops;
	}
	/**
	 * @return the totalCount
	 */
	public int getTotalCount() {
		return totalCount;
	}
	/**
	 * @return the averageRating
	 */
	public float getAverageRating() {
		return averageRating;
	}
	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}
	   
	/**
	 * @param rewardEnabled whether the loyalty list this item came from allows redeeming
	 */
	public void setRewardEnabled(boolean rewardEnabled) {
		this.rewardEnabled = rewardEnabled;
	}
}
