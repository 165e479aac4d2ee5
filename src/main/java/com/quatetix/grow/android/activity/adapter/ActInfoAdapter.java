/*
 * Binds the rows of a record's detail screen from a copied list of Comment rows, picking one of
 * four layouts by each row's kind and reusing recycled views of the same kind. Row views only show
 * data and pass taps on to listener objects of the owning activity, giving them the position, the
 * clicked view or the resource. canLikeAndComment decides which actions the summary row offers.
 * The constructor sets it from the audit status alone, while setList also counts a record the
 * viewer created.
 */
package com.quatetix.grow.android.activity.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.act.ActInfoDetailActivity;
import com.quatetix.grow.android.activity.indexfragment.adapter.IndexListAdapter;
import com.quatetix.grow.android.activity.indexfragment.adapter.IndexResourceGridItemAdapter;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Comment;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Like;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.EmotionUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows under a record's header in ActInfoDetailActivity, built there as Comments of four
 * kinds: 0 a row of up to four resources, 1 the counts with like, comment and share, 2 the names
 * of those who liked, 3 a comment. Likes and comments can be used only when the record is audited
 * or the viewer created it.
 */
public class ActInfoAdapter extends BaseAdapter {
	/**
	 * Owning screen. Its inner listener classes and replyCommentNameOnClick handle every tap made
	 * in these rows.
	 */
	private final ActInfoDetailActivity ctx;
	private final LayoutInflater inflater;
	private final ImageLoader mImageLoader;
	private ArrayList<Comment> comments;
	private final Identity identity;
	private final int objectType;
	/**
	 * Compared with 3 to decide whether the notice of a blocked comment is shown.
	 */
	private final int roleType;
	private final boolean isShowReadNum;
	private final boolean isShowComment;
	/**
	 * Not final because setList recomputes it on each refresh.
	 */
	private boolean canLikeAndComment;

