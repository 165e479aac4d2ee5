/*
 * Converts dips to pixels, and reads screen and status bar sizes from the display metrics and
 * resources.
 */
package com.quatetix.grow.android.util;

import android.app.Activity;
import android.content.Context;

public class ScreenUtil {

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 rounds the result: 15 dip at density 1.5 is 22.5, which gives 23.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int screenWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenHeightPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the platform has no such dimen.
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
