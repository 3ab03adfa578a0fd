/*
 * Keeps a client-side copy of a shop's cart and checkout state and exchanges it with the cart
 * endpoints through signed POST requests. Each public method builds a list of name/value pairs,
 * passes it to the inherited setHeaders, posts it with client.post and buildHeaders(context), and
 * routes the reply to a private handler or to inline parsing. Each handler asks handleResponse
 * whether to go on before parsing, stores the parsed JSON in one of the cached fields and reports
 * through OperationCallback.operationComplete, with code 0 for success and -5 when JSON parsing
 * fails. Results are read afterwards through the getters or the public maps, so getPaymentOrder is
 * null until generateOrderId has succeeded and getLatestPayables is filled by preCheckout. Store
 * and locality ids come from preferences, and cart-details and add-to-cart replies write locality
 * data and the item count back to them.
 */
package com.evvenor.nukkadshops.services;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.evvenor.nukkadshops.services.network.HttpResponseListener;
import com.evvenor.nukkadshops.services.model.CartDetails;
import com.evvenor.nukkadshops.services.model.FilterState;
import com.evvenor.nukkadshops.services.model.LabelInfo;
import com.evvenor.nukkadshops.services.model.OrderOptions;
import com.evvenor.nukkadshops.services.model.PaymentOrder;
import com.evvenor.nukkadshops.services.model.ProductVariant;
import com.evvenor.nukkadshops.services.model.ShopInfo;
import com.evvenor.nukkadshops.services.model.ShopMenu;
import com.evvenor.nukkadshops.services.model.ShopPlaceholder;
import com.evvenor.nukkadshops.services.model.ShopSearchResult;
import com.evvenor.nukkadshops.services.model.StringHolder;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.JsonHelper;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes client, setHeaders, buildHeaders and handleResponse from SignedRequestBuilder; instances
 * hold mutable reply state, so each getter returns what the last completed handler stored.
 */
public class CartService extends SignedRequestBuilder {
	/**
	 * Stays null until a generateOrderId reply parses successfully; a later failed call leaves the
	 * previous order in place.
	 */
	private PaymentOrder paymentOrder;
	/**
	 * Replaced by a new OrderOptions at the start of every onCartDetails, so references taken
	 * earlier through getCartData keep the old cart.
	 */
	private OrderOptions cartData=new OrderOptions();
	private StringHolder couponData=new StringHolder();
	/**
	 * Cart lines from the last cart-details or repeat-order reply, keyed by itemId in reply order;
	 * getCartItems hands out this live map.
	 */
	public LinkedHashMap<String, ProductVariant> cartItems=new LinkedHashMap<String, ProductVariant>();
	private OrderOptions promoCartData=new OrderOptions();
	/**
	 * Filled by onCheckout; the same object is reused across checkouts, so fields set only under a
	 * condition keep their earlier values when that condition fails.
	 */
	private ShopInfo checkoutInfo=new ShopInfo();
	/**
	 * Filled by onPreCheckout and replaceable through setCartInfo; like checkoutInfo it is updated
	 * in place rather than recreated.
	 */
	private CartDetails cartInfo=new CartDetails();
	private ShopPlaceholder storeInfo=new ShopPlaceholder();
	/**
	 * Receives the same payables map instance that onPreCheckout stores in cartInfo, so an edit to
	 * that map shows through both.
	 */
	private  CartDetails latestPayables= new CartDetails();
	/**
	 * Recreated at the start of every applyCoupon reply, before the status is checked.
	 */
	private ShopMenu paymentData=new ShopMenu();
	/**
	 * Updated in place by each redeemPoints reply.
	 */
	private FilterState redeemInfo=new FilterState();
	public Context context;
	/**
	 * Promo items parsed from a cart reply, keyed by itemId; setItems can swap in a caller's map,
	 * after which cart loads clear and fill that map instead.
	 */
	public LinkedHashMap<String, ProductVariant> itemsById=new LinkedHashMap<String, ProductVariant>();

	/**
	 * Keeps the context for preference reads, the device id lookup and buildHeaders.
	 */
	public CartService(Context context) {
		super(context);
		this.context=context;
	}

	/**
	 * Bundle.getInt already returns 0 when the key is missing or holds another type; the catch
	 * also turns any thrown exception into 0, so the checkout field is always a number.
	 */
	private int getChangeValue(Bundle bundle){
		int change = 0;
		try {
			change = bundle.getInt("getChange");
		} catch (Exception e) {

		}
		return change;
	}

	// values come as "label>amount"
	private PayableItem parsePayable(String key, JSONObject obj) throws JSONException {
		// For "Delivery>40" the title is Delivery, the raw value is "40" and the amount is
		// whatever FormatUtils.parseDigitsToFloat makes of "40". An entry without '>' yields an
		// item carrying only its key, and text after a second '>' is ignored.
		PayableItem item=new PayableItem();
		item.setKey(key);
		String raw=obj.getString(key);
		String parts[]=raw.split(">");
		if(parts.length>1){
			item.setTitle(parts[0]);
			item.setAmount(FormatUtils.parseDigitsToFloat(parts[1]));
			item.setValue(parts[1]);
		}
		return item;
	}

