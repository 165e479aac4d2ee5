/*
 * Non-scrolling grid that lays out a feed item's pictures. init computes a narrower width for the
 * four-picture case and attaches one IndexResourceGridItemAdapter, and bindModel sizes the grid
 * and feeds the adapter. Records with zero or one resource hide the grid. Four resources use a 2x2
 * grid at two-thirds width, and any other count uses three full-width columns, with at most nine
 * cells.
 */
package com.quatetix.grow.android.activity.indexfragment.adapter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.indexfragment.adapter.IndexResourceGridItemAdapter;
import com.quatetix.grow.android.db.entity.IndexRecord;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.widget.NoScrollGridView;

import java.util.List;

public class RecordResourceGridView extends NoScrollGridView {


    /**
     * Two-thirds of the screen width minus both horizontal margins; for example, 1080 px with 32
     * px margins gives (1080 - 64) * 2 / 3 = 677.
     */
    private int specialGridViewWidth = 0;
    private IndexResourceGridItemAdapter gvAdapter = null;

    public RecordResourceGridView(Context context) {
        super(context);
        init();
    }

    public RecordResourceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordResourceGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //减去左右两侧的边距
        int otherSpace = 2 * getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        //这里要填入具体屏幕的像素问题，不可以写死
        int screenWidth = ScreenUtil.screenWidthPixels(getContext().getApplicationContext());

        int lineWidth = screenWidth - otherSpace;
        specialGridViewWidth = lineWidth * 2 / 3;
        gvAdapter = new IndexResourceGridItemAdapter(getContext());
        setAdapter(gvAdapter);
    }

    /**
     * Expects a non-null resource list, since its size is read without a check.
     */
    public void bindModel(IndexRecord ir) {
        if(null != ir) {
            List<? extends RecordResource> rList = ir.getResourceList();
            if(rList.size() <= 1) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);

                // The cast requires the parent to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
                int numColumn = 3;
                // Four pictures form a 2x2 block at the narrower width, so each cell keeps the
                // same size as in the three-column layout.
                if(rList.size() == 4) {
                    numColumn = 2;
                    params.width = specialGridViewWidth;
                } else {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                setNumColumns(numColumn);
                setLayoutParams(params);
                (gvAdapter).setrList(rList.size() <= 9 ? rList : rList.subList(0, 9));
            }
        }
    }
}
