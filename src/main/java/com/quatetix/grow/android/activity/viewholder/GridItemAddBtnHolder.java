package com.quatetix.grow.android.activity.viewholder;

import android.widget.Button;

/**
 * View of the trailing add button cell in a picture grid.
 */
public class GridItemAddBtnHolder {
	public Button button;
}
