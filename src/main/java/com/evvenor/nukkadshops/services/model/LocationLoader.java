/*
 * Loads state, city and locality lists through signed requests and keeps them in public parallel
 * name and id lists. Each fetch method sends a request through the inherited client, and its
 * listener passes status and body to the matching parse method. That method lets handleResponse
 * decide whether to go on, then reads data.states, data.cities or data.localities and rebuilds
 * both lists for that level. It then reports through the callback with code 0 and the raw body, or
 * code -5 and the JSON error message. fetchCities takes a state id and fetchLocalities a city id,
 * which the caller can take from stateIds and cityIds.
 */
package com.evvenor.nukkadshops.services.model;

import android.content.Context;

import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.SignedRequestBuilder;
import com.evvenor.nukkadshops.services.network.HttpResponseListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationLoader extends SignedRequestBuilder {

	/**
	 * stateNames and stateIds are parallel, so the name at index i belongs to the id at index i.
	 * Each parse replaces both lists with new ones, so references kept from before go stale.
	 */
	public ArrayList<String> stateNames = new ArrayList<String>();
	public ArrayList<String> stateIds = new ArrayList<String>();

	public ArrayList<String> cityNames = new ArrayList<String>();
	public ArrayList<String> cityIds = new ArrayList<String>();

	public ArrayList<String> localityNames = new ArrayList<String>();
	public ArrayList<String> localityIds = new ArrayList<String>();

	private final Context context;

	public LocationLoader(Context context) {
		super(context);

		this.context = context;
	}

	/**
	 * Runs on the response to fetchStates. If handleResponse returns false, this method returns
	 * without calling opcallback itself.
	 */
	private void parseStates(int status, Object body, final OperationCallback opcallback) {
		String data = (String) body;
		// body must be a String, since any other type makes this cast throw
		// ClassCastException.
		boolean result = handleResponse(status, data, opcallback);
		if (!result) {
			return;
		}
		try {
			JSONObject reply = new JSONObject(body.toString());
			JSONObject jsonData = reply.getJSONObject("data");
			JSONArray jArray = jsonData.getJSONArray("states");

			// Both lists are replaced before the loop, so a JSONException part-way through leaves
			// them holding only the records read so far.
			stateNames = new ArrayList<String>(jArray.length());
			stateIds = new ArrayList<String>(jArray.length());

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject record = jArray.getJSONObject(i);
				// Lower-cases the whole name and then upper-cases only its first character, so
				// "NEW DELHI" becomes "New delhi". An empty name stays empty.
				String name = record.getString("name").toLowerCase();
				if (name != null && name.length() > 0) {
					name = String.valueOf(name.charAt(0)).toUpperCase()
							+ name.subSequence(1, name.length());
				} else {
					name = "";
				}

				stateNames.add(i, name);
				stateIds.add(i, record.getString("id"));
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			// Failure is reported with code -5 and the parser's message. Success, below, is
			// reported with code 0 and the unparsed body text.
			opcallback.operationComplete(false, -5, ex.getMessage());
			return;
		}
		opcallback.operationComplete(true, 0, body.toString());

	}

	/**
	 * Follows the same steps as parseStates, reading data.cities into cityNames and cityIds.
	 */
	private void parseCities(int status, Object body, final OperationCallback opcallback) {
		String data = (String) body;
		boolean result = handleResponse(status, data, opcallback);
		if (!result) {
			return;
		}
		try {
			JSONObject reply = new JSONObject(body.toString());
			JSONObject jsonData = reply.getJSONObject("data");
			JSONArray jArray = jsonData.getJSONArray("cities");

			cityNames = new ArrayList<String>(jArray.length());
			cityIds = new ArrayList<String>(jArray.length());

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject record = jArray.getJSONObject(i);

				String name = record.getString("name").toLowerCase();
				if (name != null && name.length() > 0) {
					name = String.valueOf(name.charAt(0)).toUpperCase()
							+ name.subSequence(1, name.length());
				} else {
					name = "";
				}
				cityNames.add(i, name);
				cityIds.add(i, record.getString("id"));
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			opcallback.operationComplete(false, -5, ex.getMessage());
			return;
		}
		opcallback.operationComplete(true, 0, body.toString());

	}

	/**
	 * Follows the same steps as parseStates, reading data.localities into localityNames and
	 * localityIds.
	 */
	private void parseLocalities(int status, Object body,
			final OperationCallback opcallback) {
		String data = (String) body;
		boolean result = handleResponse(status, data, opcallback);
		if (!result) {
			return;
		}
		try {
			JSONObject reply = new JSONObject(body.toString());
			JSONObject jsonData = reply.getJSONObject("data");
			JSONArray jArray = jsonData.getJSONArray("localities");

			localityNames = new ArrayList<String>(jArray.length());
			localityIds = new ArrayList<String>(jArray.length());

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject record = jArray.getJSONObject(i);

				String name = record.getString("name").toLowerCase();
				if (name != null && name.length() > 0) {
					name = String.valueOf(name.charAt(0)).toUpperCase()
							+ name.subSequence(1, name.length());
				} else {
					name = "";
				}

				localityNames.add(i, name);
				localityIds.add(i, record.getString("id"));
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			opcallback.operationComplete(false, -5, ex.getMessage());
			return;
		}
		opcallback.operationComplete(true, 0, body.toString());

	}

	/**
	 * All three fetches send to one endpoint with the same headers. They differ only in the
	 * parameter added: none for states, stateId for cities and cityId for localities.
	 * setHeaders(data) runs after any parameter is added.
	 */
	public void fetchStates(final OperationCallback opcallback) {

		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		setHeaders(data);
		client.sendRequest("https://api.localstore.example/v1/locations/consumer", buildHeaders(context), data,
				new HttpResponseListener() {

					@Override
					public void onResponse(int status, Object body) {
						// Routes the reply to parseStates, which updates the state lists before it
						// calls opcallback.
						parseStates(status, body, opcallback);
					}
				});
	}

	public void fetchCities(String stateId, final OperationCallback opcallback) {

		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		// stateId is sent as given, with no check here for null or empty.
		data.add(new BasicNameValuePair("stateId", stateId));
		setHeaders(data);
		client.sendRequest("https://api.localstore.example/v1/locations/consumer", buildHeaders(context), data,
				new HttpResponseListener() {

					@Override
					public void onResponse(int status, Object body) {
						parseCities(status, body, opcallback);
					}
				});
	}

	public void fetchLocalities(String cityId, final OperationCallback opcallback) {

		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		// cityId is sent as given, with no check here for null or empty.
		data.add(new BasicNameValuePair("cityId", cityId));
		setHeaders(data);
		client.sendRequest("https://api.localstore.example/v1/locations/consumer", buildHeaders(context), data,
				new HttpResponseListener() {

					@Override
					public void onResponse(int status, Object body) {
						parseLocalities(status, body, opcallback);
					}
				});
	}

}
