/*
 * Backs a draggable image grid over a list of ImageItem entries shared with the caller. The
 * adapter stores the caller's list, so edits here change that list. A null entry is an add-button
 * slot and gets the button layout, and any other entry gets an image tile. The drag grid drives it
 * through the DragGridBaseAdapter calls: hide the dragged cell, reorder or remove items, and
 * toggle scrolling of the enclosing MyScrollView. After each reorder, null slots are moved back to
 * the end.
 */
package com.quatetix.grow.android.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.activity.viewholder.GridItemAddBtnHolder;
import com.quatetix.grow.android.activity.viewholder.MainImageHolder;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.widget.MyScrollView;
import com.quatetix.grow.android.widget.draggridview.DragGridBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class RecordCreateGridAdapter extends BaseAdapter implements DragGridBaseAdapter{

	private Context ctx;
	
	private MyScrollView myScrollView;
	
	private DisplayImageOptions options;
	
	private ArrayList<ImageItem> list = new ArrayList<ImageItem>();
	
	private static final int IMAGE_LAYOUT = 0;
	private static final int BUTTON_LAYOUT = 1;
	private static final int LAYOUT_COUNT = 2;
	
	private LayoutInflater inflater;
	
    private ImageLoader mImageLoader;
	/**
	 * Keeps the given list reference without copying it.
	 */
	public RecordCreateGridAdapter(Context ctx,MyScrollView myScrollView,ArrayList<ImageItem> list){
		this.ctx = ctx;
		this.myScrollView = myScrollView;
		this.list = list;
		inflater = LayoutInflater.from(ctx);
		mImageLoader = BaseApplication.getInstance().getImageLoader();
		options = BaseApplication.getInstance().getMainPageGridViewImageOptions();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public void setScrollViewScrollable(boolean flag){
		myScrollView.setScrollable(flag);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		ImageItem temp = getItem(oldPosition);
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(list, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(list, i, i - 1);
			}
		}
		list.set(newPosition, temp);
		resetSelectPicListIndex();
		notifyDataSetChanged();
	}
	private void resetSelectPicListIndex() {
		// Stable compaction: non-null items keep their order, and nulls are appended so the list
		// size is unchanged.
		ArrayList<ImageItem> old = new ArrayList<ImageItem>(list);
		list.clear();
		for (ImageItem item : old) {
			if(item!=null){
				list.add(item);
			}
		}
		for (int i = list.size(); i < old.size(); i++) {
			list.add(null);
		}
	}
	
	/**
	 * -1 means no cell is hidden.
	 */
	private int mHidePosition = -1;

	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

	@Override
	public void removeItem(int removePosition) {
		// Later items shift left by one; an out-of-range position throws
		// IndexOutOfBoundsException.
		list.remove(removePosition);
		notifyDataSetChanged();
	}
	@Override
	public int getItemViewType(int position) {
		ImageItem item = getItem(position);
		// a null item stands for the add button
		if(item==null){
			return BUTTON_LAYOUT;
		}else{
			return IMAGE_LAYOUT;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return LAYOUT_COUNT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageItem item = getItem(position);
		int type = getItemViewType(position);
		MainImageHolder holder = null;
		// Every call inflates a new layout for the row's type and tags it with the matching
		// holder, so holder is set whenever type is IMAGE_LAYOUT.
		switch(type){
			case IMAGE_LAYOUT:{
				convertView = inflater
						.inflate(R.layout.class_room_list_item_grid_item,parent,false);
				holder = new MainImageHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
				holder.tvTimeDuration = (TextView)convertView.findViewById(R.id.tv_time_duration);
				convertView.setTag(holder);
				break;
			}
			case BUTTON_LAYOUT:{
				convertView = inflater
						.inflate(R.layout.activity_add_grow_record_grid_item_button,parent,false);
				GridItemAddBtnHolder holder1 = new GridItemAddBtnHolder();
				holder1.button = (Button) convertView.findViewById(R.id.add_image_btn);
				convertView.setTag(holder1);
				break;
			}
		}
		switch(type){
			case IMAGE_LAYOUT:{
				// The helper returns the URL to display and is also given the duration label and
				// the audio and video drawables for media items.
				String imageUrl = GrowBookUtils.getGridItemImageUrlAndSetMediaTime(ctx, item,
						holder.tvTimeDuration, BaseApplication.getInstance().getAudioDrawable(),BaseApplication.getInstance().getVideoDrawable());
				mImageLoader.displayImage(imageUrl, holder.imageView, this.options);
				break;
			}
			case BUTTON_LAYOUT:{
				break;
			}
		}
		// Only the hidden position is made invisible; all other rows are freshly inflated and
		// start visible.
		if (position == mHidePosition) {
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
