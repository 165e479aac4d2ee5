/*
 * Builds the rows of ClassIndexFragment's list on top of IndexListAdapter: the base class inflates
 * and binds record rows, and this subclass draws the cover, tip and message rows and plugs the
 * fragment's inner listener classes into each record row. The identity, which setList can replace,
 * picks the cover text, who sees the flower and evaluation controls, and which evaluation listener
 * a row keeps. Each record row's listeners are built once in createListeners when the row is
 * inflated. setListenerPositions then re-points them on every bind, so it depends on the exact
 * classes that createListeners stored.
 */
package com.quatetix.grow.android.activity.indexfragment.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.fragment.ClassIndexFragment;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.util.GrowBookUtils;

import java.util.ArrayList;

/**
 * The class feed of ClassIndexFragment. Besides the cover and the records it draws the fragment's
 * own rows as one-line tips (-2 evaluation, -3/-4 other class, -5 relate or invite, -6
 * attendance, -8 flowers, 11 to 14 reports) and the -7 new-message prompt. On records a parent
 * can give flowers to the teacher, and activities of a theme link to their evaluation.
 */
public class ClassIndexListAdapter extends IndexListAdapter<ClassIndexRecord> {
	/**
	 * Extra view types sit just past the base ones, at TYPE_COUNT and TYPE_COUNT + 1.
	 * getViewTypeCount returns TYPE_COUNT + 2 so that both stay inside the range a ListView
	 * accepts.
	 */
	private static final int TYPE_TIP = TYPE_COUNT;
	private static final int TYPE_MESSAGE = TYPE_COUNT + 1;

	private final ClassIndexFragment fragment;
	private final int roleType;
	private final int schoolOpenStatus;
	private final boolean isShowReadNum;
	/**
	 * Not final because setList swaps it. Cover text, flower visibility and the evaluation
	 * listener kind are all read from it at bind time.
	 */
	private Identity identity;

	public ClassIndexListAdapter(MainFragmentActivity parentActivity, ClassIndexFragment fragment,
			ArrayList<ClassIndexRecord> list, Identity identity, long childId, int roleType, int schoolOpenStatus,
			boolean isShowReadNum) {
		super(parentActivity, fragment, list);
		// Kept as the concrete fragment type because the listener classes are inner classes of
		// ClassIndexFragment and need an instance to be created.
		this.fragment = fragment;
		this.identity = identity;
		this.roleType = roleType;
		this.schoolOpenStatus = schoolOpenStatus;
		this.isShowReadNum = isShowReadNum;
	}

	public void setList(ArrayList<ClassIndexRecord> list, Identity identity, long childId) {
		// Set before setRecords, because setRecords calls notifyDataSetChanged and the redraw that
		// follows must already see the new identity.
		this.identity = identity;
		setRecords(list);
	}

	public void updateCommentListView(View view, ClassIndexRecord cir, int position, boolean withCounts) {
		// Redraws likes and comments in place. With withCounts true, the like, comment and share
		// counts are redrawn too.
		updateRecordView(view, cir, position, withCounts);
	}

