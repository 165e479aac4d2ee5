package com.quatetix.grow.android.widget.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Full-height grid whose cells can be reordered: a long press picks a cell up (cells with a null
 * item, such as the add button, stay put), and moving over another cell moves it there. The
 * adapter must be a DragGridBaseAdapter.
 */
public class NoScrollDragGridView extends GridView {
	private int dragPosition = INVALID_POSITION;

	public NoScrollDragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (getAdapter().getItem(position) == null) {
					return false;
				}
				dragPosition = position;
				getParent().requestDisallowInterceptTouchEvent(true);
				DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
				adapter.setScrollViewScrollable(false);
				adapter.setHideItem(position);
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && position != dragPosition && getAdapter().getItem(position) != null) {
				adapter.reorderItems(dragPosition, position);
				adapter.setHideItem(position);
				dragPosition = position;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			adapter.setHideItem(-1);
			adapter.setScrollViewScrollable(true);
			break;
		}
		return super.onTouchEvent(ev);
	}
}
