package com.quatetix.grow.android.WheelView;

import android.content.Context;
import android.util.AttributeSet;

import com.quatetix.grow.android.WheelView.adapters.ArrayWheelAdapter;

import java.util.List;

/**
 * WheelView over a list of strings, with offset rows shown above and below the selection.
 */
public class WheelView2 extends WheelView {

	public WheelView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItems(List<String> items) {
		setAdapter(new ArrayWheelAdapter<String>(items.toArray(new String[items.size()])));
	}

	public void setOffset(int offset) {
		setVisibleItems(offset * 2 + 1);
	}

	public void setSeletion(int position) {
		setCurrentItem(position);
	}

	public int getSeletedIndex() {
		return getCurrentItem();
	}
}
