/*
 * Draws a vertical list picker from a WheelAdapter, with the current row in a band between two
 * lines and its neighbours above and below in the items paint. Drags shift every row by
 * scrollingOffset, and each half row travelled becomes one step of currentItem through
 * setCurrentItem. That method wraps indexes in cyclic mode, ignores out-of-range ones otherwise
 * and tells the registered listeners of each change. Row height, measured width and measured
 * height all come from getItemHeight, so changing a text size or the visible count asks for a new
 * layout.
 */
package com.quatetix.grow.android.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker showing visibleItems rows of the adapter's texts with the current item in the
 * middle. Dragging moves the current item one row per item height; listeners hear every change.
 */
public class WheelView extends View {
	/**
	 * Source of the rows. While it is null the count is zero, so drawing, dragging and
	 * setCurrentItem do nothing.
	 */
	private WheelAdapter adapter;
	/**
	 * Index of the row drawn in the middle band. setAdapter and setCurrentItem keep it within
	 * 0..count-1.
	 */
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	private final TextPaint itemsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastY;
	/**
	 * Pixel shift of all rows during a drag, positive moving them down. onTouchEvent keeps it near
	 * half a row by trading whole rows for index steps, and resets it to 0 on release.
	 */
	private float scrollingOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		valuePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		itemsPaint.setColor(0xFF999999);
		valuePaint.setColor(0xFF333333);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFDDDDDD);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// Clamps the selection to the new last row: item 7 with a 5-item adapter becomes 4, and an
		// empty adapter gives 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps into range in cyclic mode: with 5 items, -1 becomes (-1 % 5 + 5) % 5 = 4 and 7
			// becomes 2.
			index = (index % count + count) % count;
		}
		// Listeners hear only real changes, each time with the old and the new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setItemsPaintSize(int size) {
		itemsPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public void setValuePaintSize(int size) {
		valuePaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		// A row is twice the larger text size tall, so 36px value text gives 72px rows; measuring,
		// drawing and dragging all use this height.
		return (int) (Math.max(valuePaint.getTextSize(), itemsPaint.getTextSize()) * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String text = adapter.getItem(i);
			if (text != null) {
				width = Math.max(width, valuePaint.measureText(text));
			}
		}
		// Width is the widest item in the value paint plus one row height of margin.
		int w = (int) width + getItemHeight() + getPaddingLeft() + getPaddingRight();
		int h = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		// One extra row is drawn on each side so rows sliding in during a drag are already
		// painted; 5 visible items draw rows -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			TextPaint paint = i == 0 ? valuePaint : itemsPaint;
			float y = centerY + i * itemHeight + scrollingOffset;
			// Subtracting half of ascent plus descent centres the glyphs on y instead of putting
			// the baseline there.
			canvas.drawText(text, centerX, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	private boolean canMove(int step) {
		int index = currentItem + step;
		return isCyclic || (index >= 0 && index < getItemsCount());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += event.getY() - lastY;
			lastY = event.getY();
			int itemHeight = getItemHeight();
			// Dragging down past half a row steps back one item. With 72px rows an offset of 40
			// becomes -32 and currentItem drops by one, and a fast drag can step several times in
			// one event.
			while (scrollingOffset > itemHeight / 2f && canMove(-1)) {
				scrollingOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollingOffset < -itemHeight / 2f && canMove(1)) {
				scrollingOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At a non-cyclic end the offset is dropped, so the first or last row cannot be pulled
			// past the middle band.
			if ((scrollingOffset > 0 && !canMove(-1)) || (scrollingOffset < 0 && !canMove(1))) {
				scrollingOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollingOffset = 0;
			invalidate();
			break;
		}
		// Returning true on every path keeps the later MOVE and UP events of the gesture coming to
		// this view.
		return true;
	}
}
