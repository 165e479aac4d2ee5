/*
 * Sizes a container for a record's single video, shows the clip duration and loads a preview
 * picture into the inner ImageView. It hides itself for any other record and leaves visibility
 * unchanged for a null one. Every constructor and onFinishInflate call init to look up the two
 * children. The sizing follows the single-image widget. Width is screenWidth minus
 * itemHorizontalSpace, height follows the resource's aspect ratio, and both are scaled down when
 * height exceeds videoImageMaxHeight.
 */
package com.quatetix.grow.android.activity.indexfragment.adapter.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.IndexRecord;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.Utils;

import java.util.List;

public class RecordResourceSingleVideo extends RelativeLayout {
	/**
	 * Target of the preview image load; the container itself gets the computed size.
	 */
	private ImageView mVideoImage;
	
	private TextView tvVideoDuration;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public RecordResourceSingleVideo(Context context) {
		super(context);
		init();
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public RecordResourceSingleVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public RecordResourceSingleVideo(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 * @param defStyleRes
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RecordResourceSingleVideo(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children inflated from XML exist only from here on, so the constructors' lookups may
		// leave both fields null.
		init();
	}

	/**
	 * 初始化view
	 */
	private void init() {
		mVideoImage = (ImageView) findViewById(R.id.my_video_image);
		tvVideoDuration = (TextView) findViewById(R.id.tv_video_duration);
	}
	
	/**
	 * 填充单张video
	 * @param record         图文记录
	 * @param screenWidth  屏幕宽度
	 * @param itemHorizontalSpace  左右padding和，头像宽度，这个值要固定
	 * @param videoImageHeight  图片正方形高度
	 * @param videoImageMaxHeight 图片最大高度
	 */
	public void bindModel(IndexRecord record, int screenWidth, int itemHorizontalSpace, int videoImageHeight, int videoImageMaxHeight) {
		if(record != null){
			List<? extends RecordResource> rList = record.getResourceList();
			// A resource list of any size other than one falls through to GONE.
			if(rList.size() == 1){
				RecordResource rr = rList.get(0);
				if(rr != null && GrowBookUtils.isVideoData(rr.getDataType())){
					// The parent must be a LinearLayout for this cast. The params are changed in
					// place and applied again.
					LinearLayout.LayoutParams videoLayoutparams = (LinearLayout.LayoutParams) getLayoutParams();
					
					int width=screenWidth-itemHorizontalSpace;
					int height=videoImageHeight;
					// Unknown (zero or negative) dimensions keep the full width with
					// videoImageHeight.
					if(rr.getHeight() > 0 && rr.getWidth() > 0) {
						// 根据图片宽高比设置imageview格式
						width=screenWidth-itemHorizontalSpace;
						// Example: 1080 - 200 = 880 wide and a 1920x1080 resource give
						// 1080*880/1920 = 495, using integer division.
						height=rr.getHeight() * width / rr.getWidth();
						
						if(height > videoImageMaxHeight) {
							// With videoImageMaxHeight 400 and a 1080x1920 resource, height 1564
							// is capped to 400 and width becomes 1080*400/1920 = 225.
							height=videoImageMaxHeight;
							width=rr.getWidth() * height / rr.getHeight();
						}
					}
					
					videoLayoutparams.width=width;
					videoLayoutparams.height=height;
					setLayoutParams(videoLayoutparams);
					setVisibility(View.VISIBLE);

					tvVideoDuration.setText(Utils.formatDataDuration(rr.getDataTime()));
					
					// The preview goes into mVideoImage, not into this container, using the shared
					// loader and its shared options.
					String imageUrl = GrowBookUtils.getImageUrl(getContext(), rr.getResourceUrl(), "m", rr.getRotate());
					BaseApplication.getInstance().getImageLoader().displayImage(imageUrl, mVideoImage, BaseApplication.getInstance().getViewPageImageOptions());
					return;
				}
			}
			
			// 其他不符合要求，直接隐藏
			setVisibility(View.GONE);
		}
	}
}
