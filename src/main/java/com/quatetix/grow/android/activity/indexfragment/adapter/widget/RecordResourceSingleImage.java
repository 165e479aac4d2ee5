/*
 * Sizes and loads the single image of a record whose only resource is an image, and hides itself
 * for any other record. Width starts as screenWidth minus itemHorizontalSpace. If the resource has
 * positive dimensions, height follows its aspect ratio and is capped at imageMaxHeight, with width
 * shrunk to keep that ratio. Otherwise height falls back to imageHeight.
 */
package com.quatetix.grow.android.activity.indexfragment.adapter.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.entity.IndexRecord;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.util.GrowBookUtils;

import java.util.List;

public class RecordResourceSingleImage extends ImageView {
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public RecordResourceSingleImage(Context context) {
		super(context);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public RecordResourceSingleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public RecordResourceSingleImage(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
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
	public RecordResourceSingleImage(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * 填充单张image
	 * @param record         图文记录
	 * @param screenWidth  屏幕宽度
	 * @param itemHorizontalSpace  左右padding和，头像宽度，这个值要固定
	 * @param imageHeight  图片正方形高度
	 * @param imageMaxHeight 图片最大高度
	 */
	public void buildModle(IndexRecord record, int screenWidth, int itemHorizontalSpace, int imageHeight, int imageMaxHeight) {
		if(record != null){
			List<? extends RecordResource> rList = record.getResourceList();
			if(rList.size() == 1){
				RecordResource rr = rList.get(0);
				if(rr != null && GrowBookUtils.isImgData(rr.getDataType())){
					// The parent must be a LinearLayout, or this cast throws. The existing params
					// object is changed in place and then set again so the new size takes effect.
					LinearLayout.LayoutParams mImageViewParams = (LinearLayout.LayoutParams) getLayoutParams();
					
					int width=screenWidth-itemHorizontalSpace;
					int height=imageHeight;
					if(rr.getHeight() > 0 && rr.getWidth() > 0) {
						// 根据图片宽高比设置imageview格式
						width=screenWidth-itemHorizontalSpace;
						// Example: screenWidth 1080 and itemHorizontalSpace 200 give width 880. A
						// 1000x2000 resource then gives height 2000*880/1000 = 1760. Integer
						// division truncates.
						height=rr.getHeight() * width / rr.getWidth();
						
						if(height > imageMaxHeight) {
							height=imageMaxHeight;
							// Continuing the example with imageMaxHeight 900: height becomes 900
							// and width becomes 1000*900/2000 = 450, so the ratio is kept and the
							// image is narrower than the row.
							width=rr.getWidth() * height / rr.getHeight();
						}
					}
					
					mImageViewParams.width=width;
					mImageViewParams.height=height;
					
					setLayoutParams(mImageViewParams);
					setVisibility(View.VISIBLE);
					
					// The URL is built from the resource URL, the "m" argument and the resource's
					// rotation, then given to the application's shared image loader with its
					// shared display options.
					String imageUrl = GrowBookUtils.getImageUrl(getContext(), rr.getResourceUrl(), "m", rr.getRotate());
					BaseApplication.getInstance().getImageLoader().displayImage(imageUrl, this, BaseApplication.getInstance().getViewPageImageOptions());
					return;
				}
			}
			
			// 其他不符合要求，直接隐藏
			setVisibility(View.GONE);
		}
	}
}
