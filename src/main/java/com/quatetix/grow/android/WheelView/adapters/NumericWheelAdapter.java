/*
 * Maps row index i to the text of minValue + i, so there are maxValue - minValue + 1 rows; for
 * 1..12 that is 12 rows, with row 0 showing "1".
 */
package com.quatetix.grow.android.WheelView.adapters;

import com.quatetix.grow.android.WheelView.WheelAdapter;

/**
 * Wheel adapter over the whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Length of the longer end written out, sign included: -5..10 gives 2.
		return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
	}
}
