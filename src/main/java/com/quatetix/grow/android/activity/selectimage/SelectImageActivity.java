/*
 * Lets the user pick items from the device's albums in a grid and sends the picks back to the
 * calling screen. Items the caller chose earlier come in through the intent and fill
 * selectedItemMap; they show checked and locked. New picks go into selectItemMap, keyed by image
 * id plus data type and capped at 200. The grid always starts with a null placeholder for the
 * audio tile, so grid positions are one ahead of imageItemList. The screen ends in one of two
 * ways: submit, or a "finish" reply from the large-image viewer, returns the new picks; a finished
 * audio recording returns that single item as "photograph".
 */
package com.quatetix.grow.android.activity.selectimage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.recorder.RecorderMediaActivity;
import com.quatetix.grow.android.activity.viewholder.SelectImageGridItemHolder;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SelectImageActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = SelectImageActivity.class.getSimpleName();
	/**
	 * A message code for mHandler, not a request code; it only needs to differ from other what
	 * values handled there.
	 */
	private final static int RESET_SELECT_IMG_COUNT = 1;
	/**
	 * Request code for startActivityForResult; onActivityResult matches it to tell the viewer's
	 * reply from the recorder's.
	 */
	private final static int VIEW_BIG_IMAGE = 2;
	private final static int AUDIO_RECORD = 4;

	private long accountId;

	private Button bucketBtn;
	private Button submitBtn;
	private LinearLayout skipLay;
	private Button skipBtn;
	private TextView selectNum;
	private GridView gridView;
	private MyBucketAdapter mBucketAdapter;
	private SelectImageGridViewAdapter gridAdapter;

	private BaseApplication app;
	// 图片加载器
	private ImageLoader mImageLoader;

	private DisplayImageOptions options;

	private Dialog bucketDialog;
	private ImageBucket bucket;
	/**
	 * Holds the items of the current bucket. The large-image viewer gets this whole list and
	 * indexes it with the position it is passed.
	 */
	private ArrayList<ImageItem> imageItemList = new ArrayList<ImageItem>();
	/**
	 * Holds imageItemList with a null at index 0 for the audio tile, so grid position p shows
	 * imageItemList item p - 1.
	 */
	private ArrayList<ImageItem> gridPicList = new ArrayList<ImageItem>();
	// 获取已选择的图片
	private Map<String, ImageItem> selectedItemMap = new LinkedHashMap<String, ImageItem>();
	// 获取新选择的图片
	private Map<String, ImageItem> selectItemMap = new LinkedHashMap<String, ImageItem>();
	private List<ImageBucket> bucketList;
	private Dialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image);
		// This can be null when the extra is absent; initSelectedItemMap treats null as no earlier
		// picks.
		ArrayList<ImageItem> selectPicList = getIntent().getParcelableArrayListExtra("selectPicList");
		initSelectedItemMap(selectPicList);
		// initViews must run before initData, since selectBucket writes bucketBtn's text.
		initViews();
		initData();
	}

	/**
	 * The counter goes up for every item, even those with an id. So an item without an id gets a
	 * unique key: with a clock value of 1000, the first two items key as temp_1001_x and
	 * temp_1002_x.
	 */
	private void initSelectedItemMap(ArrayList<ImageItem> selectedPicList) {
		selectedItemMap.clear();
		if (selectedPicList != null) {
			long tempImageId = System.currentTimeMillis();
			for (ImageItem item : selectedPicList) {
				tempImageId += 1;
				if (StringUtil.hasLength(item.getImageId())) {
					selectedItemMap.put(item.getImageId() + "_" + item.getDataType(), item);
				} else {
					selectedItemMap.put("temp_" + tempImageId + "_" + item.getDataType(), item);
				}
			}
		}
	}

	private void initViews() {
		bucketBtn = (Button) findViewById(R.id.bucket_btn);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		skipLay = (LinearLayout) findViewById(R.id.skip_layout);
		skipBtn = (Button) findViewById(R.id.skip_btn);
		selectNum = (TextView) findViewById(R.id.select_count_textview);
		gridView = (GridView) findViewById(R.id.gridview);
		bucketBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		skipBtn.setOnClickListener(this);
		// Only a true "flag" extra makes the skip bar visible here.
		boolean flag = getIntent().getBooleanExtra("flag", false);
		if (flag) {
			skipLay.setVisibility(View.VISIBLE);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Index 0 is the null placeholder from resetGridViewList, so this tap opens the
				// audio recorder.
				if (position == 0 && gridPicList.get(0) == null) {
					Intent intent = new Intent(SelectImageActivity.this, RecorderMediaActivity.class);
					startActivityForResult(intent, AUDIO_RECORD);
				} else {
					Intent intent = new Intent(SelectImageActivity.this, SelectImageBigActivity.class);
					intent.putParcelableArrayListExtra("imageItemList", imageItemList);
					// Both maps are sent, so the viewer can tell locked earlier picks from new
					// ones.
					intent.putParcelableArrayListExtra("selectedPicList", getSelectPicList(selectedItemMap)); // 已选
					intent.putParcelableArrayListExtra("selectPicList", getSelectPicList(selectItemMap)); // 新选
					// Converts the grid index to an imageItemList index: grid position 3 opens
					// item 2.
					intent.putExtra("position", position - 1);
					startActivityForResult(intent, VIEW_BIG_IMAGE);
				}

			}
		});
	}

	private void initData() {
		app = (BaseApplication) this.getApplication();
		accountId = app.getAccountId();
		mImageLoader = app.getImageLoader();
		options = app.getMainPageGridViewImageOptions();
		// 获取相册中所有的分类
		AlbumHelper helper = AlbumHelper.getHelper();
		// 初始化
		helper.init(getApplicationContext());
		bucketList = helper.getImagesBucketList(true, true);
		// The order comes from ImageBucket's compareTo.
		Collections.sort(bucketList);
		// Index 0 is marked checked so it matches the bucket that selectBucket(0) shows next.
		mBucketAdapter = new MyBucketAdapter(0);
		// This runs before gridAdapter exists, so selectBucket only fills the lists and sends no
		// notify.
		selectBucket(0);
		// Pauses image loading during a fling only, not during a slow scroll.
		gridView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, false, true));
		// The adapter reads the gridPicList field directly, so later refills of that list show
		// after a notify.
		gridAdapter = new SelectImageGridViewAdapter(gridPicList);
		gridView.setAdapter(gridAdapter);
	}

	private void selectBucket(int position) {
		// With no albums a placeholder bucket is added, so get(position) below still has an
		// element.
		if (bucketList.isEmpty()) {
			ImageBucket temp = new ImageBucket();
			temp.setBucketId("1");
			temp.setBucketName("所有照片");
			temp.setCount(1);
			bucketList.add(temp);
		}
		bucket = bucketList.get(position);
		DebugUtils.d(TAG, "BucketId" + bucket.getBucketId());
		bucketBtn.setText(bucket.getBucketName());
		// Copies the bucket's items, then rebuilds gridPicList; callers that need a redraw must
		// notify the adapter themselves.
		imageItemList.clear();
		imageItemList.addAll(bucket.getImageList());
		resetGridViewList();
	}

	/**
	 * This is the path after the first load, because gridAdapter must exist before it is notified.
	 */
	private void refreshGridView(int position) {
		selectBucket(position);
		gridAdapter.notifyDataSetChanged();
	}

	private void resetGridViewList() {
		gridPicList.clear();
		// With 12 images the grid has 13 cells; cell 0 is the audio tile.
		gridPicList.add(null);
		gridPicList.addAll(imageItemList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bucket_btn:
			showBucketListpopWindow();
			break;

		case R.id.submit_btn:
			finishSelectImage();
			break;

		case R.id.skip_btn:
			// No result is set, so the caller gets RESULT_CANCELED.
			finish();
			Utils.exitBottomAnim(this);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK are ignored, so the current picks stay as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case VIEW_BIG_IMAGE:
				ArrayList<ImageItem> selectPicList = data.getParcelableArrayListExtra("selectPicList");
				// The viewer's list replaces the new picks; it is not merged with them.
				initSelectItemMap(selectPicList);
				// Only the presence of "finish" matters, not its value.
				if (data.hasExtra("finish")) {
					finishSelectImage();
				} else {
					gridAdapter.notifyDataSetChanged();
				}
				break;

			case AUDIO_RECORD:
				// The result is OK even with no recording, just without "photograph". Grid picks
				// are not returned on this path.
				Intent intent = new Intent();
				if (data != null && data.hasExtra("recorderPath") && data.hasExtra("recorderTime")) {
					String mediaPath = data.getStringExtra("recorderPath");
					if (!TextUtils.isEmpty(mediaPath)) {
						ImageItem imageItem = new ImageItem();
						imageItem.setImagePath(mediaPath);
						imageItem.setDataTime(data.getLongExtra("recorderTime", 0));
						imageItem.setDataUrl(mediaPath);
						imageItem.setDataType(2);
						imageItem.setSelectType(1);
						intent.putExtra("photograph", imageItem);
					}
				}
				setResult(RESULT_OK, intent);
				finish();
				Utils.exitBottomAnim(this);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Items with the same key collapse to the last one. The counter update is posted rather than
	 * set directly.
	 */
	private void initSelectItemMap(ArrayList<ImageItem> selectPicList) {
		selectItemMap.clear();
		if (selectPicList != null) {
			for (ImageItem item : selectPicList) {
				selectItemMap.put(getItemKey(item), item);
			}
		}
		mHandler.sendEmptyMessage(RESET_SELECT_IMG_COUNT);
	}

	private void finishSelectImage() {
		Intent intent = new Intent();
		// Only new picks are returned; items from selectedItemMap are left out.
		intent.putParcelableArrayListExtra("selectPicList", getSelectPicList(selectItemMap));
		setResult(RESULT_OK, intent);
		finish();
		Utils.exitBottomAnim(this);
	}

	/**
	 * Copies the map's values into a new list in iteration order.
	 */
	private ArrayList<ImageItem> getSelectPicList(Map<String, ImageItem> map) {
		ArrayList<ImageItem> selectPicList = new ArrayList<ImageItem>();
		for (ImageItem imageItem : map.values()) {
			selectPicList.add(imageItem);
		}
		return selectPicList;
	}

	private void showBucketListpopWindow() {
		// The dialog is built once and reused, so the list keeps its checked row between openings.
		if (bucketDialog == null) {
			bucketDialog = new Dialog(this, R.style.FullHeightDialog);
			bucketDialog.setCanceledOnTouchOutside(true);
			bucketDialog.setContentView(R.layout.popupwindow_bucket_list);
			ListView listView = (ListView) bucketDialog.findViewById(R.id.list_view);
			listView.setAdapter(mBucketAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list's check mark moves before the grid is refilled and the dialog
					// closes.
					mBucketAdapter.setSelectedIndex(position);
					mBucketAdapter.notifyDataSetChanged();
					refreshGridView(position);
					bucketDialog.dismiss();
				}
			});
			
			//修改dialog，左上对齐，铺满屏幕
	    	Window window = bucketDialog.getWindow();
	    	// Pins the dialog to the top left and stretches it over the whole screen.
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	window.setGravity(Gravity.TOP | Gravity.LEFT);
	    	lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    	lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	    	window.setAttributes(lp);
		}
		bucketDialog.show();
	}

	/**
	 * Built once; only its button closes it, since a touch outside does not cancel it.
	 */
	private void showMostPhotoNumDialog() {
		if (alertDialog == null) {
			alertDialog = new Dialog(this, R.style.FullHeightDialog);
			alertDialog.setContentView(R.layout.more200_tip_layout);
			alertDialog.setCanceledOnTouchOutside(false);
			Button sureBtn = (Button) alertDialog.findViewById(R.id.sure_btn);
			sureBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		}
		
		alertDialog.show();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESET_SELECT_IMG_COUNT:
				// Shows only the count of new picks, not the locked earlier ones.
				selectNum.setText(selectItemMap.size() + "");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Lists the album buckets; selectedIndex marks the radio button of the bucket shown in the
	 * grid.
	 */
	private class MyBucketAdapter extends BaseAdapter {
		private int selectedIndex = -1;
		private LayoutInflater inflater;

		public MyBucketAdapter(int index) {
			selectedIndex = index;
			inflater = getLayoutInflater();
		}

		public void setSelectedIndex(int index) {
			selectedIndex = index;
		}

		@Override
		public int getCount() {
			return bucketList.size();
		}

		@Override
		public ImageBucket getItem(int position) {
			return bucketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageBucket bucket = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_select_image_list_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
				holder.name = (TextView) convertView.findViewById(R.id.name_textview);
				holder.count = (TextView) convertView.findViewById(R.id.count_textview);
				holder.checkedRadioBtn = (RadioButton) convertView.findViewById(R.id.checked_radio_btn);
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Uses the first image as the cover; a bucket without images gets no cover uri.
			List<ImageItem> coverImages = bucket.getImageList();
			String coverUri = (coverImages != null && !coverImages.isEmpty())
					? GrowBookUtils.getLocalUrl(coverImages.get(0).getImagePath()) : null;
			mImageLoader.displayImage(coverUri, holder.imageView, options);
			holder.name.setText(bucket.getBucketName());
			// The count comes from the bucket's own count, not from the size of its image list.
			holder.count.setText(bucket.getCount() + "张照片");
			if (selectedIndex == position) {
				holder.checkedRadioBtn.setChecked(true);
			} else {
				holder.checkedRadioBtn.setChecked(false);
			}
			// The divider is hidden only under the last row.
			if (position == getCount() - 1) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Caches the row views of a bucket row so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		ImageView imageView;
		TextView name;
		TextView count;
		RadioButton checkedRadioBtn;
		View line;
	}

	private class SelectImageGridViewAdapter extends BaseAdapter {

		/**
		 * Types run 0 to 2, so TYPE_COUNT is 3; getViewTypeCount must be larger than every type
		 * value.
		 */
		private static final int TYPE_MAIN = 0;
		private static final int TYPE_TAKE_AUDIO = TYPE_MAIN + 1;
		private static final int TYPE_VIDEO = TYPE_MAIN + 2;
		private static final int TYPE_COUNT = TYPE_VIDEO + 1;

		private LayoutInflater inflater = getLayoutInflater();

		public SelectImageGridViewAdapter(List<ImageItem> list) {

		}

		@Override
		public int getCount() {
			return gridPicList.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return gridPicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			ImageItem item = getItem(position);
			if (item == null) {
				return TYPE_TAKE_AUDIO;
			}
			return GrowBookUtils.isVideoData(item.getDataType()) ? TYPE_VIDEO : TYPE_MAIN;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridHolder gridHolder = null;
			SelectImageGridItemHolder videoHolder = null;
			final ImageItem imageItem = getItem(position);
			int type = getItemViewType(position);
			// The audio tile gets no holder, since nothing on it changes per position.
			if (convertView == null) {
				switch (type) {
				case TYPE_MAIN:
					convertView = inflater.inflate(R.layout.activity_select_image_grid_item, parent, false);
					gridHolder = new GridHolder();
					gridHolder.imageView = (ImageView) convertView.findViewById(R.id.grid_image);
					gridHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					convertView.setTag(gridHolder);
					break;
				case TYPE_TAKE_AUDIO:
					convertView = inflater.inflate(R.layout.layout_select_image_take_audio, parent, false);
					break;
				case TYPE_VIDEO:
					videoHolder = new SelectImageGridItemHolder();
					convertView = inflater.inflate(R.layout.layout_select_image_grid_item, parent, false);
					videoHolder.imageView = (ImageView) convertView.findViewById(R.id.grid_image);
					videoHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					videoHolder.tvTimeDuration = (TextView) convertView.findViewById(R.id.tv_time_duration);
					convertView.setTag(videoHolder);
					break;
				default:
					break;
				}
			} else {
				// The list recycles views only within one view type, so the tag holds the holder
				// for this type.
				switch (type) {
				case TYPE_MAIN:
					gridHolder = (GridHolder) convertView.getTag();
					break;
				case TYPE_VIDEO:
					videoHolder = (SelectImageGridItemHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}
			switch (type) {
			case TYPE_MAIN:
				setViewValues(gridHolder.imageView, gridHolder.checkBox, imageItem);
				break;
			case TYPE_VIDEO:
				setViewValues(videoHolder.imageView, videoHolder.checkBox, imageItem);
				// A video cell also shows its duration and an icon beside it.
				videoHolder.tvTimeDuration.setText(Utils.formatDataDuration(imageItem.getDataTime()));
				videoHolder.tvTimeDuration.setCompoundDrawables(app.getVideoDrawable(), null, null, null);
				videoHolder.tvTimeDuration.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

			return convertView;
		}

		/**
		 * Loads the thumbnail and sets the box from the two maps. Earlier picks stay checked and
		 * disabled; other boxes show whether the item is in selectItemMap.
		 */
		private void setViewValues(ImageView imageView, CheckBox checkBox, final ImageItem imageItem) {
			mImageLoader.displayImage(GrowBookUtils.getLocalUrl(imageItem.getImagePath()), imageView, options);
			final String itemKey = getItemKey(imageItem);
			if (selectedItemMap.get(itemKey) != null) {
				checkBox.setChecked(true);
				checkBox.setEnabled(false);
			} else {
				checkBox.setEnabled(true);
				if (selectItemMap.get(itemKey) != null) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}

				// The listener is set again on each bind, so a recycled box acts on this item's
				// key.
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A second tap removes the pick. With 200 picks a new tap shows the limit
						// dialog and leaves the box unchecked, so at most 200 can be picked.
						if (selectItemMap.get(itemKey) != null) {
							((CheckBox) v).setChecked(false);
							selectItemMap.remove(itemKey);
						} else if (selectItemMap.size() >= 200) {
							showMostPhotoNumDialog();
							((CheckBox) v).setChecked(false);
						} else {
							((CheckBox) v).setChecked(true);
							selectItemMap.put(itemKey, imageItem);
						}
						// The counter is updated after every tap, including a refused one.
						mHandler.sendEmptyMessage(RESET_SELECT_IMG_COUNT);
					}
				});
			}
		}

		private class GridHolder {
			ImageView imageView;
			CheckBox checkBox;
		}
	}

	/**
	 * A null item keys as "". Item id "57" with type 1 keys as "57_1", so the same id with another
	 * type is a separate entry.
	 */
	private String getItemKey(ImageItem item) {
		return item != null ? item.getImageId() + "_" + item.getDataType() : "";
	}

	@Override
	public void onBackPressed() {
		// super closes the screen with no result set; the exit animation runs after that.
		super.onBackPressed();
		Utils.exitBottomAnim(this);
	}
}
