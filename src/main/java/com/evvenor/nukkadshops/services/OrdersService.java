/*
 * Fetches order lists and order details and cancels orders through signed POST requests, then
 * parses the JSON replies into model objects kept on the service. Each public request method
 * builds name-value parameters, hands them to setHeaders, and posts them with headers from
 * buildHeaders. It then routes the reply to a private handler. Every handler first calls
 * handleResponse and stops if that returns false. Parsed results go into the shared fields
 * primaryOrders, secondaryOrders and orderDetails, which callers read through the getters once the
 * callback reports true with code 0; code -5 marks a reply whose JSON could not be parsed.
 */
package com.evvenor.nukkadshops.services;

import android.content.Context;

import com.evvenor.nukkadshops.services.model.JsonPayload;
import com.evvenor.nukkadshops.services.model.ShopGroup;
import com.evvenor.nukkadshops.services.model.ShopItem2;
import com.evvenor.nukkadshops.services.model.ShopProfile;
import com.evvenor.nukkadshops.services.model.ShopPromotion;
import com.evvenor.nukkadshops.services.network.HttpResponseListener;
import com.evvenor.nukkadshops.util.JsonHelper;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersService extends SignedRequestBuilder
{
    /**
     * Kept so that every request can read the saved userId from preferences and pass the context
     * to buildHeaders.
     */
    private Context context;
    /**
     * Both list fields are filled by the same parser from identical requests, so which field gets
     * a reply depends only on which fetch method sent it.
     */
    public JsonPayload primaryOrders = new JsonPayload();
    public JsonPayload secondaryOrders = new JsonPayload();
    /**
     * Updated in place by every details reply rather than replaced. A parse failure partway
     * through therefore leaves some fields from the new reply and the rest from the previous one.
     */
    public ShopProfile orderDetails = new ShopProfile();


    public OrdersService(Context applicationContext)
    {
        super(applicationContext);
        this.context = applicationContext;

    }

    /**
     * An empty string gives 0 instead of throwing, e.g. "" -> 0f and "249.5" -> 249.5f. Other
     * non-numeric text throws NumberFormatException, which the JSONException catches in the
     * handlers do not cover.
     */
    float parseAmount(String amount)
    {
        if(amount.isEmpty())
            return 0;
        else {
            return Float.parseFloat(amount);
        }

    }
    /**
     * Sends status and userId, with userId falling back to "" when none is saved, and stores the
     * parsed result in primaryOrders.
     */
    public void fetchPrimaryOrders(final String status, final OperationCallback callback) {
        ArrayList<BasicNameValuePair> params = new ArrayList();
        params.add(new BasicNameValuePair("status",status));
        params.add(new BasicNameValuePair("userId", PrefsHelper.getString(context, "userId", "")));
        // In every request method here, setHeaders is called only after all parameters have been
        // added and before the post.
        setHeaders(params);

        client.post("https://api.shop.example/v1/orders/ordersList", buildHeaders(context), params, new HttpResponseListener() {
            @Override
            public void onResponse(int statusCode, Object payload) {
                handleOrdersResponse(primaryOrders, statusCode, payload, callback);
            }
        });
    }

    /**
     * Sends the same request to the same endpoint as fetchPrimaryOrders; only the target field
     * differs, so two status lists can be held at once.
     */
    public void fetchSecondaryOrders(final String status, final OperationCallback callback) {
        ArrayList<BasicNameValuePair> params = new ArrayList();
        params.add(new BasicNameValuePair("status",status));
        params.add(new BasicNameValuePair("userId", PrefsHelper.getString(context, "userId", "")));
        setHeaders(params);

        client.post("https://api.shop.example/v1/orders/ordersList", buildHeaders(context), params, new HttpResponseListener() {
            @Override
            public void onResponse(int statusCode, Object payload) {
                handleOrdersResponse(secondaryOrders, statusCode, payload, callback);
            }
        });
    }

    /**
     * Sends orderId and storeId but no userId; the reply is logged and then parsed into
     * orderDetails.
     */
    public void fetchOrderDetails(final String orderId, String storeId, final OperationCallback callback) {

        ArrayList<BasicNameValuePair> params = new ArrayList();
        params.add(new BasicNameValuePair("orderId", orderId));
        params.add(new BasicNameValuePair("storeId", storeId));

        setHeaders(params);

        client.post("https://api.shop.example/v1/orders/orderDetails", buildHeaders(context), params, new HttpResponseListener() {
            @Override
            public void onResponse(int statusCode, Object payload) {
                NukkadShopApplication.logResponse("https://api.shop.example/v1/orders/orderDetails", payload);
                handleOrderDetailsResponse(statusCode, payload, callback);
            }
        });
    }

    /**
     * Posts the order id with the chosen reason and free-text feedback; handleSimpleResponse
     * passes the server's message to the callback.
     */
    public void cancelOrder(String orderId, String reason, String feedback, final OperationCallback callback) {

        ArrayList<BasicNameValuePair> params = new ArrayList();
        params.add(new BasicNameValuePair("orderId", orderId));
        params.add(new BasicNameValuePair("reason", reason));
        params.add(new BasicNameValuePair("feedback", feedback));

        setHeaders(params);

        client.post("https://api.shop.example/v1/orders/cancelOrder", buildHeaders(context), params, new HttpResponseListener() {
            @Override
            public void onResponse(int statusCode, Object payload) {
                handleSimpleResponse(statusCode, payload, callback);
            }
        });
    }
    /**
     * Treats any reply that parses as JSON as a success without checking a response flag. It hands
     * the "message" value to the callback, or "" when that key is absent, since optString is used.
     */
    private void handleSimpleResponse(int statusCode, Object payload, OperationCallback callback)
    {
        // When handleResponse returns false, this method makes no callback of its own.
        if(!handleResponse(statusCode, (String) payload, callback))
        {
            return;
        }
        JSONObject jObject = null;
        String orderMessage = "";
        try {

            jObject = new JSONObject(payload.toString());
            orderMessage = jObject.optString("message");
            ToastHelper.logError((String)payload);

        } catch (JSONException e) {
            e.printStackTrace();
            callback.operationComplete(false, -5, "Parsing error");
            return;
        }
        callback.operationComplete(true, 0, orderMessage);
    }
    /**
     * The refreshing flag is only stored and returned here; no code in this class reads it.
     */
    public void setRefreshing(boolean refreshing) {
    this.refreshing = refreshing;
    }

    public boolean refreshing ;

    public boolean isRefreshing() {

        return refreshing;
    }

    public ShopProfile getOrderDetails() {
        return orderDetails;
    }

    public JsonPayload getPrimaryOrders() {
        return primaryOrders;
    }
    public JsonPayload getSecondaryOrders() {

        return secondaryOrders;
    }

    /**
     * Walks data.orders as a list of store groups, each holding its own orders array, and rebuilds
     * parsedPayload's results as ShopGroup objects holding ShopPromotion entries. The callback is
     * called only when the reply's response flag is true; a false flag ends the method with no
     * callback from here.
     */
    private void handleOrdersResponse(JsonPayload parsedPayload, int statusCode, Object payload, OperationCallback callback)
    {
        if(!handleResponse(statusCode, (String) payload, callback))
        {
            return;
        }
        // The results are cleared before parsing, so a parse error leaves the list empty or only
        // partly rebuilt.
        parsedPayload.getResults().clear();
        JSONObject jObject = null;
        try {

            jObject = new JSONObject(payload.toString());
            ToastHelper.logError((String)payload);
            // A missing or non-boolean response key throws JSONException, which is reported as
            // "Parsing error".
            boolean success = jObject.getBoolean("response");
            if(success)
            {
                // The message is set only when the key is present, so otherwise the message from
                // an earlier reply stays.
                if(jObject.has("message"))
                    parsedPayload.setMessage(jObject.getString("message"));
                JSONObject dataObject = jObject.getJSONObject("data");
                parsedPayload.setData(dataObject);


                // status_code is required; without it the whole reply fails after data has already
                // been stored.
                parsedPayload.setStatusCode(jObject.getInt("status_code"));
                // With no orders ordersEmpty is true; with any orders it is false and the results
                // are rebuilt.
                if(parsedPayload.getData().getJSONArray("orders").length() == 0)
                {
                    parsedPayload.setOrdersEmpty(true);
                }
                else
                {

                    parsedPayload.setOrdersEmpty(false);
                    for(int i = 0 ; i < parsedPayload.getData().getJSONArray("orders").length(); i++)
                    {
                        JSONObject storeItem = parsedPayload.getData().getJSONArray("orders").getJSONObject(i);
                        ShopGroup store = new ShopGroup();

                        store.setStoreId(storeItem.optString("storeId"));
                        store.setStoreName(storeItem.optString("storeName"));
                        store.setStoreActive(storeItem.optBoolean("isStoreActive"));
                        store.setStoreErrorMessage(storeItem.optString("storeErrorMessage"));
                        // The count is kept as the string the server sent, not as a number.
                        store.setOrdersCount(storeItem.optString("ordersCount"));
                        for (int j = 0 ; j < storeItem.getJSONArray("orders").length(); j++)
                        {
                            JSONObject orderItem = storeItem.getJSONArray("orders").getJSONObject(j);

                            ShopPromotion order = new ShopPromotion();


                            // dateTime, orderId, statusText and totalAmount are read with
                            // getString, so a missing one fails the whole reply. The other fields
                            // fall back to "" through optString.
                            order.setDateTime(orderItem.getString("dateTime"));

                            order.setOrderId(orderItem.getString("orderId"));
                            order.setOrderStatus(orderItem.optString("orderStatus"));

                            order.setStatusIcon(orderItem.optString("statusIcon"));

                            order.setStatusText(orderItem.getString("statusText"));

                            // An empty totalAmount becomes 0 through parseAmount.
                            order.setTotalAmount(parseAmount(orderItem.getString("totalAmount")));

                            // The suffix is never pluralised: itemsCount "3" gives "3 item", and a
                            // missing count gives " item".
                            order.setItemsCountText(orderItem.optString("itemsCount")+" item");

                            store.getOrders().add(order);

                        }
                        parsedPayload.getResults().add(store);
                    }
                }
                callback.operationComplete(true, 0, "");
            }
        } catch (JSONException e) {
            callback.operationComplete(false, -5, "Parsing error");;
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads the data object of the reply into orderDetails. The confMsg object, its options array,
     * the items array and each item's integer status are required. A missing one ends parsing with
     * "Parsing error" before setItems is reached, so the previous item list stays.
     */
    private void handleOrderDetailsResponse(int statusCode, Object payload, OperationCallback callback)
    {
        if(!handleResponse(statusCode, (String) payload, callback))
        {
            return;
        }
        ArrayList<ShopItem2> itemData = new ArrayList<ShopItem2>();
        JSONObject jObject = null;
        JSONArray items = null;
        try {

            jObject = new JSONObject(payload.toString());
            ToastHelper.logError((String)payload);
            JSONObject jObjectUpdated = new JSONObject(payload.toString());
            jObject = jObjectUpdated.getJSONObject("data");

            orderDetails.setStoreName(JsonHelper.getJsonString(jObject, "storeName"));;
            // An absent or empty totalPrice becomes 0.
            orderDetails.setTotalPrice((parseAmount(jObject.optString("totalPrice"))));
            orderDetails.setOrderId(jObject.optString("orderId"));
            orderDetails.setId(jObject.optString("id"));
            orderDetails.setItemsCount(JsonHelper.getJsonString(jObject, "totalItemsCount"));
            orderDetails.setOrderStatus(jObject.optString("orderStatus"));
            orderDetails.setDeliveryType(JsonHelper.getJsonString(jObject, "deliveryType"));
            orderDetails.setStatusDateTime(JsonHelper.getJsonString(jObject, "statusDateTime"));
            orderDetails.setRewardPointsEarned(jObject.optString("rewardPointsEarned"));
            orderDetails.setCancellable( jObject.optBoolean("canOrderCancel"));
            orderDetails.setPaymentOption( jObject.optString("paymentOption"));

            // confMsg holds the cancellation texts and choices. default comes from optInt, so it
            // is 0 when absent.
            JSONObject confMsg = jObject.getJSONObject("confMsg");
            orderDetails.setConfMsg(confMsg.optString("confMsg"));
            orderDetails.setStatusMsg(confMsg.optString("statusMsg"));
            orderDetails.setDefaultOption( confMsg.optInt("default"));
            orderDetails.setFeedbackMsg(confMsg.optString("feedbackMsg"));
            JSONArray options = confMsg.getJSONArray("options");
            ArrayList<String> optionList = new ArrayList<String>();
            // The options are copied in server order so that the default index refers to the same
            // entries.
            for(int i = 0 ; i < options.length(); i++ ) {
                optionList.add(options.getString(i));
            }
            orderDetails.setCancelOptions(optionList);

            items = jObject.getJSONArray("items");
            int count = items.length();
            // This overwrites the totalItemsCount value stored above, so itemsCount ends up as
            // the length of the items array, e.g. "4" for four items.
            orderDetails.setItemsCount(count+"");

            for(int i = 0 ; i < count; i++)
            {
                ShopItem2 orderItem = new ShopItem2();


                JSONObject itemJson = items.getJSONObject(i);
                orderItem.setBrand(itemJson.optString("brand"));
                String discPrice = itemJson.optString("discPrice");
                // The discount is reset to 0 first and replaced only when a non-empty discPrice
                // arrives, so an item without a discount shows 0.
                orderItem.setDiscountPrice(0);
                if (!discPrice.isEmpty()) {
                    orderItem.setDiscountPrice(parseAmount(discPrice));
                }
                orderItem.setName(itemJson.optString("name"));
                orderItem.setPicUrl(itemJson.optString("pic"));
                // A missing price becomes 0 through optString "" and parseAmount.
                orderItem.setPrice(parseAmount(itemJson.optString("price")));
                orderItem.setWeight(itemJson.optString("weight"));
                // An item without itemId gets "" as its itemId.
                orderItem.setItemId(itemJson.has("itemId") ? itemJson.optString("itemId") : "");
                orderItem.setQuantity( itemJson.optString("qty"));
                // A missing or non-integer status throws and fails the whole details reply.
                orderItem.setStatus(itemJson.getInt("status"));
                boolean pointsSent = false;

                    // An item counts as a points item only when the points key is present,
                    // whatever its value.
                    if (itemJson.has("points")) {
                        orderItem.setPoints(itemJson.optString("points"));
                        pointsSent = true;
                    }
                // pointsItem simply mirrors whether the points key was found.
                if(pointsSent) {
                    orderItem.setPointsItem(true);

                } else {
                    orderItem.setPointsItem( false);
                }
                itemData.add(orderItem);
            }
            // Each reply supplies a newly built list, so items from an earlier order are never
            // mixed in.
            orderDetails.setItems(itemData);

        } catch (JSONException e) {
            e.printStackTrace();
            callback.operationComplete(false, -5, "Parsing error");
            return;
        }
        // Success is reported only after every field and the item list have been set.
        callback.operationComplete(true, 0, "");
    }
}
