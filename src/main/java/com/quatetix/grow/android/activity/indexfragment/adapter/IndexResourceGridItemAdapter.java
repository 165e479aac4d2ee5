/*
 * Grid adapter that shows one thumbnail per RecordResource. setrList swaps in the list and
 * refreshes the grid, and getView inflates or reuses a cell through a ViewHolder. For audio and
 * video items it shows a cover overlay with a play or audio badge and the duration. Plain images
 * get a thumbnail URL at size "s" with the resource's rotation. Image loading goes through the
 * application-wide ImageLoader and the main-page grid options fetched in the constructor.
 */
package com.quatetix.grow.android.activity.indexfragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class IndexResourceGridItemAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * Starts as an empty list so getCount returns 0 before setrList is first called.
	 */
	private List<? extends RecordResource> rList = new ArrayList<>();
	private LayoutInflater inflater;
	private ImageLoader mImageloader;
	private DisplayImageOptions options;

	public IndexResourceGridItemAdapter(Context context) {
		this.ctx = context;
		this.inflater = LayoutInflater.from(context);
		mImageloader = BaseApplication.getInstance().getImageLoader();
		options = BaseApplication.getInstance().getMainPageGridViewImageOptions();
	}

	/**
	 * Keeps the caller's list reference, not a copy, and notifies the grid so it redraws with the
	 * new items.
	 */
	public void setrList(List<? extends RecordResource> rList) {
		this.rList = rList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rList.size();
	}

	@Override
	public RecordResource getItem(int position) {
		return rList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are stable only while the list stays
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        RecordResource recordResource = this.getItem(position);
        ViewHolder holder = null;

        // New cells are inflated once and their child views cached in the tag; recycled cells
        // reuse that holder.
        if(null == convertView) {
            convertView = inflater.inflate(R.layout.index_grid_item_layout, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
            holder.llCoverLayout = convertView.findViewById(R.id.ll_cover_layout);
            holder.coverImg = (ImageView) convertView.findViewById(R.id.iv_cover_img);
            holder.tvTimeDuration = (TextView) convertView.findViewById(R.id.tv_time_duration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String imgUrl = null;
        // Media items show the cover overlay. Audio gets a local drawable as its image and an
        // audio badge, while video uses its real thumbnail with a play badge.
        if (GrowBookUtils.isMediaData(recordResource.getDataType())) {
            holder.llCoverLayout.setVisibility(View.VISIBLE);
            if (GrowBookUtils.isAudioData(recordResource.getDataType())) {
                imgUrl = GrowBookUtils.getLocalDrawableUrl(R.drawable.audio_index_grid_item_bg);
                holder.coverImg.setImageResource(R.drawable.audio_index_btn_bg_s);
                holder.llCoverLayout.setBackgroundResource(R.drawable.audio_index_grid_item_layout_cover_bg);
            } else {
                imgUrl = GrowBookUtils.getImageUrl(ctx, recordResource.getResourceUrl(), "s", recordResource.getRotate());
                holder.coverImg.setImageResource(R.drawable.video_index_play_btn_s);
                holder.llCoverLayout.setBackgroundResource(R.drawable.video_index_grid_item_layout_cover_bg);
            }
            holder.tvTimeDuration.setText(Utils.formatDataDuration(recordResource.getDataTime()));
        } else {
            // The overlay is hidden explicitly because a recycled cell may still show one from an
            // earlier media item.
            holder.llCoverLayout.setVisibility(View.GONE);
            imgUrl = GrowBookUtils.getImageUrl(ctx, recordResource.getResourceUrl(), "s", recordResource.getRotate());
        }
	    // The image is set on every bind, including recycled cells, so each cell shows its current
	    // item.
	    mImageloader.displayImage(imgUrl, (ImageView) holder.imageView, options);

		return convertView;
	}

	private static class ViewHolder {
        ImageView imageView;
        View llCoverLayout;
        ImageView coverImg;
        TextView tvTimeDuration;
	}
}
