package com.quatetix.grow.android.util;

import android.app.Activity;
import android.content.Intent;

import com.quatetix.grow.android.activity.MainActivity;

/**
 * Exits the app: brings back MainActivity, the root of the task, with every screen above it
 * cleared and the extra flag=1, which makes MainActivity finish as well.
 */
public class SysUtil {
	private Activity activity;

	public SysUtil(Activity activity) {
		this.activity = activity;
	}

	public void exit() {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("flag", 1);
		activity.startActivity(intent);
	}
}
