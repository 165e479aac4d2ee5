/*
 * Pages a horizontal banner of forum notice images, one page per MyForumNotice. Each page loads
 * the notice picture through the shared ImageLoader, then redisplays the cached copy so a GIF
 * animates; tapping a page that has a link opens Shop_MyRecordDetailActivity on that link. When
 * the current identity is a Child, the tap also posts a request to the garden/lookAnnouncement
 * endpoint in the background.
 */
package com.quatetix.grow.android.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.shop.Shop_MyRecordDetailActivity;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.myentity.MyForumNotice;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pl.droidsonroids.gif.GifImageView;

public class ForumNoticeAdapter extends PagerAdapter {
	private List<MyForumNotice> list = new ArrayList<MyForumNotice>();
	private LayoutInflater inflater;
	private Context ctx;
	private DisplayImageOptions coverOptions;
	private ImageLoader mImageLoader;

	public ForumNoticeAdapter(Context ctx, List<MyForumNotice> list) {
		this.ctx = ctx;
		resetList(list);
		inflater = LayoutInflater.from(ctx);
		mImageLoader = BaseApplication.getInstance().getImageLoader();
		coverOptions = BaseApplication.getInstance().getCoverImageOptions();
	}

	public void resetList(List<MyForumNotice> list) {
		// Keeps the caller's list object, not a copy, so changes made to it by the caller show up
		// on the next notify.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// fn is final so the click listener below keeps the notice of this page.
		final MyForumNotice fn = list.get(position);

		View view = inflater.inflate(R.layout.classroom_forum_notice_item_layout, container, false);
		final GifImageView imageView = (GifImageView)view.findViewById(R.id.imageview);

		DebugUtils.d("ForumNoticeAdapter", "========" + fn.getPicUrl());

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(fn.getLinkUrl())) {
					startToForumNoticeDetail(fn.getLinkUrl());
				}
			}
		});

		// The listener below replaces the decoded bitmap once loading finishes.
		mImageLoader.displayImage(fn.getPicUrl(), imageView, coverOptions, mImageLoadingListener);
		container.addView(view);
		return view;
	}

	private void startToForumNoticeDetail(String linkUrl) {
		// The request is fired without waiting for it, and the detail screen opens for every
		// identity, including when there is none.
		Identity identity = BaseApplication.getInstance().getCurrentIdentity();
		if (identity != null) {
			if (identity instanceof Child) {
				new ForumNoticeTask().execute("");
			}
		}

		Intent intent = new Intent(ctx, Shop_MyRecordDetailActivity.class);
		intent.putExtra("url", linkUrl);
		ctx.startActivity(intent);
	}

	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		// 用磁盘缓存的文件重新显示，以便播放GIF动画
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Only the disk cache entry is used; if that file is absent, the bitmap from the
			// loader stays shown.
			File file = mImageLoader.getDiskCache().get(imageUri);
			if (file.exists()) {
				((GifImageView) view).setImageURI(Uri.fromFile(file));
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	class ForumNoticeTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// Runs on a worker thread: it sends the current identity id and type as the targetId
			// and targetType form fields and returns the response body, with a null response
			// turned into an empty string.
			long roleId = BaseApplication.getInstance().getIdentityId();
			int roleType = BaseApplication.getInstance().getIdentityType();

			String url = GrowBookUtils.getBaseUrl(ctx);
			url += "garden/lookAnnouncement";

			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("targetId", "" + roleId));
			values.add(new BasicNameValuePair("targetType", "" + roleType));

			String str = BaseRequest.postRequest(url, values);

			Log.i("ForumNoticeAdapter", "str==" + str);
			if (str == null) {
				str = "";
			}

			return str;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
}
