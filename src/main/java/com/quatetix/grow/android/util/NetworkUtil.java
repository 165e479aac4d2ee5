/*
 * Answers connectivity questions from ConnectivityManager's active network. One helper reduces
 * that network to null unless it is connected, and the tip variant adds a toast when offline.
 */
package com.quatetix.grow.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.widget.MyTopToast;

public class NetworkUtil {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as none.
		return info != null && info.isConnected() ? info : null;
	}

	/** 0: no network, 1: WIFI, 2: any other connection. */
	public static int getNetworkState(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null) {
			return 0;
		}
		// Mobile, ethernet and every other non-WIFI type give 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static String getNetworkTypeName(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Otherwise this returns the platform's type name, such as WIFI or MOBILE.
		return info == null ? "none" : info.getTypeName();
	}

	public static boolean isNetworkAvailableNoTip(Context context) {
		return activeNetwork(context) != null;
	}

	/** Like isNetworkAvailableNoTip, and shows the "no network" tip when offline. */
	public static boolean isNetworkAvailable(Context context) {
		boolean available = isNetworkAvailableNoTip(context);
		if (!available) {
			MyTopToast.makeText(context.getApplicationContext(),
					context.getString(R.string.net_disconnect_tip), Toast.LENGTH_SHORT);
		}
		return available;
	}
}
