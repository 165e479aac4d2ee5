// Stand-in for StickyGridHeaders' StickyGridHeadersSimpleAdapter (the served 1.0.1 lacks StickyGridHeadersGridView.translateAdapterPosition): items with equal header ids form one section.
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
