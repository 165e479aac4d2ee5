/*
 * Lets the user pick a cover image from the device's photo albums or take a new photo, then sends
 * it to CoverScreenShotActivity and passes that screen's OK result back to its own caller.
 * onCreate runs initViews and then initData, which loads the album buckets from AlbumHelper and
 * shows the first one. Choosing a bucket refills the shared list that the grid adapter reads, with
 * a null camera tile in front. Tapping a grid item either starts the camera or resizes the chosen
 * file into temp.jpg under tempPhotoPath. Both paths end in startPhotoZoom, and onActivityResult
 * handles the two request codes in that order.
 */
package com.quatetix.grow.android.activity.coverpage;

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
import com.quatetix.grow.android.db.entity.Identity;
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
 * Both adapters are inner classes and read this activity's list, bucketList, mImageLoader and
 * options fields directly, so those fields must be set before either adapter draws.
 */
public class SelectCoverPageImageActivity extends BaseActivity implements View.OnClickListener {

	// 相机拍摄标志
	private static final int PHOTOGRAPH = 1;
	// 截图结果标志
	private static final int PHOTO_RESOULT = 2;
	//应用
	private BaseApplication app;
	// 选择相册
	private Button bucketBtn;
	// 相册列表dialog
	private Dialog bucketDialog;
	/**
	 * Created once in initData and shared with the bucket dialog's ListView, so it keeps its
	 * checked row while the dialog is closed and reopened.
	 */
	private MyBucketAdapter mBucketAdapter;
	// 取消按钮
	private Button cancelBtn;
	// ImageGridView
	private GridView gridView;
	// ImageGridView上的图片列表
	private ArrayList<ImageItem> list = new ArrayList<ImageItem>();
	// 当前选择相册的图片列表
	private ArrayList<ImageItem> imageItemList = new ArrayList<ImageItem>();
	// gridView适配器
	private SelectImageGridViewAdapter gridAdapter;
	// 相册列表
	private List<ImageBucket> bucketList;
	// 当前相册
	private ImageBucket bucket;
	// 封面的身份信息
	private Identity identity;
	private ImageLoader mImageLoader;
	// 账账号Id
	private long accountId;
	/**
	 * Read from the application in initData and always sent to the crop screen by startPhotoZoom.
	 */
	private int identityType;
	// 成长成员id
	private long roleId;

	/**
	 * Cache directory shared by both image paths. Camera output and resized copies are all written
	 * to the same temp.jpg inside it, so each new pick overwrites the last one.
	 */
	private String tempPhotoPath;

