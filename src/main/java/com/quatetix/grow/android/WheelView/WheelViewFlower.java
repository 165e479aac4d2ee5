package com.quatetix.grow.android.WheelView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of the flower dialog; it behaves as WheelView.
 */
public class WheelViewFlower extends WheelView {

	public WheelViewFlower(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
