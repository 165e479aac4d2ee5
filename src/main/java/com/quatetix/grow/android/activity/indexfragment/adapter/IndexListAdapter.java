/*
 * Sorts rows through getItemViewType into empty, cover, record and subclass types, and getView
 * dispatches each to its builder. A record row is inflated once with a RecordHolder as its view
 * tag. Every bind then runs the same binders in a fixed order, ending with setListenerPositions
 * and bindRecordExtras, so subclass hooks see a fully bound row. The holder's listener fields are
 * the state shared between a subclass's createListeners and attachListeners. Each row's likes are
 * a header of its nested comment list, and a CommentAdapter per row fills the comments below them.
 */
package com.quatetix.grow.android.activity.indexfragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.indexfragment.adapter.widget.CommentBtnLayout;
import com.quatetix.grow.android.activity.indexfragment.adapter.widget.HeadView;
import com.quatetix.grow.android.activity.indexfragment.adapter.widget.RecordContent;
import com.quatetix.grow.android.activity.indexfragment.adapter.widget.RecordResourceGridView;
import com.quatetix.grow.android.activity.indexfragment.adapter.widget.RecordResourceSingleAudio;
import com.quatetix.grow.android.activity.indexfragment.adapter.widget.RecordResourceSingleImage;
import com.quatetix.grow.android.activity.indexfragment.adapter.widget.RecordResourceSingleVideo;
import com.quatetix.grow.android.db.entity.Comment;
import com.quatetix.grow.android.db.entity.GrowData;
import com.quatetix.grow.android.db.entity.IndexRecord;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.listener.CommentImageClickListener;
import com.quatetix.grow.android.util.EmotionUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.widget.NoScrollGridView;
import com.quatetix.grow.android.widget.TextViewURLSpan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The part the three feeds share. A null entry is the "nothing yet" row and objectType -1 the
 * cover; types 1 to 8 are records, drawn with the widgets of adapter.widget: sender, title and
 * text, one picture, video or recording or a grid of up to nine, the upload progress, the
 * picture/like/comment/share bar, and the likes and comments. Subclasses draw the cover and any
 * other rows, and give each record row the host's listeners, whose positions are set on every
 * bind. The host receives name taps when it is a TextViewURLSpan.TextURLSpanCallBack and taps on
 * a comment's picture when it is a CommentImageClickListener.OnCommentImageClickListener.
 */
public abstract class IndexListAdapter<T extends IndexRecord> extends BaseAdapter {
	/**
	 * View type ids must stay in 0 to getViewTypeCount() - 1. Subclasses number their own types
	 * from TYPE_COUNT.
	 */
	protected static final int TYPE_NULL = 0;
	protected static final int TYPE_COVER = 1;
	protected static final int TYPE_RECORD = 2;
	protected static final int TYPE_COUNT = 3;

	protected final Activity ctx;
	protected final LayoutInflater inflater;
	protected final ImageLoader mImageLoader;
	protected final DisplayImageOptions headOptions;
	protected final DisplayImageOptions coverOptions;
	/**
	 * Kept as Object and tested with instanceof wherever it is used, so a host that implements
	 * neither callback gets plain, untappable names and comment pictures.
	 */
	private final Object host;
	protected ArrayList<T> list = new ArrayList<T>();

	private final int screenWidth;
	private final int itemHorizontalSpace;

	protected IndexListAdapter(Activity ctx, Object host, ArrayList<T> list) {
		this.ctx = ctx;
		this.host = host;
		this.inflater = LayoutInflater.from(ctx);
		BaseApplication app = BaseApplication.getInstance();
		mImageLoader = app.getImageLoader();
		headOptions = app.getHeadImageOptions();
		coverOptions = app.getCoverImageOptions();
		screenWidth = ScreenUtil.screenWidthPixels(ctx);
		// Twice the horizontal margin, for the left and right sides. For example, a 1080 px screen
		// with a 48 px margin leaves 984 px of content width.
		itemHorizontalSpace = 2 * ctx.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		// A null list leaves the empty list from the field initializer in place.
		setRecords(list);
	}

