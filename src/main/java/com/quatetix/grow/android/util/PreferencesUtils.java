/*
 * Each call opens the named private preference file and reads or writes one key. Writers commit
 * synchronously, so they block the calling thread until the file is written, and the success
 * result is dropped.
 */
package com.quatetix.grow.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access by file name and key.
 */
public class PreferencesUtils {

	/**
	 * MODE_PRIVATE keeps the file to this app. The platform caches the instance per name, so
	 * repeated lookups are cheap.
	 */
	private static SharedPreferences get(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * Getters return defaultValue for a missing key, but a key stored with another type throws
	 * ClassCastException.
	 */
	public static String getStringPreference(Context context, String fileName, String key, String defaultValue) {
		return get(context, fileName).getString(key, defaultValue);
	}

	public static void setStringPreference(Context context, String fileName, String key, String value) {
		get(context, fileName).edit().putString(key, value).commit();
	}

	public static boolean getBooleanPreference(Context context, String fileName, String key, boolean defaultValue) {
		return get(context, fileName).getBoolean(key, defaultValue);
	}

	public static void setBooleanPreference(Context context, String fileName, String key, boolean value) {
		get(context, fileName).edit().putBoolean(key, value).commit();
	}

	public static int getIntPreference(Context context, String fileName, String key, int defaultValue) {
		return get(context, fileName).getInt(key, defaultValue);
	}

	public static void setIntPreference(Context context, String fileName, String key, int value) {
		get(context, fileName).edit().putInt(key, value).commit();
	}

	public static long getLongPreference(Context context, String fileName, String key, long defaultValue) {
		return get(context, fileName).getLong(key, defaultValue);
	}

	public static void setLongPreference(Context context, String fileName, String key, long value) {
		get(context, fileName).edit().putLong(key, value).commit();
	}

	/**
	 * Removes every key in the file, not only those written through this class.
	 */
	public static void clearPreference(Context context, String fileName) {
		get(context, fileName).edit().clear().commit();
	}
}
