/*
 * Helpers for org.json: parseArray turns each element of an array into a typed model, skipping bad
 * elements; logJsonException logs at WARN; putJson converts the checked JSONException into an
 * unchecked one.
 */
package io.gartarex;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonUtils {

    @NonNull
    public static <T extends JSONObject> List<T> parseArray(JSONArray array, JsonParser<T> callback) {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject json = array.getJSONObject(i);
                T model = callback.parse(json.toString());
                if (model != null) {
                    result.add(model);
                }
            } catch (JSONException e) {
                logJsonException(e);
            }
        }
        return result;
    }

    public static void logJsonException(JSONException e) {
        FKLogger.logWithPriority(Log.WARN, "warnJSONException", "" + e);
    }

    public static void putJson(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // put throws, e.g., for a NaN number.
            throw new IllegalStateException(e);
        }
    }
}