	/**
	 * Turns the checkout Bundle into form fields; optional keys are sent only when present, while
	 * latitude, longitude, mobile, redeemPoints, storeId and paymentOption are sent on every call,
	 * with defaults where needed.
	 */
	private ArrayList<NameValuePair> buildCheckoutParams(Bundle bundle, int usedPoints){
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		// Coordinates fall back to "0" when none have been saved.
		params.add(new BasicNameValuePair( "latitude", PrefsHelper.getString(context, "latitude","0")));
		params.add(new BasicNameValuePair( "longitude", PrefsHelper.getString(context, "longitude","0")));
		params.add(new BasicNameValuePair( "mobile", bundle.getString("mobile")));
		params.add(new BasicNameValuePair( "redeemPoints", usedPoints+""));
		// A storeId in the Bundle takes precedence over the one saved in preferences.
		if (bundle.containsKey("storeId"))
			params.add(new BasicNameValuePair("storeId",
					bundle.getString("storeId")));
		else
			params.add(new BasicNameValuePair("storeId",
					PrefsHelper.getString(context, "storeId", "")));
		if(bundle.containsKey("notes")) {
			params.add(new BasicNameValuePair("notes", bundle.getString("notes")));
		}
		// The delivery time is shifted only when both the chosen time and the moment checkout was
		// pressed are known; otherwise no deliveryDateTime is sent at all.
		if(bundle.containsKey("deliveryDateTime")&&bundle.containsKey("pressedTime")) {
			long pressedTime = bundle.getLong("pressedTime");
			//getting delay time after pressing checkout and payment completion
			long delay=System.currentTimeMillis() - pressedTime;
			SimpleDateFormat myLocalTimeFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US);
			// deliveryDateTime must hold a decimal long in string form; Long.parseLong throws
			// NumberFormatException on anything else.
			long deliveryMillis=Long.parseLong(bundle.getString("deliveryDateTime"));
			// This formatted time treats the stored value as milliseconds and only feeds the log
			// line below.
			String scheduledDTS=myLocalTimeFormat.format(deliveryMillis + delay);
			// Treats the stored value as seconds: with deliveryDateTime 1000 and a delay of 2500
			// ms, (1000*1000 + 2500) / 1000 gives 1002, so the delay is added in whole seconds and
			// leftover milliseconds are dropped.
			String newTs=String.valueOf(((Long.parseLong(bundle.getString("deliveryDateTime")) * 1000) + delay) / 1000);
			params.add(new BasicNameValuePair("deliveryDateTime", newTs));
			// The rzr ids are added only inside this branch, so they are sent only when a delivery
			// time is sent too.
			if(bundle.containsKey("rzrOrderId")) {
				params.add(new BasicNameValuePair("rzrOrderId", bundle.getString("rzrOrderId")));
				params.add(new BasicNameValuePair("rzrPayId", bundle.getString("rzrPayId")));
			}
			ToastHelper.logInfo("++++++ after accept Formated date-" + scheduledDTS);

		}
		// Only the exact string "1" is passed through; any other deliveryType value is sent as
		// "2".
		if(bundle.containsKey("deliveryType"))
			if(bundle.getString("deliveryType").contentEquals("1"))
				params.add(new BasicNameValuePair( "deliveryType","1"));
			else
				params.add(new BasicNameValuePair( "deliveryType","2"));
		if(bundle.containsKey("couponId"))
			params.add(new BasicNameValuePair( "couponId", bundle.getString("couponId")));
		if(bundle.containsKey("address"))
			params.add(new BasicNameValuePair( "address", bundle.getString("address")));
		// A missing or empty paymentOptions entry becomes "cod"; the form field name is the
		// singular paymentOption.
		if(bundle.containsKey("paymentOptions"))
			params.add(new BasicNameValuePair( "paymentOption", bundle.getString("paymentOptions").equals("") ? "cod" : bundle.getString("paymentOptions")));
		else
			params.add(new BasicNameValuePair("paymentOption", "cod"));
       if(bundle.containsKey("paymentMode"))
		params.add(new BasicNameValuePair( "paymentMode", bundle.getString("paymentMode")));
		// Sent whenever the key exists, even when getChangeValue falls back to 0.
		if(bundle.containsKey("getChange")){
			int getChange = getChangeValue(bundle);
			params.add(new BasicNameValuePair("getChange", getChange+""));
		}
		// Transaction and order ids are left out when their strings are empty.
		if(bundle.containsKey("nkTransactionId")&&!bundle.getString("nkTransactionId").isEmpty())
			params.add(new BasicNameValuePair("nkTransactionId", bundle.getString("nkTransactionId")));
		if(bundle.containsKey("transactionId")&&!bundle.getString("transactionId").isEmpty())
			params.add(new BasicNameValuePair("transactionId", bundle.getString("transactionId")));
		if(bundle.containsKey("orderId")&&!bundle.getString("orderId").isEmpty())
			params.add(new BasicNameValuePair( "orderId", bundle.getString("orderId")));
		return params;
	}

	/**
	 * Copies the addresses object into a string map in the order the JSONObject iterator yields
	 * keys; a missing or empty object gives an empty map, and a JSON error keeps only the entries
	 * read before it.
	 */
	private HashMap<String, String> parseAddresses(JSONObject jsonObject) {
		HashMap<String, String> addresses = new LinkedHashMap<String, String>();
		if (jsonObject.has("addresses")) {
			try {
				JSONObject addressObject = jsonObject.getJSONObject("addresses");
				if(addressObject==null||addressObject.length()==0)
					return addresses;
				Iterator<String> keys = addressObject.keys();
				while(keys.hasNext()){
					String key = keys.next();
					addresses.put(key, addressObject.getString(key));
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		return addresses;
	}

	/**
	 * Handles the addToCart reply: when the response flag is true it stores data.cartCount in
	 * preferences under "cartcount" through saveFloat and passes the server message to the
	 * callback.
	 */
	private void onAddToCart(int statusCode, Object response,final OperationCallback callback){
		ToastHelper.logError("ADD TO CART Response="+response);
		if (!handleResponse(statusCode, (String) response, callback)) {
			return;
		}
		try {
			JSONObject obj=new JSONObject(response.toString());
			if(obj.getBoolean("response")){
				String message = obj.getString("message");
				JSONObject jsonObject=obj.getJSONObject("data");
				int itemCount = jsonObject.getInt("cartCount");
				PrefsHelper.saveFloat(context, "cartcount", itemCount);
				callback.operationComplete(true, 0, message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.operationComplete(false, -5, "");
		}

	}

	/**
	 * Each element of jsonArray becomes a ProductVariant placed in map by itemId and in either the
	 * in-stock primary list or the out-of-stock secondary list; every promo item under promoItems
	 * is merged into the extra list and into the itemsById field. A duplicate itemId replaces the
	 * earlier map entry, but both copies stay in the lists.
	 */
	private void parseCartItems(JSONObject jsonObject, JSONArray jsonArray, OrderOptions data, LinkedHashMap<String, ProductVariant> map) throws JSONException {
		ArrayList<ProductVariant> itemList=new ArrayList<>();
		ArrayList<ProductVariant> secondaryList=new ArrayList<>();
		for (int j = 0; j <jsonArray.length() ; j++) {

			ProductVariant productVariant=new ProductVariant();
			JSONObject item=jsonArray.getJSONObject(j);
			productVariant.setBrand(item.optString("brand"));
			String disc=item.optString("discPrice");
			// An empty or absent price string becomes 0; any other text goes through
			// Float.parseFloat.
			productVariant.setDiscountPrice(disc.isEmpty()?0:Float.parseFloat(disc));
			productVariant.setName(item.optString("name"));
			productVariant.setPicUrl(item.optString("pic"));
			String price=item.optString("price");
			productVariant.setPrice(price.isEmpty()?0:Float.parseFloat(price));
			productVariant.setWeight(item.optString("weight"));
			productVariant.setItemId(item.optString("itemId"));
			productVariant.setQuantity(item.optString("quantity"));
			productVariant.setFreeItem(item.optBoolean("isFreeItem"));
			// hasPoints records whether the key was sent at all, so a "0" value still counts as
			// present.
			if (item.has("points")) {
				productVariant.setPoints(item.getString("points"));
				productVariant.setHasPoints(true);
			}
			else {
				productVariant.setHasPoints(false);
			}
			if (item.has("promoItem")&&item.getBoolean("promoItem")) {
				productVariant.setPromoItem(item.getBoolean("promoItem"));
				productVariant.setMaxQuantity(item.optInt("maxQuantity"));
			}
			if (item.has("quantityControls"))
				productVariant.setQuantityControls(item.getBoolean("quantityControls"));
			if (item.has("removeControls"))
				productVariant.setRemoveControls(item.getBoolean("removeControls"));
			if(item.has("maxAmount"))
				productVariant.setMaxAmount(item.getString("maxAmount"));
			if(item.has("minAmount"))
				productVariant.setMinAmount(item.getString("minAmount"));
			// This line settles maxQuantity for every item, replacing the value set in the promo
			// branch above: an item without maxQuantity gets data.getTotal(), which onCartDetails
			// sets from the cart-level maxQuantity before calling here, so with a cart limit of 10
			// such an item is capped at 10.
			productVariant.setMaxQuantity(item.has("maxQuantity")?item.getInt("maxQuantity"):data.getTotal());
			if(item.has("storeItemId"))
				productVariant.setStoreItemId(item.optString("storeItemId"));
			if(item.has("uomValue"))
				productVariant.setUomValue(Double.valueOf(item.optDouble("uomValue")));
			// getString throws when itemId is missing, ending the whole parse, whereas setItemId
			// above used optString.
			map.put(item.getString("itemId"), productVariant);
			// items count as available unless the server says otherwise
			boolean avail=true;
			if(item.has("itemAvailable")&&!item.getBoolean("itemAvailable"))
				avail=false;
			productVariant.setInStock(avail);
			if(!avail){
				// Selected counts the unavailable lines and is added to rather than set, starting
				// from whatever value the OrderOptions passed in already holds.
				data.setSelected(data.getSelected() + 1);
				secondaryList.add(productVariant);
			}else{
				itemList.add(productVariant);
			}
		}
		// Both lists are set even when empty, so after this parse neither is null.
		data.setPrimaryOptions(itemList);
		data.setSecondaryOptions(secondaryList);

		// promoItems maps group keys to arrays; all groups are merged into one list in iteration
		// order, and extraOptions is set only when this key exists.
		if(jsonObject.has("promoItems")) {
			JSONObject obj=jsonObject.getJSONObject("promoItems");
			Iterator<String> keys=obj.keys();
			JSONArray promoArray=null;
			ArrayList<ProductVariant> extraList=new ArrayList<>();
			while(keys.hasNext()){
               String key=keys.next();
				promoArray=obj.getJSONArray(key);
				for (int j = 0; j <promoArray.length() ; j++) {
					JSONObject item=promoArray.getJSONObject(j);
					ProductVariant productVariant=new ProductVariant();
					productVariant.setBrand(item.optString("brand"));
					String disc=item.optString("discPrice");
					productVariant.setDiscountPrice(disc.isEmpty()?0:Float.parseFloat(disc));
					productVariant.setName(item.optString("name"));
					productVariant.setPicUrl(item.optString("pic"));
					String price=item.optString("price");
					productVariant.setPrice(price.isEmpty()?0:Float.parseFloat(price));
					productVariant.setWeight(item.optString("weight"));
					productVariant.setItemId(item.optString("itemId"));
					productVariant.setQuantity(item.optString("quantity"));
					productVariant.setMaxAmount(item.optString("maxAmount"));
					productVariant.setMinAmount(item.optString("minAmount"));
					productVariant.setMaxQuantity(item.optInt("maxQuantity"));
					productVariant.setFreeItem(item.optBoolean("isFreeItem"));
					productVariant.setInCart(item.optBoolean("isAvailableInCart"));
					// An absent itemAvailable means in stock; only an explicit false marks the
					// item out of stock.
					productVariant.setInStock(!item.has("itemAvailable") || item.getBoolean("itemAvailable"));
					productVariant.setPromoItem(item.optBoolean("promoItem"));
					if (item.has("quantityControls"))
						productVariant.setQuantityControls(item.getBoolean("quantityControls"));
					if (item.has("removeControls"))
						productVariant.setRemoveControls(item.getBoolean("removeControls"));
					// Promo items go into the itemsById field, not the map argument, so the cart
					// map holds only the regular lines.
					itemsById.put(item.optString("itemId"), productVariant);
					extraList.add(productVariant);
				}
			}
			data.setExtraOptions(extraList);
		}
	}

	/**
	 * Reports plain success once handleResponse accepts the reply; the body is not parsed, so the
	 * cached cart changes only after a later fetchCart.
	 */
	private void onUpdateCart(int statusCode, Object response,final OperationCallback callback){
		if (!handleResponse(statusCode, (String) response, callback)){
			return;
		}
		callback.operationComplete(true, 0, "");
	}

	/**
	 * Shared by fetchCart and repeatOrder. The cached cart, cartItems and itemsById are reset
	 * before the status check, so a rejected reply leaves an empty cart; when the response flag is
	 * false, parsing is skipped and the callback still reports success.
	 */
	private void onCartDetails(int statusCode, Object response,final OperationCallback callback){
		if(cartData!=null||cartData.getPrimaryOptions().size()>0){
			cartData.getPrimaryOptions().clear();
		}
		cartData = new OrderOptions();
		cartItems.clear();
		itemsById.clear();
		if (!handleResponse(statusCode, (String) response, callback)) {
			return;
		}
		try {
			JSONObject object=new JSONObject(response.toString());
			ToastHelper.logError((String) response);
			if(object.getBoolean("response")){
				JSONObject dataObj=object.getJSONObject("data");
				// minOrderAmount must be an integer and is kept through setCount.
				cartData.setCount(dataObj.getInt("minOrderAmount"));
				JSONArray jArr=dataObj.getJSONArray("items");
				// The reply may carry a locality; its id and name overwrite the saved ones, which
				// fetchCart reads back on its next call.
				if (dataObj.has("location")) {
					JSONObject json = dataObj.getJSONObject("location");
					if (json.has("id"))
						PrefsHelper.saveString(context, "localityId", json.optString("id"));
					if (json.has("name"))
						PrefsHelper.saveString(context, "locality", json.optString("name"));
				}
				cartData.setPrice(Float.parseFloat(dataObj.getString("totalPrice")));
				// setTotal has to run before parseCartItems, which uses it as the default per-item
				// maxQuantity.
				cartData.setTotal(dataObj.optInt("maxQuantity"));
				// These cart-level fields are optional and default to 0 or an empty string when
				// absent.
				cartData.setRating(dataObj.optInt("availablePoints"));
				cartData.setMinimum(dataObj.optInt("balancePoints"));
				cartData.setMaximum(dataObj.optInt("pointsUsing"));
				cartData.setCode(dataObj.optString("deliveryFreeAmount"));
				cartData.setLabel(dataObj.optString("deliverySuccessMsg"));
				cartData.setDescription(dataObj.optString("deliveryFailMsg"));
				cartData.setUnit(dataObj.optString("deliveryCharge"));
				// Regular lines go into cartItems and promo lines into itemsById.
				parseCartItems(dataObj, jArr, cartData, cartItems);
		 }
		} catch (JSONException e) {
			e.printStackTrace();
			callback.operationComplete(false, -5, "");
			return;
		}
		callback.operationComplete(true, 0, "");
	}

	/**
	 * Stores a coupon reply in paymentData: getChange becomes a string map, newPayables an ordered
	 * map of PayableItem, and paymentOptions, when present, a LabelInfo list from JsonHelper.
	 * getChange and newPayables are required; getJSONObject throws when either is missing and the
	 * callback gets -5.
	 */
	private void onApplyCoupon(int statusCode, Object response,final OperationCallback callback){
		paymentData=new ShopMenu();
		if (!handleResponse(statusCode, (String) response, callback)) {
			return;
		}
		try {
			// The body is parsed twice, once for data and once for the top-level message.
			JSONObject dataObject=new JSONObject(response.toString()).getJSONObject("data");
			JSONObject object=new JSONObject(response.toString());
			paymentData.setTitle(dataObject.optString("couponId"));
			JSONObject changeObject = dataObject.getJSONObject("getChange");
			if(changeObject!=null&&changeObject.length()!=0) {
				Iterator<String> it=changeObject.keys();
				HashMap<String, String> pairs=new HashMap<String, String>();
				while(it.hasNext()) {
					String key = it.next();
					pairs.put(key, changeObject.getString(key));
				}
				paymentData.setTranslations(pairs);
			}

			JSONObject payablesObj = dataObject.getJSONObject("newPayables");
			// An empty newPayables leaves products unset on the fresh paymentData.
			if(payablesObj!=null&&payablesObj.length()!=0) {
				Iterator<String> it=payablesObj.keys();
				LinkedHashMap<String, PayableItem> payables=new LinkedHashMap<String, PayableItem>();
				while(it.hasNext()) {
					String key = it.next();
					payables.put(key, parsePayable(key, payablesObj));
				}
				paymentData.setProducts(payables);
			}
			if (dataObject.has("paymentOptions")) {
				ArrayList<LabelInfo> pairs = new ArrayList<LabelInfo>();
				pairs = JsonHelper.parseJsonToPairs(dataObject.getJSONObject("paymentOptions"));
				paymentData.setEntries(pairs);
			}

			callback.operationComplete(true, 0,object.optString("message"));
		} catch (JSONException e) {

			e.printStackTrace();
			callback.operationComplete(false, -5, "");
		}
	}

	/**
	 * Fills cartInfo in place from the pre-checkout reply: scalar fields are always overwritten,
	 * with false, 0 or empty text when absent, while discounts, products, payment options and
	 * serving areas are replaced only when present, so older values of those can remain.
	 */
	private void onPreCheckout(int statusCode, Object response,final OperationCallback callback){

		if (!handleResponse(statusCode, (String) response, callback)) {
			return;
		}
		try {
			ToastHelper.logError((String) response);
			JSONObject dataObject=new JSONObject(response.toString()).getJSONObject("data");
			// Saved addresses are stored in the coupons slot of CartDetails, where readers of this
			// reply find them.
			cartInfo.setCoupons(parseAddresses(dataObject));
			cartInfo.setTaxable(dataObject.optBoolean("couponsEnabled"));
			cartInfo.setReady(dataObject.optBoolean("rewardEnabled"));
			cartInfo.setShopName(dataObject.optString("defaultAddress"));
			cartInfo.setCurrency(dataObject.optString("rewardInfoText"));
			cartInfo.setTaxLabel(dataObject.optString("redeemInfoText"));
			cartInfo.setNote(dataObject.optString("availablePoints"));
			cartInfo.setCartId(dataObject.optString("balancePoints"));
			cartInfo.setItemCount(dataObject.optInt("minPointsToRedeem"));
			cartInfo.setPaid(dataObject.optBoolean("pickupEnabled"));
			// getChange is required here; its absence throws before any map is built.
			JSONObject changeObject = dataObject.getJSONObject("getChange");
			cartInfo.setDeliveryStatus(dataObject.optString("slotMinutes"));
			if(changeObject!=null&&changeObject.length()!=0) {
				Iterator<String> it=changeObject.keys();
				HashMap<String, String> discounts=new HashMap<String, String>();
				while(it.hasNext()) {
					String key = it.next();
					discounts.put(key, changeObject.getString(key));
				}
				cartInfo.setDiscounts(discounts);
			}

			JSONObject obj = dataObject.getJSONObject("newPayables");
			if(obj!=null&&obj.length()!=0) {
				Iterator<String> it=obj.keys();
				LinkedHashMap<String, PayableItem> payables=new LinkedHashMap<String, PayableItem>();
				while(it.hasNext()) {
					String key = it.next();
					payables.put(key, parsePayable(key, obj));
				}
				cartInfo.setProducts(payables);
				// latestPayables is updated only when the payables object is non-empty.
				latestPayables.setProducts(payables);
			}
			if (dataObject.has("paymentOptions")) {
				ArrayList<LabelInfo> pairs = new ArrayList<LabelInfo>();
				pairs = JsonHelper.parseJsonToPairs(dataObject.getJSONObject("paymentOptions"));
				cartInfo.setCartItems(pairs);
			}
			// Serving areas become id-to-name maps, with cities stored as fees and localities as
			// surcharges; a duplicate id keeps the last name.
			if(dataObject.has("storeServingAreas")){
				JSONObject areaObject=dataObject.getJSONObject("storeServingAreas");
				if(areaObject.has("cities")){
					HashMap<String, String> map=new HashMap<>();
					JSONArray cityArray=areaObject.getJSONArray("cities");
					for(int i=0;i<cityArray.length();i++){
						map.put(cityArray.getJSONObject(i).getString("id"),
								cityArray.getJSONObject(i).getString("name"));
					}
					cartInfo.setFees(map);
				}
				if(areaObject.has("localities")){
					HashMap<String, String> map=new HashMap<>();
					JSONArray localityArray=areaObject.getJSONArray("localities");
					for(int i=0;i<localityArray.length();i++){
						map.put(localityArray.getJSONObject(i).getString("id"),
								localityArray.getJSONObject(i).getString("name"));
					}
					cartInfo.setSurcharges(map);
				}
			}
			callback.operationComplete(true, 0,"");

		} catch (JSONException e) {

			e.printStackTrace();
			callback.operationComplete(false, -5, "");
		}
	}

	/**
	 * Fills checkoutInfo from an order confirmation: delivery or pickup time, estimate, item
	 * lines, payables with their key order, and the total. items, itemsCount and totalAmount are
	 * required, as is the top-level message read at the end.
	 */
	private void onCheckout(int statusCode, Object response,final OperationCallback callback){
		if (!handleResponse(statusCode, (String) response, callback)) {
			return;
		}
		try {
			JSONObject object=new JSONObject(response.toString());
			ToastHelper.logError((String) response);
			JSONObject dataObject=object.getJSONObject("data");
			checkoutInfo.setTitle(dataObject.optString("address"));
			// deliveryBy wins when both keys are present, and state records which one was used;
			// when neither is present, state and subtitle keep their previous values.
			if(dataObject.has("deliveryBy")) {
				checkoutInfo.setSubtitle(dataObject.optString("deliveryBy"));
				checkoutInfo.setState("deliveryBy");
			}
			else if(dataObject.has("pickupBy")){
				checkoutInfo.setState("pickupBy");
				checkoutInfo.setSubtitle(dataObject.optString("pickupBy"));
		 }
			checkoutInfo.setDescription(dataObject.optString("estimateTime"));
			ArrayList<ShopSearchResult> itemList=new ArrayList<>();
			JSONArray jArr=dataObject.getJSONArray("items");
			for (int j = 0; j <jArr.length() ; j++) {
				JSONObject item=jArr.getJSONObject(j);
				ShopSearchResult searchResult=new ShopSearchResult();
				searchResult.setBaseItemId(item.optString("baseItemId"));
				searchResult.setBrand(item.optString("brand"));
				searchResult.setPoints(item.optString("points"));
				String disc=item.optString("discPrice");
				searchResult.setDiscountPrice(disc.isEmpty()?0:Float.parseFloat(disc));
				searchResult.setName(item.optString("name"));
				String price=item.optString("price");
				searchResult.setPrice(price.isEmpty()?0:Float.parseFloat(price));
				String quantity=item.optString("quantity");
				// Quantity is parsed as a float, so "1.5" is kept as 1.5; an empty string becomes
				// 0.
				searchResult.setQuantity(quantity.isEmpty()?0:Float.parseFloat(quantity));
				searchResult.setWeight(item.optString("weight"));
				itemList.add(searchResult);
			}
			checkoutInfo.setItems(itemList);
			checkoutInfo.setCount(dataObject.getInt("itemsCount"));
			// These setters store mobile in imageUrl, orderId in phone, the top-level message in
			// city and the top-level pointsUsing in code.
			checkoutInfo.setImageUrl(dataObject.optString("mobile"));
			checkoutInfo.setPhone(dataObject.optString("orderId"));
			checkoutInfo.setCity(object.optString("message"));
			checkoutInfo.setCode(object.optString("pointsUsing"));
			if (dataObject.has("newPayables")) {
				JSONObject obj = dataObject.getJSONObject("newPayables");
				if (obj != null && obj.length() != 0) {
					Iterator<String> it = obj.keys();
					LinkedHashMap<String, PayableItem> payables = new LinkedHashMap<String, PayableItem>();
					while (it.hasNext()) {
						String key = it.next();
						payables.put(key, parsePayable(key, obj));
					}
					checkoutInfo.setItemMap(payables);
				}
			}
			// newPayablesKeys is copied into labels in array order; an empty array leaves labels
			// unset.
			if(dataObject.has("newPayablesKeys")) {
				JSONArray labelKeys = dataObject.getJSONArray("newPayablesKeys");
				ArrayList<String> codes = new ArrayList<>();
				if(labelKeys!=null&&labelKeys.length()!=0) {
					for (int i = 0; i < labelKeys.length(); i++) {
						codes.add(labelKeys.getString(i));
					}
					checkoutInfo.setLabels(codes);
				}
			}
			// totalAmount must be a numeric string and is stored in rating.
			checkoutInfo.setRating(Float.parseFloat(dataObject.getString("totalAmount")));
			// getString throws when message is absent, turning an otherwise parsed reply into a
			// parsing error after every field above has been updated.
			callback.operationComplete(true, 0,object.getString("message"));

		} catch (JSONException e) {

			callback.operationComplete(false, -5, "Parsing error");
			e.printStackTrace();
		}
	}

	/**
	 * Stores balance, available and used points and couponApplicable in redeemInfo, plus the
	 * recomputed payables as filters. newPayables must exist; if one payable entry fails to parse,
	 * the point fields written before it stay updated.
	 */
	private void onRedeemPoints(int statusCode, Object response,final OperationCallback callback){
		ToastHelper.logInfo("redeemApiCall called");
		if (!handleResponse(statusCode, (String) response, callback)) {
			return;
		}
		try {
			JSONObject pointsObject=new JSONObject(response.toString()).getJSONObject("data");
			JSONObject payablesObj = pointsObject.getJSONObject("newPayables");
			redeemInfo.setCategory(pointsObject.optString("balancePoints"));
			redeemInfo.setSortOrder(pointsObject.optString("availablePoints"));
			redeemInfo.setQuery(pointsObject.optString("pointsUsing"));
			redeemInfo.setEnabled(pointsObject.optBoolean("couponApplicable"));
			if(payablesObj!=null&&payablesObj.length()!=0) {
				Iterator<String> it=payablesObj.keys();
				LinkedHashMap<String, PayableItem> payables=new LinkedHashMap<String, PayableItem>();
				while(it.hasNext()) {
					String key = it.next();
					payables.put(key, parsePayable(key, payablesObj));
				}
				redeemInfo.setFilters(payables);
			}
			callback.operationComplete(true, 0, "");
		} catch (JSONException e) {
			callback.operationComplete(false, -5, "parsing error");

			e.printStackTrace();
		}

	}

	/**
	 * Builds the form from the Bundle and usedPoints, passes that same list to setHeaders and
	 * posts it, then routes the reply to onCheckout.
	 */
	public void checkout(final Bundle bundle, int usedPoints, final OperationCallback callback) {
		final ArrayList<NameValuePair> nameValuePairs = buildCheckoutParams(bundle, usedPoints);
         ToastHelper.logError("Check Out Params:"+nameValuePairs);
        setHeaders(nameValuePairs);
		client.post("https://api.grocer.example/v1/cart/checkout", buildHeaders(context),nameValuePairs,new HttpResponseListener() {
			@Override
			public void onResponse(int statusCode, Object response) {
				onCheckout(statusCode, response, callback);
			}});
	}

	/**
	 * Replaces the object that onPreCheckout fills and getCartInfo returns.
	 */
	public void setCartInfo(CartDetails cartInfo) {
		this.cartInfo = cartInfo;
	}

	public void setPaymentData(ShopMenu paymentData) {
		this.paymentData = paymentData;
	}

	/**
	 * Loads the cart for the saved store; localityId is sent only when one has been saved, for
	 * example by an earlier cart reply.
	 */
	public void fetchCart(final OperationCallback callback) {
		String storeId=PrefsHelper.getString(context, "storeId", "");
		String locality=PrefsHelper.getString(context, "localityId", "");
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("storeId", storeId));
		if(!locality.isEmpty())
		nameValuePairs.add(new BasicNameValuePair("localityId", locality));
		setHeaders(nameValuePairs);
		client.post("https://api.grocer.example/v1/cart/details", buildHeaders(context),nameValuePairs,new HttpResponseListener() {
			@Override
			public void onResponse(int statusCode, Object response) {
				// The raw reply is logged before parsing.
				NukkadShopApplication.logResponse("https://api.grocer.example/v1/cart/details", response);
				onCartDetails(statusCode, response,callback);
			}

		});
	}

	/**
	 * Sets one item's quantity for this device, identified by ANDROID_ID; count goes out through
	 * String.valueOf(float), so 2 becomes "2.0". It posts to the same endpoint as updateCartItems
	 * but is handled by onAddToCart, which also stores the cart count.
	 */
	public void addToCart(String itemId,float count, final OperationCallback callback){
		String storeId=PrefsHelper.getString(context, "storeId", "");
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		ToastHelper.logError("DEVICE ID="+id);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("deviceId", id));
		nameValuePairs.add(new BasicNameValuePair("storeId", storeId));
		nameValuePairs.add(new BasicNameValuePair("itemId", itemId));
		nameValuePairs.add(new BasicNameValuePair("quantity", String.valueOf(count)));
		ToastHelper.logError("ADD TO CART Inputs="+nameValuePairs);
		setHeaders(nameValuePairs);
		client.post("https://api.grocer.example/v1/cart/updateCart", buildHeaders(context),nameValuePairs,new HttpResponseListener() {
			@Override
			public void onResponse(int statusCode, Object response) {
				onAddToCart(statusCode, response, callback);
			}

		});

	}

	/**
	 * Takes storeId as an argument instead of reading preferences; on success getCartInfo and
	 * getLatestPayables hold the parsed reply.
	 */
	public void preCheckout(String storeId, final OperationCallback callback) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("storeId", storeId));
		setHeaders(nameValuePairs);
		client.post("https://api.grocer.example/v1/cart/preCheckout", buildHeaders(context),nameValuePairs,new HttpResponseListener() {
			@Override
			public void onResponse(int statusCode, Object response) {
				onPreCheckout(statusCode, response, callback);
			}

		});
	}

	/**
	 * On success paymentOrder holds orderId, rzrPayKey and rzrPaySecret from data; all three are
	 * required, and the reply is parsed inline rather than in a private handler.
	 */
	public void generateOrderId(String deliveryType,String couponId, int usedPoints,final OperationCallback callback) {
		String storeId=PrefsHelper.getString(context, "storeId", "");
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("storeId", storeId));
		nameValuePairs.add(new BasicNameValuePair("deliveryType", deliveryType));
		nameValuePairs.add(new BasicNameValuePair("couponId", couponId));
		nameValuePairs.add(new BasicNameValuePair("redeemPoints", String.valueOf(usedPoints)));
		for (NameValuePair pair: nameValuePairs
				) {

			// Logs each request field under the tag "request:".
			Log.d("request:", pair.getName()+":"+pair.getValue());

		}
		setHeaders(nameValuePairs);
		client.post("https://api.grocer.example/v1/cart/generateOrderId", buildHeaders(context),nameValuePairs,new HttpResponseListener() {
			@Override
			public void onResponse(int statusCode, Object response) {
				try {
					NukkadShopApplication.logResponse("https://api.grocer.example/v1/cart/generateOrderId", response);
					if (!handleResponse(statusCode, (String) response, callback)) {
						return;
					}
					JSONObject object = new JSONObject(response.toString()).getJSONObject("data");
					paymentOrder = new PaymentOrder(object.getString("orderId"), object.getString("rzrPayKey"), object.getString("rzrPaySecret"));
					callback.operationComplete(true, 0, "");
				} catch (JSONException e) {
					callback.operationComplete(false, -5, "parsing error");

					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * The reply goes through onCartDetails, so the repeated order replaces the cached cart just as
	 * fetchCart does. locality must be non-null; an empty string leaves out localityId.
	 */
	public void repeatOrder(String orderId,String locality,final OperationCallback callback) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("orderId",orderId));
		if(!locality.isEmpty())
		nameValuePairs.add(new BasicNameValuePair("localityId",locality));
		setHeaders(nameValuePairs);
		client.post("https://api.grocer.example/v1/orders/repeatOrder", buildHeaders(context),nameValuePairs,new HttpResponseListener() {
			@Override
			public void onResponse(int statusCode, Object response) {
				onCartDetails(statusCode, response,callback);
			}

		});
	}

	/**
	 * redeemPoints is sent alongside the coupon code; the parsed reply is read through
	 * getPaymentData.
	 */
	public void applyCoupon(String storeId,String couponCode, String redeemPoints, final OperationCallback callback) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("storeId", storeId));
		nameValuePairs.add(new BasicNameValuePair("redeemPoints", redeemPoints));
		nameValuePairs.add(new BasicNameValuePair("couponCode", couponCode));
		setHeaders(nameValuePairs);
		client.post("https://api.grocer.example/v1/cart/applyCoupon", buildHeaders(context),nameValuePairs,new HttpResponseListener() {
			@Override
			public void onResponse(int statusCode, Object response) {
				onApplyCoupon(statusCode, response, callback);
			}
		});
	}

	/**
	 * The given map becomes the live promo map; later cart loads clear it and fill it in place.
	 */
	public void setItems(LinkedHashMap<String, ProductVariant> items) {
		this.itemsById = items;
	}

	public CartDetails getLatestPayables() {
		return latestPayables;
	}

	/**
	 * itemIds and quantities are each sent as one string, in a format agreed between caller and
	 * server; the reply is only checked, not parsed.
	 */
	public void updateCartItems(String itemIds,String quantities, final OperationCallback callback) {
		String id=PrefsHelper.getString(context, "storeId", "");
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("storeId", id));
		nameValuePairs.add(new BasicNameValuePair("itemIds", itemIds));
		nameValuePairs.add(new BasicNameValuePair("itemQuantities", quantities));
		setHeaders(nameValuePairs);
		client.post("https://api.grocer.example/v1/cart/updateCart", buildHeaders(context),nameValuePairs,new HttpResponseListener() {
			@Override
			public void onResponse(int statusCode, Object response) {
				onUpdateCart(statusCode, response,callback);
			}

		});
	}

	/**
	 * freeItemId is sent in the couponCode field; the parsed reply is read through getRedeemInfo.
	 */
	public void redeemPoints(String storeId,String usePoints,String freeItemId, final OperationCallback callback) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("storeId", storeId));
		nameValuePairs.add(new BasicNameValuePair("redeemPoints", usePoints));
		nameValuePairs.add(new BasicNameValuePair("couponCode",freeItemId));
		setHeaders(nameValuePairs);
		client.post("https://api.grocer.example/v1/cart/redeemPoints", buildHeaders(context),nameValuePairs,new HttpResponseListener() {
			@Override
			public void onResponse(int statusCode, Object response) {
				onRedeemPoints(statusCode, response,callback);
			}

		});
	}

	/**
	 * Null until the first successful generateOrderId.
	 */
	public PaymentOrder getPaymentOrder() {
		return paymentOrder;
	}

	public FilterState getRedeemInfo() {
		return redeemInfo;
	}

	public ShopMenu getPaymentData() {
		return paymentData;
	}

	/**
	 * Returns the live itemsById map itself.
	 */
	public LinkedHashMap<String, ProductVariant> getItems() {
		return itemsById;
	}

	public ShopInfo getCheckoutInfo() {
		return checkoutInfo;
	}

	public CartDetails getCartInfo() {
		return cartInfo;
	}

	public OrderOptions getPromoCartData() {
		return promoCartData;
	}

	/**
	 * Returns the object from the latest cart load; the next load replaces the field with a new
	 * object.
	 */
	public OrderOptions getCartData() {
		return cartData;
	}

	/**
	 * Live map, cleared at the start of each cart load.
	 */
	public LinkedHashMap<String, ProductVariant> getCartItems() {
		return cartItems;
	}

}
