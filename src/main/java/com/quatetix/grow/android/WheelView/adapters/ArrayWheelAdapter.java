/*
 * Serves an array's elements as wheel rows. The count is the array length, indexes outside it give
 * null, and the length passed to the constructor (-1 if none) is simply handed back by
 * getMaximumLength.
 */
package com.quatetix.grow.android.WheelView.adapters;

import com.quatetix.grow.android.WheelView.WheelAdapter;

/**
 * Wheel adapter over an array; each item shows its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] items;
	private int length;

	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}

	public ArrayWheelAdapter(T[] items) {
		this(items, -1);
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
