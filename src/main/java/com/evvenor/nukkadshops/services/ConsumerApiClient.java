/*
 * Wraps the consumer-side endpoints of a shop backend and turns their JSON replies into model
 * objects held on this client. Each public request method builds a name/value parameter list,
 * passes it to setHeaders, then sends it with buildHeaders(context) through the inherited client.
 * The response listener hands status and body to a private parser. Each parser first calls
 * handleResponse and stops if it returns false. Otherwise it fills shared fields such as orders,
 * profile, rewards, loginState or userSession, and reports through
 * OperationCallback.operationComplete(success, code, message). That code is 0 on success and -5 or
 * -6 on a parse error. Callers read the parsed state back through getters that return the same
 * live instances.
 */
package com.evvenor.nukkadshops.services;

import android.content.Context;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.user.UserDeliveryAddress;
import com.evvenor.nukkadshops.services.network.HttpResponseListener;
import com.evvenor.nukkadshops.services.model.Acknowledgement;
import com.evvenor.nukkadshops.services.model.AppUpdateInfo;
import com.evvenor.nukkadshops.services.model.BaseDetails;
import com.evvenor.nukkadshops.services.model.DeliveryAddressInfo;
import com.evvenor.nukkadshops.services.model.DetailedInfo;
import com.evvenor.nukkadshops.services.model.OrderSummary;
import com.evvenor.nukkadshops.services.model.ShopContact;
import com.evvenor.nukkadshops.services.model.ShopInfo2;
import com.evvenor.nukkadshops.services.model.ShopSearchResult;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerApiClient extends SignedRequestBuilder
{
	/**
	 * Profile parsed by parseProfile; it is replaced on each successful parse and set to null when
	 * parsing fails.
	 */
	public DeliveryAddressInfo profile = new DeliveryAddressInfo();
	/**
	 * Orders awaiting acknowledgement; parseOrders clears and refills this list, and
	 * acknowledgeOrder removes entries from it by index.
	 */
	public ArrayList<Acknowledgement> orders = new ArrayList<Acknowledgement>();
	/**
	 * Items from the last redeemable-items page; parseRedeemableItems replaces this list, and it
	 * can be the same list object handed to rewards.setItems.
	 */
	public ArrayList<ShopSearchResult> redeemableItems = new ArrayList<ShopSearchResult>();
	/**
	 * Reward summary that is reused across responses, so a field missing from a later response
	 * keeps its earlier value.
	 */
	public OrderSummary rewards = new OrderSummary();
	public Context context;
	/**
	 * Plain flag kept only through setEnabled and isEnabled; nothing in this class reads it
	 * otherwise.
	 */
	public boolean enabled;
	/**
	 * Referral data reused across parseReferral calls, so fields not present in a reply are not
	 * reset.
	 */
	ShopContact referral = new ShopContact();
	/**
	 * Holds the force-update value from parseUpdateApp; if parsing fails, the previous value is
	 * kept.
	 */
	AppUpdateInfo appUpdateInfo= new AppUpdateInfo();
	/**
	 * Session filled in place by parseRegister through getUserSession; it is never replaced here.
	 */
	public DetailedInfo userSession  = new DetailedInfo();
	
	public ConsumerApiClient(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Returns "" instead of throwing when the key is absent; a present key still goes through
	 * getString, so a value that is not a string is coerced or throws.
	 */
	private String getStringOrEmpty (JSONObject data, String key) throws JSONException
	{
		return data.has(key) ? data.getString(key) : "";
	}
	
	/**
	 * Builds a map from each key of the "addresses" object to an address whose type is that key.
	 * The LinkedHashMap keeps the order in which keys() yields them. A missing or empty
	 * "addresses" object yields an empty map. A JSON error stops the loop and returns only the
	 * entries added so far.
	 */
	private HashMap<String, UserDeliveryAddress> parseAddresses(JSONObject addressData) {
		        HashMap<String, UserDeliveryAddress> listData = new LinkedHashMap<String, UserDeliveryAddress>();

		        if(addressData.has("addresses")) {
			            try {
				            if (addressData.getJSONObject("addresses") != null) {
					                JSONObject addrData = addressData.getJSONObject("addresses");
					            	UserDeliveryAddress address = null;

					                if (addrData == null || addrData.length() == 0) {
						                    return listData;
						                }
				                
					                // For each key, such as "home", the nested object's fields are
					                // read with optString, so a missing field becomes "" rather
					                // than failing.
					                Iterator<?> keys = addrData.keys();

					                while (keys.hasNext()) {
						                    address = new UserDeliveryAddress();
						                    String key = (String) keys.next();

						                       JSONObject addressJson = addrData.getJSONObject(key);
						                     address.setLocalityId( addressJson.optString("localityId"));
						                     address.setLocality( addressJson.optString("locality"));
						                     address.setLandmark( addressJson.optString("landmark"));

						                     address.setCity( addressJson.optString("city"));
						                     address.setCityId( addressJson.optString("cityId"));
						                     address.setHouseFlatNo( addressJson.optString("address"));
						                     // The JSON key doubles as address type and map key,
						                     // so the keys must be unique and each stored entry is
						                     // also labelled with that key.
						                     address.setAddressType(key);

						 				        listData.put(key, address);
					                }
				        }
			            } catch (JSONException e) {
			            	e.printStackTrace();
				        }
		        }
		        return listData;
		    }
	
	
	
	/**
	 * Fills orders from data.orders. The list is cleared before handleResponse, so a failed
	 * request also leaves it empty.
	 */
	private void parseOrders(int status, Object data, OperationCallback observer) {
		orders.clear();
		
		if (!handleResponse(status, (String)data, observer))
			return;
		
		try {
			JSONArray jsonArray = new JSONObject(data.toString()).getJSONObject("data").getJSONArray("orders");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject orderData = jsonArray.getJSONObject(i);
				Acknowledgement order = new Acknowledgement();
				
				order.setOrderId(orderData.optString("orderId"));
				order.setDeliveryDate(orderData.optString("deliveryDate"));
				order.setDeliveryTime(orderData.optString("deliveryTime"));
				order.setItemsCount(orderData.optString("itemsCount"));
				order.setTotalAmount(orderData.optString("totalAmount"));
				order.setRewardPoints(orderData.optString("rewardPoints"));
				// "id" is read with getString, so one order without it aborts the whole parse and
				// the list is cleared below.
				order.setId(orderData.getString("id"));
				// A missing discount becomes "0" rather than the empty string that optString would
				// give.
				order.setDiscAmount(orderData.has("discAmount") ? orderData.getString("discAmount") : "0");

				orders.add(order);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			orders.clear();
			// A parse failure reports code -5 with the localized parse-error string and leaves
			// orders empty.
			observer.operationComplete(false, -5, context.getString(R.string.toast_parse_error));
			return;
		}
		
		observer.operationComplete(true, 0, "");
	}
	
	/**
	 * Login state built from OTP replies; on a resend the object is kept and updated, otherwise it
	 * is rebuilt.
	 */
	public BaseDetails loginState  = new BaseDetails();
	
	private void parseOtpResponse(boolean isresend,int status, Object data, OperationCallback observer) {
		// A first (non-resend) OTP request starts from a fresh login state
		if(!isresend){
        loginState  = null;
		}
		ToastHelper.logDebug("response OTp received");
		// Ensures an object exists after the reset above, and also on a resend when none was
		// created before.
		if (loginState == null)
			loginState = new BaseDetails();
		
		if (!handleResponse(status, (String)data, observer))
			return;
		
		try {
			JSONObject info = new JSONObject(data.toString());
			loginState.setName(info.getString("message"));
	
			
			JSONObject userDetails = info.getJSONObject("data");
			loginState.setSubtitle(userDetails.getString("OTP"));
			// Empty badge and position -1 are the defaults kept when the account is not active.
			// They are overwritten only inside the accountStatus branch.
			loginState.setBadge("");
			loginState.setPosition(-1);
            // Account fields are read only when accountStatus is present and true. Inside, userId,
            // cityId, localityId and authKey are required and throw if absent, while userName,
            // stateId, userEmail, locality and storeId are optional.
            if(userDetails.has("accountStatus") && userDetails.getBoolean("accountStatus")){
            	 loginState.setBadge(userDetails.optString("gstin"));
            	loginState.setPosition(userDetails.optInt("priceType"));
            	loginState.setActive(userDetails.optBoolean("accountStatus"));
             loginState.setTitle(userDetails.getString("userId"));
			    loginState.setCaption(getStringOrEmpty(userDetails,"userName"));
				if (userDetails.has("userEmail"))
				loginState.setLabel(userDetails.getString("userEmail"));
				loginState.setValue(getStringOrEmpty(userDetails,"stateId"));
				loginState.setHint(userDetails.getString("cityId"));
				if (userDetails.has("locality"))
				loginState.setFooter(userDetails.getString("locality"));
				loginState.setNote(userDetails.getString("localityId"));
				loginState.setNote(userDetails.getString("localityId"));
				if (userDetails.has("storeId")) {
					loginState.setExtra(userDetails.getString("storeId"));
					loginState.setDescription(userDetails.getString("storeId"));
				}
				
				loginState.setIcon(userDetails.getString("authKey"));
            }
         
		} catch (JSONException e) {
			e.printStackTrace();
			observer.operationComplete(false, -5, "Error while parsing data.");
			return;
		}

		// On success, the server's "message", stored via setName, is passed back as the callback
		// message.
		observer.operationComplete(true, 0, loginState.getName());
	}
	/**
	 * Parses the "units" array of one item. storeItemId, weight and both pic sizes are required,
	 * and a missing one throws JSONException to the caller. quantity and points default to 0
	 * through optInt.
	 */
	private static ArrayList<ShopInfo2> parseCartUnits(JSONObject info) throws JSONException {
		
		JSONArray jsonArray = info.getJSONArray("units");
		if(jsonArray==null)
		 return new ArrayList<ShopInfo2>(0);
		 
		ArrayList<ShopInfo2> units = new ArrayList<ShopInfo2>(jsonArray.length());
		
		for (int i = 0; i < jsonArray.length(); i++) {
			ShopInfo2 unit = new ShopInfo2();
			JSONObject unitInfo = jsonArray.getJSONObject(i);
			
			unit.setStoreItemId(unitInfo.getString("storeItemId"));
			unit.setWeight(unitInfo.getString("weight"));
			unit.setQuantity(unitInfo.optInt("quantity"));
			unit.setPoints(unitInfo.optInt("points"));
			unit.setImageUrl(unitInfo.getJSONObject("pic").getString("small"));
			unit.setLargeImageUrl(unitInfo.getJSONObject("pic").getString("large"));
			// The promo flag and max quantity come from the enclosing item object, not the unit,
			// so every unit of a promo item gets the same values.
			if (info.has("promoItem")&&info.getBoolean("promoItem")) 
			{
			unit.setPromoItem(info.getBoolean("promoItem"));
			unit.setMaxQuantity(info.optInt("maxQuantity"));
			}
			// The control flags are set only when present, leaving the model's own defaults
			// otherwise.
			if (unitInfo.has("quantityControls")) 
			unit.setQuantityControls(unitInfo.getBoolean("quantityControls")) ;
			
			if (unitInfo.has("removeControls")) 
				unit.setRemoveControls(unitInfo.getBoolean("removeControls")) ;
			
			units.add(unit);
		}
		
		return units;
	}
	/**
	 * Rebuilds profile from the "data" object and also seeds some preferences. Any exception, not
	 * only JSONException, reports -5 and nulls profile.
	 */
	private void parseProfile(int status,Object data, OperationCallback observer) {
		if(!handleResponse(status,(String)data, observer)) return;
		ToastHelper.logDebug("profile data"+data);
		try {
			profile = new DeliveryAddressInfo();
			JSONObject profileInfo = new JSONObject(data.toString()).getJSONObject("data");
			// The name preference is written only when none is stored yet, so a name saved earlier
			// is not overwritten by the server value.
			if (PrefsHelper.getString(context, "name", "").isEmpty()) {
				PrefsHelper.saveString(context,"name", profileInfo.optString("name"));
			}
			profile.setPincode(profileInfo.optString("name"));
			profile.setCity(profileInfo.optString("mobile"));
			profile.setLabel(profileInfo.optString("defaultAddress"));
			// Addresses come from the nested "addresses" object through parseAddresses, which
			// returns an empty map rather than failing when it is missing.
			profile.setAddresses(parseAddresses(profileInfo));
			
			profile.setStreet(profileInfo.optString("familySize"));
			profile.setCountry(profileInfo.optString("locality"));
			profile.setPhone(profileInfo.optString("localityId"));
			// locality and localityId are saved together, and only when no locality is stored yet.
			// This keeps the pair consistent.
			if (PrefsHelper.getString(context, "locality", "").isEmpty()) {
				PrefsHelper.saveString(	context, "locality",profileInfo.optString("locality"));
				PrefsHelper.saveString(	context, "localityId",profileInfo.optString("localityId"));
			}
			profile.setArea(profileInfo.optString("city"));
			profile.setAddressType(profileInfo.optString("cityId"));
			profile.setBuilding(profileInfo.optString("state"));
			profile.setLandmark(profileInfo.optString("stateId"));
			profile.setState(profileInfo.optString("profilePic"));
			profile.setName(profileInfo.optString("language"));
			profile.setRecipient(profileInfo.optString("regFrom"));
			
			// "supportedLanguages" is required; if it is missing, getJSONObject throws and the
			// whole profile parse fails. Each key is stored with its string value.
			JSONObject jsonObject  = profileInfo.getJSONObject("supportedLanguages");
			Iterator iterator = jsonObject.keys();
			HashMap<String,String> languages = new HashMap<String,String>();
			while (iterator.hasNext()) {
				String languageName = (String) iterator.next();
				String languageCode = jsonObject.getString(languageName);
			
				languages.put(languageName,languageCode );
			}
			 profile.setAddressFields(languages);

			
		} catch (Exception e) {
			observer.operationComplete(false, -5, context.getString(R.string.toast_parse_error));
			profile = null;
			return;
		}
		
		// On success, the raw response body is passed back as the message.
		observer.operationComplete(true, 0, data.toString());
	}
	/**
	 * Copies the referral fields from "data" into referral with optString, so missing fields
	 * become empty strings.
	 */
	private void parseReferral(int status,Object data, OperationCallback observer) {
		ToastHelper.logDebug("response OTp"+data);
		
		if(!handleResponse(status,(String)data, observer)) return;

		try {
			JSONObject json = new JSONObject(data.toString());
			 json = json.getJSONObject("data");
			referral.setEmail(json.optString("referralCode"));
			
			referral.setWebsite(json.optString("sharingMessage"));
			referral.setFax(json.optString("inAppMessage"));
			referral.setLandmark(json.optString("inviteImage"));
			referral.setMobile(json.optString("messageTitle"));
			referral.setRegion(json.optString("mailSubject"));
			referral.setCountry(json.optString("ambassadorUrl"));
			referral.setZipCode(json.optString("appUrl"));
			
			// codePosition is split on commas: for example, "10,20,30,40" gives four tags. An
			// empty value gives four "200" tags. An absent key leaves the tags from an earlier
			// reply in place.
			if (json.has("codePosition")) {
				
				if(!json.optString("codePosition").isEmpty())
				{
					String  codePositions= json.optString("codePosition");
					String[] tags = codePositions.split(",");
					referral.setTags(tags);
				}
				else
				{
					String[] defaultTags = new String[]{"200","200","200","200"};
					referral.setTags(defaultTags);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			observer.operationComplete(false, -5, "Error while parsing data.");
			return;
		}

		// The success message is taken from loginState, not from this reply.
		observer.operationComplete(true, 0, loginState.getName());
	}                         
	
	
	/**
	 * Reports the server's boolean "response" as the success flag with code 0 and the server's
	 * message. A missing "response" is a parse error with code -5.
	 */
	private void parseConsumerCheck(int status, Object data, OperationCallback observer) {
		
		if (!handleResponse(status, (String) data, observer))
			return;

		try {
			JSONObject info = new JSONObject(data.toString());
			
		// getBoolean throws if the key is absent or is not a boolean-like value, and that leads to
		// the -5 path.
		if(info.getBoolean("response"))
				
			{
				observer.operationComplete(true, 0, ""+info.optString("message"));
			}else
				observer.operationComplete(false, 0, ""+info.optString("message"));
		} catch (JSONException e) { 
			e.printStackTrace();
			e.printStackTrace();
			observer.operationComplete(false, -5, "Error while parsing data.");
		}

	}

	/**
	 * On a true "response", copies the user fields from "data" into the shared userSession with
	 * optString, so missing fields become "". A false "response" reports failure with code 0.
	 */
	private void parseRegister(int status, Object data, OperationCallback observer) {
		
		ToastHelper.logDebug("response register received");
		
		if (!handleResponse(status, (String) data, observer))
			return;

		try {
			JSONObject info = new JSONObject(data.toString());
			
		if(info.getBoolean("response"))
				
			{
			  JSONObject userDetails = info.getJSONObject("data");
			  
			  // getUserSession returns the field itself, so these setters change the session that
			  // other callers already hold.
			  DetailedInfo userInfo = getUserSession();

			  userInfo.setTitle( userDetails.optString("userId"));
			  userInfo.setCaption( getStringOrEmpty(userDetails,"userName"));
			  userInfo.setLabel( userDetails.optString("userEmail"));
			  userInfo.setIcon( userDetails.optString("authKey"));
			  userInfo.setValue( userDetails.optString("stateId"));
			  userInfo.setHint( userDetails.optString("cityId"));
			  userInfo.setNote( userDetails.optString("localityId"));
			  userInfo.setFooter( userDetails.optString("locality"));
			  userInfo.setExtra( userDetails.optString("storeId"));
			  userInfo.setIcon( userDetails.optString("authKey"));
			  
			   observer.operationComplete(true, 0, "registered succesfully");
			}else
				observer.operationComplete(false, 0, "registeration failed");
			
		} catch (Exception e) {
			// Any exception, including a missing "data" object, reports -5 with the localized
			// parse-error text.
			observer.operationComplete(false, -5, context.getString(R.string.toast_parse_error));
		}
	}
	
	/**
	 * Does no parsing: after handleResponse accepts the reply, the raw body is returned as the
	 * message.
	 */
	private void parseUserUpdate(int status, Object data, OperationCallback observer) {
		
		ToastHelper.logDebug("user update= " + data);
		
		if (!handleResponse(status, (String) data, observer))
			return;

		observer.operationComplete(true, 0, data.toString());
	}
	/**
	 * Used by fetchAppConfig. Like parseUserUpdate, it passes the raw body through once
	 * handleResponse accepts it.
	 */
	private void parseStoreDeepLink(int status, Object data, OperationCallback observer) {
		
		ToastHelper.logDebug("storeDeepLinkDetails= " + data);
		if (!handleResponse(status, (String) data, observer))
			return;

		observer.operationComplete(true, 0, data.toString());
	}
	/**
	 * Stores data.isForceUpdate as a string; a missing "data" object is only logged.
	 */
	private void parseUpdateApp(int status, Object data, OperationCallback observer) {
		
		ToastHelper.logDebug("UpdateAppResponse= " + data);
		
		if (!handleResponse(status, (String) data, observer))
			return;
		
	
			try {
				JSONObject info = new JSONObject(data.toString());
				JSONObject updateInfo = info.getJSONObject("data");
				appUpdateInfo.setUpdateCode(updateInfo.optString("isForceUpdate"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		

		// Success is reported even when the update info could not be parsed, so callers get the
		// raw body either way.
		observer.operationComplete(true, 0, data.toString());
	}
	
	/**
	 * Parses one page of redeemable items and the reward summary. itemsCount, pagesCount and items
	 * are required. Optional summary fields update rewards only when present. Errors report code
	 * -6.
	 */
	private void parseRedeemableItems(int status, Object data, OperationCallback observer) {
		if (!handleResponse(status, (String) data, observer))
			return;

		try {
			JSONObject info = new JSONObject(data.toString());
			 
			ToastHelper.logInfo("Category Res" + data.toString());
			
			ToastHelper.logError((String) data);
			if(info.getBoolean("response"))
			{
			  JSONObject responseInfo = info.getJSONObject("data");
			  // These three required values throw if absent, before any rewards field is changed.
			  int itemsCount = responseInfo.getInt("itemsCount");
			  int noPages = responseInfo.getInt("pagesCount");
			  JSONArray jsonArray = responseInfo.getJSONArray("items");
			  ArrayList<ShopSearchResult> items = new ArrayList<ShopSearchResult>(jsonArray.length()); 
			  
			   if (responseInfo.has("availablePoints"))
			   {
				   int availablePoints= responseInfo.getInt("availablePoints");
                   rewards.setCount(availablePoints);
			   }
			   if (responseInfo.has("balancePoints"))
			   {
				   int balancePoints= responseInfo.getInt("balancePoints");
				   rewards.setPriority(balancePoints);
			   }

			   if (responseInfo.has("maxQuantity"))
			   {
				   int maxQuantity= responseInfo.getInt("maxQuantity");
				   rewards.setDiscount(maxQuantity);
			   }
			   if (responseInfo.has("minPointsToRedeem"))
			   {
				   int minPointsToRedeem= responseInfo.getInt("minPointsToRedeem");
				   rewards.setPoints(minPointsToRedeem);
			   }
			   if (responseInfo.has("rewardEnabled"))
			   {
				   boolean rewardEnabled= responseInfo.getBoolean("rewardEnabled");
				   rewards.setExpress(rewardEnabled);
			   }
			   if (responseInfo.has("rewardEnabledMsg"))
			   {
				   rewards.setStatus(responseInfo.getString("rewardEnabledMsg"));
			   }
               if (responseInfo.has("minPointsMsg"))
			   { 
				   rewards.setDescription(responseInfo.getString("minPointsMsg"));
			   }
               if (responseInfo.has("cartAmount"))
               {
            	   rewards.setLabel(responseInfo.getString("cartAmount"));
               }
               
               if (responseInfo.has("cartCount"))
               {
            	   rewards.setWeight(responseInfo.getInt("cartCount"));
               }

				  // pagesCount and itemsCount are stored unconditionally on each successful page,
				  // via setQuantity and setTax.
				  rewards.setQuantity(noPages);
				  rewards.setTax(itemsCount);

			  
			  for (int i = 0; i < jsonArray.length(); i++) {
		    	  ShopSearchResult item = new ShopSearchResult();
		    	 
		    	  JSONObject itemInfo = jsonArray.getJSONObject(i);
		    	 
		    	 
		    	  item.setKeyword(itemInfo.getString("subcategory"));
		    	  item.setCategoryId(itemInfo.getString("category"));
		    	  item.setSubcategoryId(itemInfo.getString("subcategory"));
		    	  item.setRawJson(itemInfo.toString());
		    	  item.setName(itemInfo.getString("name"));
		    	  // Each item copies the summary's current reward flag. That is this reply's
		    	  // rewardEnabled if it was present, otherwise the value left by an earlier reply.
		    	  item.setRewardEnabled((rewards.isExpress()));
		    	  // A missing baseItemId becomes the literal "unknown".
		    	  String baseItemID = itemInfo.has("baseItemId") ? itemInfo.getString("baseItemId")	: "unknown";
		    	  item.setBaseItemId(baseItemID);
		    	  item.setDescription(itemInfo.getString("description"));
		    	  item.setBrand(itemInfo.getString("brand"));
		    	  // Units are parsed from this item's "units" array, so a malformed unit fails the
		    	  // whole page with -6.
		    	  item.setUnits(parseCartUnits(itemInfo));
		    	  
		    	  if (itemInfo.has("promoItem")&&itemInfo.getBoolean("promoItem")) 
		  			{
		  			item.setPromoItem(itemInfo.getBoolean("promoItem"));
		  			item.setMaxQuantity(itemInfo.optInt("maxQuantity"));
		  			}
		    	  if (itemInfo.has("quantityControls")) 
			    	  item.setQuantityControls(itemInfo.getBoolean("quantityControls")) ;
		    	  
		    	  if (itemInfo.has("removeControls")) 
		    		  item.setRemoveControls(itemInfo.getBoolean("removeControls")) ;

		    	     items.add(item);
					  
				// The public list and the rewards summary are pointed at this page's list as items
				// are added.
				redeemableItems =items;
				 
				 rewards.setItems(redeemableItems); 
		      }
			  
			 
			  // With an empty page the loop never runs, so the previous list is cleared in place
			  // instead. This also empties rewards' items when it is the same list.
			  if(jsonArray.length()==0){
				  redeemableItems.clear();
				  }
			  
			  observer.operationComplete(true, 0, "");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse error clears the current list before reporting -6.
			redeemableItems.clear();
			observer.operationComplete(false, -6, "error while parsing");
		}
	}
	
	/**
	 * Sends an acknowledgement with caller-supplied params. On success it drops the order at
	 * position from the local list, and reports the server message, or "" if the body is not valid
	 * JSON.
	 */
	public void acknowledgeOrder(final int position, ArrayList<NameValuePair> params, final OperationCallback observer) {
		setHeaders(params);
		client.sendRequest("https://con.shop.example/v1/orders/acknowledge", buildHeaders(context), params, new HttpResponseListener() {
			
			@Override
			public void onResponse(int status, Object data) {
				
				if (!handleResponse(status, (String)data, observer))
					return;
				
				String message = "";
				
				try {
					message = new JSONObject((String)data).optString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The size check skips removal when position is past the end, for example position
				// 3 with two orders.
				if (position < orders.size())
					orders.remove(position);
				
				observer.operationComplete(true, 0, message);
			}
		});
	}
	/**
	 * Requests the current user's details, sending the stored userId or "" if none is saved. The
	 * result is handled by parseProfile.
	 */
	public void fetchProfile(final OperationCallback observer) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", PrefsHelper.getString(context, "userId", "")));
		

		setHeaders(params);
		client.sendRequest("https://con.shop.example/v1/consumer/details", buildHeaders(context), params, new HttpResponseListener() {
			
			@Override
			public void onResponse(int status, Object data) {
				parseProfile(status,data,observer);
				
				   }
		});

	}
	
	
	/**
	 * Requests one page of redeemable items for a store; for example, pageNumber 2 is sent as
	 * pageNo "2". The reply goes to parseRedeemableItems.
	 */
	public void fetchRedeemableItems(String storeId,int pageNumber, final OperationCallback observer) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("storeId", storeId));
		params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNumber)));
		
		setHeaders(params);
		client.sendRequest("https://con.shop.example/v1/store/redeemableItems", buildHeaders(context), params, new HttpResponseListener() {
			
			@Override
			public void onResponse(int status, Object data) {
				parseRedeemableItems(status, data, observer);
			}
		});

	}
	
	
	/**
	 * Requests an OTP for a mobile number. Both booleans are sent as "1" or "0". isresend is also
	 * passed to the parser to decide whether loginState is rebuilt.
	 */
	public void sendOtp(String mobile, final boolean isresend,boolean mOTP, final OperationCallback observer)
	{
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("mOTP", mOTP?"1":"0"));
		params.add(new BasicNameValuePair("resendOTP", isresend?"1":"0"));

		setHeaders(params);
		client.sendRequest("https://con.shop.example/v1/consumer/sendOTP", buildHeaders(context), params, new HttpResponseListener() {
			
			@Override
			public void onResponse( int status, Object data) {
				parseOtpResponse(isresend,status, data, observer);
				
				
			}
		});

		
	}
	

	/**
	 * Sends caller-built signup params; the reply fills userSession through parseRegister.
	 */
	public void signUp(ArrayList<NameValuePair> params, final OperationCallback observer)
	{
		setHeaders(params);
		client.sendRequest("https://con.shop.example/v1/consumer/signup", buildHeaders(context), params, new HttpResponseListener() {
			
			@Override
			public void onResponse( int status, Object data) {
				ToastHelper.logDebug("register resp received");
				parseRegister(status, data, observer);
			}
		});
		
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public OrderSummary getRewards() {
		return rewards;
	}
	
	/**
	 * Sends an empty parameter list; parseOrders refills orders from the reply.
	 */
	public void fetchPendingAcknowledgements( final OperationCallback observer) {
		
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		setHeaders(params);
		client.sendRequest("https://con.shop.example/v1/orders/pendingAcknowledgements", buildHeaders(context), params, new HttpResponseListener() {
			
			@Override
			public void onResponse( int status, Object data) {
				
				parseOrders(status, data, observer);
			}
		});

		
	}
	
	/**
	 * Sends caller-built params and reports the server's boolean verdict through
	 * parseConsumerCheck.
	 */
	public void checkConsumer(ArrayList<NameValuePair> params, final OperationCallback observer)
	{
		setHeaders(params);
		client.sendRequest("https://con.shop.example/v1/consumer/consumercheck", buildHeaders(context), params, new HttpResponseListener() {
			
			@Override
			public void onResponse( int status, Object data) {
				parseConsumerCheck(status, data, observer);
			}
		});
		
	}
	
	public AppUpdateInfo getAppUpdateInfo() {
		return appUpdateInfo;
	}
	/**
	 * Fetches referral data with no params; parseReferral fills referral.
	 */
	public void inviteFriends( final OperationCallback observer) {
		
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		setHeaders(params);
		client.sendRequest("https://con.shop.example/v1/consumer/inviteFriends", buildHeaders(context), params, new HttpResponseListener() {
			
			@Override
			public void onResponse( int status, Object data) {
				
				parseReferral(status, data, observer);
			}
		});

		
	}
	
	/**
	 * Sends caller-built profile fields; the raw reply body is returned to the observer.
	 */
	public void updateProfile(ArrayList<NameValuePair> params, final OperationCallback observer){
		ToastHelper.logDebug("Update Profile Params: " + params);
		setHeaders(params);
		client.sendRequest("https://con.shop.example/v1/consumer/updateProfile", buildHeaders(context), params, new HttpResponseListener() {

			@Override
			public void onResponse( int status, Object data) {
				parseUserUpdate(status, data, observer);
			}
		});
	}
	
	public ShopContact getReferral() {
		return referral;
	}
	
	/**
	 * Returns the raw app-config reply through parseStoreDeepLink without storing anything.
	 */
	public void fetchAppConfig(ArrayList<NameValuePair> params, final OperationCallback observer) {
		ToastHelper.logDebug("storeDeepLinkDetails Params: " + params);
		setHeaders(params);
		client.sendRequest("https://con.shop.example/v1/store/appConfig", buildHeaders(context), params, new HttpResponseListener() {
			
			@Override
			public void onResponse( int status, Object data) {
				parseStoreDeepLink(status, data, observer);
			}
		});

	}
	
	public DeliveryAddressInfo getProfile() {
		return profile;
	}
	
	/**
	 * Hits the same endpoint as fetchAppConfig but parses the reply with parseUpdateApp, which
	 * records the force-update value in appUpdateInfo.
	 */
	public void updateAppConfig(ArrayList<NameValuePair> params, final OperationCallback observer) {
		ToastHelper.logDebug("updateAppCall Params: " + params);
		setHeaders(params);
		client.sendRequest("https://con.shop.example/v1/store/appConfig", buildHeaders(context), params, new HttpResponseListener() {
			
			@Override
			public void onResponse( int status, Object data) {
				parseUpdateApp(status, data, observer);
			}
		});
	}
	
	/**
	 * Can hold state from an earlier login until the next non-resend OTP reply rebuilds it.
	 */
	public BaseDetails getLoginState() {
		return loginState;
	}
	
	/**
	 * Returns the live session object, which parseRegister fills in place.
	 */
	public DetailedInfo getUserSession(){
		
		return userSession;
	}
	
	public ArrayList<Acknowledgement> getOrders() {
		return orders;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public ArrayList<ShopSearchResult> getRedeemableItems() {
		return redeemableItems;
	}
}
