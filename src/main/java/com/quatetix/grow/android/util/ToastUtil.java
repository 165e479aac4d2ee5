/*
 * Shows platform toasts from text, from a string resource, or as a centred icon-and-text view.
 */
package com.quatetix.grow.android.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	/** A centred toast with the icon above the text. */
	public static void ImageToast(Context context, int iconRes, String msg, int duration) {
		TextView view = new TextView(context);
		view.setText(msg);
		view.setGravity(Gravity.CENTER);
		// The 0 ids leave the other sides empty, and the icon keeps its intrinsic size.
		view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		// Offsets 0, 0 put the toast at the centre of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
