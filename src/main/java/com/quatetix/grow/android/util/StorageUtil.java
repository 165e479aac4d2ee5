package com.quatetix.grow.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil {

	/** The app's external files folder, or its internal one when no external storage is mounted. */
	public static String getCacheDirectory(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/** Free bytes on the external storage. */
	public static long getAvailableExternalMemorySize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}
}
