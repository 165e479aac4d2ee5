/*
 * Every getter first asks absent, which is true for a null object, a missing key or a JSON null,
 * and only then reads the value with an opt call. genFavoriteJSON is the one writer, and it
 * serialises favourite changes.
 */
package com.quatetix.grow.android.util;

import com.quatetix.grow.android.activity.favoritepic.FavoritePicObject.FavoriteAsync;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Getters that give a default instead of throwing when a key is missing or null: null for
 * strings, arrays, dates and Long, 0 or false otherwise. Dates travel as milliseconds.
 */
public class JsonUtil {

	private static boolean absent(JSONObject obj, String key) {
		return obj == null || !obj.has(key) || obj.isNull(key);
	}

	public static String getString(JSONObject obj, String key) {
		return absent(obj, key) ? null : obj.optString(key);
	}

	public static int getInt(JSONObject obj, String key) {
		return getInt(obj, key, 0);
	}

	/**
	 * A value that is present but not numeric also yields defaultValue through optInt.
	 */
	public static int getInt(JSONObject obj, String key, int defaultValue) {
		return absent(obj, key) ? defaultValue : obj.optInt(key, defaultValue);
	}

	public static long getLong(JSONObject obj, String key) {
		// optLong gives 0 for a value it cannot read as a number.
		return absent(obj, key) ? 0 : obj.optLong(key);
	}

	public static Long getLongObject(JSONObject obj, String key) {
		// The value is boxed so callers can tell a missing value, null, from 0.
		return absent(obj, key) ? null : Long.valueOf(obj.optLong(key));
	}

	public static double getDouble(JSONObject obj, String key) {
		return absent(obj, key) ? 0 : obj.optDouble(key, 0);
	}

	public static boolean getBoolean(JSONObject obj, String key) {
		return !absent(obj, key) && obj.optBoolean(key);
	}

	public static Date getDate(JSONObject obj, String key) {
		// Example: a stored 0 gives the epoch start, not null. Only absence gives null.
		return absent(obj, key) ? null : new Date(obj.optLong(key));
	}

	public static JSONArray getArray(JSONObject obj, String key) {
		return absent(obj, key) ? null : obj.optJSONArray(key);
	}

	/** Builds {"resource":[{"id":..,"add":[childIds],"delete":[childIds]}, ...]}. */
	public static String genFavoriteJSON(List<FavoriteAsync> list) throws JSONException {
		// Entries keep the list's order, and an empty list gives {"resource":[]}.
		JSONArray array = new JSONArray();
		for (FavoriteAsync f : list) {
			JSONObject o = new JSONObject();
			o.put("id", f.getId());
			o.put("add", new JSONArray(f.getAdd()));
			o.put("delete", new JSONArray(f.getDelete()));
			array.put(o);
		}
		JSONObject result = new JSONObject();
		result.put("resource", array);
		return result.toString();
	}
}
