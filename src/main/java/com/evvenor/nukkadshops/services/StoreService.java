/*
 * Loads a shop's catalogue data from a web service and keeps the parsed results in memory, in
 * fields that screens read through the getters. Each public fetch method builds a list of
 * name/value parameters, passes it to setHeaders, and sends it through the inherited client. The
 * response goes through a listener to a private on…Response handler. Each handler checks the reply
 * with handleResponse, reads the JSON envelope (a boolean "response" and a "data" object) into
 * model objects, and reports through operationComplete(success, code, message): 0 on success, -5
 * or -6 on parse errors. The categories response also fills the shared cart object and saves
 * several store settings to preferences.
 */
package com.evvenor.nukkadshops.services;

import android.content.Context;

import com.ns.arief.R;
import com.evvenor.nukkadshops.services.network.HttpResponseListener;
import com.evvenor.nukkadshops.services.model.AddressInfo;
import com.evvenor.nukkadshops.services.model.BannerImages;
import com.evvenor.nukkadshops.services.model.CategoryGroup;
import com.evvenor.nukkadshops.services.model.CategoryInfo;
import com.evvenor.nukkadshops.services.model.GalleryItem;
import com.evvenor.nukkadshops.services.model.ItemList;
import com.evvenor.nukkadshops.services.model.LabelInfo;
import com.evvenor.nukkadshops.services.model.Locality;
import com.evvenor.nukkadshops.services.model.MenuSection;
import com.evvenor.nukkadshops.services.model.ProductDetails;
import com.evvenor.nukkadshops.services.model.ProductVariant;
import com.evvenor.nukkadshops.services.model.ShopInfo2;
import com.evvenor.nukkadshops.services.model.ShopCategory;
import com.evvenor.nukkadshops.services.model.ShopItem;
import com.evvenor.nukkadshops.services.model.ShopSearchResult;
import com.evvenor.nukkadshops.util.JsonHelper;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state for one store session. Lists are filled by network callbacks and read by callers
 * after operationComplete(true, …), so callers see the latest response written into these fields.
 */
public class StoreService extends SignedRequestBuilder
{
	/**
	 * Most recent query first; addRecentSearch keeps each query at most once by moving a repeat to
	 * the front.
	 */
	private List<String>					recentSearches					= new ArrayList<String>();
	/**
	 * Banner offers rebuilt from "bannersInfo" on each successful categories response, in the same
	 * order as bannerInfos.
	 */
	ArrayList<GalleryItem> offers = new ArrayList<>();
	public ArrayList<ShopItem> bannerInfos = new ArrayList<ShopItem>();
	/**
	 * Holds store-level data from the categories response rather than cart lines: store info,
	 * metadata and the category list.
	 */
	private ProductDetails cart = new ProductDetails();
	/**
	 * After a successful localities response, index 0 is always the device's current location,
	 * followed by the server's localities.
	 */
	private ArrayList<Locality> localities = new ArrayList<Locality>();
	/**
	 * Locality id/name and nearby stores from the other-stores response; its store list is emptied
	 * at the start of every such response.
	 */
	private CategoryGroup storeLocation = new CategoryGroup();
	public ArrayList<MenuSection> categories = new ArrayList<MenuSection>();
	/**
	 * Stays null unless the last categories response carried a "banners" object.
	 */
	private BannerImages bannerImages;
	public ArrayList<ShopSearchResult> items = new ArrayList<ShopSearchResult>();
	/**
	 * Accumulates search pages; onSearchResponse only appends, so a new query needs this list
	 * cleared by the caller first.
	 */
	public ArrayList<ShopSearchResult> searchResults = new ArrayList<ShopSearchResult>();
	/**
	 * Keyed by itemId in first-insertion order; a repeated itemId replaces the value but keeps its
	 * original position.
	 */
	public LinkedHashMap<String, ProductVariant> promoItemsById = new LinkedHashMap<String, ProductVariant>();
	/**
	 * Gets one name per subcategory on every subcategory response and is not cleared by any code
	 * here, so names from earlier responses remain.
	 */
	public ArrayList<String> subcategoryNames = new ArrayList<String>();
	/**
	 * Replaced with a new list on every fetchProductItems response, so a reference obtained
	 * earlier keeps the older results.
	 */
	public ArrayList<ShopSearchResult> productItems = new ArrayList<ShopSearchResult>();
	private ShopSearchResult		selectedItem;

	/**
	 * Maps subcategory id to its items; null until the first subcategory response that contains at
	 * least one subcategory.
	 */
	HashMap<String,ArrayList<ShopSearchResult>> itemsBySubcategory;
	/**
	 * One list per subcategory, in response order, sharing the same list objects as
	 * itemsBySubcategory; null until the first subcategory response arrives.
	 */
	public ArrayList<ShopSearchResult>[] subcategoryItemLists;

	private Context				context;