	/** Keeps a shallow copy, so the host's later changes show after the next call. Null is ignored. */
	@SuppressWarnings("unchecked")
	protected void setRecords(ArrayList<T> list) {
		if (list != null) {
			// ArrayList.clone copies only the list, so the records are shared. Edits inside a
			// record show on the next redraw, but adding or removing entries needs another call.
			this.list = (ArrayList<T>) list.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: null gives TYPE_NULL, -1 gives TYPE_COVER, 5 gives TYPE_RECORD, and -7 or 11 go
		// to getOtherViewType.
		T record = getItem(position);
		if (record == null) {
			return TYPE_NULL;
		}
		int type = record.getObjectType();
		if (type == -1) {
			return TYPE_COVER;
		}
		return type >= 1 && type <= 8 ? TYPE_RECORD : getOtherViewType(record);
	}

	/** View type of a row that is neither empty, cover nor record. */
	protected int getOtherViewType(T record) {
		// By default any other type is drawn as the empty row.
		return TYPE_NULL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_NULL:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.index_list_item_empty, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_empty)).setText(getEmptyText());
			return convertView;
		case TYPE_COVER:
			return getCoverView(getItem(position), convertView, parent);
		case TYPE_RECORD:
			return getRecordView(position, convertView, parent);
		default:
			return getOtherView(position, convertView, parent);
		}
	}

	protected int getEmptyText() {
		return R.string.index_no_record;
	}

	protected abstract View getCoverView(T record, View convertView, ViewGroup parent);

	/**
	 * Only reached for the extra types a subclass returns from getOtherViewType.
	 */
	protected View getOtherView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	/** Shows the cover picture, or the placeholder when there is none. */
	protected void displayCover(String coverUrl, ImageView imageView) {
		if (TextUtils.isEmpty(coverUrl)) {
			imageView.setImageResource(R.drawable.list_item_none_pic);
		} else {
			mImageLoader.displayImage(GrowBookUtils.getCoverImageUrl(ctx, coverUrl, "m", 0), imageView, coverOptions);
		}
	}

	protected boolean isShowReadNum() {
		return false;
	}

	/** Sets the host's listeners on a new record row's holder. */
	protected abstract void createListeners(RecordHolder holder);

	/** Points the holder's listeners at the record at position. */
	protected abstract void setListenerPositions(RecordHolder holder, int position);

	/** Binds what only one feed shows on a record row. */
	protected void bindRecordExtras(RecordHolder holder, T record, int position) {
	}

	private View getRecordView(int position, View convertView, ViewGroup parent) {
		// A new row must run createListeners before attachListeners, because attachListeners reads
		// the fields createListeners fills.
		RecordHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.index_list_item_record, parent, false);
			holder = new RecordHolder(convertView);
			createListeners(holder);
			holder.attachListeners();
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		T record = getItem(position);
		holder.headView.bindModel(record);
		holder.recordContent.bindModel(record);
		bindGrowData(holder.tvGrowData, record);
		bindResources(holder, record);
		bindUploadProgress(holder, record);
		// Counts come after the resources and before the comments, all from the same record.
		holder.commentBtnLayout.bindModel(record, isShowReadNum());
		bindComments(holder, record, position);
		// Runs after binding on every call, because a recycled row's listeners still point at the
		// position it showed last.
		setListenerPositions(holder, position);
		bindRecordExtras(holder, record, position);
		return convertView;
	}

	private void bindGrowData(TextView tv, IndexRecord record) {
		GrowData gd = record.getGrowData();
		int type = record.getObjectType();
		// Only types 7 and 8 with a value get this line. Data type 2 is weight in kg; anything
		// else, including null, is height in cm.
		if ((type == 7 || type == 8) && gd != null && gd.getValue() != null) {
			boolean weight = gd.getType() != null && gd.getType() == 2;
			String unit = weight ? "kg" : "cm";
			StringBuilder sb = new StringBuilder(weight ? "体重 " : "身高 ").append(gd.getValue()).append(unit);
			if (gd.getGrowThanLast() != null) {
				// "%+.1f" always shows a sign. For example, 0.3 kg gives "+0.3kg".
				sb.append("  较上次 ").append(String.format("%+.1f", gd.getGrowThanLast())).append(unit);
			}
			if (gd.getGrowThanLastMonth() != null) {
				sb.append("  较上月 ").append(String.format("%+.1f", gd.getGrowThanLastMonth())).append(unit);
			}
			tv.setText(sb);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	private void bindResources(RecordHolder holder, IndexRecord record) {
		List<? extends RecordResource> rList = record.getResourceList();
		int type = record.getObjectType();
		// Types 7 and 8 never show resources, even when they carry some, and a missing or empty
		// list hides all four resource views.
		if (rList == null || rList.isEmpty() || type == 7 || type == 8) {
			holder.singleImage.setVisibility(View.GONE);
			holder.singleVideo.setVisibility(View.GONE);
			holder.singleAudio.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
			return;
		}
		// The width is passed with two-thirds and nine-sixteenths of it, using integer division.
		// For 984 px these are 656 and 553.
		int contentWidth = screenWidth - itemHorizontalSpace;
		holder.singleImage.buildModle(record, screenWidth, itemHorizontalSpace, contentWidth * 2 / 3, contentWidth);
		holder.singleVideo.bindModel(record, screenWidth, itemHorizontalSpace, contentWidth * 9 / 16, contentWidth);
		holder.singleAudio.bindModel(record);
		holder.gridView.bindModel(record);
	}

	private void bindUploadProgress(RecordHolder holder, IndexRecord record) {
		Integer sum = record.getUnUplodCount();
		Integer done = record.getIsUplodCount();
		// Progress shows only while an upload is partly done. For example, done 3 of 8 gives 300 /
		// 8 = 37 percent and "3/8", and it hides once done reaches the sum.
		if (sum != null && sum > 0 && done != null && done < sum) {
			int percent = done * 100 / sum;
			holder.llUplod.setVisibility(View.VISIBLE);
			holder.tvUplodPercent.setText(percent + "%");
			holder.tvUplodCount.setText(done + "/" + sum);
			holder.uplodProgressBar.setProgress(percent);
		} else {
			holder.llUplod.setVisibility(View.GONE);
		}
	}

	/** Redraws the likes and comments, and the counts, of the record row view shows. */
	protected void updateRecordView(View view, T record, int position, boolean withCounts) {
		// The tag check skips null views and views that are not record rows, such as a recycled
		// cover.
		if (view != null && view.getTag() instanceof IndexListAdapter.RecordHolder) {
			RecordHolder holder = (RecordHolder) view.getTag();
			bindComments(holder, record, position);
			if (withCounts) {
				holder.commentBtnLayout.bindModel(record, isShowReadNum());
			}
		}
	}

	private void bindComments(RecordHolder holder, IndexRecord record, int position) {
		// A null comment list is treated as empty.
		List<Comment> comments = record.getCommentList() == null ? new ArrayList<Comment>() : record.getCommentList();
		boolean hasLikes = record.getLikeList() != null && !record.getLikeList().isEmpty();
		if (hasLikes) {
			// With a TextURLSpanCallBack host, the likes header gets tappable names. Otherwise it
			// gets a plain joined string.
			holder.tvLikeNames.setText(host instanceof TextViewURLSpan.TextURLSpanCallBack
					? TextViewURLSpan.getLikeNameString((TextViewURLSpan.TextURLSpanCallBack) host, record.getLikeList(), position)
					: likeNames(record));
			holder.tvLikeNames.setVisibility(View.VISIBLE);
		} else {
			holder.tvLikeNames.setVisibility(View.GONE);
		}
		// The likes header lives inside the comment list, so the list must stay visible when there
		// are likes but no comments.
		holder.commentListView.setVisibility(hasLikes || !comments.isEmpty() ? View.VISIBLE : View.GONE);
		holder.commentAdapter.setComments(comments, record.getObjectType(), position);
	}

	private static CharSequence likeNames(IndexRecord record) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < record.getLikeList().size(); i++) {
			// Names are joined with " / ", so A and B give "A / B".
			sb.append(i > 0 ? " / " : "").append(record.getLikeList().get(i).getOperatorName());
		}
		return sb;
	}

	/** Comment text: the commenter, the one answered if any, then the text with its emotions. */
	private CharSequence commentText(Comment comment, int indexPosition, int itemPosition) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(name(comment.getTargetName(), comment.getTargetId(), comment.getTargetType(), indexPosition, itemPosition));
		if (!TextUtils.isEmpty(comment.getDesTargetName())) {
			// Only comments that answer someone get the separator and the second name.
			ssb.append(" 回复 ");
			ssb.append(name(comment.getDesTargetName(), comment.getDesTargetId(), comment.getDesTargetType(), indexPosition,
					itemPosition));
		}
		ssb.append(": ");
		if (!TextUtils.isEmpty(comment.getContent())) {
			ssb.append(EmotionUtil.getInstace().getExpressionString(ctx, comment.getContent()));
		}
		return ssb;
	}

	private CharSequence name(String name, Long id, Integer type, int indexPosition, int itemPosition) {
		// A null name becomes empty and then gets no span, because the length check fails.
		SpannableString ss = new SpannableString(name == null ? "" : name);
		if (host instanceof TextViewURLSpan.TextURLSpanCallBack && ss.length() > 0) {
			// A null id or type is passed to the span as 0.
			ss.setSpan(new TextViewURLSpan((TextViewURLSpan.TextURLSpanCallBack) host, id == null ? 0 : id,
					type == null ? 0 : type, name, indexPosition, itemPosition), 0, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * Lets a tap on a name span run the span and passes every other tap on, so the list row under
	 * the text still gets its click.
	 */
	public static final View.OnTouchListener SPAN_TOUCH = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView tv = (TextView) v;
			Layout layout = tv.getLayout();
			if (layout == null || !(tv.getText() instanceof Spanned)) {
				return false;
			}
			// Converts the touch point to layout coordinates by removing the padding and adding
			// the scroll, so the offset lookup lands on the right character.
			int x = (int) event.getX() - tv.getTotalPaddingLeft() + tv.getScrollX();
			int y = (int) event.getY() - tv.getTotalPaddingTop() + tv.getScrollY();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			ClickableSpan[] spans = ((Spanned) tv.getText()).getSpans(offset, offset, ClickableSpan.class);
			// With no span under the touch, the event is not consumed and reaches the list row
			// beneath.
			if (spans.length == 0) {
				return false;
			}
			// Every action over a span returns true, so the ACTION_DOWN is kept and the following
			// ACTION_UP arrives here. The span runs only on UP.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				spans[0].onClick(tv);
			}
			return true;
		}
	};

	/** The views of a record row and the host listeners it keeps. */
	protected class RecordHolder {
		final HeadView headView;
		final RecordContent recordContent;
		final TextView tvGrowData;
		final RecordResourceSingleImage singleImage;
		final RecordResourceSingleVideo singleVideo;
		final RecordResourceSingleAudio singleAudio;
		final RecordResourceGridView gridView;
		final View llUplod;
		final TextView tvUplodPercent;
		final TextView tvUplodCount;
		final ProgressBar uplodProgressBar;
		final CommentBtnLayout commentBtnLayout;
		final ListView commentListView;
		final TextView tvLikeNames;
		/**
		 * Each row holds its own adapter, so the comments of different records never share state.
		 */
		final CommentAdapter commentAdapter = new CommentAdapter();
		public final View row;

		public View.OnClickListener contentListener;
		public View.OnLongClickListener clipBoardListener;
		public View.OnClickListener popupListener;
		public View.OnClickListener likeListener;
		public View.OnClickListener commentListener;
		public View.OnClickListener shareListener;
		public View.OnClickListener imageCountListener;
		public View.OnClickListener viewCountListener;
		public View.OnClickListener auditListener;
		public View.OnClickListener singleResourceListener;
		public AdapterView.OnItemClickListener gridItemListener;
		public NoScrollGridView.OnNoItemClickListener gridBlankListener;
		public AdapterView.OnItemClickListener commentItemListener;
		public AdapterView.OnItemLongClickListener commentItemLongListener;

		RecordHolder(View row) {
			this.row = row;
			headView = (HeadView) row.findViewById(R.id.head_view);
			recordContent = (RecordContent) row.findViewById(R.id.rc_record_content);
			tvGrowData = (TextView) row.findViewById(R.id.tv_grow_data);
			singleImage = (RecordResourceSingleImage) row.findViewById(R.id.iv_single_image);
			singleVideo = (RecordResourceSingleVideo) row.findViewById(R.id.rl_single_video);
			singleAudio = (RecordResourceSingleAudio) row.findViewById(R.id.rl_single_audio);
			gridView = (RecordResourceGridView) row.findViewById(R.id.gv_resource);
			llUplod = row.findViewById(R.id.ll_uplod);
			tvUplodPercent = (TextView) row.findViewById(R.id.tv_uplod_percent);
			tvUplodCount = (TextView) row.findViewById(R.id.tv_uplod_count);
			uplodProgressBar = (ProgressBar) row.findViewById(R.id.uplod_progress_bar);
			commentBtnLayout = (CommentBtnLayout) row.findViewById(R.id.comment_btn_layout);
			commentListView = (ListView) row.findViewById(R.id.lv_comment_noscroll);
			// Inflated against the comment list for its layout params but not attached.
			// addHeaderView then adds it as a non-selectable header at position 0.
			View header = inflater.inflate(R.layout.index_list_item_like_header, commentListView, false);
			tvLikeNames = (TextView) header.findViewById(R.id.tv_like_names);
			tvLikeNames.setOnTouchListener(SPAN_TOUCH);
			commentListView.addHeaderView(header, null, false);
			commentListView.setAdapter(commentAdapter);
		}

		/**
		 * Called once per new row, after createListeners. A null field passed to
		 * setOnClickListener clears that view's listener.
		 */
		void attachListeners() {
			TextView title = (TextView) recordContent.findViewById(R.id.tv_title);
			TextView content = (TextView) recordContent.findViewById(R.id.tv_content);
			title.setOnClickListener(contentListener);
			content.setOnClickListener(contentListener);
			title.setOnLongClickListener(clipBoardListener);
			content.setOnLongClickListener(clipBoardListener);
			row.findViewById(R.id.iv_popup).setOnClickListener(popupListener);
			row.findViewById(R.id.rl_like_count_layout).setOnClickListener(likeListener);
			row.findViewById(R.id.rl_comment_count_layout).setOnClickListener(commentListener);
			row.findViewById(R.id.rl_share_count_layout).setOnClickListener(shareListener);
			row.findViewById(R.id.rl_pic_count_layout).setOnClickListener(imageCountListener);
			row.findViewById(R.id.rl_visitor_count_layout).setOnClickListener(viewCountListener);
			row.findViewById(R.id.btn_audit).setOnClickListener(auditListener);
			singleImage.setOnClickListener(singleResourceListener);
			singleVideo.setOnClickListener(singleResourceListener);
			singleAudio.setOnClickListener(singleResourceListener);
			gridView.setOnItemClickListener(gridItemListener);
			gridView.setOnNoItemClickListener(gridBlankListener);
			commentListView.setOnItemClickListener(commentItemListener);
			commentListView.setOnItemLongClickListener(commentItemLongListener);
		}
	}

	/** The comments under a record; position 0 of their list is the likes header. */
	private class CommentAdapter extends BaseAdapter {
		private List<Comment> comments = new ArrayList<Comment>();
		private int recordType;
		private int indexPosition;

		void setComments(List<Comment> comments, int recordType, int indexPosition) {
			// Keeps the caller's list itself, not a copy.
			this.comments = comments;
			this.recordType = recordType;
			this.indexPosition = indexPosition;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.index_list_item_comment, parent, false);
				// The touch listener is set once at inflation, so recycled comment views keep
				// tappable names.
				convertView.findViewById(R.id.tv_comment).setOnTouchListener(SPAN_TOUCH);
			}
			Comment comment = getItem(position);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_comment);
			// The header takes list position 0, so position + 1 is the item's position in the
			// nested ListView, the one its item click listeners receive.
			tv.setText(commentText(comment, indexPosition, position + 1), TextView.BufferType.SPANNABLE);
			boolean blocked = comment.getBlockStatus() != null && comment.getBlockStatus() == 1;
			// A blockStatus of 1 draws the comment in the lighter #888888. Any other value,
			// including null, uses #555555.
			tv.setTextColor(blocked ? Color.parseColor("#888888") : Color.parseColor("#555555"));
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_comment_image);
			// A picture shows only with both a source URL and a source id. Audio data gets the
			// local audio_bg drawable instead of an image from the URL.
			if (!TextUtils.isEmpty(comment.getSourceUrl()) && comment.getSourceId() != null) {
				image.setVisibility(View.VISIBLE);
				String url = comment.getDataType() != null && GrowBookUtils.isAudioData(comment.getDataType())
						? GrowBookUtils.getLocalDrawableUrl(R.drawable.audio_bg)
						: GrowBookUtils.getImageUrl(ctx, comment.getSourceUrl(), "s", 0);
				mImageLoader.displayImage(url, image, BaseApplication.getInstance().getMainPageGridViewImageOptions());
				if (host instanceof CommentImageClickListener.OnCommentImageClickListener) {
					// A new listener is made on every bind, carrying this comment's source id, the
					// record type and the feed position.
					CommentImageClickListener listener = new CommentImageClickListener(
							(CommentImageClickListener.OnCommentImageClickListener) host);
					listener.setProperties(comment.getSourceId(), recordType, indexPosition);
					image.setOnClickListener(listener);
				}
			} else {
				image.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/** A list that grows to show all its rows, for use inside a row of another list. */
	public static class CommentListView extends ListView {
		public CommentListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// AT_MOST with a very large size lets the ListView measure every row and take their
			// full height. The shift by 2 keeps the size clear of the two high bits that
			// MeasureSpec uses for the mode.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}
}