	public ActInfoAdapter(ActInfoDetailActivity ctx, ArrayList<Comment> comments, Identity identity, int objectType,
			long childId, long roleId, int roleType, boolean auditStatus, boolean isShowReadNum, boolean isShowComment) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
		this.mImageLoader = BaseApplication.getInstance().getImageLoader();
		// Copied so that later changes to the caller's list reach the ListView only through
		// setList.
		this.comments = new ArrayList<Comment>(comments);
		this.identity = identity;
		this.objectType = objectType;
		this.roleType = roleType;
		this.isShowReadNum = isShowReadNum;
		this.isShowComment = isShowComment;
		this.canLikeAndComment = auditStatus;
	}

	/** Keeps a copy, since the screen rebuilds its list on a background thread. */
	public void setList(ArrayList<Comment> comments, boolean auditStatus, boolean createByMySelf) {
		this.comments = new ArrayList<Comment>(comments);
		this.canLikeAndComment = auditStatus || createByMySelf;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Comment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the kinds 0 to 3 returned by getItemViewType, because the ListView keeps
		// recycled views per type and hands back only views of the same kind.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getKind();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = getItem(position);
		switch (comment.getKind()) {
		case 0:
			return getResourceRow(comment, convertView, parent);
		case 1:
			return getSummaryRow(comment, position, convertView, parent);
		case 2:
			return getLikeRow(comment, convertView, parent);
		default:
			// Any kind other than 0, 1 and 2 is drawn as a comment.
			return getCommentRow(comment, position, convertView, parent);
		}
	}

	private View getResourceRow(final Comment row, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The grid adapter is created only with the view. On reuse the existing adapter is
			// refilled, so each row view keeps one grid adapter.
			convertView = inflater.inflate(R.layout.act_info_resource_row, parent, false);
			((NoScrollGridView) convertView.findViewById(R.id.gv_resource_row)).setAdapter(new IndexResourceGridItemAdapter(ctx));
		}
		NoScrollGridView grid = (NoScrollGridView) convertView.findViewById(R.id.gv_resource_row);
		((IndexResourceGridItemAdapter) grid.getAdapter()).setrList(row.getResourceList());
		// Set again on each bind because a recycled view may now show another row, whose resource
		// list the click must index.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ctx.new MyImageViewItemOnclickListener().setRecordInfo(position, row.getResourceList().get(position), true);
			}
		});
		return convertView;
	}

	private View getSummaryRow(Comment row, final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.act_info_summary_row, parent, false);
		}
		// Captured so the click handlers act on this row's view, like icon and like count.
		final View view = convertView;
		final ImageView likeImg = (ImageView) view.findViewById(R.id.iv_like);
		final TextView likeText = (TextView) view.findViewById(R.id.tv_like_count);
		final TextView tvAnimation = (TextView) view.findViewById(R.id.tv_animation);
		((TextView) view.findViewById(R.id.tv_pic_count)).setText(String.valueOf(row.getPicCount()));
		likeImg.setImageResource(row.getIlike() ? R.drawable.like_count_bottom_solid : R.drawable.like_count_bottom);
		likeText.setText(String.valueOf(row.getLikeCount()));
		// INVISIBLE rather than GONE keeps the count's space, so nothing shifts when the first
		// like arrives.
		likeText.setVisibility(row.getLikeCount() > 0 ? View.VISIBLE : View.INVISIBLE);
		((TextView) view.findViewById(R.id.tv_comment_count)).setText(String.valueOf(row.getCommentCount()));
		((TextView) view.findViewById(R.id.tv_read_count)).setText(String.valueOf(row.getScanCount()));

		View like = view.findViewById(R.id.ll_like);
		View comment = view.findViewById(R.id.ll_comment);
		View share = view.findViewById(R.id.ll_share);
		View popup = view.findViewById(R.id.iv_popup);
		View read = view.findViewById(R.id.ll_read);
		View flower = view.findViewById(R.id.fl_flower);
		// Like, share and the popup need canLikeAndComment; comment also needs isShowComment; the
		// read count depends only on isShowReadNum.
		like.setVisibility(canLikeAndComment ? View.VISIBLE : View.GONE);
		comment.setVisibility(canLikeAndComment && isShowComment ? View.VISIBLE : View.GONE);
		share.setVisibility(canLikeAndComment ? View.VISIBLE : View.GONE);
		popup.setVisibility(canLikeAndComment ? View.VISIBLE : View.GONE);
		read.setVisibility(isShowReadNum ? View.VISIBLE : View.GONE);
		// The flower button shows only to a Child identity and only when objectType is not 1.
		flower.setVisibility(identity instanceof Child && objectType != 1 ? View.VISIBLE : View.GONE);

		// One listener serves all six buttons by switching on the clicked view's id. It is rebuilt
		// on every bind so the position and captured views match the current row.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_like:
					ctx.new MyCommentOnclickListener().setRecordInfoNew(view, 0, likeImg, likeText);
					break;
				case R.id.ll_comment:
					ctx.new MyCommentOnclickListener().setRecordInfoNew(view, 1, likeImg, likeText);
					break;
				case R.id.ll_share:
					ctx.new MyCommentOnclickListener().setRecordInfoNew(view, isShowComment ? 2 : 1, likeImg, likeText);
					break;
				case R.id.iv_popup:
					ctx.new MyCommentOnclickListener().setRecordInfo(v, position);
					break;
				case R.id.ll_read:
					ctx.new MyViewCountClickListener().onClick();
					break;
				case R.id.fl_flower:
					ctx.new MyViewFlowerClickListener().onClick(view, tvAnimation);
					break;
				}
			}
		};
		like.setOnClickListener(listener);
		comment.setOnClickListener(listener);
		share.setOnClickListener(listener);
		popup.setOnClickListener(listener);
		read.setOnClickListener(listener);
		flower.setOnClickListener(listener);
		return convertView;
	}

	private View getLikeRow(Comment row, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.index_list_item_like_header, parent, false);
		}
		StringBuilder names = new StringBuilder();
		List<Like> likes = row.getLikeList();
		// A null like list leaves the text empty. Names are joined with " / ", so likes by A and B
		// read "A / B".
		for (int i = 0; likes != null && i < likes.size(); i++) {
			names.append(i > 0 ? " / " : "").append(likes.get(i).getOperatorName());
		}
		((TextView) convertView.findViewById(R.id.tv_like_names)).setText(names);
		return convertView;
	}

	private View getCommentRow(final Comment comment, final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.act_info_comment_row, parent, false);
			// The touch and long-click handlers depend on no particular row, so they are set only
			// once, when the view is inflated.
			TextView content = (TextView) convertView.findViewById(R.id.record_content);
			content.setOnTouchListener(IndexListAdapter.SPAN_TOUCH);
			content.setOnLongClickListener(ctx.new MyClipBoardLongClickListener());
		}
		BaseApplication app = BaseApplication.getInstance();
		mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ctx, comment.getTargetHeadUrl()),
				(ImageView) convertView.findViewById(R.id.head_image), app.getHeadImageOptions());
		TextView nameView = (TextView) convertView.findViewById(R.id.sender_name);
		TextView contentView = (TextView) convertView.findViewById(R.id.record_content);
		nameView.setText(comment.getTargetName());
		((TextView) convertView.findViewById(R.id.time)).setText(DateUtil.parseDateToString(comment.getCreateAt(), "MM-dd HH:mm"));
		contentView.setText(getCommentContent(comment, position), TextView.BufferType.SPANNABLE);
		// This listener captures position, so it is replaced on every bind.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctx.new MyCommentItemOnclickListener().setRecordInfo(position);
			}
		});

		// A null status counts as not blocked; checking for null first avoids unboxing a null
		// Integer.
		boolean blocked = comment.getBlockStatus() != null && comment.getBlockStatus() == 1;
		// Colours and backgrounds are set in both branches, so a recycled view never keeps the
		// blocked look of an earlier comment.
		nameView.setTextColor(Color.parseColor(blocked ? "#888888" : "#31b1ed"));
		contentView.setTextColor(Color.parseColor(blocked ? "#888888" : "#555555"));
		convertView.findViewById(R.id.ll_background).setBackgroundResource(
				blocked ? R.drawable.selector_comment_block_background : R.drawable.selector_comment_background);
		convertView.findViewById(R.id.head_image_cover).setBackgroundResource(
				blocked ? R.drawable.selector_comment_block_headbackground : R.drawable.selector_comment_headbackground);
		View blockLayout = convertView.findViewById(R.id.ll_comment_block);
		if (roleType != 3 && blocked) {
			blockLayout.setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.tv_block_content)).setText(comment.getBlockContent());
		} else {
			blockLayout.setVisibility(View.GONE);
		}

		ImageView image = (ImageView) convertView.findViewById(R.id.iv_comment_image);
		// Only the first resource is shown and opened. Audio comments show a local audio picture
		// instead of a thumbnail of sourceUrl.
		if (comment.getResourceList() != null && !comment.getResourceList().isEmpty()) {
			image.setVisibility(View.VISIBLE);
			String url = comment.getDataType() != null && GrowBookUtils.isAudioData(comment.getDataType())
					? GrowBookUtils.getLocalDrawableUrl(R.drawable.audio_bg)
					: GrowBookUtils.getImageUrl(ctx, comment.getSourceUrl(), "s", 0);
			mImageLoader.displayImage(url, image, app.getMainPageGridViewImageOptions());
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ctx.new MyImageViewItemOnclickListener().setRecordInfo(position, comment.getResourceList().get(0), false);
				}
			});
		} else {
			image.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** " 回复 <name>:" when the comment answers someone, the name tappable, then the text. */
	private CharSequence getCommentContent(Comment comment, final int position) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		final String desName = comment.getDesTargetName();
		if (!TextUtils.isEmpty(desName)) {
			// A missing id or type becomes 0 before the span captures it.
			final long desId = comment.getDesTargetId() == null ? 0 : comment.getDesTargetId();
			final int desType = comment.getDesTargetType() == null ? 0 : comment.getDesTargetType();
			SpannableString name = new SpannableString(desName);
			name.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					ctx.replyCommentNameOnClick(position, desId, desType, desName);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Colours the name and removes the default link underline.
					ds.setColor(ctx.getResources().getColor(R.color.comment_name_text_color));
					ds.setUnderlineText(false);
				}
			}, 0, desName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// EXCLUSIVE_EXCLUSIVE limits the span to the name, so the ":" and the text appended
			// after it are not tappable.
			ssb.append(" 回复 ").append(name).append(":");
		}
		// A reply to A with the text hi reads " 回复 A:hi". Without a reply name only the text
		// remains, and with neither the result is empty.
		if (!TextUtils.isEmpty(comment.getContent())) {
			ssb.append(EmotionUtil.getInstace().getExpressionString(ctx, comment.getContent()));
		}
		return ssb;
	}
}
