/*
 * Carries a parsed response: a status code, a message, a flag for an empty order list, a list of
 * ShopGroup results and the raw JSONObject.
 */
package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonPayload {
    private int statusCode;
    private boolean ordersEmpty;
    /**
     * Has no setter, so getResults hands out this same list and callers fill it in place.
     */
    private ArrayList<ShopGroup> results = new ArrayList<>();
    private JSONObject data;

    private String message = "";
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setOrdersEmpty(boolean ordersEmpty) {
        this.ordersEmpty = ordersEmpty;
    }

    public boolean isOrdersEmpty() {
        return ordersEmpty;
    }

    public JSONObject getData() {
        return data;
    }

    public ArrayList<ShopGroup> getResults() {
        return results;
    }
}
