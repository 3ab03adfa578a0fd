/*
 * Reads optional fields from JSON objects with fallbacks, so a missing key yields an empty string,
 * 0 or a new empty array, and turns every key of an object into a name and hint pair.
 */
package com.evvenor.nukkadshops.util;

import com.evvenor.nukkadshops.services.model.LabelInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {
    public static String getJsonString(JSONObject jsonObject, String key) {
        return jsonObject.has(key) ? jsonObject.optString(key) : "";
    }

    public static ArrayList<LabelInfo> parseJsonToPairs(JSONObject labels) {
        ArrayList<LabelInfo> labelList = new ArrayList<>();

        Iterator<String> keys = labels.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            LabelInfo labelInfo = new LabelInfo();
            labelInfo.setName(key);
            labelInfo.setHint(labels.optString(key));
            labelList.add(labelInfo);
        }
        return labelList;
    }

    public static int getJsonInt(JSONObject jsonObject, String key) {
        return jsonObject.has(key) ? jsonObject.optInt(key) : 0;
    }

    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        // optJSONArray gives null when the key holds a non-array value, so a null result is still
        // possible.
        return jsonObject.has(key) ? jsonObject.optJSONArray(key) : new JSONArray();
    }

}