	/** Shows the new-message prompt of the -7 row view holds. */
	public void updateNewMessageView(View view, int position, int messageCount) {
		// The view can be null or can belong to another row type, for example after scrolling. In
		// that case nothing changes, not even the stored count.
		View layout = view == null ? null : view.findViewById(R.id.ll_new_message_layout);
		if (layout != null) {
			// The count is stored on the record so that a later rebind through getOtherView, which
			// reads getReadNum, shows the prompt again. For example, 3 gives the formatted message
			// with 3.
			getItem(position).setReadNum(messageCount);
			((TextView) layout.findViewById(R.id.tv_new_message_count)).setText(
					String.format(ctx.getString(R.string.you_have_new_messages), messageCount));
			layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT + 2;
	}

	@Override
	protected int getOtherViewType(ClassIndexRecord cir) {
		// Every row that is not empty, cover or record and is not -7 is drawn as a tip, including
		// types the tip code does not special-case.
		return cir.getObjectType() == -7 ? TYPE_MESSAGE : TYPE_TIP;
	}

	@Override
	protected int getEmptyText() {
		// A schoolOpenStatus of 0 shows the class-not-open text in the empty row. Any other value
		// shows the no-record text.
		return schoolOpenStatus == 0 ? R.string.class_not_open : R.string.index_no_record;
	}

	@Override
	protected boolean isShowReadNum() {
		return isShowReadNum;
	}

	@Override
	protected View getCoverView(ClassIndexRecord cir, View convertView, ViewGroup parent) {
		String cover = cir.getContent();
		// roleType 3 uses the layout with a head image. Its cover falls back to the identity's
		// background picture when the record has no content.
		if (roleType == 3) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.class_room_list_item_top_image_parent, parent, false);
			}
			displayCover(TextUtils.isEmpty(cover) ? identity.getBgPicUrl() : cover,
					(ImageView) convertView.findViewById(R.id.image_view));
			((TextView) convertView.findViewById(R.id.text_view)).setText(identity.getName());
			mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ctx, identity.getHeadUrl()),
					(ImageView) convertView.findViewById(R.id.head_image), headOptions);
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.index_list_item_cover, parent, false);
			// Hidden once, at inflation. Recycled cover views come only from this method, so the
			// views stay hidden.
			convertView.findViewById(R.id.head_image).setVisibility(View.GONE);
			convertView.findViewById(R.id.btn_auto_audit).setVisibility(View.GONE);
		}
		SchoolClass sc = BaseApplication.getInstance().getIndexSchoolClass();
		// Teacher text needs both a TeacherClassRelation and an index class. Without the class,
		// the identity's own picture and name are used, which also keeps sc from being
		// dereferenced when it is null.
		boolean teacher = identity instanceof TeacherClassRelation && sc != null;
		if (TextUtils.isEmpty(cover)) {
			cover = teacher ? sc.getBgPicUrl() : identity.getBgPicUrl();
		}
		displayCover(cover, (ImageView) convertView.findViewById(R.id.imageview));
		((TextView) convertView.findViewById(R.id.textview)).setText(
				teacher ? sc.getGradeName() + sc.getClassName() : identity.getName());
		return convertView;
	}

	@Override
	protected View getOtherView(int position, View convertView, ViewGroup parent) {
		ClassIndexRecord cir = getItem(position);
		if (cir.getObjectType() == -7) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.index_list_item_new_message, parent, false);
				// A single listener, which keeps no position, serves both the prompt itself and
				// its cancel button.
				ClassIndexFragment.MyNewMessageClickListener listener = fragment.new MyNewMessageClickListener();
				View layout = convertView.findViewById(R.id.ll_new_message_layout);
				layout.setOnClickListener(listener);
				layout.findViewById(R.id.btn_cancel).setOnClickListener(listener);
			}
			Integer count = cir.getReadNum();
			// A null or zero count hides the prompt. Hiding is needed because a recycled view may
			// still show an earlier prompt.
			if (count != null && count > 0) {
				updateNewMessageView(convertView, position, count);
			} else {
				convertView.findViewById(R.id.ll_new_message_layout).setVisibility(View.GONE);
			}
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.index_list_item_tip, parent, false);
		}
		int type = cir.getObjectType();
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_tip_image);
		// Only -3 and -4 tips show a picture, taken from the record's content. Every other tip
		// hides the image a recycled view may carry.
		if (type == -3 || type == -4) {
			image.setVisibility(View.VISIBLE);
			displayCover(cir.getContent(), image);
		} else {
			image.setVisibility(View.GONE);
		}
		String text = cir.getName();
		// Report types 11 to 14 append their content after the name. For example, name "A" and
		// content "B" give "A B"; with empty content just "A" is shown.
		if (type >= 11 && type <= 14 && !TextUtils.isEmpty(cir.getContent())) {
			text = text + " " + cir.getContent();
		}
		((TextView) convertView.findViewById(R.id.tv_tip)).setText(text);
		return convertView;
	}

	@Override
	protected void createListeners(RecordHolder h) {
		// Runs once per inflated record row, before attachListeners reads these fields. Any field
		// left null leaves its view without a listener.
		h.contentListener = fragment.new MyContentClickListener();
		h.clipBoardListener = fragment.new MyClipBoardLongClickListener();
		h.popupListener = fragment.new MyPopupBtnClickListener();
		h.likeListener = fragment.new MyLikeBtnClickListener();
		h.commentListener = fragment.new MyCommentBtnClickListener();
		h.shareListener = fragment.new MyShareBtnClickListener();
		h.imageCountListener = fragment.new MyImageCountClickListener();
		h.viewCountListener = fragment.new MyViewCountClickListener();
		h.singleResourceListener = fragment.new MySingleResourceClickListener();
		h.gridItemListener = fragment.new MyGridViewItemOnclickListener();
		h.gridBlankListener = fragment.new MyNoScrollGridViewBlankClickListener();
		h.commentItemListener = fragment.new MyListViewItemOnclickListener();
		h.commentItemLongListener = fragment.new MyListViewItemOnLongClickListener();
		// The flower listener has no holder field. It is attached here and kept as a row tag under
		// the iv_flower id so setListenerPositions can find it again.
		ClassIndexFragment.MyFlowerBtnClickListener flower = fragment.new MyFlowerBtnClickListener();
		h.row.findViewById(R.id.iv_flower).setOnClickListener(flower);
		h.row.setTag(R.id.iv_flower, flower);
		// Kept only as a tag under btn_eval. bindRecordExtras sets it on the button, and only for
		// rows that show the evaluation.
		h.row.setTag(R.id.btn_eval, identity instanceof TeacherClassRelation
				? fragment.new MyTeacherEvalClickListener() : fragment.new MyParentEvalClickListener());
	}

	@Override
	protected void setListenerPositions(RecordHolder h, int position) {
		((ClassIndexFragment.MyContentClickListener) h.contentListener).setPosition(position);
		((ClassIndexFragment.MyPopupBtnClickListener) h.popupListener).setPosition(position);
		((ClassIndexFragment.MyLikeBtnClickListener) h.likeListener).setPosition(position);
		((ClassIndexFragment.MyCommentBtnClickListener) h.commentListener).setPosition(position);
		((ClassIndexFragment.MyShareBtnClickListener) h.shareListener).setPosition(position);
		((ClassIndexFragment.MyImageCountClickListener) h.imageCountListener).setPosition(position);
		((ClassIndexFragment.MyViewCountClickListener) h.viewCountListener).setPosition(position);
		((ClassIndexFragment.MySingleResourceClickListener) h.singleResourceListener).setPosition(position);
		((ClassIndexFragment.MyGridViewItemOnclickListener) h.gridItemListener).setPosition(position);
		((ClassIndexFragment.MyNoScrollGridViewBlankClickListener) h.gridBlankListener).setPosition(position);
		((ClassIndexFragment.MyListViewItemOnclickListener) h.commentItemListener).setPosition(position);
		((ClassIndexFragment.MyListViewItemOnLongClickListener) h.commentItemLongListener).setPosition(position);
		((ClassIndexFragment.MyFlowerBtnClickListener) h.row.getTag(R.id.iv_flower)).setPosition(position);
	}

	@Override
	protected void bindRecordExtras(RecordHolder h, ClassIndexRecord cir, int position) {
		int type = cir.getObjectType();
		// Flowers show only when the identity is a Child and the record type is 2 to 6.
		h.row.findViewById(R.id.fl_flower).setVisibility(
				identity instanceof Child && type >= 2 && type <= 6 ? View.VISIBLE : View.GONE);

		View evalLayout = h.row.findViewById(R.id.ll_eval);
		Long subjectId = cir.getSubjectId();
		Object evalListener = h.row.getTag(R.id.btn_eval);
		boolean teacher = identity instanceof TeacherClassRelation;
		// setList can change the identity after a row was built. For example, a row made under a
		// teacher identity that is now bound under a Child fails this check and gets a fresh
		// parent listener, so the cast below matches.
		if (teacher != (evalListener instanceof ClassIndexFragment.MyTeacherEvalClickListener)) {
			evalListener = teacher ? fragment.new MyTeacherEvalClickListener() : fragment.new MyParentEvalClickListener();
			h.row.setTag(R.id.btn_eval, evalListener);
		}
		// The evaluation strip shows only for type 2 with a positive subject id, and only for
		// teacher or Child identities. Every other case hides it and skips the binding below.
		if (type != 2 || subjectId == null || subjectId <= 0 || !(teacher || identity instanceof Child)) {
			evalLayout.setVisibility(View.GONE);
			return;
		}
		evalLayout.setVisibility(View.VISIBLE);
		TextView info = (TextView) evalLayout.findViewById(R.id.tv_eval_info);
		Button button = (Button) evalLayout.findViewById(R.id.btn_eval);
		info.setText(cir.getSubjectName());
		if (teacher) {
			ClassIndexFragment.MyTeacherEvalClickListener listener = (ClassIndexFragment.MyTeacherEvalClickListener) evalListener;
			// A null class id is passed as 0.
			listener.setItemSubjectId(subjectId, cir.getSchoolClassId() == null ? 0 : cir.getSchoolClassId());
			// The button text is the eval_progress_btn format filled with the evaluated and
			// unevaluated counts, each passed through getIntValue.
			button.setText(ctx.getString(R.string.eval_progress_btn, GrowBookUtils.getIntValue(cir.getEvalCount()),
					GrowBookUtils.getIntValue(cir.getUnEvalCount())));
			button.setOnClickListener(listener);
		} else {
			ClassIndexFragment.MyParentEvalClickListener listener = (ClassIndexFragment.MyParentEvalClickListener) evalListener;
			listener.setItemSubjectId(subjectId);
			button.setText(R.string.check_eval_btn);
			button.setOnClickListener(listener);
		}
	}
}
