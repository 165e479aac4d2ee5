package com.quatetix.grow.android.activity.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water with a sine wave on top, filling the view up to the water level. amplitudeRatio is the
 * wave height as a share of the view height, waveShiftRatio moves the wave along by that share of
 * its length (WaveHelper animates it), and a CIRCLE shape clips the water to a circle.
 */
public class WaveView extends View {

	public enum ShapeType {
		CIRCLE, SQUARE
	}

	private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private ShapeType shapeType = ShapeType.CIRCLE;
	private float amplitudeRatio = 0.05f;
	private float waterLevelRatio = 0.5f;
	private float waveShiftRatio;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wavePaint.setColor(0x8871dbe2);
		behindPaint.setColor(0x4471dbe2);
	}

	public void setShapeType(ShapeType shapeType) {
		this.shapeType = shapeType;
		invalidate();
	}

	public void setAmplitudeRatio(float amplitudeRatio) {
		this.amplitudeRatio = amplitudeRatio;
		invalidate();
	}

	public void setWaterLevelRatio(float waterLevelRatio) {
		this.waterLevelRatio = waterLevelRatio;
		invalidate();
	}

	public void setWaveShiftRatio(float waveShiftRatio) {
		this.waveShiftRatio = waveShiftRatio;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		canvas.save();
		if (shapeType == ShapeType.CIRCLE) {
			path.reset();
			path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
			canvas.clipPath(path);
		}
		drawWave(canvas, behindPaint, waveShiftRatio + 0.25f);
		drawWave(canvas, wavePaint, waveShiftRatio);
		canvas.restore();
	}

	private void drawWave(Canvas canvas, Paint paint, float shift) {
		int width = getWidth();
		int height = getHeight();
		float level = height * (1 - waterLevelRatio);
		float amplitude = height * amplitudeRatio / 2;
		path.reset();
		path.moveTo(0, height);
		for (int x = 0; x <= width; x += 4) {
			double angle = 2 * Math.PI * ((double) x / width + shift);
			path.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
		}
		path.lineTo(width, height);
		path.close();
		canvas.drawPath(path, paint);
	}
}
