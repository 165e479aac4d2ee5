package com.quatetix.grow.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Save indicator: a downward arrow whose colour fills from top to bottom as the progress (0 to
 * 100) grows. An ObjectAnimator on "progress" runs it while a picture is saved.
 */
public class ImgSaveAnimator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;

	public ImgSaveAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth(), h = getHeight();
		paint.setStrokeWidth(Math.min(w, h) / 10);
		drawArrow(canvas, 0xFFFFFFFF, h);
		canvas.save();
		canvas.clipRect(0, 0, w, h * progress / 100f);
		drawArrow(canvas, 0xFF41A581, h);
		canvas.restore();
	}

	private void drawArrow(Canvas canvas, int color, float h) {
		float cx = getWidth() / 2f, arm = Math.min(getWidth(), h) / 3;
		paint.setColor(color);
		canvas.drawLine(cx, h * 0.15f, cx, h * 0.75f, paint);
		canvas.drawLine(cx - arm, h * 0.75f - arm, cx, h * 0.75f, paint);
		canvas.drawLine(cx + arm, h * 0.75f - arm, cx, h * 0.75f, paint);
		canvas.drawLine(cx - arm, h * 0.9f, cx + arm, h * 0.9f, paint);
	}
}
