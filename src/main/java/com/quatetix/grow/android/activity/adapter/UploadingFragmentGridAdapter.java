/*
 * Supplies a sticky-header grid with pending uploads: each cell shows a thumbnail from the
 * account's thumbnail folder, a duration for media, and a status or progress overlay. Tapping a
 * cell changes the item's sync state: it pauses or resumes a running item, or requeues a failed
 * one. The change is saved with update() and the sync service is then started. updateItemView lets
 * a caller refresh one visible cell's progress without rebinding the grid. It reuses
 * setProgressInfo, so both paths apply the same status rules.
 */
package com.quatetix.grow.android.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.SynchronizeAction;
import com.quatetix.grow.android.service.SyncResource;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class UploadingFragmentGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private List<SynchronizeAction> list = new ArrayList<SynchronizeAction>();

	private LayoutInflater mInflater;

	private Context ctx;

	private long accountId;

	/**
	 * Used only by updateItemView to turn an adapter position into an on-screen child view.
	 */
	private GridView mGridView;

	private ImageLoader mImageloader;

	private DisplayImageOptions options;

	public UploadingFragmentGridAdapter(Context context, List<SynchronizeAction> list, long accountId, GridView gv) {
		mInflater = LayoutInflater.from(context);
		ctx = context;
		this.list = list;
		this.accountId = accountId;
		this.mGridView = gv;
		mImageloader = BaseApplication.getInstance().getImageLoader();
		// The options field is still null here, so the builder runs once per adapter instance.
		options = getMainPageGridViewImageOptions();
	}
	
	/**
	 * Builds display options lazily. A color fills in for empty or failed URIs, images are cached
	 * in memory and on disk, and RGB_565 bitmaps use two bytes per pixel. EXIF orientation is
	 * honored, and images are downsampled by powers of two.
	 */
	private DisplayImageOptions getMainPageGridViewImageOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.color.default_image_bg)
					.showImageOnFail(R.color.default_image_bg)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.build();
		}

		return options;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * getPercentTV and getProgressBar also read this holder back from a view's tag.
	 */
	private static class ViewHolder {
		RelativeLayout itemLayout;
		ImageView imageView;
		TextView percentTV, tvTime;
		ProgressBar progressBar;
	}

	@Override
	public SynchronizeAction getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SynchronizeAction sa = getItem(position);
		ViewHolder mViewHolder;
		MyOnClickListener mOnClickListener;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.uploading_gridview_item, parent, false);
			mViewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			mViewHolder.percentTV = (TextView) convertView.findViewById(R.id.tv_percent);
			mViewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progress_bar);
			mViewHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_time_duration);
			// One listener is created per inflated cell and stored under the item layout's ID as a
			// keyed tag, so a recycled cell returns the same listener instead of allocating a new
			// one.
			mOnClickListener = new MyOnClickListener();
			mViewHolder.itemLayout.setOnClickListener(mOnClickListener);
			convertView.setTag(mViewHolder);
			convertView.setTag(mViewHolder.itemLayout.getId(), mOnClickListener);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
			mOnClickListener = (MyOnClickListener) convertView.getTag(mViewHolder.itemLayout.getId());
		}

		if (sa != null && mViewHolder != null) {
			// Rebinding on every call is required; otherwise tapping a recycled cell would act on
			// the item it showed previously.
			mOnClickListener.setSynchronizeAction(sa);
			
			setProgressInfo(sa,mViewHolder.percentTV,mViewHolder.progressBar);
			

			String imageUrl;
			if (GrowBookUtils.isMediaData(sa.getDataType())) {
				if (GrowBookUtils.isAudioData(sa.getDataType())) {
					mViewHolder.tvTime.setCompoundDrawables(BaseApplication.getInstance().getAudioDrawable(), null, null, null);
					imageUrl = GrowBookUtils.getLocalDrawableUrl(R.drawable.audio_bg);
				} else {
					mViewHolder.tvTime.setCompoundDrawables(BaseApplication.getInstance().getVideoDrawable(), null, null, null);
					// The thumbnail path is the account's thumbnail directory plus the item's
					// thumbnail name, requested at size "s".
					imageUrl = GrowBookUtils.getImageUrl(ctx, GrowBookUtils.getThumbImagePath(ctx,accountId)+sa.getThumbImageName(), "s", 0);
				}

				mViewHolder.tvTime.setText(Utils.formatDataDuration(sa.getDataTime()));
				mViewHolder.tvTime.setVisibility(View.VISIBLE);
			} else {
				imageUrl = GrowBookUtils.getImageUrl(ctx, GrowBookUtils.getThumbImagePath(ctx,accountId)+sa.getThumbImageName(), "s", 0);
				mViewHolder.tvTime.setVisibility(View.GONE);
			}
			
			mImageloader.displayImage(imageUrl, mViewHolder.imageView, options);
		}
		return convertView;
	}
	
	/**
	 * The overlay is chosen in order. Status -9 shows the no_original_image text in red with the
	 * bar hidden. When prior is under 30 and status is not 2, status 1 shows the pause text,
	 * otherwise any progress above 0 shows "n%" with the bar. Anything else shows the failed text
	 * in red. For example, prior 5, status 0 and progress 40 yields "40%" with the bar at 40.
	 */
	private void setProgressInfo(SynchronizeAction sa,TextView percentTV,ProgressBar progressBar){
		if(percentTV!=null&&progressBar!=null&&sa!=null){
			if(sa.getSyncStatus() == -9){
				percentTV.setText(ctx.getString(R.string.no_original_image));
				percentTV.setTextColor(ctx.getResources().getColor(R.color.uploading_faild_red));
				progressBar.setVisibility(View.GONE);
			}else{
				if (sa.getPrior() < 30 && sa.getSyncStatus() != 2) {
					if (sa.getSyncStatus() == 1) {
						percentTV.setText(ctx.getString(R.string.pause_str));
						percentTV.setTextColor(ctx.getResources().getColor(R.color.white));
						progressBar.setVisibility(View.GONE);
					} else {
						percentTV.setTextColor(ctx.getResources().getColor(R.color.white));
						// The null check comes before the comparison because unboxing a null
						// Integer would throw.
						if (sa.getProgress() != null && sa.getProgress() > 0) {
							percentTV.setText(sa.getProgress() + "%");
							progressBar.setProgress(sa.getProgress());
							progressBar.setVisibility(View.VISIBLE);
						} else {
							percentTV.setText("");
							progressBar.setVisibility(View.GONE);
						}
					}
				} else {
					percentTV.setText(ctx.getString(R.string.faild_str));
					percentTV.setTextColor(ctx.getResources().getColor(R.color.uploading_faild_red));
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		private SynchronizeAction sa;

		public void setSynchronizeAction(SynchronizeAction sa) {
			this.sa = sa;
		}

		@Override
		public void onClick(View v) {
			// The overlay views are found from the clicked view through the same helpers
			// updateItemView uses: the ViewHolder tag if present, else findViewById.
			TextView percentTV = getPercentTV(v);
			ProgressBar progressBar = getProgressBar(v);
			// Items with status -9 ignore taps entirely.
			if (percentTV != null && progressBar != null && sa!=null&&sa.getSyncStatus() != -9) {
				if (sa.getPrior() < 30 && sa.getSyncStatus() != 2) {
					// Status 1 resumes to 0 and restores the saved progress display. Any other
					// active status pauses to 1 and also tells SyncResource to pause that object.
					if (sa.getSyncStatus() == 1) {
						sa.setSyncStatus(0);
						int progress = sa.getProgress() != null ? sa.getProgress() : 0;
						percentTV.setText(progress > 0 ? (progress + "%") : "");
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(progress);
					} else {
						percentTV.setText(ctx.getString(R.string.pause_str));
						progressBar.setVisibility(View.GONE);
						sa.setSyncStatus(1);
						
						SyncResource.pauseSynchronize(sa.getObjectId(), sa.getRecordIndexType());
					}
				} else {
					// Items that fall outside the active branch are requeued: prior and status
					// both reset to 0, which puts them back inside the active branch on the next
					// bind.
					sa.setPrior(0);
					sa.setSyncStatus(0);
					percentTV.setText("");
				}
				percentTV.setTextColor(ctx.getResources().getColor(R.color.white));
				// The changed fields are saved through sa.update() before the sync service is
				// started, so the service acts on the new status.
				sa.update();
				GrowBookUtils.startSyncService(ctx);
			}
		}
	}

	/**
	 * 跟新单个item，单一进度
	 */
	public void updateItemView(int stickyGridItemPosition, SynchronizeAction sa) {
		// Only on-screen cells are touched. The child index is the offset from the first visible
		// position, so with first visible 12 and position 15 the third-after child (index 3) is
		// refreshed. The passed action is used as given rather than read from the list.
		int firstPo = mGridView.getFirstVisiblePosition();
		int lastPo = mGridView.getLastVisiblePosition();
		if (firstPo <= stickyGridItemPosition && stickyGridItemPosition <= lastPo) {
			View view = mGridView.getChildAt(stickyGridItemPosition - firstPo);
			setProgressInfo(sa, getPercentTV(view),getProgressBar(view));
		}
	}

	/**
	 * A null view, such as an off-screen child, yields null, and setProgressInfo then does
	 * nothing.
	 */
	private TextView getPercentTV(View view) {
		TextView percentTV = null;
		if (view != null) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder != null) {
				percentTV = holder.percentTV;
			} else {
				percentTV = (TextView) view.findViewById(R.id.tv_percent);
			}
		}
		return percentTV;
	}
	
	private ProgressBar getProgressBar(View view){
		ProgressBar progressBar = null;
		if(view!=null){
			ViewHolder holder = (ViewHolder)view.getTag();
			if(holder != null){
				progressBar = holder.progressBar;
			}else{
				progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
			}
		}
		return progressBar;
	}

	@Override
	public long getHeaderId(int position) {
		SynchronizeAction sa = getItem(position);
		// This section value is also what getHeaderView compares against item 0's to decide header
		// styling.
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

		// The header sharing item 0's section gets no padding or divider; every later group's
		// header gets both.
		if (getHeaderId(position) == getItem(0).getSection()) {
			convertView.setPadding(0, 0, 0, 0);
			mHeaderViewHolder.splitView.setVisibility(View.GONE);
		} else {
			convertView.setPadding(0, (int) ctx.getResources().getDimension(R.dimen.uploading_header_padding_top), 0, 0);
			mHeaderViewHolder.splitView.setVisibility(View.VISIBLE);
		}
		mHeaderViewHolder.title.setText(sa.getRecordName());
		// The creation date uses a year-month-day pattern with Chinese unit characters.
		mHeaderViewHolder.date.setText(DateUtil.parseDateToString(sa.getRecordCreateAt(),"yyyy年MM月dd日"));
		return convertView;
	}

	private static class HeaderViewHolder {
		TextView title, date;
		View splitView;
	}

}
