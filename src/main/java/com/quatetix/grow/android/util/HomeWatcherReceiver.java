package com.quatetix.grow.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quatetix.grow.android.activity.Flag;

/**
 * Watches the home key. Leaving the app with it clears Flag.hasShow, so the next screen the user
 * comes back to checks the version and new messages again.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static HomeWatcherReceiver receiver;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
			Flag.hasShow = false;
		}
	}

	public static void registerHomeKeyReceiver(Context context) {
		receiver = new HomeWatcherReceiver();
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS),
				Context.RECEIVER_NOT_EXPORTED);
	}

	public static void unregisterHomeKeyReceiver(Context context) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
