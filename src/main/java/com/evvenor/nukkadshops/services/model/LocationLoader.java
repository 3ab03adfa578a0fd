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

/**
 * Loads states, cities and localities from one endpoint. Each level is kept as two public parallel
 * lists in which names[i] and ids[i] come from the same record. A successful parse replaces the
 * lists instead of clearing them, so a reference taken earlier keeps the old data.
 */
public class LocationLoader extends SignedRequestBuilder {

	public ArrayList<String> stateNames = new ArrayList<String>();
	public ArrayList<String> stateIds = new ArrayList<String>();

	public ArrayList<String> cityNames = new ArrayList<String>();
	public ArrayList<String> cityIds = new ArrayList<String>();

	public ArrayList<String> localityNames = new ArrayList<String>();
	public ArrayList<String> localityIds = new ArrayList<String>();

	private final Context context2;

	public LocationLoader(Context context) {
		super(context);

		this.context2 = context;
	}

	/**
	 * If handleResponse returns false, this returns without calling opcallback itself. On success
	 * opcallback gets (true, 0, raw response text). On a JSON error it gets (false, -5, exception
	 * message), and the lists keep whatever entries were added before the error.
	 */
	private void parseStates(int response, Object response2, final OperationCallback opcallback) {
		String data = (String) response2;
		// response2 must be a String, since any other type makes this cast throw
		// ClassCastException.
		boolean result = handleResponse(response, (String) data, opcallback);
		if (!result) {
			return;
		}
		try {
			JSONObject stateObject = new JSONObject(response2.toString());
			JSONObject jsonData = stateObject.getJSONObject("data");
			JSONArray jArray = jsonData.getJSONArray("states");

			stateNames = new ArrayList<String>(jArray.length());
			stateIds = new ArrayList<String>(jArray.length());

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject record = jArray.getJSONObject(i);
				// The name is lowercased and then only its first character is uppercased, so "NEW
				// DELHI" becomes "New delhi". An empty name stays "". A record without "name" or
				// "id" throws JSONException and fails the whole parse.
				String city = record.getString("name").toLowerCase();
				if (city != null && city.length() > 0) {
					city = String.valueOf(city.charAt(0)).toUpperCase()
							+ city.subSequence(1, city.length());
				} else {
					city = "";
				}

				// add(i, ...) on a fresh list filled in order acts as an append, which keeps names
				// and ids aligned by index.
				stateNames.add(i, city);
				stateIds.add(i, record.getString("id"));
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			opcallback.operationComplete(false, -5, ex.getMessage());
			return;
		}
		opcallback.operationComplete(true, 0, response2.toString());

	}

	/**
	 * Same contract as parseStates, reading data.cities into cityNames and cityIds.
	 */
	private void parseCities(int response, Object response2, final OperationCallback opcallback) {
		String data = (String) response2;
		boolean result = handleResponse(response, (String) data, opcallback);
		if (!result) {
			return;
		}
		try {
			JSONObject stateObject = new JSONObject(response2.toString());
			JSONObject jsonData = stateObject.getJSONObject("data");
			JSONArray jArray = jsonData.getJSONArray("cities");

			cityNames = new ArrayList<String>(jArray.length());
			cityIds = new ArrayList<String>(jArray.length());

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject record = jArray.getJSONObject(i);

				String city = record.getString("name").toLowerCase();
				if (city != null && city.length() > 0) {
					city = String.valueOf(city.charAt(0)).toUpperCase()
							+ city.subSequence(1, city.length());
				} else {
					city = "";
				}
				cityNames.add(i, city);
				cityIds.add(i, record.getString("id"));
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			opcallback.operationComplete(false, -5, ex.getMessage());
			return;
		}
		opcallback.operationComplete(true, 0, response2.toString());

	}

	/**
	 * Same contract as parseStates, reading data.localities into localityNames and localityIds.
	 */
	private void parseLocalities(int response, Object response2,
			final OperationCallback opcallback) {
		String data = (String) response2;
		boolean result = handleResponse(response, (String) data, opcallback);
		if (!result) {
			return;
		}
		try {
			JSONObject stateObject = new JSONObject(response2.toString());
			JSONObject jsonData = stateObject.getJSONObject("data");
			JSONArray jArray = jsonData.getJSONArray("localities");

			localityNames = new ArrayList<String>(jArray.length());
			localityIds = new ArrayList<String>(jArray.length());

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject record = jArray.getJSONObject(i);

				String city = record.getString("name").toLowerCase();
				if (city != null && city.length() > 0) {
					city = String.valueOf(city.charAt(0)).toUpperCase()
							+ city.subSequence(1, city.length());
				} else {
					city = "";
				}

				localityNames.add(i, city);
				localityIds.add(i, record.getString("id"));
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			opcallback.operationComplete(false, -5, ex.getMessage());
			return;
		}
		opcallback.operationComplete(true, 0, response2.toString());

	}

	/**
	 * Sends no id parameter. The reply must contain data.states, which replaces stateNames and
	 * stateIds.
	 */
	public void fetchStates(final OperationCallback opcallback) {

		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		setHeaders(data);
		client.sendRequest("https://api.localstore.example/v1/locations/consumer", buildHeaders(context2), data,
				new HttpResponseListener() {

					@Override
					public void onResponse(int response, Object response2) {
						parseStates(response, response2, opcallback);
					}
				});
	}

	public void fetchCities(String state, final OperationCallback opcallback) {

		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		// The value is sent as stateId exactly as given. The reply must contain data.cities.
		data.add(new BasicNameValuePair("stateId", state));
		setHeaders(data);
		client.sendRequest("https://api.localstore.example/v1/locations/consumer", buildHeaders(context2), data,
				new HttpResponseListener() {

					@Override
					public void onResponse(int response, Object response2) {
						parseCities(response, response2, opcallback);
					}
				});
	}

	public void fetchLocalities(String city, final OperationCallback opcallback) {

		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		// The value is sent as cityId exactly as given. The reply must contain data.localities.
		data.add(new BasicNameValuePair("cityId", city));
		setHeaders(data);
		client.sendRequest("https://api.localstore.example/v1/locations/consumer", buildHeaders(context2), data,
				new HttpResponseListener() {

					@Override
					public void onResponse(int response, Object response2) {
						parseLocalities(response, response2, opcallback);
					}
				});
	}

}
