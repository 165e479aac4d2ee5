package com.quatetix.grow.android.activity.viewholder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one cell of the picture picker grid.
 */
public class SelectImageGridItemHolder {
	public ImageView imageView;
	public CheckBox checkBox;
	public TextView tvTimeDuration;
}
