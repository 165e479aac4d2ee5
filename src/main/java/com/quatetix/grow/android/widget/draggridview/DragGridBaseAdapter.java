package com.quatetix.grow.android.widget.draggridview;

/**
 * Adapter of a NoScrollDragGridView: it moves, hides and removes cells while one is dragged.
 */
public interface DragGridBaseAdapter {
	void reorderItems(int oldPosition, int newPosition);

	void setHideItem(int hidePosition);

	void removeItem(int removePosition);

	void setScrollViewScrollable(boolean scrollable);
}
