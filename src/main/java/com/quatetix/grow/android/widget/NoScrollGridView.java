package com.quatetix.grow.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that takes the full height of its rows, for use inside lists and scroll views. A tap
 * on its blank area goes to the OnNoItemClickListener.
 */
public class NoScrollGridView extends GridView {
	private OnNoItemClickListener onNoItemClickListener;

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnNoItemClickListener(OnNoItemClickListener listener) {
		this.onNoItemClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onNoItemClickListener != null && ev.getAction() == MotionEvent.ACTION_UP
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			onNoItemClickListener.onNoItemClick();
		}
		return super.onTouchEvent(ev);
	}

	public interface OnNoItemClickListener {
		void onNoItemClick();
	}
}
