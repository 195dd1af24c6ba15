/*
 * Converts between a flat JSONObject and a HashMap of strings, in both directions. Each method
 * catches JSONException itself and returns whatever it built before the error, so callers get a
 * possibly partial result rather than an exception.
 */
package cn.bramelio.webankwallet.plugin.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: JSON和Map互转
 */
public class JsonMapUtils {

    /**
     * A null map throws NullPointerException at entrySet; entries with a null value are dropped,
     * since JSONObject.put removes the key for null.
     */
    public static JSONObject toJsonObject(HashMap<String, String> map) {

        JSONObject jsonObject = new JSONObject();

        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {

                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static HashMap<String, String> toHashMap(JSONObject jsonObject) {
        // Sized to the key count up front.
        HashMap<String, String> map = new HashMap<String, String>(jsonObject.length());

        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString coerces non-string values such as numbers or booleans to their string
                // form, and nested objects become their JSON text.
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;

    }
}
