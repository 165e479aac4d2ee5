/*
 * Shows the duration of a record's single audio clip, or hides itself when the record holds
 * anything else. Every constructor and onFinishInflate call init to look up the duration TextView,
 * and bindModel then sets visibility and text from the record. A null record leaves visibility
 * unchanged.
 */
package com.quatetix.grow.android.activity.indexfragment.adapter.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.IndexRecord;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.Utils;

import java.util.List;

public class RecordResourceSingleAudio extends RelativeLayout  {
	/**
	 * Found by id in init; it stays null until the child views exist, which is why onFinishInflate
	 * repeats the lookup.
	 */
	private TextView tvAudioDuration;
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public RecordResourceSingleAudio(Context context) {
		super(context);
		init();
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public RecordResourceSingleAudio(Context context, AttributeSet attrs) {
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
	public RecordResourceSingleAudio(Context context, AttributeSet attrs,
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
	public RecordResourceSingleAudio(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// When this view is inflated from XML, its children are added after the constructor runs,
		// so the constructor's lookup can return null and this second lookup fills the field.
		init();
	}

	/**
	 * 初始化view
	 */
	private void init() {
		tvAudioDuration = (TextView) findViewById(R.id.tv_audio_duration);
	}
	
	/**
	 * 填充单条audio
	 * @param record         图文记录
	 */
	public void bindModel(IndexRecord record) {
		// A null record returns without touching visibility, so the row keeps whatever state the
		// previous bind left.
		if(record != null){
			List<? extends RecordResource> rList = record.getResourceList();
			// Zero or several resources fall through to GONE; getResourceList must not return
			// null.
			if(rList.size() == 1){
				RecordResource rr = rList.get(0);
				if(rr != null && GrowBookUtils.isAudioData(rr.getDataType())){
					setVisibility(View.VISIBLE);

					tvAudioDuration.setText(Utils.formatDataDuration(rr.getDataTime()));
					// Returning here skips the hiding step below.
					return;
				}
			}
			
			// 其他不符合要求，直接隐藏
			setVisibility(View.GONE);
		}
	}
}
