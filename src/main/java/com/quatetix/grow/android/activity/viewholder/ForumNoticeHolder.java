package com.quatetix.grow.android.activity.viewholder;

import android.support.v4.view.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Views of the forum notice banner row.
 */
public class ForumNoticeHolder {
	public ViewPager viewpager;
	public CirclePageIndicator indicator;
}
