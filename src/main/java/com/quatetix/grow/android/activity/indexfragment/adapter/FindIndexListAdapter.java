/*
 * Builds FindActivity's feed rows on top of IndexListAdapter: the base class binds every record
 * row, and this class draws the cover and wires FindActivity's inner listener classes into each
 * record row. It adds no row types of its own, so any row that is neither cover nor record falls
 * to the base's empty row. The cover's picture, name and head come from the cover record itself.
 * Only the auto-audit switch reads the application's current identity.
 */
package com.quatetix.grow.android.activity.indexfragment.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.FindActivity;
import com.quatetix.grow.android.db.entity.FindIndexRecord;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.util.GrowBookUtils;

import java.util.ArrayList;

/**
 * The classmates / school circle feed of FindActivity. A parent's cover shows the child's head;
 * a principal's cover carries the auto-audit switch.
 */
public class FindIndexListAdapter extends IndexListAdapter<FindIndexRecord> {
	private final FindActivity activity;
	private final int roleType;

	public FindIndexListAdapter(FindActivity activity, ArrayList<FindIndexRecord> list, int roleType) {
		// The activity is both the context and the host, so name taps and comment-picture taps
		// reach it when it implements the callback interfaces the base class checks for.
		super(activity, activity, list);
		this.activity = activity;
		this.roleType = roleType;
	}

	public void setList(ArrayList<FindIndexRecord> list) {
		setRecords(list);
	}

	public void updateCommentListView(View view, FindIndexRecord fir, int position) {
		updateRecordView(view, fir, position, true);
	}

	@Override
	protected View getCoverView(FindIndexRecord fir, View convertView, ViewGroup parent) {
		// roleType 3 gets the layout with a head image, filled from the cover record's sender head
		// URL.
		if (roleType == 3) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.class_room_list_item_top_image_parent, parent, false);
				// Cover click listeners are set once at inflation. They keep no position, so
				// recycled views can reuse them as they are.
				convertView.findViewById(R.id.image_view).setOnClickListener(activity.new MyPageClickListener());
			}
			displayCover(fir.getContent(), (ImageView) convertView.findViewById(R.id.image_view));
			((TextView) convertView.findViewById(R.id.text_view)).setText(fir.getName());
			mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ctx, fir.getSenderHeadUrl()),
					(ImageView) convertView.findViewById(R.id.head_image), headOptions);
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.index_list_item_cover, parent, false);
			convertView.findViewById(R.id.imageview).setOnClickListener(activity.new MyPageClickListener());
			convertView.findViewById(R.id.btn_auto_audit).setOnClickListener(activity.new MyAutoAuditClickListener());
		}
		displayCover(fir.getContent(), (ImageView) convertView.findViewById(R.id.imageview));
		((TextView) convertView.findViewById(R.id.textview)).setText(fir.getName());
		// Hidden on every bind, not only at inflation.
		convertView.findViewById(R.id.head_image).setVisibility(View.GONE);
		View autoAudit = convertView.findViewById(R.id.btn_auto_audit);
		// The identity is read from the application on every bind, so a change of identity shows
		// on the next redraw of the cover.
		Identity identity = BaseApplication.getInstance().getCurrentIdentity();
		if (identity instanceof Principal) {
			Integer auto = ((Principal) identity).getAutoAudit();
			// An autoAudit value of 1 shows put_up. A null or any other value shows put_down.
			autoAudit.setBackgroundResource(auto != null && auto == 1 ? R.drawable.put_up : R.drawable.put_down);
			autoAudit.setVisibility(View.VISIBLE);
		} else {
			autoAudit.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	protected void createListeners(RecordHolder h) {
		// viewCountListener is left null here, so attachListeners clears the click on the
		// visitor-count layout. auditListener is set instead, for the audit button.
		h.contentListener = activity.new MyContentClickListener();
		h.clipBoardListener = activity.new MyClipBoardLongClickListener();
		h.popupListener = activity.new MyPopupBtnClickListener();
		h.likeListener = activity.new MyLikeBtnClickListener();
		h.commentListener = activity.new MyCommentBtnClickListener();
		h.shareListener = activity.new MyShareBtnClickListener();
		h.imageCountListener = activity.new MyImageCountClickListener();
		h.auditListener = activity.new MyAuditClickListener();
		h.singleResourceListener = activity.new MySingleResourceClickListener();
		h.gridItemListener = activity.new MyGridViewItemOnclickListener();
		h.gridBlankListener = activity.new MyNoScrollGridViewBlankClickListener();
		h.commentItemListener = activity.new MyCommentItemOnclickListener();
		h.commentItemLongListener = activity.new MyCommentItemOnLongClickListener();
	}

	@Override
	protected void setListenerPositions(RecordHolder h, int position) {
		((FindActivity.MyContentClickListener) h.contentListener).setPosition(position);
		((FindActivity.MyPopupBtnClickListener) h.popupListener).setPosition(position);
		((FindActivity.MyLikeBtnClickListener) h.likeListener).setPosition(position);
		((FindActivity.MyCommentBtnClickListener) h.commentListener).setPosition(position);
		((FindActivity.MyShareBtnClickListener) h.shareListener).setPosition(position);
		((FindActivity.MyImageCountClickListener) h.imageCountListener).setPosition(position);
		((FindActivity.MyAuditClickListener) h.auditListener).setPosition(position);
		((FindActivity.MySingleResourceClickListener) h.singleResourceListener).setPosition(position);
		((FindActivity.MyGridViewItemOnclickListener) h.gridItemListener).setPosition(position);
		((FindActivity.MyNoScrollGridViewBlankClickListener) h.gridBlankListener).setPosition(position);
		((FindActivity.MyCommentItemOnclickListener) h.commentItemListener).setPosition(position);
		((FindActivity.MyCommentItemOnLongClickListener) h.commentItemLongListener).setPosition(position);
	}
}
