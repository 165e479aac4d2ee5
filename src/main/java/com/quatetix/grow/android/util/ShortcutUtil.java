package com.quatetix.grow.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.quatetix.grow.android.activity.DummyActivity;

/**
 * Asks the launcher to pin a desktop shortcut. It opens DummyActivity, which starts the app only
 * when it is not already running.
 */
public class ShortcutUtil {

	public static void createShortCut(Activity activity, int iconRes, int nameRes) {
		ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
		if (manager == null || !manager.isRequestPinShortcutSupported()) {
			return;
		}
		Intent intent = new Intent(activity, DummyActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		ShortcutInfo info = new ShortcutInfo.Builder(activity, "desktop")
				.setShortLabel(activity.getString(nameRes))
				.setIcon(Icon.createWithResource(activity, iconRes))
				.setIntent(intent)
				.build();
		manager.requestPinShortcut(info, null);
	}
}
