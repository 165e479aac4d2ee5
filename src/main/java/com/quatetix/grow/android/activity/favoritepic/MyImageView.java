/*
 * Draws the normal image, then strokes a rectangle around where the scaled drawable appears,
 * centred in the view.
 */
package com.quatetix.grow.android.activity.favoritepic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**用于绘制图片的白色边框*/
public class MyImageView extends ImageView {
	
	private Paint borderPaint = null;
	private Rect borderRect = null;

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyImageView(Context context) {
		this(context, null);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		
		borderPaint = new Paint();
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(9);
		borderRect = new Rect();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float[] mMatrix = new float[9];
		// Index 4 of the image matrix is the vertical scale; width is scaled by the same value.
		getImageMatrix().getValues(mMatrix);
		if (getDrawable() == null) {
			return;
		}
		Rect rect = getDrawable().getBounds();
		int resHeight = rect.height();
		int resWidth = rect.width();

		int viewHeight = getHeight();
		int viewWidth = getWidth();

		int scaledHeight = (int)(resHeight*mMatrix[4]);
		int scaledWidth = (int)(resWidth*mMatrix[4]);
		
		// Centres the scaled size with 3px side insets; e.g. a 100x50 drawable at scale 2 in a
		// 300x200 view gives left 53, top 50, right 247, bottom 150.
		borderRect.set((viewWidth - scaledWidth)/2+3, (viewHeight - scaledHeight)/2,
				(viewWidth - scaledWidth)/2 + scaledWidth-3, (viewHeight - scaledHeight)/2 + scaledHeight);
		
		canvas.drawRect(borderRect, borderPaint);
	}

}
