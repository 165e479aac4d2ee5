/*
 * Feeds a list screen that mixes two row kinds: a null entry in the list becomes a swipeable
 * banner of forum notices, and every other MyFindIndex becomes a menu row with icon, name and an
 * optional avatar. setList copies the caller's list and reloads the notice list from
 * GrowBookUtils, and getView hands that notice list to the banner's ForumNoticeAdapter on each
 * bind. Images come from the application's shared ImageLoader with the head-image options.
 */
package com.quatetix.grow.android.activity.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.fragment.FindIndexFragmentNew;
import com.quatetix.grow.android.activity.viewholder.ForumNoticeHolder;
import com.quatetix.grow.android.myentity.MyFindIndex;
import com.quatetix.grow.android.myentity.MyForumNotice;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindIndexFragmentAdapterNew extends BaseAdapter {

	/**
	 * A shallow copy of the list last passed to setList; later changes to the caller's list are
	 * not seen until setList is called again.
	 */
	private ArrayList<MyFindIndex> list = new ArrayList<MyFindIndex>();;

	private LayoutInflater inflater;
	private Context ctx;

	/**
	 * These values must stay within 0 to TYPE_COUNT - 1, because ListView uses them to index its
	 * pools of recycled views.
	 */
	private static final int ITEM_TYPE_TOP = 0;
	private static final int ITEM_TYPE_CLASSMATES = 1;
	private static final int TYPE_COUNT = 2;

	private ImageLoader mImageLoader; // 加载图片类
	private DisplayImageOptions options; // 显示图片的设置

	/**
	 * Starts empty, so a banner shows no pages until setList has loaded notices.
	 */
	private List<MyForumNotice> fnList = Collections.emptyList();

	public FindIndexFragmentAdapterNew(Context ctx,
			FindIndexFragmentNew findIndexFragmentNew,
			ArrayList<MyFindIndex> list) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		setList(list);
		inflater = LayoutInflater.from(ctx);

		mImageLoader = BaseApplication.getInstance().getImageLoader();
		options = BaseApplication.getInstance().getHeadImageOptions();
	}

	/**
	 * A null list is ignored and leaves both the rows and the notices as they were.
	 */
	public void setList(ArrayList<MyFindIndex> list) {
		if (list != null) {
			this.list = (ArrayList<MyFindIndex>) list.clone();
			fnList = GrowBookUtils.getForumNoticeList(ctx);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyFindIndex getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type depends only on whether the item is null: null gives the banner, anything
		// else a menu row.
		int result = ITEM_TYPE_CLASSMATES;
		if (getItem(position) == null) {
			result = ITEM_TYPE_TOP;
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ForumNoticeHolder fnHolder = null;
		ForumNoticeAdapter fnAdapter = null;

		MyFindIndex mFindIndex = getItem(position);
		int type = getItemViewType(position);

		// ListView only hands back a convertView of the same view type, so the tag read in the
		// else branch matches the holder stored here.
		if (convertView == null) {
			switch (type) {
			case ITEM_TYPE_CLASSMATES:
				convertView = inflater.inflate(
						R.layout.find_index_list_item_classmates, parent,
						false);
				holder = new ViewHolder();
				holder.menuIcon = (ImageView) convertView
						.findViewById(R.id.iv_find_menu_icon);
				holder.menuNameText = (TextView) convertView
						.findViewById(R.id.tv_find_menu_content);
				holder.rlHeadLayout = convertView
						.findViewById(R.id.rl_find_head_layout);
				holder.headImage = (ImageView) convertView
						.findViewById(R.id.iv_find_head_image);
				holder.headNewIcon = (ImageView) convertView
						.findViewById(R.id.iv_find_head_new_icon);
				convertView.setTag(holder);
				break;
			case ITEM_TYPE_TOP:
				convertView = inflater.inflate(
						R.layout.classroom_forum_notice_layout, parent, false);
				fnHolder = new ForumNoticeHolder();
				fnHolder.viewpager = (ViewPager) convertView
						.findViewById(R.id.viewpager);
				fnHolder.indicator = (CirclePageIndicator) convertView
						.findViewById(R.id.indicator);

				// Each banner view gets its own pager adapter, stored under the pager's resource
				// id as a keyed tag beside the holder so a recycled banner can reuse it.
				fnAdapter = new ForumNoticeAdapter(ctx, fnList);
				fnHolder.viewpager.setAdapter(fnAdapter);
				fnHolder.indicator.setViewPager(fnHolder.viewpager);
				convertView.setTag(fnHolder);
				convertView.setTag(fnHolder.viewpager.getId(), fnAdapter);
				break;
			}
		} else {
			switch (type) {
			case ITEM_TYPE_CLASSMATES:
				holder = (ViewHolder) convertView.getTag();
				break;
			case ITEM_TYPE_TOP:
				fnHolder = (ForumNoticeHolder) convertView.getTag();
				fnAdapter = (ForumNoticeAdapter) convertView
						.getTag(fnHolder.viewpager.getId());
				break;
			}
		}

		// 赋值
		switch (type) {
		case ITEM_TYPE_CLASSMATES:
			mImageLoader.displayImage(mFindIndex.getMenuIconUrl(),
					holder.menuIcon, options);

			holder.menuNameText.setText(mFindIndex.getMenuName());

			// menuType 1 shows the avatar only when there is news, using INVISIBLE so the row
			// keeps its width; any other menuType always shows the avatar and toggles only the new
			// badge.
			if (mFindIndex.getMenuType() == 1) {
				// 互动
				if (mFindIndex.isHasNewFlag()) {
					// 互动存在更新
					holder.rlHeadLayout.setVisibility(View.VISIBLE);

					mImageLoader.displayImage(mFindIndex.getHeadUrl(),
							holder.headImage, options);
				} else {
					// 互动无更新
					holder.rlHeadLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				// 同学圈
				holder.rlHeadLayout.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(mFindIndex.getHeadUrl(),
						holder.headImage, options);
				if (mFindIndex.isHasNewFlag()) {
					// 同学圈存在更新
					holder.headNewIcon.setVisibility(View.VISIBLE);
				} else {
					// 同学圈无更新
					holder.headNewIcon.setVisibility(View.GONE);
				}
			}
			break;
		case ITEM_TYPE_TOP:
			// Rebinding pushes the latest notice list into the reused pager adapter and refreshes
			// the indicator dots to the new page count.
			fnAdapter.resetList(fnList);
			fnHolder.indicator.notifyDataSetChanged();
			break;
		}
		return convertView;
	}

	/**
	 * Caches the views of a menu row so findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	private class ViewHolder {
		ImageView menuIcon;
		TextView menuNameText;

		View rlHeadLayout;
		ImageView headImage;
		ImageView headNewIcon;
	}
}
