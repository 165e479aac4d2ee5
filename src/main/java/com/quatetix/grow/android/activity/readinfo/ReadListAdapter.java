package com.quatetix.grow.android.activity.readinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Shows ReadInfoRecord rows in the order read2ReadRecord builds them. The two counts locate the
 * group titles and the divider line at the end of each group.
 */
public class ReadListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ReadInfoRecord> mList;
	private DisplayImageOptions options;
	private BaseApplication app = null;
	private ImageLoader mImageLoader = null;
	private int mUnReadNum;
	private int mReadNum;

	/**
	 * context must be a ReadActivity, because the remind button casts it to call inform.
	 */
	public ReadListAdapter(Context context, List<ReadInfoRecord> list,
			int unreadnum, int readnum) {
		this.mContext = context;
		this.mList = list;
		this.mUnReadNum = unreadnum;
		this.mReadNum = readnum;
		this.mInflater = LayoutInflater.from(mContext);

		app = BaseApplication.getInstance();
		mImageLoader = app.getImageLoader();
		options = app.getViewPageImageOptions();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// view types are the record types TITLE, UNREAD and READ
		return ReadInfoRecord.READ + 1;
	}

	/**
	 * ListView needs this value in 0..getViewTypeCount()-1. Adding a record type means raising
	 * that count too.
	 */
	@Override
	public int getItemViewType(int position) {
		return mList.get(position).getmRecordType();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TitleHolder titleHolder = null;
		UnReadHolder unReadHolder = null;
		ReadHolder readHolder = null;
		int type = getItemViewType(position);
		ReadInfoRecord record = mList.get(position);
		if (convertView == null) {// 没有可重用的View
			switch (type) {
			case ReadInfoRecord.TITLE:
				convertView = mInflater.inflate(R.layout.readlist_item_title, parent,
						false);
				titleHolder = new TitleHolder();
				titleHolder.title = (TextView) convertView
						.findViewById(R.id.id_readlist_title);				
				convertView.setTag(titleHolder);
				break;

			case ReadInfoRecord.UNREAD:
				convertView = mInflater.inflate(R.layout.readlist_item_unread, parent,
						false);
				unReadHolder = new UnReadHolder();
				unReadHolder.headImage = (ImageView) convertView
						.findViewById(R.id.id_readlist_item_headimage);
				unReadHolder.identity = (TextView) convertView
						.findViewById(R.id.id_readlist_item_identity);
				unReadHolder.lineLeft = convertView
						.findViewById(R.id.id_line_left);
				unReadHolder.inform = (TextView) convertView
						.findViewById(R.id.id_readlist_item_inform);
				// The position travels in the tag, so one listener serves whatever row the view is
				// later recycled into.
				unReadHolder.inform.setTag(position);
				unReadHolder.inform.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						((ReadActivity)mContext).inform(pos);						
					}
				});
				convertView.setTag(unReadHolder);
				break;

			case ReadInfoRecord.READ:
				convertView = mInflater.inflate(R.layout.readlist_item_read, parent,
						false);
				readHolder = new ReadHolder();
				readHolder.headImage = (ImageView) convertView
						.findViewById(R.id.id_readlist_item_headimage);
				readHolder.identity = (TextView) convertView
						.findViewById(R.id.id_readlist_item_identity);
				readHolder.time = (TextView) convertView
						.findViewById(R.id.id_readlist_item_time);
				readHolder.lineLeft = convertView
						.findViewById(R.id.id_line_left);
				convertView.setTag(readHolder);
				break;

			default:
				break;
			}
		} else {// 可以重用
			// ListView hands back a recycled view only for the same view type, so the tag holds
			// the matching holder.
			switch (type) {
			case ReadInfoRecord.TITLE:
				titleHolder = (TitleHolder) convertView.getTag();
				break;

			case ReadInfoRecord.UNREAD:
				unReadHolder = (UnReadHolder) convertView.getTag();
				// Refreshed on reuse. Otherwise the button would remind the person in the row this
				// view first showed.
				unReadHolder.inform.setTag(position);
				break;

			case ReadInfoRecord.READ:
				readHolder = (ReadHolder) convertView.getTag();
				break;

			default:
				break;
			}
		}
		switch (type) {
		case ReadInfoRecord.TITLE:
			// Example with 3 unread people: the unread title is at 0, unread rows at 1–3, and the
			// read title at 4 (mUnReadNum + 1).
			if (position == 0 && mUnReadNum != 0) {
				titleHolder.title.setText("尚未浏览的家长");
			}
			if(position == mUnReadNum + 1){
				titleHolder.title.setText("已浏览的家长");
			}			
			break;

		case ReadInfoRecord.UNREAD:
			unReadHolder.identity.setText(record.getmName());
			mImageLoader.displayImage(
					GrowBookUtils.getHeadUrl(mContext, record.getmHeadUrl()),
					unReadHolder.headImage, options);
			// Hidden first because a recycled view may come from the last row of a group. It is
			// shown only on the last unread row, position mUnReadNum.
			unReadHolder.lineLeft.setVisibility(View.GONE);
			if (position == mUnReadNum) {
				unReadHolder.lineLeft.setVisibility(View.VISIBLE);
			}
			break;

		case ReadInfoRecord.READ:
			mImageLoader.displayImage(
					GrowBookUtils.getHeadUrl(mContext, record.getmHeadUrl()),
					readHolder.headImage, options);
			readHolder.identity.setText(record.getmName());
			readHolder.time.setText(record.getmTime());
			// Reset for the same reason, then shown only on the final row of the list.
			readHolder.lineLeft.setVisibility(View.GONE);
			if (position == mList.size() - 1) {
				readHolder.lineLeft.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}

		return convertView;
	}

	private class TitleHolder {
		TextView title;
	}

	private class UnReadHolder {
		ImageView headImage;
		TextView identity;
		View lineLeft;
		TextView inform;
	}

	private class ReadHolder {
		ImageView headImage;
		TextView identity;
		TextView time;
		View lineLeft;
	}

}
