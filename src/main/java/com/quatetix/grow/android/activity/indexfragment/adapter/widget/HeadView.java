/*
 * Sender header for a feed item, showing the head image, the name with the relation, the start
 * date, and for found records the sender's class name. initViews inflates the layout and caches
 * its views, and bindModel fills them from an IndexRecord.
 */
package com.quatetix.grow.android.activity.indexfragment.adapter.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.FindIndexRecord;
import com.quatetix.grow.android.db.entity.IndexRecord;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.GrowBookUtils;

public class HeadView extends LinearLayout {
	private ImageView ivHeadImage;
	private TextView tvSenderName;
	private TextView tvDate;
	private LinearLayout llClassNameLayout;
	private TextView tvClassName;

	public HeadView(Context context) {
		super(context);
		initViews();
	}

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@TargetApi(11)
	public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	@TargetApi(21)
	public HeadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.index_list_item_record_sender_info_layout, this);
		ivHeadImage = (ImageView) findViewById(R.id.iv_head_image);
		tvSenderName = (TextView) findViewById(R.id.tv_name);
		tvDate = (TextView) findViewById(R.id.tv_date);
		llClassNameLayout = (LinearLayout) findViewById(R.id.ll_class_name_layout);
		tvClassName = (TextView) findViewById(R.id.tv_class_name);
	}

	/**
	 * A null record leaves the header as it was.
	 */
	public void bindModel(IndexRecord ir) {

		if(null != ir) {
            // The head image goes through the shared ImageLoader with the application's head-image
            // options, using a URL built from the record's head path.
            BaseApplication.getInstance().getImageLoader().displayImage(
                    GrowBookUtils.getHeadUrl(getContext().getApplicationContext(), ir.getSenderHeadUrl()),
                    ivHeadImage, BaseApplication.getInstance().getHeadImageOptions());

            // The name and relation are joined with no separator between them.
            tvSenderName.setText(ir.getSenderName() + ir.getSenderRelation());

            //todo 此处显示日期，没有到达与当前日期比较的实效性
            tvDate.setText(DateUtil.parseDateToString(ir.getStartAt(), "MM月dd日"));

	        // Only FindIndexRecord carries a class name. INVISIBLE, not GONE, keeps the row's
	        // space so the header height does not change.
	        if(ir instanceof FindIndexRecord) {
		        FindIndexRecord fir = (FindIndexRecord) ir;
		        if(TextUtils.isEmpty(fir.getSenderClassName())) {
			        llClassNameLayout.setVisibility(View.INVISIBLE);
		        } else {
			        llClassNameLayout.setVisibility(View.VISIBLE);
			        tvClassName.setText(fir.getSenderClassName());
		        }
	        } else {
		        llClassNameLayout.setVisibility(View.INVISIBLE);
	        }
        }
	}

}
