/*
 * Draws a grey track and a green fill along one horizontal line through the vertical centre,
 * leaving room on the right for the percent label.
 */
package com.quatetix.grow.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar filled to the progress (0 to 100) with the percentage written after the fill.
 * setProgress may be called from any thread.
 */
public class PercentProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile int progress;

	public PercentProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
	}

	public void setProgress(int progress) {
		// Clamps to 0..100, so 150 becomes 100 and -5 becomes 0. postInvalidate lets this run off
		// the UI thread.
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (paint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = progress + "%";
		float textWidth = paint.measureText(text);
		// For example, width 300, label width 30 and padding 10 on each side give a bar 260 wide.
		// At 50 the fill ends at 10 + 130 = 140, and the label starts at 270.
		float barWidth = getWidth() - textWidth - getPaddingLeft() - getPaddingRight();
		float centerY = getHeight() / 2f;
		float fill = getPaddingLeft() + barWidth * progress / 100f;
		paint.setStrokeWidth(getHeight() / 6f);
		paint.setColor(0xFFDDDDDD);
		canvas.drawLine(getPaddingLeft(), centerY, getPaddingLeft() + barWidth, centerY, paint);
		paint.setColor(0xFF41A581);
		canvas.drawLine(getPaddingLeft(), centerY, fill, centerY, paint);
		// ascent is negative and descent is positive, so subtracting half their sum puts the
		// middle of the label on centerY.
		canvas.drawText(text, getPaddingLeft() + barWidth, centerY - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
