/*
 * Turns a list of feed records into list rows of six kinds: nothing, a top image, a parent-style
 * top image, a general record, a height entry and a weight entry. getItemViewType picks the kind
 * from the record's object type, the grow-data type and the identity type. getView inflates a new
 * row or reuses a recycled one, and binds the record's fields into it. Each row keeps a holder of
 * its child views plus the fragment's like, comment and share listeners as view tags. Those
 * listeners are created once per row and given the current position on every bind.
 */
package com.quatetix.grow.android.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.act.ActInfoActivity;
import com.quatetix.grow.android.activity.fragment.FindIndexFragment;
import com.quatetix.grow.android.db.entity.FindIndexRecord;
import com.quatetix.grow.android.db.entity.GrowData;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FindListAdapter extends BaseAdapter{
	/**
	 * Object type that marks a record as the top-image row; getItemViewType matches records
	 * against it before any other case.
	 */
	public static final int BG_IMAGE_ID = -1;
	
	/**
	 * Row kinds returned by getItemViewType; ITEM_TYPE_NULL is also the result for a null record,
	 * which gets an empty layout with no holder and no binding.
	 */
	private static final int ITEM_TYPE_NULL = 0;
	private static final int ITEM_TYPE_TOP_IMAGE = 1;
	private static final int ITEM_TYPE_TOP_IMAGE_PARENT = 2;
	private static final int ITEM_TYPE_GROW_RECORD = 3;
	private static final int ITEM_TYPE_GROW_DATA_HEIGHT = 4;
	// view types must lie in [0, TYPE_COUNT)
	private static final int ITEM_TYPE_GROW_DATA_WEIGHT = 5;
	
	/**
	 * Must equal the number of distinct row kinds (0 to 5) so the list can keep a separate recycle
	 * pool for each layout.
	 */
	private static final int TYPE_COUNT = 6;
	
	private Context ctx = null;
	private FindIndexFragment fiFragment = null;
	private LayoutInflater inflater;
	/**
	 * The adapter's own copy of the data; setList replaces it with a clone, so later changes to
	 * the caller's list do not show until setList is called again.
	 */
	private ArrayList<FindIndexRecord> list = new ArrayList<FindIndexRecord>();

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
	private int identityType = 0;      //3：家长
	private long roleId = 0; // 当identityType==3时，该角色的ID
	
	/**
	 * Pixel width for the image grid when it shows one or four pictures, converted once from 184dp
	 * at construction.
	 */
	private int oneImageGridWidth = 0;
	
	public FindListAdapter(Context context, FindIndexFragment fiFragment, ArrayList<FindIndexRecord> list,
			int identityType, long roleId){
		this.ctx = context;
		this.fiFragment = fiFragment;
		this.identityType = identityType;
		this.roleId = roleId;
		this.setList(list);
		inflater = LayoutInflater.from(context);
		mImageLoader = BaseApplication.getInstance().getImageLoader();
		options = BaseApplication.getInstance().getHeadImageOptions();		
		oneImageGridWidth = ScreenUtil.dip2px(ctx, 184); // 一张图片时照片的宽度
		
		// Bounds are set here because setCompoundDrawables draws a drawable at its existing
		// bounds; without them the arrow drawables used in the height and weight rows would have
		// empty bounds and show nothing.
		solidHeart = context.getResources().getDrawable(R.drawable.heart_solid);
		solidHeart.setBounds(0, 0, solidHeart.getMinimumWidth(), solidHeart.getMinimumHeight());
		hollowHeart = context.getResources().getDrawable(R.drawable.heart_hollow);
		hollowHeart.setBounds(0, 0, hollowHeart.getMinimumWidth(), hollowHeart.getMinimumHeight());
		
		upDrawable = context.getResources().getDrawable(R.drawable.weight_up);
		upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());	
		downDrawable = context.getResources().getDrawable(R.drawable.height_down);
		downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
		equalDrawable = context.getResources().getDrawable(R.drawable.balance_yellow_line);
		equalDrawable.setBounds(0, 0, equalDrawable.getMinimumWidth(), equalDrawable.getMinimumHeight());
	}
		
	/**
	 * A null argument is ignored and the current rows stay. Otherwise the list is shallow-copied
	 * with clone, so the records themselves are shared, and the list view is told to refresh.
	 */
	public void setList(ArrayList<FindIndexRecord> list){
		if(list != null){
			this.list = (ArrayList<FindIndexRecord>) list.clone();	
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Empties the adapter's own copy, not the caller's list, then refreshes; the null check never
	 * fails because the field starts non-null and setList never stores null.
	 */
	public void clearList(){
		if(list != null){
			this.list.clear();
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {		
		return list.size();
	}

	@Override
	public FindIndexRecord getItem(int position) {		
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable across setList calls.
	 */
	@Override
	public long getItemId(int position) {		
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	/**
	 * The view type depends on per-adapter settings as well as the record: the same top-image
	 * record maps to type 2 instead of 1 when identityType is 3. getView relies on this value
	 * matching the layout it inflated for a recycled row.
	 */
	@Override
	public int getItemViewType(int position) {
		int result = ITEM_TYPE_NULL;
		
		FindIndexRecord fir = getItem(position);
		if(fir != null){
			switch(fir.getObjectType()){
			case BG_IMAGE_ID:
				result = ITEM_TYPE_TOP_IMAGE;
				if(identityType == 3){
					result = ITEM_TYPE_TOP_IMAGE_PARENT; // 家长背景图
				}
				
				break;
			// Object types 7 and 8 both go to the grow-data layouts; every object type other than
			// these and BG_IMAGE_ID is shown as a general record.
			case 7:
			case 8:
				result = ITEM_TYPE_GROW_DATA_HEIGHT;
				GrowData gd = fir.getGrowData();
				// Only GrowData type 2 switches to the weight layout; a missing GrowData or any
				// other type keeps the height layout.
				if(gd != null && gd.getType().intValue() == 2){
					result = ITEM_TYPE_GROW_DATA_WEIGHT;
				}
				
				break;
			default:
				result = ITEM_TYPE_GROW_RECORD;
				break;
			}
		}		
		
		return result;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FindIndexRecord fir = getItem(position);
		BGViewHolder bgHolder = null;
		BGParentViewHolder bgParentHolder = null;
		HeightViewHolder heightHolder = null;
		WeightViewHolder weightHolder = null;
		RecordViewHolder recordHolder = null;
		FindIndexFragment.MyShareClickListener shareListener = null;
		FindIndexFragment.MyLikeOnClickListener likeListener = null;
		FindIndexFragment.MyCommentClickListener commentListener = null;
		
		final int type = getItemViewType(position);
		// New row: inflate the layout for this kind, look up each child view once into a holder,
		// and attach it as the view's tag so later binds skip findViewById.
		if(convertView == null){
			switch(type){
			case ITEM_TYPE_NULL:
				convertView = inflater.inflate(R.layout.class_room_list_item_null, parent, false);
				
				break;
			case ITEM_TYPE_TOP_IMAGE:
				convertView = inflater.inflate(R.layout.class_room_list_item_top_image, parent, false);
				bgHolder = new BGViewHolder();
				bgHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
				bgHolder.textView = (TextView) convertView.findViewById(R.id.textview);
				convertView.setTag(bgHolder);
				
				break;
			case ITEM_TYPE_TOP_IMAGE_PARENT:
				convertView = inflater.inflate(R.layout.class_room_list_item_top_image_parent, parent, false);
				bgParentHolder = new BGParentViewHolder();
				bgParentHolder.bgImageView = (ImageView) convertView.findViewById(R.id.image_view);
				bgParentHolder.textView = (TextView) convertView.findViewById(R.id.text_view);
				bgParentHolder.headImage = (ImageView) convertView.findViewById(R.id.head_image);
				convertView.setTag(bgParentHolder);
				
				break;
			case ITEM_TYPE_GROW_RECORD:
				convertView = inflater.inflate(R.layout.class_room_list_item_activity, parent, false);
				recordHolder = new RecordViewHolder();
				recordHolder.headImage = (ImageView) convertView.findViewById(R.id.head_image);
				recordHolder.senderName = (TextView) convertView.findViewById(R.id.sender_name);
				recordHolder.time = (TextView) convertView.findViewById(R.id.time);
				recordHolder.recordName = (TextView) convertView.findViewById(R.id.record_name);
				recordHolder.subjectName = (TextView) convertView.findViewById(R.id.subject_name);
				recordHolder.recordContent = (TextView) convertView.findViewById(R.id.record_content);
				recordHolder.myGridView = (NoScrollGridView) convertView.findViewById(R.id.my_gridview);
				recordHolder.collectBtn = (Button) convertView.findViewById(R.id.collect_btn);
				recordHolder.likeBtn = (LinearLayout) convertView.findViewById(R.id.like_item_layout);
				recordHolder.likeImage = (ImageView) convertView.findViewById(R.id.like_item_img);
				recordHolder.likeText = (TextView) convertView.findViewById(R.id.like_item_text);
				recordHolder.commentBtn = (LinearLayout) convertView.findViewById(R.id.comment_item_layout);
				recordHolder.commentText = (TextView) convertView.findViewById(R.id.comment_item_text);
				
				// The listeners are inner classes of the fragment, so one must exist;
				// requireNonNull makes a null fragment fail here, at row creation, instead of
				// later.
				shareListener = Objects.requireNonNull(fiFragment).new MyShareClickListener();
				recordHolder.collectBtn.setOnClickListener(shareListener);
				
				likeListener = fiFragment.new MyLikeOnClickListener();
				recordHolder.likeBtn.setOnClickListener(likeListener);
				
				commentListener = fiFragment.new MyCommentClickListener();
				recordHolder.commentBtn.setOnClickListener(commentListener);
				
				convertView.setTag(recordHolder);
				// Each listener is also tagged on the row under its button's resource id. Such ids
				// satisfy setTag's need for an app-declared key, and they let the reuse branch get
				// the same listener objects back.
				convertView.setTag(recordHolder.likeBtn.getId(), likeListener);
				convertView.setTag(recordHolder.commentBtn.getId(), commentListener);
				convertView.setTag(recordHolder.collectBtn.getId(), shareListener);
				
				break;
			case ITEM_TYPE_GROW_DATA_HEIGHT:
				convertView = inflater.inflate(R.layout.find_room_list_item_height, parent, false);
				heightHolder = new HeightViewHolder();
				heightHolder.headImage = (ImageView) convertView.findViewById(R.id.head_image);
				heightHolder.senderName = (TextView) convertView.findViewById(R.id.sender_name);
				heightHolder.time = (TextView) convertView.findViewById(R.id.time);
				heightHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);				
				heightHolder.value = (TextView) convertView.findViewById(R.id.value_textview);
				heightHolder.lastValue = (TextView) convertView.findViewById(R.id.last_textview);
				heightHolder.lastMonthValue = (TextView) convertView.findViewById(R.id.last_month_textview);
				heightHolder.BMI = (TextView) convertView.findViewById(R.id.bmi_textview);
				heightHolder.collectBtn = (Button) convertView.findViewById(R.id.collect_btn);
				heightHolder.likeBtn = (LinearLayout) convertView.findViewById(R.id.like_item_layout);
				heightHolder.likeImage = (ImageView) convertView.findViewById(R.id.like_item_img);
				heightHolder.likeText = (TextView) convertView.findViewById(R.id.like_item_text);
				heightHolder.commentBtn = (LinearLayout) convertView.findViewById(R.id.comment_item_layout);
				heightHolder.commentText = (TextView) convertView.findViewById(R.id.comment_item_text);
				
				shareListener = Objects.requireNonNull(fiFragment).new MyShareClickListener();
				heightHolder.collectBtn.setOnClickListener(shareListener);
				
				likeListener = fiFragment.new MyLikeOnClickListener();
				heightHolder.likeBtn.setOnClickListener(likeListener);
				
				commentListener = fiFragment.new MyCommentClickListener();
				heightHolder.commentBtn.setOnClickListener(commentListener);
				
				convertView.setTag(heightHolder);
				convertView.setTag(heightHolder.likeBtn.getId(), likeListener);
				convertView.setTag(heightHolder.commentBtn.getId(), commentListener);
				convertView.setTag(heightHolder.collectBtn.getId(), shareListener);
				
				break;
			case ITEM_TYPE_GROW_DATA_WEIGHT:
				convertView = inflater.inflate(R.layout.find_room_list_item_weight, parent, false);
				weightHolder = new WeightViewHolder();
				weightHolder.headImage = (ImageView) convertView.findViewById(R.id.head_image);
				weightHolder.senderName = (TextView) convertView.findViewById(R.id.sender_name);
				weightHolder.time = (TextView) convertView.findViewById(R.id.time);
				weightHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);				
				weightHolder.value = (TextView) convertView.findViewById(R.id.value_textview);
				weightHolder.lastValue = (TextView) convertView.findViewById(R.id.last_textview);
				weightHolder.lastMonthValue = (TextView) convertView.findViewById(R.id.last_month_textview);
				weightHolder.BMI = (TextView) convertView.findViewById(R.id.bmi_textview);
				weightHolder.collectBtn = (Button) convertView.findViewById(R.id.collect_btn);
				weightHolder.likeBtn = (LinearLayout) convertView.findViewById(R.id.like_item_layout);
				weightHolder.likeImage = (ImageView) convertView.findViewById(R.id.like_item_img);
				weightHolder.likeText = (TextView) convertView.findViewById(R.id.like_item_text);
				weightHolder.commentBtn = (LinearLayout) convertView.findViewById(R.id.comment_item_layout);
				weightHolder.commentText = (TextView) convertView.findViewById(R.id.comment_item_text);
				
				shareListener = Objects.requireNonNull(fiFragment).new MyShareClickListener();
				weightHolder.collectBtn.setOnClickListener(shareListener);
								
				likeListener = fiFragment.new MyLikeOnClickListener();
				weightHolder.likeBtn.setOnClickListener(likeListener);
				
				commentListener = fiFragment.new MyCommentClickListener();
				weightHolder.commentBtn.setOnClickListener(commentListener);
				
				convertView.setTag(weightHolder);
				convertView.setTag(weightHolder.likeBtn.getId(), likeListener);
				convertView.setTag(weightHolder.commentBtn.getId(), commentListener);
				convertView.setTag(weightHolder.collectBtn.getId(), shareListener);
				
				break;
				
			default:
				break;
			}
		}else{
			// Recycled row: recover the holder and the three listeners stored at inflation; no new
			// listener objects are made.
			switch(type){
			case ITEM_TYPE_NULL:
				break;
			case ITEM_TYPE_TOP_IMAGE:
				bgHolder = (BGViewHolder) convertView.getTag();
				break;
			case ITEM_TYPE_TOP_IMAGE_PARENT:
				bgParentHolder = (BGParentViewHolder) convertView.getTag();
				break;
			case ITEM_TYPE_GROW_RECORD:
				recordHolder = (RecordViewHolder) convertView.getTag();
				likeListener = (FindIndexFragment.MyLikeOnClickListener) convertView.getTag(recordHolder.likeBtn.getId());
				commentListener = (FindIndexFragment.MyCommentClickListener) convertView.getTag(recordHolder.commentBtn.getId());
				shareListener = (FindIndexFragment.MyShareClickListener) convertView.getTag(recordHolder.collectBtn.getId());
				break;
			case ITEM_TYPE_GROW_DATA_HEIGHT:
				heightHolder = (HeightViewHolder) convertView.getTag();
				likeListener = (FindIndexFragment.MyLikeOnClickListener) convertView.getTag(heightHolder.likeBtn.getId());
				commentListener = (FindIndexFragment.MyCommentClickListener) convertView.getTag(heightHolder.commentBtn.getId());
				shareListener = (FindIndexFragment.MyShareClickListener) convertView.getTag(heightHolder.collectBtn.getId());
				break;
			case ITEM_TYPE_GROW_DATA_WEIGHT:
				weightHolder = (WeightViewHolder) convertView.getTag();
				likeListener = (FindIndexFragment.MyLikeOnClickListener) convertView.getTag(weightHolder.likeBtn.getId());
				commentListener = (FindIndexFragment.MyCommentClickListener) convertView.getTag(weightHolder.commentBtn.getId());
				shareListener = (FindIndexFragment.MyShareClickListener) convertView.getTag(weightHolder.collectBtn.getId());
				break;
			default:
				break;
			}
		}
				
		// Binding step, run for new and recycled rows alike, so every field a row might show must
		// be set or hidden here to clear values left from an earlier record.
		switch(type){
		case ITEM_TYPE_NULL:
			
			break;
		case ITEM_TYPE_TOP_IMAGE:
			bgHolder.textView.setText(fir.getName());
			if(StringUtil.hasLength(fir.getContent())){
				// The cover image is loaded only when content is non-empty; the content and the
				// like count are both passed to getCoverImageUrl.
				mImageLoader.displayImage(GrowBookUtils.getCoverImageUrl(ctx, fir.getContent(), 
						"m", fir.getLikeCount().intValue()), bgHolder.imageView);
			}
			
			break;
		case ITEM_TYPE_TOP_IMAGE_PARENT:
			bgParentHolder.textView.setText(fir.getName());
			// In the parent variant the record's content is resolved as a head image URL and shown
			// in headImage with the shared head-image options; bgImageView is not set here.
			mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ctx, fir.getContent()), bgParentHolder.headImage, options);
			
			break;
		case ITEM_TYPE_GROW_RECORD:
			mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ctx, fir.getSenderHeadUrl()), recordHolder.headImage, options);
			// String.valueOf turns a null sender name into the text "null", and the relation is
			// appended directly with no separator.
			recordHolder.senderName.setText(new StringBuilder(String.valueOf(fir.getSenderName())).append(fir.getSenderRelation()).toString());
			// Start time shown as month and day only, e.g. March 5 gives 03月05日.
			recordHolder.time.setText(DateUtil.parseDateToString(fir.getStartAt(), "MM月dd日"));
			
			if(StringUtil.hasLength(fir.getName())){
				recordHolder.recordName.setVisibility(View.VISIBLE);
				recordHolder.recordName.setText(fir.getName());
			}else{
				recordHolder.recordName.setVisibility(View.GONE);
			}
			
			recordHolder.subjectName.setVisibility(View.GONE);
			
			if(StringUtil.hasLength(fir.getContent())){
				recordHolder.recordContent.setVisibility(View.VISIBLE);
				recordHolder.recordContent.setText(fir.getContent());
			}else{
				recordHolder.recordContent.setVisibility(View.GONE);
			}
			
			// The image grid is hidden when there are no resources, so a recycled row does not
			// keep showing the previous record's pictures.
			List rList = fir.getResourceList();
			if(rList == null || rList.isEmpty()){
				recordHolder.myGridView.setVisibility(View.GONE);
			}else{
				recordHolder.myGridView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recordHolder.myGridView.getLayoutParams();
				// Column layout by picture count: 1 gives one column at the fixed width, 4 gives a
				// 2x2 grid at the same width, and any other count gives three columns at full
				// width. For example, 5 pictures give rows of 3 and 2.
				int columnsNum = 3;
				if(rList.size() == 1){
					columnsNum = 1;
					params.width = oneImageGridWidth;
				}else if(rList.size() == 4){
					columnsNum = 2;
					params.width = oneImageGridWidth;
				}else{
					columnsNum = 3;
					params.width = LinearLayout.LayoutParams.MATCH_PARENT;
				}
				recordHolder.myGridView.setNumColumns(columnsNum);
				recordHolder.myGridView.setLayoutParams(params);
				
				// At most nine pictures are handed to the grid; for 12 resources subList(0, 9)
				// shows three full rows of three.
				recordHolder.myGridView.setAdapter(new ClassListGridViewAdapter(ctx, rList.size()>9?rList.subList(0, 9):rList));
				// Tapping any picture opens ActInfoActivity for the whole record, passing its
				// objectId and objectType. The clicked position is not used.
				recordHolder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

						Intent intent = new Intent(ctx, ActInfoActivity.class);
						intent.putExtra("objectId", fir.getObjectId());
						intent.putExtra("objectType", fir.getObjectType());
						ctx.startActivity(intent);
					}
					
				});
			}
			
			// Counts are turned into text by concatenation, so a null count would print as "null".
			recordHolder.likeText.setText("" + fir.getLikeCount());
			recordHolder.commentText.setText("" + fir.getCommentCount());
			// A solid heart shows that the current user has liked the record, a hollow heart shows
			// otherwise; both drawables are shared by all rows.
			if(fir.getILike()){
				recordHolder.likeImage.setImageDrawable(solidHeart);
			}else {
				recordHolder.likeImage.setImageDrawable(hollowHeart);
			}
			
			// The listeners are reused across records, so the current position must be set on
			// every bind. Otherwise a tap would act on the record this row showed earlier.
			likeListener.setPosition(position);
			commentListener.setPosition(position);
						
			// The share button shows only when identityType is 3 and roleId equals the sender's
			// id. When hidden it is INVISIBLE rather than GONE, so the row keeps its layout, and
			// the share listener's position is updated only when the button is shown.
			if(identityType == 3 && roleId == fir.getSenderId().longValue()){
				recordHolder.collectBtn.setBackgroundResource(R.drawable.brown_share_btn);
				recordHolder.collectBtn.setVisibility(View.VISIBLE);
				
				shareListener.setPosition(position);
			}else{
				recordHolder.collectBtn.setVisibility(View.INVISIBLE);
			}
			
			break;
		case ITEM_TYPE_GROW_DATA_HEIGHT:
			mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ctx, fir.getSenderHeadUrl()), heightHolder.headImage, options);
			heightHolder.senderName.setText(new StringBuilder(String.valueOf(fir.getSenderName())).append(fir.getSenderRelation()).toString());
			heightHolder.time.setText(DateUtil.parseDateToString(fir.getStartAt(), "MM月dd日"));
			
			GrowData growDataH = fir.getGrowData();
			if(growDataH != null){
				heightHolder.contentLayout.setVisibility(View.VISIBLE);
				// Height is shown as a whole number by truncating with intValue, e.g. 98.7 shows
				// as 98.
				heightHolder.value.setText(new StringBuilder(String.valueOf(growDataH.getValue().intValue())).toString());
				// Changes are rounded to one decimal, made positive, then truncated to an int:
				// -2.46 becomes 2.5, then 2, shown as "2cm".
				heightHolder.lastValue.setText(new StringBuilder(String.valueOf((int)getDoubleValue(growDataH.getGrowThanLast().doubleValue()))).append("cm").toString());
				heightHolder.lastMonthValue.setText(new StringBuilder(String.valueOf((int)getDoubleValue(growDataH.getGrowThanLastMonth().doubleValue()))).append("cm").toString());
				heightHolder.BMI.setText(new StringBuilder(String.valueOf(getDoubleValue(growDataH.getBMI().doubleValue()))).toString());
				// The arrow uses the raw signed change, since the text shows only its size: -2.46
				// gets the down arrow.
				heightHolder.lastValue.setCompoundDrawables(null, null, getRightDrawable(growDataH.getGrowThanLast()), null);
				heightHolder.lastMonthValue.setCompoundDrawables(null, null, getRightDrawable(growDataH.getGrowThanLastMonth()), null);
			}else{
				// Without grow data the whole value block is hidden, and the header and
				// like/comment bar still show.
				heightHolder.contentLayout.setVisibility(View.GONE);
			}
			heightHolder.likeText.setText("" + fir.getLikeCount());
			heightHolder.commentText.setText("" + fir.getCommentCount());
			if(fir.getILike()){
				heightHolder.likeImage.setImageDrawable(solidHeart);
			}else {
				heightHolder.likeImage.setImageDrawable(hollowHeart);
			}
			likeListener.setPosition(position);
			commentListener.setPosition(position);
			
			if(identityType == 3 && roleId == fir.getSenderId().longValue()){
				heightHolder.collectBtn.setBackgroundResource(R.drawable.brown_share_btn);
				heightHolder.collectBtn.setVisibility(View.VISIBLE);
				
				shareListener.setPosition(position);
			}else{
				heightHolder.collectBtn.setVisibility(View.INVISIBLE);
			}
			
			break;
		case ITEM_TYPE_GROW_DATA_WEIGHT:
			mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ctx, fir.getSenderHeadUrl()), weightHolder.headImage, options);
			weightHolder.senderName.setText(new StringBuilder(String.valueOf(fir.getSenderName())).append(fir.getSenderRelation()).toString());
			weightHolder.time.setText(DateUtil.parseDateToString(fir.getStartAt(), "MM月dd日"));
			
			GrowData growDataW = fir.getGrowData();
			if(growDataW != null){
				weightHolder.contentLayout.setVisibility(View.VISIBLE);
				// Weight is printed as returned by getValue, with no rounding, unlike the height
				// value.
				weightHolder.value.setText(growDataW.getValue() + "");
				// Weight changes keep one decimal: 0.35 rounds half-up to 0.4 and shows as
				// "0.4kg"; -1.25 rounds to -1.3 and shows as "1.3kg".
				weightHolder.lastValue.setText(new StringBuilder(String.valueOf(getDoubleValue(growDataW.getGrowThanLast().doubleValue()))).append("kg").toString());
				weightHolder.lastMonthValue.setText(new StringBuilder(String.valueOf(getDoubleValue(growDataW.getGrowThanLastMonth().doubleValue()))).append("kg").toString());
				weightHolder.BMI.setText(new StringBuilder(String.valueOf(getDoubleValue(growDataW.getBMI().doubleValue()))).toString());
				weightHolder.lastValue.setCompoundDrawables(null, null, getRightDrawable(growDataW.getGrowThanLast()), null);
				weightHolder.lastMonthValue.setCompoundDrawables(null, null, getRightDrawable(growDataW.getGrowThanLastMonth()), null);
			}else{
				weightHolder.contentLayout.setVisibility(View.GONE);
			}
			weightHolder.likeText.setText("" + fir.getLikeCount());
			weightHolder.commentText.setText("" + fir.getCommentCount());
			if(fir.getILike()){
				weightHolder.likeImage.setImageDrawable(solidHeart);
			}else {
				weightHolder.likeImage.setImageDrawable(hollowHeart);
			}
			likeListener.setPosition(position);
			commentListener.setPosition(position);
			
			if(identityType == 3 && roleId == fir.getSenderId().longValue()){
				weightHolder.collectBtn.setBackgroundResource(R.drawable.brown_share_btn);
				weightHolder.collectBtn.setVisibility(View.VISIBLE);
				
				shareListener.setPosition(position);
			}else{
				weightHolder.collectBtn.setVisibility(View.INVISIBLE);
			}
			
			break;

		default:
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Rounds to one decimal place with HALF_UP and returns the absolute value. BigDecimal.valueOf
	 * uses the double's shortest decimal string, so 0.35 rounds to 0.4 as written rather than by
	 * its binary value.
	 */
	private double getDoubleValue(double value){
		double result = 0d;
		// Zero skips BigDecimal and returns 0.0 directly; the result is never negative.
		if(value != 0){
			BigDecimal bd = BigDecimal.valueOf(value);
			result = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		
		// The sign is dropped because getRightDrawable shows the direction with an arrow beside
		// the text.
		return Math.abs(result);
	}
	
	/**
	 * Declared below the methods, but their null initializers run before the constructor body, so
	 * the drawables the constructor assigns are kept.
	 */
	private Drawable solidHeart = null;
	private Drawable hollowHeart = null;	
	private Drawable upDrawable = null;
	private Drawable downDrawable = null;
	private Drawable equalDrawable = null;
	
	/**
	 * Picks the arrow from the sign of a change: positive gives up, exactly zero gives the level
	 * line, and negatives (and NaN, since its comparisons are false) give down.
	 */
	private Drawable getRightDrawable(double value){
		Drawable result = downDrawable;
		if(value > 0)
			result = upDrawable;
		else if(value == 0)
			result = equalDrawable;
		return result;
	}
	
	/**
	 * Holders are plain inner classes that cache child views; each row kind has its own class, so
	 * the cast of getTag in the reuse branch tells the kinds apart.
	 */
	private class BGViewHolder{
		ImageView imageView;
		TextView textView;
	}
	
	private class BGParentViewHolder{
		ImageView bgImageView;
		TextView textView;
		ImageView headImage;
	}
	
	/**
	 * Holds the views for a general record; subjectName is always hidden when binding.
	 */
	private class RecordViewHolder{
		ImageView headImage;
		TextView senderName;
		TextView time;
		TextView recordName;
		TextView subjectName;
		TextView recordContent;
		NoScrollGridView myGridView;
		Button collectBtn;
		LinearLayout likeBtn;
		ImageView likeImage;
		TextView likeText;
		LinearLayout commentBtn;
		TextView commentText;
	}
	
	/**
	 * Has the same fields as WeightViewHolder, but as a separate class, so a height row's tag
	 * never passes the weight-row cast and the reverse.
	 */
	private class HeightViewHolder{
		ImageView headImage;
		TextView senderName;
		TextView time;
		LinearLayout contentLayout;
		TextView value;//身高体重
		TextView lastValue;//最近/较上月 变化值
		TextView lastMonthValue;//最近/较上月 变化值
		TextView BMI;
		Button collectBtn;
		LinearLayout likeBtn;
		ImageView likeImage;
		TextView likeText;
		LinearLayout commentBtn;
		TextView commentText;
	}
	
	private class WeightViewHolder{
		ImageView headImage;
		TextView senderName;
		TextView time;
		LinearLayout contentLayout;
		TextView value;//身高体重
		TextView lastValue;//最近/较上月 变化值
		TextView lastMonthValue;//最近/较上月 变化值
		TextView BMI;
		Button collectBtn;
		LinearLayout likeBtn;
		ImageView likeImage;
		TextView likeText;
		LinearLayout commentBtn;
		TextView commentText;
	}
}