	/**
	 * The context is kept for preference reads and writes and for the current-location string
	 * resource.
	 */
	public StoreService(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * Builds one ShopCategory per array entry. The name gets the whole entry's JSON text, the
	 * image URL gets "id", the description gets "name", and the sort order is the array index. A
	 * null array gives an empty list; a missing "id" or "name" throws JSONException to the caller.
	 */
	private static ArrayList<ShopCategory> parseSubcategories(JSONArray jsonArray) throws JSONException
	{
		int i;
		ArrayList<ShopCategory> items;
		ShopCategory item;
		JSONObject jsonObjectItem;

		if (jsonArray == null) return new ArrayList<ShopCategory>(0);

		items = new ArrayList<ShopCategory>(jsonArray.length());
		for (i = 0; i < jsonArray.length(); i++)
		{
			item = new ShopCategory();
			jsonObjectItem = jsonArray.getJSONObject(i);
			item.setName(jsonObjectItem.toString());
			item.setImageUrl(jsonObjectItem.getString("id"));
			item.setDescription(jsonObjectItem.getString("name"));
			item.setSortOrder(i);
			// When "pic" is present it fills both slug and icon URL; when it is absent both keep
			// their defaults.
			if (jsonObjectItem.has("pic")) item.setSlug(jsonObjectItem.getString("pic"));
			if (jsonObjectItem.has("pic")) item.setIconUrl(jsonObjectItem.getString("pic"));
			items.add(item);
		}

		return items;
	}

	/**
	 * An absent "paymentOptions" key gives an empty list; a present value must be a JSON object,
	 * or JSONException propagates.
	 */
	private ArrayList<LabelInfo> parsePaymentOptions(JSONObject json) throws JSONException
	{
		ArrayList<LabelInfo> options = new ArrayList<>();
		if (json.has("paymentOptions")) options = JsonHelper.parseJsonToPairs(json.getJSONObject("paymentOptions"));
		return options;
	}

	/**
	 * Reads a JSON array of strings under key. A missing key gives an empty list, and a
	 * JSONException (for example, the value is not an array) is logged and swallowed, returning
	 * whatever was collected before it.
	 */
	private ArrayList<String> getStringList(JSONObject json, String key)
	{
		ArrayList<String> list = new ArrayList<String>();

		try
		{
			if (json.has(key)) {
					JSONArray array = json.getJSONArray(key);
						for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Replaces the locality list with the server's localities plus a current-location entry
	 * prepended.
	 */
	private void onLocalitiesResponse(int status, Object data, OperationCallback callback)
	{
		int i;
		JSONArray array;
		JSONObject jsonObject, dataJson;
		Locality cityInfo;

		// The body is cast to String, so data must be a String; nothing is parsed when
		// handleResponse returns false.
		if (!handleResponse(status, (String) data, callback)) return;

		// Cleared before parsing, so a rejected or failed response never leaves stale localities
		// behind.
		localities.clear();
		ToastHelper.logDebug(data.toString());
		try
		{
			jsonObject = new JSONObject(data.toString());
			ToastHelper.logError((String) data);
			if (jsonObject.getBoolean("response"))
			{
				dataJson = jsonObject.getJSONObject("data");
				array = dataJson.getJSONArray("localities");
				for (i = 0; i < array.length(); i++)
				{
					jsonObject = array.getJSONObject(i);
					cityInfo = new Locality();
					// Latitude, longitude and cityId fall back to "" when missing, but "name" and
					// "localityId" are required and throw JSONException if absent.
					cityInfo.setLatitude(jsonObject.has("latitude") ? jsonObject.getString("latitude") : "");
					cityInfo.setLongitude(jsonObject.has("longitude") ? jsonObject.getString("longitude") : "");
					cityInfo.setName(jsonObject.getString("name"));
					cityInfo.setCityId(jsonObject.has("cityId") ? jsonObject.getString("cityId") : "");
					cityInfo.setId(jsonObject.getString("localityId"));
					localities.add(cityInfo);
				}
				cityInfo = new Locality(); // Add current location at the first index
				// Coordinates come from preferences, defaulting to "0.0". The empty id marks this
				// entry as the current location, not a server locality. With three server
				// localities the final list has four entries.
				cityInfo.setLatitude(PrefsHelper.getString(context, "latitude", "0.0"));
				cityInfo.setLongitude(PrefsHelper.getString(context, "longitude", "0.0"));
				cityInfo.setName(context.getString(R.string.current_location));
				cityInfo.setId("");
				localities.add(0, cityInfo);
				callback.operationComplete(true, 0, "");
			}
		}
		catch (JSONException e)
		{
			// On a parse error the partly filled list is emptied and the caller is told.
			e.printStackTrace();
			localities.clear();
			callback.operationComplete(false, -6, "error while parsing");
		}
	}

	/**
	 * Appends one page of items to the caller's list without clearing it, so repeated calls with
	 * increasing page numbers build up the full list.
	 */
	private void onItemsResponse(int status, Object data, ArrayList<ShopSearchResult> itemsList, OperationCallback callback)
	{
		int i;
		ShopSearchResult item;
		JSONObject jsonObject, entry;
		JSONArray array;
		int itemsCount, pagesCount, maxQuantity;

		if (!handleResponse(status, (String) data, callback)) return;

		try
		{
			jsonObject = new JSONObject(data.toString());
			ToastHelper.logInfo("Items Res" + data.toString());
			ToastHelper.logError((String) data);
			if (jsonObject.getBoolean("response"))
			{
				jsonObject = jsonObject.getJSONObject("data");
				// These totals sit once at the data level and are copied onto every item of the
				// page. Each of them is required, or the whole page fails.
				itemsCount = jsonObject.getInt("itemsCount");
				pagesCount = jsonObject.getInt("pagesCount");
				maxQuantity = jsonObject.getInt("maxQuantity");
				array = jsonObject.getJSONArray("items");
				for (i = 0; i < array.length(); i++)
				{
					item = new ShopSearchResult();
					entry = array.getJSONObject(i);
					// optString returns "" for missing keys, so absent text fields become empty
					// strings rather than errors; a missing "skuQty" becomes NaN through
					// optDouble.
					item.setSubcategoryId(entry.optString("subcategory"));
					item.setCategoryId(entry.optString("categoryId"));
					item.setRawJson(entry.toString());
					item.setName(entry.optString("name"));
					// Items without a base item id get the literal "unknown" so the field is never
					// empty here.
					item.setBaseItemId(entry.has("baseItemId") ? entry.optString("baseItemId") : "unknown");
					item.setDescription(entry.optString("description"));
					item.setBrand(entry.optString("brand"));
					// parseUnits requires a "units" array; an item without one throws and ends the
					// page at that point.
					item.setUnits(parseUnits(entry));
					item.setItemsCount(itemsCount);
					item.setPagesCount(pagesCount);
					item.setMaxQuantity(maxQuantity);
					item.setStockQuantity(entry.optDouble("skuQty"));
					item.setStoreItemId(entry.optString("storeItemId"));
					itemsList.add(item);
				}
				callback.operationComplete(true, 0, "");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callback.operationComplete(false, -6, "error while parsing");
		}
	}


	/**
	 * Rebuilds the nearby-store list and the location name from the other-stores response.
	 */
	private void onStoresResponse(int status, Object data, OperationCallback callback)
	{
		CategoryInfo category;
		JSONObject jsonObject, entry;
		JSONArray array;
		ArrayList<CategoryInfo> categories;
		int i;

		// Emptied before handleResponse, so a failed request also leaves no stores listed.
		storeLocation.getStores().clear();

		if (!handleResponse(status, (String) data, callback)) return;

		try
		{
			jsonObject = new JSONObject(data.toString());
			ToastHelper.logError((String) data);
			if (jsonObject.getBoolean("response"))
			{
				jsonObject = jsonObject.getJSONObject("data");
				array = jsonObject.getJSONArray("stores");

				entry = jsonObject.getJSONObject("location");
				// The location object is required; its id and name default to "" when missing.
				storeLocation.setLocalityId(entry.optString("id"));
				storeLocation.setLocalityName(entry.optString("name"));
				storeLocation.getStores().clear();

				categories = new ArrayList<CategoryInfo>(array.length());
				for (i = 0; i < array.length(); i++)
				{
					category = new CategoryInfo();
					entry = array.getJSONObject(i);
					// Store fields go into CategoryInfo setters as the code maps them: distance to
					// name, tagLine to logo, opening/closing times to banner/icon, minOrderPrice
					// to summary, locality to color.
					category.setName(entry.optString("distance"));
					String title = entry.getString("name");
					// Only the first character is uppercased and the rest is kept as is: "ram
					// general store" becomes "Ram general store". An empty name is left empty.
					if (title != null && title.length() > 0) {
						title = String.valueOf(title.charAt(0)).toUpperCase() + title.subSequence(1, title.length());
					}
					category.setLogo(entry.optString("tagLine"));
					category.setTitle(title);
					category.setCode(entry.getString("id"));
					category.setSubCategories(parsePaymentOptions(entry));
					// openingTime, closingTime, minOrderPrice, locality, id and name are read with
					// getString, so a store missing any of them makes the whole response fail with
					// -5.
					category.setBanner(entry.getString("openingTime"));
					category.setIcon(entry.getString("closingTime"));
					category.setSummary(entry.getString("minOrderPrice"));
					category.setColor(entry.getString("locality"));
					categories.add(category);
				}

				// The new list replaces the old one, so the stores become visible only after every
				// entry parsed.
				storeLocation.setStores(categories);

				callback.operationComplete(true, 0, "");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callback.operationComplete(false, -5, "Location error");
		}
	}

	/**
	 * Saves the access token and app id only when both "mOtpKeys" and its "android" object exist;
	 * missing fields inside are stored as "".
	 */
	private void parseOtpKeys(JSONObject json) throws JSONException {
		if (json.has("mOtpKeys")) {
			JSONObject otpKeys = json.getJSONObject("mOtpKeys");
			if (otpKeys.has("android")) {
				JSONObject keys = otpKeys.getJSONObject("android");
				PrefsHelper.saveString(context,"mOTP_Access_Token",keys.optString("accessToken"));
				PrefsHelper.saveString(context,"mOTP_App_Id",keys.optString("appId"));
			}
		}
	}
	/**
	 * Parses the main store response: store info, OTP keys, pending count, categories, promo items
	 * and banners.
	 */
	private void onCategoriesResponse(int status, Object data, OperationCallback callback)
	{
		JSONObject jsonLocation, jsonObject, jsonCategory;
		JSONArray array;
		MenuSection section;
		int i;

		if (!handleResponse(status, (String) data, callback)) return;

		// Cleared only after handleResponse accepts the reply, so a rejected request keeps the
		// previous promo items.
		promoItemsById.clear();
		try
		{
			jsonObject = new JSONObject(data.toString());

			if (jsonObject.getBoolean("response"))
			{
				jsonObject = jsonObject.getJSONObject("data");
				// "storeInfo" is required; parseStoreInfo also writes preferences, and those
				// writes stay even if a later step fails.
				parseStoreInfo(jsonObject.getJSONObject("storeInfo"));
				jsonLocation = null;

				if (jsonObject.has("location")) jsonLocation = jsonObject.getJSONObject("location");

				parseOtpKeys(jsonObject);
				// The pending acknowledgement count is always written, as 0 when the key is
				// absent, so an old count never survives a new response.
				if (jsonObject.has("pendingAcknowledgements"))
					PrefsHelper.saveInt(context,"pendingAcknowledgementsCount",jsonObject.optInt("pendingAcknowledgements"));
				else
					PrefsHelper.saveInt(context,"pendingAcknowledgementsCount",0);

				// The whole data object is handed to the cart as metadata before the category list
				// is built.
				getCart().setMetadata(jsonObject);
				array = jsonObject.getJSONArray("categories");
				ArrayList<MenuSection> items = new ArrayList<MenuSection>();
				ArrayList<String> tempIds = new ArrayList<>();

				for (i = 0; i < array.length(); i++)
				{
					jsonCategory = array.getJSONObject(i);
					// Duplicate category ids are skipped and the first one wins. Count stores the
					// original array index, so ids A, B, A, C give counts 0, 1 and 3.
					if(!(tempIds.contains(jsonCategory.getString("id")))){
						tempIds.add(jsonCategory.getString("id"));
						section = new MenuSection();
						section.setName(jsonCategory.toString());
						section.setSubtitle(jsonCategory.optString("id"));
						section.setDescription(jsonCategory.optString("name"));
						section.setHint(jsonCategory.optString("iconCode"));
						section.setSlug(jsonCategory.optString("pic"));
						section.setCount(i);
						// Every category must carry a "subcategories" array; getJSONArray throws
						// otherwise, failing the whole response.
						section.setItems(parseSubcategories(jsonCategory.getJSONArray("subcategories")));
						items.add(section);
					}

				}

				// Cleared and refilled in place, so callers holding the categories list see the
				// new contents without fetching it again.
				categories.clear();
				categories.addAll(items);
				tempIds.clear();
				getCart().setVariants(categories);


				ProductVariant variant;


				if (jsonObject.has("promoItems"))
				{
					JSONObject jsonPromoGroups = jsonObject.getJSONObject("promoItems");
					// Promo items come grouped under arbitrary keys; all groups are flattened into
					// promoItemsById.
					Iterator<String> promoGroupIds = jsonPromoGroups.keys();
					JSONObject promoItem;
					JSONArray jsonPromoItems;
					ArrayList<ProductVariant> promoItems = new ArrayList<>();

					while (promoGroupIds.hasNext())
					{
						String key = promoGroupIds.next();
						jsonPromoItems = jsonPromoGroups.getJSONArray(key);
						for (i = 0; i < jsonPromoItems.length(); i++)
						{
							promoItem = jsonPromoItems.getJSONObject(i);
							variant = new ProductVariant();
							variant.setBrand(promoItem.optString("brand"));
							String discPrice = promoItem.optString("discPrice");
							// An empty or missing discount price gives 0; "45.5" gives 45.5f. A
							// non-empty value must be numeric.
							variant.setDiscountPrice(discPrice.isEmpty() ? 0 : Float.parseFloat(discPrice));
							variant.setName(promoItem.optString("name"));
							variant.setPicUrl(promoItem.optString("pic"));
							String price = promoItem.optString("price");
							variant.setPrice(price.isEmpty() ? 0 : Float.parseFloat(price));
							variant.setWeight(promoItem.optString("weight"));
							variant.setItemId(promoItem.optString("itemId"));
							variant.setQuantity(promoItem.optString("quantity"));
							variant.setMaxAmount(promoItem.optString("maxAmount"));
							variant.setMinAmount(promoItem.optString("minAmount"));
							variant.setFreeItem(promoItem.optBoolean("isFreeItem"));
							variant.setInCart(promoItem.optBoolean("isAvailableInCart"));
							// Availability defaults to true when "itemAvailable" is absent; only
							// an explicit false marks the item out of stock.
							boolean avl = !promoItem.has("itemAvailable") ||  promoItem.getBoolean("itemAvailable");
							variant.setInStock(avl);
							variant.setPromoItem(promoItem.optBoolean("promoItem"));
							// Keyed by itemId, so the same item listed in two groups keeps only
							// the variant parsed last.
							promoItemsById.put(promoItem.optString("itemId"), variant);

							promoItems.add(variant);
						}
					}
				}

				// Offers and banner images are reset before parsing, so a response without banners
				// leaves none from before.
				offers.clear();
				BannerImages bannerImages = null;
				setBannerImages(bannerImages);

				// Only an object value counts; a "banners" array or string is ignored and
				// bannerImages stays null.
				if (jsonObject.has("banners") && jsonObject.get("banners") instanceof JSONObject) {
					JSONObject jsonBannerObject = jsonObject.getJSONObject("banners");
					bannerImages = new BannerImages();

					bannerImages.setMdpi(getStringList(jsonBannerObject,"mdpi"));
					bannerImages.setHdpi(getStringList(jsonBannerObject, "hdpi"));
					bannerImages.setXhdpi(getStringList(jsonBannerObject, "xhdpi"));
					bannerImages.setXxhdpi(getStringList(jsonBannerObject, "xxhdpi"));
					setBannerImages(bannerImages);
				}

				if (jsonObject.has("bannersInfo"))
				{
					JSONArray bannersInfo = jsonObject.getJSONArray("bannersInfo");
					ItemList bannersList = new ItemList();
					ArrayList<ShopItem> shopItems = new ArrayList<ShopItem>();

					// Each banner gives both a ShopItem and a GalleryItem in the same order, so
					// offers and bannerInfos line up index by index.
					for (i = 0; i < bannersInfo.length(); i++)
					{
						jsonObject = bannersInfo.getJSONObject(i);
						ShopItem shopItem = new ShopItem();
						shopItem.setCategoryId(jsonObject.optString("category"));
						shopItem.setSubCategoryId(jsonObject.optString("subCategory"));
						shopItem.setShopItemId(jsonObject.optString("shopItemId"));

						AddressInfo address = new AddressInfo();
						if (jsonObject.has("pics"))
						{
							// The density URLs are stored in AddressInfo fields: mdpi in street,
							// hdpi in city, xhdpi in zipCode, xxhdpi in country. A banner without
							// "pics" keeps an empty AddressInfo.
							jsonObject = jsonObject.getJSONObject("pics");
							address.setStreet(jsonObject.optString("mdpi"));
							address.setCity(jsonObject.optString("hdpi"));
							address.setZipCode(jsonObject.optString("xhdpi"));
							address.setCountry(jsonObject.optString("xxhdpi"));
						}
						shopItem.setPics(address);

						shopItems.add(shopItem);
						offers.add(new GalleryItem("1", shopItem.getCategoryId(), shopItem.getSubCategoryId(), shopItem.getPicUrl(context)));
					}

					// This replaces the list reference, so a bannerInfos list obtained earlier
					// does not receive these banners.
					setBannerInfos(shopItems);
				}

			callback.operationComplete(true, 0, "");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Only categories are cleared on failure; cart, preference and promo-item changes made
			// before the error remain.
			categories.clear();
			callback.operationComplete(false, -5, "No stores found");
		}
	}

	/**
	 * Copies store-level values into the shared cart object through setters whose names differ
	 * from the JSON keys, and saves some of them to preferences.
	 */
	private void parseStoreInfo(JSONObject json) throws JSONException
	{
		ProductDetails store;
		store = getCart();
		// A missing or empty "cartCount" gives 0. Any other value must be numeric.
		store.setPrice(json.optString("cartCount").isEmpty() ? 0 : Float.parseFloat(json.optString("cartCount")));
		store.setWeight(json.optDouble("cartAmount"));
		// "id" and, further down, "name" are read with getString and are required; the other keys
		// fall back to 0, "" or NaN.
		store.setSku(json.getString("id"));
		store.setImages(parsePaymentOptions(json));
		store.setMinQuantity(json.optInt("availablePoints"));
		store.setMaxQuantity(json.optInt("balancePoints"));
		store.setStock(json.optInt("pointsUsing"));
		if (json.has("logo"))
			store.setBrand(json.getString("logo"));
		if (json.has("distance"))
			store.setModel(json.getString("distance"));
		store.setColor(json.optString("cityId"));
		store.setSize(json.optString("stateId"));
		store.setMaterial(json.optString("closingTime"));
		store.setOrigin(json.optString("name"));
		store.setCategory(json.optString("cin"));
		store.setWarranty(json.optString("tagLine"));
		store.setShelfLife(json.optString("localityId"));
		store.setBarcode(json.optString("locality"));
		store.setStorage(json.optString("longitude"));
		store.setUsage(json.optString("latitude"));
		store.setCertification(json.optString("openingTime"));
		// The store's locality is saved only if no locality id is stored yet, so a locality chosen
		// earlier is kept.
		if(PrefsHelper.getString(context,"localityId","").isEmpty()) {
			PrefsHelper.saveString(context,"localityId" , json.optString("localityId"));
			PrefsHelper.saveString(context,"locality" , json.optString("locality"));
		}
		PrefsHelper.saveString(context,"storeName" , json.getString("name"));

		PrefsHelper.saveString(context,"onlineSpLable" , json.optString("customLabelSp"));

		store.setQuantity(json.optInt("negativeBilling"));

		// Only the value 1 enables negative billing; a missing key (0) or any other number stores
		// false.
		PrefsHelper.saveBoolean(context,"negativeBilling" , store.getQuantity()==1);

		store.setName(json.optString("supportMobile"));
		// Support contact details are kept both on the cart object and in preferences.
		PrefsHelper.saveString(context, "supportMobile", store.getName());

		store.setDescription(json.optString("supportEmail"));
		PrefsHelper.saveString(context, "supportEmail", store.getDescription());

	}

	/**
	 * Builds the purchasable units of one item. "units", each unit's storeItemId, weight, price,
	 * discPrice and the pic object with small and large URLs are all required.
	 */
	private static ArrayList<ShopInfo2> parseUnits(JSONObject json) throws JSONException
	{
		ShopInfo2 unit;
		JSONArray array;
		ArrayList<ShopInfo2> list;
		int i;
		JSONObject jsonItem;

		array = json.getJSONArray("units");
		if (array == null) return new ArrayList<ShopInfo2>(0);

		list = new ArrayList<ShopInfo2>(array.length());
		for (i = 0; i < array.length(); i++)
		{
			unit = new ShopInfo2();
			jsonItem = array.getJSONObject(i);
			unit.setStoreItemId(jsonItem.getString("storeItemId"));
			unit.setWeight(jsonItem.getString("weight"));
			// An empty price string becomes "0" before parsing, so "" gives 0f and "12.50" gives
			// 12.5f.
			unit.setPrice(Float.parseFloat(jsonItem.getString("price").equalsIgnoreCase("") ? "0" : jsonItem.getString("price")));
			unit.setQuantity(jsonItem.optInt("quantity"));
			unit.setUomValue(jsonItem.optDouble("uomValue"));
			// A blank or whitespace-only discount gives 0; any other value must parse as a float.
			unit.setDiscountPrice(jsonItem.getString("discPrice") != null && jsonItem.getString("discPrice").trim().length() > 0 ? Float.parseFloat(jsonItem.getString("discPrice")) : 0); //discPrice
			unit.setImageUrl(jsonItem.getJSONObject("pic").getString("small"));
			unit.setLargeImageUrl(jsonItem.getJSONObject("pic").getString("large"));
			// The promo flag and max quantity are read from the parent item, not the unit, so
			// every unit of a promo item gets the same values.
			if (json.has("promoItem") && json.getBoolean("promoItem"))
			{
				unit.setPromoItem(json.getBoolean("promoItem"));
				unit.setMaxQuantity(json.optInt("maxQuantity"));
			}
			// Control flags are set only when present, so absent keys leave the ShopInfo2
			// defaults.
			if (jsonItem.has("quantityControls"))
			{
				unit.setQuantityControls(jsonItem.getBoolean("quantityControls"));
			}
			if (jsonItem.has("removeControls"))
			{
				unit.setRemoveControls(jsonItem.getBoolean("removeControls"));
			}
			list.add(unit);
		}

		return list;
	}
	/**
	 * Appends one page of search results to searchResults and rolls that page back if any entry
	 * fails to parse.
	 */
	private void onSearchResponse(int status, Object data, OperationCallback callback)
	{
		int i;
		ShopSearchResult item;
		JSONObject jsonObject, entry;
		JSONArray array;

		if (!handleResponse(status, (String) data, callback)) return;
		// Remembers where this page starts. With 20 earlier results, a page that adds 7 and then
		// fails removes indices 20 to 26, leaving 20.
		int pageStart = searchResults.size();

		try
		{
			jsonObject = new JSONObject(data.toString());
			ToastHelper.logError((String) data);
			if (jsonObject.getBoolean("response"))
			{
				jsonObject = jsonObject.getJSONObject("data");
				int maxQuantity = jsonObject.getInt("maxQuantity");
				array = jsonObject.getJSONArray("items");
				for (i = 0; i < array.length(); i++)
				{
					item = new ShopSearchResult();
					entry = array.getJSONObject(i);
					item.setRawJson(entry.toString());
					// Unlike the items handler, name, description and brand are required here, and
					// a missing baseItemId is left unset rather than "unknown".
					item.setName(entry.getString("name"));
					if (entry.has("baseItemId")) item.setBaseItemId(entry.getString("baseItemId"));
					item.setMaxQuantity(maxQuantity);
					item.setDescription(entry.getString("description"));
					item.setBrand(entry.getString("brand"));
					item.setUnits(parseUnits(entry));
					item.setStockQuantity(entry.optDouble("skuQty"));
					item.setStoreItemId(entry.optString("storeItemId"));

					searchResults.add(item);
				}

				callback.operationComplete(true, 0, "");
			}
		}
		catch (JSONException e)
		{
			// The items of the failed page are dropped, and the earlier pages kept.
			e.printStackTrace();
			searchResults.subList(pageStart, searchResults.size()).clear();
			callback.operationComplete(false, -6, "error while parsing");
		}
	}

	/**
	 * Rebuilds the per-subcategory item lists for one category.
	 */
	private void onSubcategoriesResponse(int status, Object data, OperationCallback callback)
	{
		JSONObject jsonObject, entry;
		JSONArray array, itemsArray;
		int i;
		ArrayList<ShopSearchResult> list;
		ShopSearchResult item;
		String categoryId,categoryName, subcategoryId, subcategoryName;
		int itemsCount, pagesCount, maxQuantity;

		// These are reset before handleResponse, so even a rejected request leaves empty item
		// lists.
		if(items != null)items.clear();
		subcategoryItemLists = new ArrayList[0];
		if(itemsBySubcategory!= null)itemsBySubcategory.clear();
		if (!handleResponse(status, (String) data, callback)) return;

		try
		{
			jsonObject = new JSONObject(data.toString());

			ToastHelper.logInfo("Category Res"+data.toString());
			ToastHelper.logError((String) data);
			if (jsonObject.getBoolean("response"))
			{
				jsonObject = jsonObject.getJSONObject("data");

				categoryId = jsonObject.getString("id");
				categoryName = jsonObject.getString("name");
				array = jsonObject.getJSONArray("subcategories");
				subcategoryItemLists = new ArrayList[array.length()];
				HashMap<String, ArrayList<ShopSearchResult>> map = new HashMap<String, ArrayList<ShopSearchResult>>();
				for (int k = 0; k < array.length(); k++) {
					entry = array.getJSONObject(k);
					subcategoryId = entry.optString("id");
					subcategoryName = entry.optString("name");
					// Names are appended without clearing, so repeated responses add every
					// subcategory name again.
					subcategoryNames.add(subcategoryName);
					itemsCount = JsonHelper.getJsonInt(entry, "itemsCount");
					pagesCount = JsonHelper.getJsonInt(entry, "pagesCount");
					maxQuantity = JsonHelper.getJsonInt(entry, "maxQuantity");
					itemsArray = JsonHelper.getJsonArray(entry, "items");
					list = new ArrayList<ShopSearchResult>(itemsArray.length());

					for (i = 0; i < itemsArray.length(); i++)
					{
						item = new ShopSearchResult();
						entry = itemsArray.getJSONObject(i);
						// The enclosing subcategory id is set first and then replaced by the
						// item's own required "subcategory" value.
						item.setSubcategoryId(subcategoryId);
						item.setKeyword(subcategoryName);
						item.setCategoryName(categoryName);
						item.setSubcategoryId(entry.getString("subcategory"));
						item.setCategoryId(categoryId);
						item.setRawJson(entry.toString());
						item.setName(entry.getString("name"));
						item.setBaseItemId(entry.has("baseItemId") ? entry.getString("baseItemId") : "unknown");
						item.setDescription(entry.getString("description"));
						item.setBrand(entry.getString("brand"));
						item.setUnits(parseUnits(entry));
						item.setItemsCount(itemsCount);
						item.setPagesCount(pagesCount);
						item.setMaxQuantity(maxQuantity);
						item.setStockQuantity(entry.optDouble("skuQty"));
						item.setStoreItemId(entry.optString("storeItemId"));

						// A promo item replaces the subcategory-level max quantity with its own,
						// which becomes 0 through optInt when missing.
						if (entry.has("promoItem") && entry.getBoolean("promoItem"))
						{
							item.setPromoItem(entry.getBoolean("promoItem"));
							item.setMaxQuantity(entry.optInt("maxQuantity"));
						}
						if (entry.has("quantityControls"))
						{
							item.setQuantityControls(entry.getBoolean("quantityControls"));
						}
						if (entry.has("removeControls"))
						{
							item.setRemoveControls(entry.getBoolean("removeControls"));
						}
						list.add(item);
					}
					// The same map is put and re-registered on each pass. Duplicate subcategory
					// ids keep only the last list in the map, while the array keeps both.
					map.put(subcategoryId,list);
					setItemsBySubcategory(map);
					// The array slot matches the subcategory's position in the response, so index
					// k and subcategoryNames stay in order for one response.
					subcategoryItemLists[k] = list;
				}
				callback.operationComplete(true, 0, "");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// On failure the array is emptied, but map entries stored before the bad entry remain.
			items.clear();
			subcategoryItemLists = new ArrayList[0];
			callback.operationComplete(false, -6, "error while parsing");
		}
	}


	public void setBannerImages(BannerImages bannerImages)
	{
		this.bannerImages = bannerImages;
	}

	public void setSelectedItem(ShopSearchResult item)
	{
		selectedItem = item;
	}

	/**
	 * Moves an existing query to the front instead of adding a duplicate: [b, a, c] with "a"
	 * becomes [a, b, c]. The list is not trimmed here.
	 */
	public void addRecentSearch(String query)
	{
		if (recentSearches.contains(query)) recentSearches.remove(query);
		recentSearches.add(0, query);
	}

	/**
	 * Results are appended to searchResults by onSearchResponse, so a new query should start from
	 * a cleared list, while later pages of the same query append.
	 */
	public void searchStores(String storeId, int pageNumber, String query, final OperationCallback callback)
	{
		ArrayList<BasicNameValuePair> params;
		BasicNameValuePair param;

		params = new ArrayList<BasicNameValuePair>();

		param = new BasicNameValuePair("storeId", storeId);
		params.add(param);
		param = new BasicNameValuePair("searchText", query);
		params.add(param);
		param = new BasicNameValuePair("pageNo", String.valueOf(pageNumber));
		params.add(param);

		// Headers are set only after all parameters are added, and the same list is then sent as
		// the request body parameters.
		setHeaders(params);

		client.sendRequest("https://api.store.example/v1/store/search", buildHeaders(context), params, new HttpResponseListener()
		{
			@Override
			public void onResponse(int status, Object data)
			{
				onSearchResponse(status, data, callback);
			}
		});
	}

	/**
	 * Results go into the caller's list, which the callback appends to, so one list per
	 * subcategory can collect successive pages.
	 */
	public void fetchItems(String storeId, String subcategoryid, int pageNo,ArrayList<ShopSearchResult> itemsList, final OperationCallback callback)
	{
		ArrayList<BasicNameValuePair> params;
		BasicNameValuePair param;

		params = new ArrayList<BasicNameValuePair>();
		param = new BasicNameValuePair("storeId", storeId);
		params.add(param);
		param = new BasicNameValuePair("subcategoryId", subcategoryid);
		params.add(param);
		param = new BasicNameValuePair("pageNo", String.valueOf(pageNo));
		params.add(param);

		setHeaders(params);

		client.sendRequest("https://api.store.example/v1/store/items", buildHeaders(context), params, new HttpResponseListener()
		{
			@Override
			public void onResponse(int status, Object data)
			{
				onItemsResponse(status, data, itemsList, callback);
			}
		});
	}

	/**
	 * Requests localities, sending coordinates only when both are positive.
	 */
	public void fetchLocalities(String latitude, String longitude, final OperationCallback callback)
	{
		ArrayList<BasicNameValuePair> params;

		params = new ArrayList<BasicNameValuePair>();

		// "0.0" or any negative value drops both coordinates from the request. A non-numeric
		// string throws NumberFormatException, and null throws NullPointerException, before any
		// request is sent.
		if (Float.parseFloat(latitude) > 0 && Float.parseFloat(longitude) > 0)
		{
			params.add(new BasicNameValuePair("latitude", latitude));
			params.add(new BasicNameValuePair("longitude", longitude));
		}

		setHeaders(params);

		client.sendRequest("https://api.store.example/v1/store/localities", buildHeaders(context), params, new HttpResponseListener()
		{
			@Override
			public void onResponse(int status, Object data)
			{
				onLocalitiesResponse(status, data, callback);
			}
		});

	}

	/**
	 * Requests the listed product ids within a subcategory; the page parameter is always 1.
	 */
	public void fetchProductItems(String storeId, String subcategoryid, String itemIds, int pageNo, final OperationCallback callback)
	{
		ArrayList<BasicNameValuePair> params;

		params = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair param = new BasicNameValuePair("storeId", storeId);
		params.add(param);
		param = new BasicNameValuePair("subcategoryId", subcategoryid);
		params.add(param);
		param = new BasicNameValuePair("productId", itemIds);
		params.add(param);
		param = new BasicNameValuePair("pageNo", String.valueOf(1));
		params.add(param);

		setHeaders(params);

		client.sendRequest("https://api.store.example/v1/store/items", buildHeaders(context), params, new HttpResponseListener()
		{
			@Override
			public void onResponse(int status, Object data)
			{
				// A fresh list per response means productItems holds only the latest response's
				// items.
				productItems = new ArrayList<ShopSearchResult>();
				onItemsResponse(status, data, productItems, callback);
			}
		});

	}

	/**
	 * Fetches other stores near a location, with device, user and store ids taken from
	 * preferences.
	 */
	public void fetchOtherStores(String latitude, String longitude, String localityId, final OperationCallback callback)
	{
		String deviceKey = PrefsHelper.getString(context,"deviceId","");
		String	userId = PrefsHelper.getString(context,"userId","");
		String	storeId = PrefsHelper.getString(context,"storeId","");

		ArrayList<BasicNameValuePair> params;
		params = new ArrayList<BasicNameValuePair>();
		// The user id is sent only when one is stored; device key and store id are sent even when
		// empty.
		if (!userId.isEmpty()) params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("latitude",latitude ));
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("localityId", localityId));
		params.add(new BasicNameValuePair("deviceKey", deviceKey));
		params.add(new BasicNameValuePair("deviceType", "1"));
		params.add(new BasicNameValuePair("appVersion", "v1"));
		params.add(new BasicNameValuePair("storeId", storeId));
		ToastHelper.logError("Other Stores Params: " +params.toString());
		setHeaders(params);

		client.sendRequest("https://api.store.example/v1/store/otherStores", buildHeaders(context), params, new HttpResponseListener()
		{
			@Override
			public void onResponse(int status, Object data)
			{
				onStoresResponse(status, data, callback);
			}
		});
	}
	public void setRecentSearches(ArrayList<String> recentSearches)
	{
		// This stores the given list itself. Later addRecentSearch and replaceRecentSearches calls modify
		// that list.
		this.recentSearches = recentSearches;
	}
	public void setItemsBySubcategory(HashMap<String, ArrayList<ShopSearchResult>> subcategories)
	{
		this.itemsBySubcategory = subcategories;
	}

	/**
	 * Returns the live list, so changes made by callers affect this service's list too.
	 */
	public List<String> getRecentSearches(){
		return this.recentSearches;
	}
	/**
	 * Loads the main store data; the device key comes from the preference "deviceId", which may be
	 * empty.
	 */
	public void fetchCategories(String storeId, String localityId, final OperationCallback callback)
	{
		String deviceId = PrefsHelper.getString(context,"deviceId","");
		ArrayList<BasicNameValuePair> params;
		params = new ArrayList<BasicNameValuePair>();

		BasicNameValuePair param = new BasicNameValuePair("deviceKey", deviceId);
		params.add(param);
		param = new BasicNameValuePair("localityId", localityId);
		params.add(param);
		param = new BasicNameValuePair("storeId", storeId);
		params.add(param);

		setHeaders(params);

		client.sendRequest("https://api.store.example/v1/store/categories", buildHeaders(context), params, new HttpResponseListener()
		{
			@Override
			public void onResponse(int status, Object data)
			{
				onCategoriesResponse(status, data, callback);
			}
		});
	}

	public void setBannerInfos(ArrayList<ShopItem> bannerInfos)
	{
		this.bannerInfos = bannerInfos;
	}

	/**
	 * A null or empty input is ignored, so this cannot empty the list. Otherwise contents are
	 * replaced in place, keeping the same list object.
	 */
	public void replaceRecentSearches(List<String> searches)
	{
		if (searches == null || searches.isEmpty()) return;
		recentSearches.clear();
		recentSearches.addAll(searches);
	}
	public ShopSearchResult getSelectedItem()
	{
		return selectedItem;
	}
	/**
	 * The response resets and rebuilds items, itemsBySubcategory and subcategoryItemLists.
	 */
	public void fetchSubcategories(String storeId,String categoryId, final OperationCallback callback)	{
		ArrayList<BasicNameValuePair> params;
		BasicNameValuePair param;

		params = new ArrayList<BasicNameValuePair>();

		param = new BasicNameValuePair("storeId", storeId);
		params.add(param);
		param = new BasicNameValuePair("categoryId", categoryId);
		params.add(param);

		setHeaders(params);

		client.sendRequest("https://api.store.example/v1/store/subcategories", buildHeaders(context), params, new HttpResponseListener()
		{
			@Override
			public void onResponse(int status, Object data)
			{
				onSubcategoriesResponse(status, data, callback);
			}
		});
	}


	/**
	 * Null until a categories response contains a "banners" object, and reset to null by each
	 * later categories response.
	 */
	public BannerImages getBannerImages()
	{
		return bannerImages;
	}

	public ArrayList<ShopItem> getBannerInfos()
	{
		return bannerInfos;
	}


	/**
	 * Live list, cleared and refilled in place on each successful categories response.
	 */
	public ArrayList<GalleryItem> getOffers()
	{
		return offers;
	}

	public ProductDetails getCart()
	{
		return cart;
	}

	public ArrayList<Locality> getLocalities()
	{
		return localities;
	}

	public CategoryGroup getStoreLocation()
	{
		return storeLocation;
	}

	public ArrayList<MenuSection> getCategories()
	{
		return categories;
	}

	/**
	 * Returns the live map; its order follows the promo groups and items as they were iterated.
	 */
	public LinkedHashMap<String, ProductVariant> getPromoItems()
	{
		return promoItemsById;
	}


    /**
     * May be null before the first subcategory response that includes at least one subcategory.
     */
    public HashMap<String, ArrayList<ShopSearchResult>> getItemsBySubcategory()
    {
        return itemsBySubcategory;
    }

    public ArrayList<ShopSearchResult> getSearchResults()
    {
        return searchResults;
    }


	/**
	 * Null before any subcategory response and an empty array after a failed one, so callers
	 * should check both.
	 */
	public ArrayList<ShopSearchResult>[] getSubcategoryItemLists()
	{
		return subcategoryItemLists;
	}

	public ArrayList<ShopSearchResult> getProductItems()
	{
		return productItems;
	}

}
