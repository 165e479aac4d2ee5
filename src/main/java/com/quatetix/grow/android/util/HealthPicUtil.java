/*
 * Both public methods build a value label and pass it to one shared renderer, which paints a 640
 * by 360 ARGB card.
 */
package com.quatetix.grow.android.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Date;

/**
 * Draws the picture shared for a new height or weight: the child's head, name, the date and the
 * value on a white card.
 */
public class HealthPicUtil {
	private static final int WIDTH = 640;
	private static final int HEIGHT = 360;

	public static Bitmap drawHeight(Activity activity, Bitmap head, String name, Date date, Double height) {
		// Example: 98.5 gives the label 身高 98.5 cm.
		return draw(head, name, date, "身高 " + height + " cm");
	}

	public static Bitmap drawWeight(Activity activity, Bitmap head, String name, Date date, Double weight) {
		return draw(head, name, date, "体重 " + weight + " kg");
	}

	private static Bitmap draw(Bitmap head, String name, Date date, String value) {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (head != null) {
			// A null source rect scales the whole head into the 160 px square at left 40, top 100.
			canvas.drawBitmap(head, null, new Rect(40, 100, 200, 260), paint);
		}
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(36);
		// Text starts at x 240, right of the head. The y values are baselines, so the name, the
		// date and the value stack downwards.
		canvas.drawText(name == null ? "" : name, 240, 140, paint);
		paint.setTextSize(28);
		canvas.drawText(DateUtil.parseDateToString(date, "yyyy年MM月dd日"), 240, 195, paint);
		paint.setColor(Color.rgb(0xf0, 0x80, 0x30));
		paint.setTextSize(44);
		canvas.drawText(value, 240, 265, paint);
		return bitmap;
	}
}
