/*
 * Lets the user pick one picture for a head image, either from a device album bucket shown in a
 * grid or by taking a photo. The picture is saved as temp.jpg through Utils, and that file is sent
 * to ScreenShotActivity for cropping. The grid's backing list always starts with a null entry that
 * stands for the camera tile, followed by the chosen bucket's images; the adapter and the
 * item-click handler both branch on that null. The caller must pass a positive roleId or an
 * isAddChild extra, and whichever is given is forwarded to the crop screen along with
 * identityType. When cropping returns RESULT_OK, its data becomes this activity's result and the
 * activity closes.
 */
package com.quatetix.grow.android.activity.selectimage.head;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.selectimage.AlbumHelper;
import com.quatetix.grow.android.activity.selectimage.ImageBucket;
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.util.Constant;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.StorageUtil;
import com.quatetix.grow.android.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 头像选择界面
 */
public class SelectHeadImageActivity extends BaseActivity implements View.OnClickListener {

	private List<ImageBucket> bucketList;
	private ImageBucket bucket;
	private ArrayList<ImageItem> imageItemList = new ArrayList<>();
	private Button bucketBtn;
	private Button cancelBtn;
	private GridView gridView;

	private BaseApplication app;
	private long accountId;
	private long roleId;
	private int identityType;
	private int isAddChild;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	private Dialog bucketDialog;
	private MyBucketAdapter mBucketAdapter;
	/** 拍照 */
	private static final int PHOTOGRAPH = 1;
	/** 结果 */
	private static final int PHOTO_RESOULT = 2;
	/**拍照暂存路径 */	
	private String tempPhotoPath;
	private SelectImageGridViewAdapter gridAdapter;
	/**
	 * Grid contents: index 0 is null for the camera tile and the rest mirror imageItemList; the
	 * same object is cleared and refilled on bucket changes because the grid adapter reads this
	 * field directly.
	 */
	private ArrayList<ImageItem> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_head_image);
		initViews();
		initData();
	}

	private void initViews() {
		bucketBtn = (Button) findViewById(R.id.bucket_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		gridView = (GridView) findViewById(R.id.gridview);
		bucketBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Camera tile: the capture app is told to write straight to temp.jpg under
				// tempPhotoPath, and onActivityResult picks the file up from there.
				if(list.get(position) == null){
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPhotoPath
							+ "temp.jpg")));
					startActivityForResult(it, PHOTOGRAPH);
				}else{
					// Album picture: the file is loaded through Utils.resizeBitmap with 800 and
					// saved over the same temp.jpg, and the bitmap is recycled before the crop
					// screen starts with the saved file's uri.
					Bitmap tempPhoto = Utils.resizeBitmap(
							list.get(position).getImagePath(), 800);
					Uri uri = Utils.saveBitmapAsFile(tempPhoto,
							tempPhotoPath, "temp.jpg");
					tempPhoto.recycle();
					startPhotoZoom(uri);
				}
			}
		});
	}

	private void initData() {
		app = (BaseApplication) getApplication();
		accountId = app.getAccountId();
		mImageLoader = app.getImageLoader();

		identityType = getIntent().getIntExtra("identityType", -1);
		roleId = getIntent().getLongExtra("roleId", -1);
		// Without a positive roleId the isAddChild extra is required; if it is missing too, the
		// activity closes and returns before any album data is loaded.
		if (roleId <= 0) {
			isAddChild = getIntent().getIntExtra("isAddChild", -1);
			if (isAddChild == -1) {
				finish();
				return;
			}
		}

		options = app.getMainPageGridViewImageOptions();

		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// The first bucket is selected at start, matching the bucket adapter's initial
		// selectedIndex of 0.
		bucketList = helper.getImagesBucketList(true, false);
		mBucketAdapter = new MyBucketAdapter(0);
		selectBucket(0);
		gridView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, false, true));

		// selectBucket has already filled list, so the grid shows the first bucket as soon as the
		// adapter is attached.
		gridAdapter = new SelectImageGridViewAdapter(list);
		gridView.setAdapter(gridAdapter);
		// 创建拍照图片暂存目录.nomedia文件
		tempPhotoPath = StorageUtil.getCacheDirectory(this)  + File.separator + Constant.TEMP_PATH;
		// tempPhotoPath is assigned only here, at the end of setup; the grid click handler and
		// onActivityResult both build their file paths from it.
		Utils.createFileNomedia(tempPhotoPath);

	}

	private void selectBucket(int position) {
		bucket = bucketList.get(position);
		bucketBtn.setText(bucket.getBucketName());
		imageItemList = bucket.getImageList();
		resetGridViewList();
	}

	private void refreshGridView(int position) {
		this.selectBucket(position);
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the grid list in place: one null camera entry, then every image of the current
	 * bucket, so a bucket of 12 images yields 13 grid cells.
	 */
	private void resetGridViewList() {
		list.clear();
		list.add(null);
		list.addAll(imageItemList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bucket_btn:
			showBucketListpopWindow();
			break;

		case R.id.cancel_btn:
			finish();
			Utils.exitBottomAnim(this);
			break;
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored and the picker stays open, so cancelling the
		// camera or the crop leaves the user on the grid.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTOGRAPH:// 拍照
				// The captured photo is read back from temp.jpg, passed through resizeBitmap with
				// 800 and written over the same file before cropping.
				Bitmap tempPhoto = Utils.resizeBitmap(tempPhotoPath + "temp.jpg", 800);
				Uri uri = Utils.saveBitmapAsFile(tempPhoto, tempPhotoPath, "temp.jpg");
				startPhotoZoom(uri);
				break;
			case PHOTO_RESOULT:
				// The crop screen's data intent is forwarded unchanged as this activity's result.
				setResult(RESULT_OK, data);
				finish();
				Utils.exitBottomAnim(this);
				break;
			}
		}
	}

	/**
	 * 剪裁图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent(this, ScreenShotActivity.class);
		intent.setDataAndType(uri, "image/jpeg");
		// Mirrors the check in initData: roleId is sent when positive, otherwise the isAddChild
		// value that initData required.
		if (roleId > 0) {
			intent.putExtra("roleId", roleId);

		} else {
			intent.putExtra("isAddChild", isAddChild);
		}
		intent.putExtra("identityType", identityType);
		startActivityForResult(intent, PHOTO_RESOULT);
		Utils.enterAnim(this);
	}

	private void showBucketListpopWindow() {
		// Created once, stretched to fill the window and reused; choosing a row moves the radio
		// mark, switches the grid to that bucket and closes the dialog.
		if (bucketDialog == null) {
			bucketDialog = new Dialog(this, R.style.FullHeightDialog);
			bucketDialog.setCanceledOnTouchOutside(true);
			bucketDialog.setContentView(R.layout.popupwindow_bucket_list);
			ListView listView = (ListView) bucketDialog.findViewById(R.id.list_view);
			listView.setAdapter(mBucketAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mBucketAdapter.setSelectedIndex(position);
					mBucketAdapter.notifyDataSetChanged();
					refreshGridView(position);
					bucketDialog.dismiss();
				}
			});
			Window window = bucketDialog.getWindow();// 得到对话框窗口
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.LEFT | Gravity.TOP);
			lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;// 使对话框宽度覆盖全屏
			lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;// 使对话框高度覆盖全屏
			window.setAttributes(lp);
		}
		bucketDialog.show();
	}

	private class MyBucketAdapter extends BaseAdapter {

		/**
		 * Row that shows the radio mark; it starts at the index passed to the constructor, 0 here,
		 * matching the initially selected bucket.
		 */
		private int selectedIndex = -1;

		private LayoutInflater inflater;

		public MyBucketAdapter(int selectedIndex) {
			this.selectedIndex = selectedIndex;
			inflater = SelectHeadImageActivity.this.getLayoutInflater();
		}

		public void setSelectedIndex(int index) {
			this.selectedIndex = index;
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
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_select_image_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name_textview);
				viewHolder.count = (TextView) convertView.findViewById(R.id.count_textview);
				viewHolder.checkedRadioBtn = (RadioButton) convertView
						.findViewById(R.id.checked_radio_btn);
				viewHolder.line = convertView.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The first image serves as the cover; a bucket without images gets no cover uri.
			mImageLoader.displayImage(bucket.getImageList().isEmpty() ? null : GrowBookUtils.getLocalUrl(bucket.getImageList().get(0)
					.getImagePath()), viewHolder.imageView, options);
			viewHolder.name.setText(bucket.getBucketName());
			viewHolder.count.setText(bucket.getCount() + "张照片");
			if (selectedIndex == position) {
				viewHolder.checkedRadioBtn.setChecked(true);
			} else {
				viewHolder.checkedRadioBtn.setChecked(false);
			}
			// The divider is hidden only on the last row, so no line trails the list.
			if (position == getCount() - 1) {
				viewHolder.line.setVisibility(View.GONE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	private class ViewHolder {
		ImageView imageView;
		TextView name;
		TextView count;
		RadioButton checkedRadioBtn;
		View line;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Utils.exitBottomAnim(this);
	}

	/**
	 * 条目展示适配器
	 */
	private class SelectImageGridViewAdapter extends BaseAdapter {

		private LayoutInflater inflater = getLayoutInflater();

		private static final int TYPE_MAIN = 0;
		private static final int TYPE_PHOTOGRAPH = 1;
		private static final int TYPE_COUNT = 2;

		/**
		 * The list argument is not stored; getCount and getItem read the activity's list field,
		 * which is why the activity refills that field instead of replacing it.
		 */
		public SelectImageGridViewAdapter(List<ImageItem> list) {
		}

		public int getCount() {
			return list.size();
		}

		public ImageItem getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A null entry is the camera tile; reporting two view types makes the grid recycle only
		 * views of the same type, so the tag casts below match the inflated layout.
		 */
		public int getItemViewType(int position) {
			ImageItem item = getItem(position);
			if (item == null) {
				return TYPE_PHOTOGRAPH;
			} else {
				return TYPE_MAIN;
			}
		}

		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder gridHolder = null;
			PhotoHolder photoHodler = null;

			ImageItem imageItem = getItem(position);
			final int type = getItemViewType(position);

			if (convertView == null) {
				switch (type) {
				case TYPE_MAIN:
					convertView = inflater.inflate(R.layout.activity_select_head_image_grid_item,
							parent, false);
					gridHolder = new GridHolder();
					gridHolder.imageView = (ImageView) convertView.findViewById(R.id.grid_image);
					convertView.setTag(gridHolder);
					break;
				case TYPE_PHOTOGRAPH:
					convertView = inflater.inflate(
							R.layout.activity_select_image_grid_item_take_photo, parent, false);
					photoHodler = new PhotoHolder();
					convertView.setTag(photoHodler);
					break;
				}
			} else {
				switch (type) {
				case TYPE_MAIN:
					gridHolder = (GridHolder) convertView.getTag();
					break;
				case TYPE_PHOTOGRAPH:
					photoHodler = (PhotoHolder) convertView.getTag();
					break;
				}
			}

			// Only real images need binding; the camera tile's layout is static, so its holder has
			// no fields.
			switch (type) {
			case TYPE_MAIN:
				mImageLoader.displayImage(
						GrowBookUtils.getLocalUrl(imageItem.getImagePath()), gridHolder.imageView,
						options);
				break;
			case TYPE_PHOTOGRAPH:

				break;
			}
			return convertView;
		}

		private class GridHolder {
			ImageView imageView;
		}

		private class PhotoHolder {
		}
	}
}