	/**
	 * 图片 显示的参数
	 */
	private DisplayImageOptions options;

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
				// The null entry at position 0 is the camera tile. The camera writes straight to
				// temp.jpg, and the flow continues in onActivityResult under PHOTOGRAPH.
				if (list.get(position) == null) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(tempPhotoPath + "temp.jpg")));
					startActivityForResult(intent, PHOTOGRAPH);
				} else {
					// A chosen album image is resized and saved as temp.jpg, so the crop screen
					// always gets a copy in the cache directory rather than the original file.
					Bitmap tempPhoto = Utils.resizeBitmap(list.get(position)
							.getImagePath(), 800);
					Uri uri = Utils.saveBitmapAsFile(tempPhoto, tempPhotoPath,
							"temp.jpg");
					// Only the saved file's Uri is passed on, so the in-memory bitmap is freed
					// right away.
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
		identity = app.getCurrentIdentity();
		roleId = app.getIdentityId();
		identityType = app.getIdentityType();
		options = app.getMainPageGridViewImageOptions();
		
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		bucketList = helper.getImagesBucketList(true, false);
		// Index 0 marks the first bucket as checked, which matches the selectBucket(0) call on the
		// next line.
		mBucketAdapter = new MyBucketAdapter(0);
		// Runs before gridAdapter exists and so only fills list. It needs at least one bucket,
		// because bucketList.get(0) throws on an empty list.
		selectBucket(0);
		
		// 为了加快滑动加载速度
		gridView.setOnScrollListener(new PauseOnScrollListener(mImageLoader,
				false, true));
		// The adapter reads the outer list field itself, so resetGridViewList's in-place refills
		// reach it without a new adapter.
		gridAdapter = new SelectImageGridViewAdapter(list);
		gridView.setAdapter(gridAdapter);
		// Set after the grid is shown. This is fine because it is only read when an item is tapped
		// or a result comes back.
		tempPhotoPath = StorageUtil.getCacheDirectory(this) + File.separator
				+ Constant.TEMP_PATH;
		Utils.createFileNomedia(tempPhotoPath);
	}

	/**
	 * Updates the bucket button's label and the grid's backing list but does not notify the
	 * adapter. refreshGridView adds that step for changes after the grid is set up.
	 */
	private void selectBucket(int position) {
		bucket = bucketList.get(position);
		bucketBtn.setText(bucket.getBucketName());
		imageItemList = bucket.getImageList();
		resetGridViewList();
	}

	/**
	 * 刷新gridView
	 */
	private void refreshGridView(int position) {
		selectBucket(position);
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * 用当前相册的图片重置gridView显示列表
	 */
	private void resetGridViewList() {
		// The grid adapter reads this same list object, so it is cleared and refilled in place
		// rather than replaced. Callers must still call notifyDataSetChanged afterwards. The
		// leading null entry is the camera tile.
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
			// Cancelling leaves without setting a result, so the caller sees RESULT_CANCELED.
			this.finish();
			Utils.exitBottomAnim(this);
			break;
		}
	}

	/**
	 * grid view 适配器
	 */
	private class SelectImageGridViewAdapter extends BaseAdapter {

		// 主页封面图片
		private final static int TYPE_MAIN = 0;
		// 相机拍摄
		private final static int TYPE_PHOTOGRAPH = 1;
		/**
		 * Must equal the number of distinct values getItemViewType can return, here 0 and 1, so
		 * the grid keeps a separate pool of recycled views for each type.
		 */
		private final static int TYPE_COUNT = 2;

		private LayoutInflater inflater;

		public SelectImageGridViewAdapter(List<ImageItem> list) {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Only the null camera tile gets TYPE_PHOTOGRAPH; every real ImageItem uses the image
			// layout.
			return getItem(position) == null ? TYPE_PHOTOGRAPH : TYPE_MAIN;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GridHolder gridHolder = null;
			ImageItem imageItem = getItem(position);
			int type = this.getItemViewType(position);

			// The grid only hands back a convertView from the same type's pool, so the tag cast in
			// the else branch always matches the layout that was inflated.
			if (convertView == null) {
				switch (type) {
				case TYPE_MAIN:
					convertView = inflater.inflate(
							R.layout.activity_select_head_image_grid_item,
							parent, false);
					gridHolder = new GridHolder();
					gridHolder.imageView = (ImageView) convertView
							.findViewById(R.id.grid_image);
					convertView.setTag(gridHolder);
					break;
				case TYPE_PHOTOGRAPH:
					convertView = inflater.inflate(
							R.layout.activity_select_image_grid_item_take_photo,
							parent, false);
					PhotoHolder photoHodler = new PhotoHolder();
					convertView.setTag(photoHodler);
					break;
				}
			} else {
				switch (type) {
				case TYPE_MAIN:
					gridHolder = (GridHolder) convertView.getTag();
					break;
				case TYPE_PHOTOGRAPH:
					PhotoHolder photoHodler = (PhotoHolder) convertView.getTag();
					break;
				}
			}

			// 加载图片
			if (type == TYPE_MAIN) {
				mImageLoader.displayImage(
						GrowBookUtils.getLocalUrl(imageItem.getImagePath()),
						gridHolder.imageView, options);
			}

			return convertView;
		}

		/**
		 * 主页封面 ViewHolder
		 */

		private class GridHolder {

			ImageView imageView;
		}

		/**
		 * 拍照 ViewHolder
		 */
		private class PhotoHolder {

		}
	}

	/**
	 * 显示选择相册dialog popup
	 */
	private void showBucketListpopWindow() {
		// The dialog is built once and reused on later taps. Its item listener and full-screen
		// window settings are applied only on that first build.
		if (bucketDialog == null) {
			// 构造 Dialog
			bucketDialog = new Dialog(this, R.style.FullHeightDialog);
			bucketDialog.setCanceledOnTouchOutside(true);
			bucketDialog.setContentView(R.layout.popupwindow_bucket_list);

			ListView listView = (ListView) bucketDialog
					.findViewById(R.id.list_view);
			listView.setAdapter(mBucketAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The order matters: the radio state is updated and redrawn first, then the
					// grid switches to the tapped bucket, and the dialog closes last.
					mBucketAdapter.setSelectedIndex(position);
					// 选择相册 刷新适配器
					mBucketAdapter.notifyDataSetChanged();
					// 刷新 gridView
					refreshGridView(position);
					bucketDialog.dismiss();
				}
			});

			// Pins the dialog to the top-left and stretches it to the full window in both
			// directions.
			Window w = bucketDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			w.setGravity(Gravity.TOP | Gravity.LEFT);
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
		}

		bucketDialog.show();
	}

	/**
	 * 相册列表适配器
	 */
	private class MyBucketAdapter extends BaseAdapter {

		/**
		 * Position of the bucket whose radio button is shown checked. The constructor overwrites
		 * the -1 default, and every row tap changes it.
		 */
		private int selectedIndex = -1;

		private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局

		public MyBucketAdapter(int selectedIndex) {
			super();
			this.selectedIndex = selectedIndex;
			inflater = getLayoutInflater();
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
			ViewHolder holder;
			ImageBucket bucket = getItem(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_select_image_list_item,
						null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image_view);
				holder.name = (TextView) convertView
						.findViewById(R.id.name_textview);
				holder.count = (TextView) convertView
						.findViewById(R.id.count_textview);
				holder.checkedRadioBtn = (RadioButton) convertView
						.findViewById(R.id.checked_radio_btn);
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The bucket's first image is its thumbnail; a bucket without images gets none.
			mImageLoader.displayImage(bucket.getImageList().isEmpty() ? null : GrowBookUtils.getLocalUrl(bucket
					.getImageList().get(0).getImagePath()), holder.imageView,
					options);

			holder.name.setText(bucket.getBucketName());
			holder.count.setText(bucket.getCount() + "张照片");
			// Both states are set on purpose, because a recycled row would otherwise keep the
			// check mark of the bucket it showed before.
			if (this.selectedIndex == position) {
				holder.checkedRadioBtn.setChecked(true);
			} else {
				holder.checkedRadioBtn.setChecked(false);
			}
			// Hides the divider under the last row only. Other rows reset it to visible, since
			// they may reuse the last row's view.
			if (position == this.getCount() - 1) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or crop screen is ignored, so the user stays on the grid and can pick
		// again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTOGRAPH:

				// Replaces the full-size camera output at the same path with the resized copy
				// before cropping.
				Bitmap tempPhoto = Utils.resizeBitmap(tempPhotoPath + "temp.jpg", 800);
				Uri uri = Utils.saveBitmapAsFile(tempPhoto, tempPhotoPath, "temp.jpg");
				startPhotoZoom(uri);
				break;
			case PHOTO_RESOULT:
				// Hands the crop screen's result Intent back unchanged to whoever started this
				// activity, then closes this screen.
				setResult(RESULT_OK, data);
				this.finish();
				Utils.exitBottomAnim(this);
				break;
			}
		}
	}

	/**
	 * 跳转到封面截图界面
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent(SelectCoverPageImageActivity.this,
				CoverScreenShotActivity.class);
		intent.setDataAndType(uri, "image/jpeg");
		// roleId is only added when it is positive, so the crop screen gets no roleId extra when
		// the value is zero or negative.
		if(roleId > 0){
			intent.putExtra("roleId", roleId);
		}
		intent.putExtra("identityType", identityType);
		// The result comes back to onActivityResult under PHOTO_RESOULT.
		startActivityForResult(intent, PHOTO_RESOULT);
		Utils.enterAnim(this);
	}

	@Override
	public void onBackPressed() {
		// After the default back handling finishes the activity, it plays the same exit animation
		// used by the cancel button.
		super.onBackPressed();
		Utils.exitBottomAnim(this);
	}
	
	
}
