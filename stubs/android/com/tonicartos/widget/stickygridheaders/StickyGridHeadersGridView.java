// Stand-in for StickyGridHeaders' StickyGridHeadersGridView (the served 1.0.1 lacks translateAdapterPosition, which UploadingFragment calls): a GridView that starts each section of a StickyGridHeadersSimpleAdapter with a full-width header row; headers never stick.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyGridHeadersGridView extends GridView {
    private Wrapper wrapper;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    /**
     * The flag is ignored, so headers here always scroll away with their rows. The library's grid
     * instead keeps the current section's header pinned at the top while sticky is set.
     */
    public void setAreHeadersSticky(boolean sticky) {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        wrapper = adapter instanceof StickyGridHeadersSimpleAdapter
                ? new Wrapper((StickyGridHeadersSimpleAdapter) adapter) : null;
        super.setAdapter(wrapper != null ? wrapper : adapter);
    }

    /** Grid position of the item at the given position of the caller's adapter. */
    public int translateAdapterPosition(int position) {
        return wrapper == null ? position : wrapper.gridPositions.get(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (wrapper != null && getNumColumns() > 0 && getNumColumns() != wrapper.columns) {
            wrapper.columns = getNumColumns();
            wrapper.notifyDataSetChanged();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** A cell of a header row; only the first cell shows the header, laid out across the whole grid. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View header = getChildAt(0);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int gridWidth = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            header.measure(MeasureSpec.makeMeasureSpec(Math.max(gridWidth, width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(width, header.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            View header = getChildAt(0);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    /** An empty cell closing a section's last row; as tall as the cell before it. */
    private class FillerCell extends View {
        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup parent = (ViewGroup) getParent();
            int index = parent == null ? -1 : parent.indexOfChild(this);
            View before = index > 0 ? parent.getChildAt(index - 1) : null;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    before == null ? 0 : before.getMeasuredHeight());
        }
    }

    private class Wrapper extends BaseAdapter {
        private static final int HEADER = -1;
        private static final int FILLER = -2;

        final StickyGridHeadersSimpleAdapter adapter;
        int columns = 1;
        /** For each grid cell: the adapter position of its item, or HEADER/FILLER. */
        final List<Integer> cells = new ArrayList<Integer>();
        /** For each header cell: the adapter position whose header it shows. */
        final List<Integer> headerOf = new ArrayList<Integer>();
        final List<Integer> gridPositions = new ArrayList<Integer>();

        Wrapper(StickyGridHeadersSimpleAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
            map();
        }

        private void map() {
            cells.clear();
            headerOf.clear();
            gridPositions.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                    while (cells.size() % columns != 0) {
                        add(FILLER, -1);
                    }
                    for (int c = 0; c < columns; c++) {
                        add(HEADER, i);
                    }
                }
                gridPositions.add(cells.size());
                add(i, -1);
            }
        }

        private void add(int cell, int header) {
            cells.add(cell);
            headerOf.add(header);
        }

        @Override
        public void notifyDataSetChanged() {
            map();
            super.notifyDataSetChanged();
        }

        public int getCount() {
            return cells.size();
        }

        public Object getItem(int position) {
            int cell = cells.get(position);
            return cell >= 0 ? adapter.getItem(cell) : null;
        }

        public long getItemId(int position) {
            int cell = cells.get(position);
            return cell >= 0 ? adapter.getItemId(cell) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            return cells.get(position) >= 0 && adapter.isEnabled(cells.get(position));
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int cell = cells.get(position);
            if (cell == HEADER) {
                return adapter.getViewTypeCount();
            }
            if (cell == FILLER) {
                return adapter.getViewTypeCount() + 1;
            }
            return adapter.getItemViewType(cell);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            int cell = cells.get(position);
            if (cell >= 0) {
                return adapter.getView(cell, convertView, parent);
            }
            if (cell == FILLER) {
                return convertView != null ? convertView : new FillerCell(parent.getContext());
            }
            HeaderCell headerCell = convertView != null ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
            View header = adapter.getHeaderView(headerOf.get(position), headerCell.getChildAt(0), headerCell);
            if (headerCell.getChildAt(0) != header) {
                headerCell.removeAllViews();
                headerCell.addView(header);
            }
            header.setVisibility(position % columns == 0 ? View.VISIBLE : View.INVISIBLE);
            return headerCell;
        }
    }
}
