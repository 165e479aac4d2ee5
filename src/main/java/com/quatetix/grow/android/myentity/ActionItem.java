package com.quatetix.grow.android.myentity;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a TitlePopup menu: a title and its icon.
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, String title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
