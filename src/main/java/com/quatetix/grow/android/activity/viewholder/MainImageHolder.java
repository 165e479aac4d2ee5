package com.quatetix.grow.android.activity.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one picture cell: the thumbnail and the media duration.
 */
public class MainImageHolder {
	public ImageView imageView;
	public TextView tvTimeDuration;
}
