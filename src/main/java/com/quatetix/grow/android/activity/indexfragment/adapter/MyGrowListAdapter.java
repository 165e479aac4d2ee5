/*
 * Feeds MyIndexRecord items into IndexListAdapter's row code for MyIndexRecordsActivity. It
 * overrides the base hooks for the cover row, the listeners of a record row and the extras bound
 * on each row. Every listener is an inner-class instance of the activity, so clicks are handled
 * there, and each listener is given its row's position. The same headUrl is drawn on the cover and
 * on every record row, and isClassmate only decides whether the share-count block shows. setList
 * and updateCommentListView pass straight through to the base class's setRecords and
 * updateRecordView.
 */
package com.quatetix.grow.android.activity.indexfragment.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.my.MyIndexRecordsActivity;
import com.quatetix.grow.android.db.entity.MyIndexRecord;
import com.quatetix.grow.android.util.GrowBookUtils;

import java.util.ArrayList;

/**
 * A child's own timeline in MyIndexRecordsActivity. Every record shows the child's head; a
 * classmate's timeline cannot be shared.
 */
public class MyGrowListAdapter extends IndexListAdapter<MyIndexRecord> {
	/**
	 * Kept beside the base class's context because the listeners below are created as inner
	 * classes of this activity.
	 */
	private final MyIndexRecordsActivity activity;
	private final String headUrl;
	/**
	 * Fixed at construction and read only in bindRecordExtras.
	 */
	private final boolean isClassmate;

	public MyGrowListAdapter(MyIndexRecordsActivity activity, ArrayList<MyIndexRecord> list, String headUrl,
			boolean isClassmate) {
		// The activity fills both of the first two base-constructor parameters.
		super(activity, activity, list);
		this.activity = activity;
		this.headUrl = headUrl;
		this.isClassmate = isClassmate;
	}

	public void setList(ArrayList<MyIndexRecord> list) {
		setRecords(list);
	}

	public void updateCommentListView(View view, MyIndexRecord mir, int position) {
		updateRecordView(view, mir, position, true);
	}

	@Override
	protected View getCoverView(MyIndexRecord mir, View convertView, ViewGroup parent) {
		// Only a newly inflated cover hides the auto-audit button; a recycled view already had it
		// hidden when it was first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.index_list_item_cover, parent, false);
			convertView.findViewById(R.id.btn_auto_audit).setVisibility(View.GONE);
		}
		// Content, name and head are bound again on every call, because a recycled convertView may
		// still show another record.
		displayCover(mir.getContent(), (ImageView) convertView.findViewById(R.id.imageview));
		((TextView) convertView.findViewById(R.id.textview)).setText(mir.getName());
		mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ctx, headUrl),
				(ImageView) convertView.findViewById(R.id.head_image), headOptions);
		return convertView;
	}

	@Override
	protected void createListeners(RecordHolder h) {
		// Each holder gets its own listener instances so each can carry its own row position;
		// setListenerPositions updates them when the holder is bound again.
		h.contentListener = activity.new MyContentClickListener();
		h.clipBoardListener = activity.new MyClipBoardLongClickListener();
		h.popupListener = activity.new MyPopupBtnClickListener();
		h.likeListener = activity.new MyLikeBtnClickListener();
		h.commentListener = activity.new MyCommentBtnClickListener();
		h.shareListener = activity.new MyShareBtnClickListener();
		h.imageCountListener = activity.new MyImageCountClickListener();
		h.singleResourceListener = activity.new MySingleResourceClickListener();
		h.gridItemListener = activity.new MyGridViewItemOnclickListener();
		h.gridBlankListener = activity.new MyNoScrollGridViewBlankClickListener();
		h.commentItemListener = activity.new MyCommentItemOnclickListener();
		h.commentItemLongListener = activity.new MyCommentItemOnLongClickListener();
	}

	/**
	 * These casts hold only because createListeners filled the fields with the matching activity
	 * inner classes; changing one method without the other throws ClassCastException.
	 */
	@Override
	protected void setListenerPositions(RecordHolder h, int position) {
		((MyIndexRecordsActivity.MyContentClickListener) h.contentListener).setPosition(position);
		((MyIndexRecordsActivity.MyPopupBtnClickListener) h.popupListener).setPosition(position);
		((MyIndexRecordsActivity.MyLikeBtnClickListener) h.likeListener).setPosition(position);
		((MyIndexRecordsActivity.MyCommentBtnClickListener) h.commentListener).setPosition(position);
		((MyIndexRecordsActivity.MyShareBtnClickListener) h.shareListener).setPosition(position);
		((MyIndexRecordsActivity.MyImageCountClickListener) h.imageCountListener).setPosition(position);
		((MyIndexRecordsActivity.MySingleResourceClickListener) h.singleResourceListener).setPosition(position);
		((MyIndexRecordsActivity.MyGridViewItemOnclickListener) h.gridItemListener).setPosition(position);
		((MyIndexRecordsActivity.MyNoScrollGridViewBlankClickListener) h.gridBlankListener).setPosition(position);
		((MyIndexRecordsActivity.MyCommentItemOnclickListener) h.commentItemListener).setPosition(position);
		((MyIndexRecordsActivity.MyCommentItemOnLongClickListener) h.commentItemLongListener).setPosition(position);
	}

	@Override
	protected void bindRecordExtras(RecordHolder h, MyIndexRecord mir, int position) {
		mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ctx, headUrl),
				(ImageView) h.row.findViewById(R.id.iv_head_image), headOptions);
		// GONE rather than INVISIBLE, so the row also gives up the space of the share-count block.
		h.row.findViewById(R.id.rl_share_count_layout).setVisibility(isClassmate ? View.GONE : View.VISIBLE);
	}
}
