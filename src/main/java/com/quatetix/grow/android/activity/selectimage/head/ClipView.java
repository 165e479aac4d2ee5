/*
 * Draws a crop guide over its own bounds. A translucent black mask covers everything except a
 * window as tall as the view is wide, centred vertically and inset SX pixels on the left and EX on
 * the right. The edges of that window are then outlined in white.
 */
package com.quatetix.grow.android.activity.selectimage.head;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {

	// 剪切矩形框左右边距
	public static final int SX = 5;
	public static final int EX = 5;

	public ClipView(Context context) {
		super(context);
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		Paint paint = new Paint();
		paint.setColor(0xaa000000);
		// For a 600x1000 view the window spans y 200 to 800: the top band covers 0-200, the side
		// strips cover x 0-5 and 595-600, and the bottom band covers 800-1000.
		canvas.drawRect(0, 0, width, (height - width) / 2, paint);
		canvas.drawRect(0, (height - width) / 2, SX, (height + width) / 2, paint);
		canvas.drawRect(width - EX, (height - width) / 2, width, (height + width) / 2, paint);
		canvas.drawRect(0, (height + width) / 2, width, height, paint);

		Paint paintLine = new Paint();
		paintLine.setColor(0xffffffff);
		canvas.drawLine(SX, (height - width) / 2, width - EX, (height - width) / 2, paintLine);
		canvas.drawLine(SX, (height - width) / 2, SX, (height + width) / 2, paintLine);
		canvas.drawLine(SX, (height + width) / 2, width - EX, (height + width) / 2, paintLine);
		canvas.drawLine(width - EX, (height - width) / 2, width - EX, (height + width) / 2, paintLine);
	}
}
