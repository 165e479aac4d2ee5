package com.quatetix.grow.android.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
	/** WeChat refuses thumbnails over 32 KB; a 120 px JPEG stays well below. */
	private static final int THUMB_SIZE = 120;

	/** The bitmap fitted into a 120 px square, as JPEG bytes. */
	public static byte[] thumbNailByteArray(Bitmap bitmap) {
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}
