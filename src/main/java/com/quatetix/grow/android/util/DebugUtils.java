/*
 * Debug output to logcat or standard out, each silenced unless the build's LOG_DEBUG flag is set.
 */
package com.quatetix.grow.android.util;

import android.util.Log;

import com.quatetix.grow.android.BuildConfig;

public class DebugUtils {

	public static void d(String tag, String msg) {
		if (BuildConfig.LOG_DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void print(String msg) {
		if (BuildConfig.LOG_DEBUG) {
			System.out.println(msg);
		}
	}
}
