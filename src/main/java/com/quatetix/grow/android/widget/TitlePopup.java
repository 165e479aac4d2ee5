/*
 * Builds a horizontal strip of equal-width TextViews, one per added ActionItem, inside a focusable
 * popup that touches outside it can close. show places the strip to the left of the anchor, and
 * each tap dismisses the popup before it calls the listener.
 */
package com.quatetix.grow.android.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatetix.grow.android.myentity.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of actions (like, comment, share) popping up to the left of the tapped button. A tap closes
 * the popup and reports the action with its position.
 */
public class TitlePopup extends PopupWindow {
	private final Context mContext;
	private final LinearLayout mLayout;
	private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height, boolean isShowComment) {
		super(width, height);
		mContext = context;
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFF4C5154));
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		setContentView(mLayout);
	}

	public void addAction(ActionItem action) {
		// Captured before the add, so it equals the new item's index; after cleanAction the
		// numbering starts again at 0.
		final int position = mActionItems.size();
		final ActionItem item = action;
		mActionItems.add(action);
		TextView view = new TextView(mContext);
		view.setText(action.mTitle);
		view.setTextColor(0xFFFFFFFF);
		view.setGravity(Gravity.CENTER);
		view.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes even when no listener is set.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(item, position, v);
				}
			}
		});
		// Zero width with weight 1 splits the strip equally among all items.
		mLayout.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	public void cleanAction() {
		mActionItems.clear();
		mLayout.removeAllViews();
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// x puts the popup's right edge on the anchor's left edge, and y centres the popup on the
		// anchor. An anchor with top 500 and height 40 and a popup of height 60 give 500 + (40 -
		// 60) / 2 = 490. getWidth and getHeight return the sizes given to the constructor.
		showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - getWidth(),
				location[1] + (anchor.getHeight() - getHeight()) / 2);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position, View view);
	}
}
