/*
 * Supplies a sticky-header grid with synchronize actions: each cell shows a small thumbnail loaded
 * through the application's shared image loader, plus a duration label for media items. Items are
 * grouped by their section value, which serves as the header ID, and each group's header shows the
 * record name and creation date. Cell and header views are recycled through holder objects kept in
 * each view's tag.
 */
package com.quatetix.grow.android.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.viewholder.MainImageHolder;
import com.quatetix.grow.android.db.entity.SynchronizeAction;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class UploadedFragmentGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private LayoutInflater mInflater;

	private Context ctx;

	private long accountId;

	private ImageLoader mImageloader;

	private DisplayImageOptions options;

	/**
	 * The constructor replaces this empty list with the caller's list reference, so a null
	 * argument makes getCount throw.
	 */
	private List<SynchronizeAction> saList = new ArrayList<SynchronizeAction>();

	public UploadedFragmentGridAdapter(Context context, List<SynchronizeAction> saList, long accountId) {
		this.ctx = context;
		this.mInflater = LayoutInflater.from(context);
		this.accountId = accountId;
		this.saList = saList;
		mImageloader = BaseApplication.getInstance().getImageLoader();
		// Options come from the application-wide instance, so this grid shares its caching and
		// display settings with the other screens that use them.
		options = BaseApplication.getInstance().getMainPageGridViewImageOptions();
	}

	@Override
	public int getCount() {
		return saList.size();
	}

	@Override
	public SynchronizeAction getItem(int position) {
		return saList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the position, so IDs change whenever items are inserted or removed ahead of a
		// cell.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SynchronizeAction sa = getItem(position);
		MainImageHolder mViewHolder;

		// A fresh view is inflated only when there is nothing to recycle; its holder is stored as
		// the tag so later calls skip the findViewById lookups.
		if (convertView == null) {
			mViewHolder = new MainImageHolder();
			convertView = mInflater.inflate(R.layout.class_room_list_item_grid_item, parent, false);
			mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			mViewHolder.tvTimeDuration = (TextView) convertView.findViewById(R.id.tv_time_duration);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (MainImageHolder) convertView.getTag();
		}

		// A null entry leaves a recycled cell showing whatever item it displayed before.
		if (sa != null) {
			String imageUrl;
			// Audio items show a bundled background drawable, while video and non-media items load
			// the "small" variant of their local file.
			if (GrowBookUtils.isMediaData(sa.getDataType())) {
				if (GrowBookUtils.isAudioData(sa.getDataType())) {
					mViewHolder.tvTimeDuration.setCompoundDrawables(BaseApplication.getInstance().getAudioDrawable(), null, null, null);
					imageUrl = GrowBookUtils.getLocalDrawableUrl(R.drawable.audio_bg);
				} else {
					mViewHolder.tvTimeDuration.setCompoundDrawables(BaseApplication.getInstance().getVideoDrawable(), null, null, null);
					imageUrl = GrowBookUtils.getImageUrl(ctx, sa.getLocalUrl(), "small", 0);
				}

				mViewHolder.tvTimeDuration.setText(Utils.formatDataDuration(sa.getDataTime()));
				mViewHolder.tvTimeDuration.setVisibility(View.VISIBLE);
			} else {
				imageUrl = GrowBookUtils.getImageUrl(ctx, sa.getLocalUrl(), "small", 0);
				mViewHolder.tvTimeDuration.setVisibility(View.GONE);
			}

			mImageloader.displayImage(imageUrl, mViewHolder.imageView, options);
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		SynchronizeAction sa = getItem(position);
		// getHeaderView compares this same section value against item 0's to decide how to style a
		// header.
		return sa.getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		SynchronizeAction sa = getItem(position);
		HeaderViewHolder mHeaderViewHolder;
		if (convertView == null) {
			mHeaderViewHolder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.uploading_grid_item_header, parent, false);
			mHeaderViewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
			mHeaderViewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
			mHeaderViewHolder.splitView = convertView.findViewById(R.id.split_view);
			convertView.setTag(mHeaderViewHolder);
		} else {
			mHeaderViewHolder = (HeaderViewHolder) convertView.getTag();
		}

		// The header whose section equals item 0's section gets no top padding and no split line;
		// every other header gets the dimension padding and a visible divider.
		if (getHeaderId(position) == getItem(0).getSection()) {
			convertView.setPadding(0, 0, 0, 0);
			mHeaderViewHolder.splitView.setVisibility(View.GONE);
		} else {
			convertView.setPadding(0, (int) ctx.getResources().getDimension(R.dimen.uploading_header_padding_top), 0, 0);
			mHeaderViewHolder.splitView.setVisibility(View.VISIBLE);
		}
		mHeaderViewHolder.title.setText(sa.getRecordName());
		// The creation date is rendered with a year-month-day pattern that uses Chinese unit
		// characters.
		mHeaderViewHolder.date.setText(DateUtil.parseDateToString(sa.getRecordCreateAt(),"yyyy年MM月dd日"));
		return convertView;
	}

	private static class HeaderViewHolder {
		TextView title, date;
		View splitView;
	}

}
