/*
 * Draws a faint full ring, then a white arc over it, inside the largest centred square, and writes
 * the percentage in the middle.
 */
package com.quatetix.grow.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise with the progress (0 to 100) and shows the percentage in its centre.
 * setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private volatile int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float ring = size / 10;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ring);
		// Inset by half the stroke so the ring stays inside the square. A 200x100 view gives size
		// 100, ring 10 and an oval from (55, 5) to (145, 95).
		oval.set((getWidth() - size) / 2 + ring / 2, (getHeight() - size) / 2 + ring / 2,
				(getWidth() + size) / 2 - ring / 2, (getHeight() + size) / 2 - ring / 2);
		paint.setColor(0x66FFFFFF);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFFFFFFFF);
		// Starts at -90 degrees, the top, and sweeps clockwise; progress 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
