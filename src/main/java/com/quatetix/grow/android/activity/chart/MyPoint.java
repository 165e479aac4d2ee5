package com.quatetix.grow.android.activity.chart;

import android.graphics.RectF;

/**
 * A dot of the growth chart: its centre, the value it shows, and the square around it that takes
 * taps.
 */
public class MyPoint {
	private float x;
	private float y;
	private float value;
	private int radius;
	private RectF clickableArea;

	public MyPoint(float x, float y, float value, int radius) {
		this.x = x;
		this.y = y;
		this.value = value;
		this.radius = radius;
		this.clickableArea = new RectF(x - radius, y - radius, x + radius, y + radius);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getRadius() {
		return radius;
	}

	public RectF getClickableArea() {
		return clickableArea;
	}
}
