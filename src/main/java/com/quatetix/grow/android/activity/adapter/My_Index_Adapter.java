/*
 * Shows a list where each row holds three tappable images taken from one MyIndexItem. getView
 * inflates or reuses a single row layout, tags each image with the row position, and sends taps to
 * a new MyViewClickListener from the fragment with the slot index 0, 1 or 2. Each item's inner
 * list must hold at least three entries, because slots 0 to 2 are read without a size check. The
 * list is kept by reference from the constructor.
 */
package com.quatetix.grow.android.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.fragment.MyIndexFragment;
import com.quatetix.grow.android.activity.my.MyIndexItem;
import com.quatetix.grow.android.db.entity.Comment;

import java.util.ArrayList;

public class My_Index_Adapter extends BaseAdapter {
    private static final int TYPE_COUNT = 1;

    /**
     * Set to the row being built on every getView call and only used right away as the image tags,
     * so it holds the last position bound, not the last one tapped.
     */
    private int clickPosition = 0;
    private LayoutInflater inflater;
    private Context ctx;
    private MyIndexFragment myFragment;
    private ArrayList< MyIndexItem> list;

    public My_Index_Adapter(Context ctx, ArrayList< MyIndexItem> list, MyIndexFragment myFragment) {
        inflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
        this.myFragment = myFragment;
        this.list = list;
    }

    /**
     * Takes a Comment list, not index items. A non-null argument only triggers a refresh; rows
     * keep reading the list given to the constructor.
     */
    public void setList(ArrayList<Comment> list) {
        if (list != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public  MyIndexItem getItem(int position) {
        return (list.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Only the three imageViewN fields are filled in getView; the cover, time and grid fields stay
     * null.
     */
    private static class DetailViewHolder0 {
        ImageView iamgeView0;
        ImageView iamgeView1;

        ImageView iamgeView2;
        ImageView iamgeView3;

        RelativeLayout ll_cover_layout0;
        RelativeLayout ll_cover_layout1;
        RelativeLayout ll_cover_layout2;
        RelativeLayout ll_cover_layout3;

        ImageView iv_cover_img0;
        ImageView iv_cover_img1;
        ImageView iv_cover_img2;
        ImageView iv_cover_img3;

        TextView tv_time0;
        TextView tv_time1;
        TextView tv_time2;
        TextView tv_time3;

        LinearLayout view_top_griv;
        View view_bottom_griv;

    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent) {

         MyIndexItem myIndexItem = getItem(position);

        clickPosition = position;
        DetailViewHolder0 holder0 = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_index, parent, false);
            holder0 = new DetailViewHolder0();
            holder0.iamgeView0 = (ImageView) convertView.findViewById(R.id.imageview0);
            holder0.iamgeView1 = (ImageView) convertView.findViewById(R.id.imageview1);
            holder0.iamgeView2 = (ImageView) convertView.findViewById(R.id.imageview2);
            // The position tag lets the fragment's listener find which row an image belongs to
            // when it is tapped.
            holder0.iamgeView0.setTag(clickPosition);
            holder0.iamgeView1.setTag(clickPosition);
            holder0.iamgeView2.setTag(clickPosition);
            convertView.setTag(holder0);
        } else {
            holder0 = (DetailViewHolder0) convertView.getTag();
            // Recycled rows get their tags rewritten, since they may now show a different
            // position.
            holder0.iamgeView0.setTag(clickPosition);
            holder0.iamgeView1.setTag(clickPosition);
            holder0.iamgeView2.setTag(clickPosition);
        }

        // New listeners are attached on every bind, replacing any from earlier binds; each tap
        // builds a new fragment listener and passes the slot index.
        holder0.iamgeView0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFragment.new MyViewClickListener().onClick(v,0);
            }
        });
        holder0.iamgeView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFragment.new MyViewClickListener().onClick(v,1);
            }
        });
        holder0.iamgeView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFragment.new MyViewClickListener().onClick(v,2);
            }
        });
        // Slots 0, 1 and 2 of the item's list give the three drawables; a list shorter than three
        // throws IndexOutOfBoundsException here.
        holder0.iamgeView0.setImageResource(myIndexItem.getMyIndexItemList().get(0).getDrawableId());
        holder0.iamgeView1.setImageResource(myIndexItem.getMyIndexItemList().get(1).getDrawableId());
        holder0.iamgeView2.setImageResource(myIndexItem.getMyIndexItemList().get(2).getDrawableId());

        return convertView;
    }
}
