/*
 * Shows the images passed in through the intent in a full-screen pager, lets the user tick or
 * untick the image on the current page, and hands the selection back as the activity result. Two
 * insertion-ordered maps keyed by image id drive the checkbox. selectedItemMap holds items that
 * arrive already committed; these show checked but locked. map holds the working selection, capped
 * at 200 entries. Page changes and checkbox clicks both go through setCheckBoxStatus or
 * clickBoxSelectItem, which read the shared position field. Both buttons end in finishSelectImage,
 * which always returns RESULT_OK and differs only in the extras it adds.
 */
package com.quatetix.grow.android.activity.selectimage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.widget.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SelectImageBigActivity extends BaseActivity {

	private ArrayList<ImageItem> imageItemList;
	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;
	private CheckBox checkBox;
	private TextView selectPicNum;
	private Button sureBtn;
	private Button backBtn;
	private HackyViewPager viewPager;

	/**
	 * Working selection keyed by image id; insertion order is kept, so the list returned by
	 * finishSelectImage follows the order in which items were passed in or ticked, and a repeated
	 * id replaces its earlier entry instead of adding a second one.
	 */
	private Map<String, ImageItem> map = new LinkedHashMap<String, ImageItem>();
	/**
	 * Items committed before this screen opened; a page whose id is found here shows a checked,
	 * disabled checkbox and is never added to or removed from map.
	 */
	private Map<String, ImageItem> selectedItemMap = new LinkedHashMap<String, ImageItem>();
	/**
	 * Index into imageItemList of the page on screen, read by clickBoxSelectItem when the checkbox
	 * is clicked.
	 */
	private int position = 0;
	private MyPagerAdapter mPagerAdpater;
	private BaseApplication app;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private Dialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_select_image_big);
		initViews();
		setUpListener();
		initData();
	}

	private void initViews() {
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		checkBox = (CheckBox) findViewById(R.id.check_box);
		selectPicNum = (TextView) findViewById(R.id.select_pic_num);
		sureBtn = (Button) findViewById(R.id.sure_btn);
		backBtn = (Button) findViewById(R.id.back_btn);
		viewPager = (HackyViewPager) findViewById(R.id.viewpager);
	}

	private void setUpListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				position = pos;
				setCheckBoxStatus(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click arrives after the checkbox has already toggled, so isChecked is the
				// new state; if map already holds 200 items, the toggle is undone and the limit
				// dialog is shown instead.
				boolean isChecked = ((CheckBox) v).isChecked();
				if (isChecked) {
					if (map.size() >= 200) {
						showMostPhotoNumDialog();
						((CheckBox) v).setChecked(false);
						return;
					}
				}
				clickBoxSelectItem(isChecked);
			}
		});

		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishSelectImage(true);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishSelectImage(false);
			}
		});
	}

	private void initData() {
		imageItemList = getIntent().getParcelableArrayListExtra("imageItemList");
		if (imageItemList == null) {
			// Without an image list there is nothing to page through, so the activity closes
			// before any adapter or loader is set up.
			finish();
		} else {
			ArrayList<ImageItem> selectedPicList = getIntent().getParcelableArrayListExtra("selectedPicList");
			if (selectedPicList != null) {
				// Items with no id get a key built from the current time plus a per-item
				// increment, so two id-less items never collide; with a clock of 1000 the first
				// becomes temp_1001 and the second temp_1002.
				long tempImageId = System.currentTimeMillis();
				for (ImageItem imageItem : selectedPicList) {
					tempImageId++;
					if (StringUtil.hasLength(imageItem.getImageId())) {
						selectedItemMap.put(imageItem.getImageId(), imageItem);
					} else {
						selectedItemMap.put("temp_" + tempImageId, imageItem);
					}
				}
			}

			// The count label starts at the size of the incoming list, before any duplicate ids
			// collapse in map.
			ArrayList<ImageItem> selectPicList = getIntent().getParcelableArrayListExtra("selectPicList");
			if (selectPicList != null) {
				selectPicNum.setText(String.valueOf(selectPicList.size()));
				for (ImageItem imageItem : selectPicList) {
					map.put(imageItem.getImageId(), imageItem);
				}
			}
			position = getIntent().getIntExtra("position", 0);
			app = (BaseApplication) getApplication();
			mImageLoader = app.getImageLoader();
			options = app.getViewPageImageOptions();
			mPagerAdpater = new MyPagerAdapter();
			viewPager.setAdapter(mPagerAdpater);
			viewPager.setCurrentItem(position);
			// Called directly so the checkbox matches the starting page even if no page-change
			// callback fires for it.
			setCheckBoxStatus(position);
		}
	}

	/**
	 * Both paths return RESULT_OK with the current selection as selectPicList; flag true adds a
	 * finish marker, while flag false sends imageItemList back, whose items carry the selectType
	 * values set by clickBoxSelectItem.
	 */
	private void finishSelectImage(boolean flag) {
		ArrayList<ImageItem> selectPicList = new ArrayList<ImageItem>();
		for (ImageItem item : map.values()) {
			selectPicList.add(item);
		}
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("selectPicList", selectPicList);
		if (flag) {
			intent.putExtra("finish", "finish");
		} else {
			intent.putParcelableArrayListExtra("imageItemList", imageItemList);
		}
		setResult(RESULT_OK, intent);

		finish();
	}

	private void setCheckBoxStatus(int position) {
		ImageItem item = imageItemList.get(position);
		// A committed item takes precedence over the working selection: it is forced checked and
		// disabled, so the click listener cannot fire for it.
		if (selectedItemMap.get(item.getImageId()) != null) {
			checkBox.setChecked(true);
			checkBox.setEnabled(false);
		} else {
			checkBox.setEnabled(true);
			if (map.get(item.getImageId()) != null) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		}
	}

	private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
		@Override
		public void onPhotoTap(View view, float x, float y) {
		}
	};

	/**
	 * Applies the checkbox state to the item on the current page: sets selectType to 1 and adds it
	 * to map, or sets 0 and removes it, then refreshes the count from map's size.
	 */
	private void clickBoxSelectItem(boolean isChecked) {
		ImageItem item = imageItemList.get(position);
		if (isChecked) {
			item.setSelectType(1);
			map.put(item.getImageId(), item);
		} else {
			item.setSelectType(0);
			map.remove(item.getImageId());
		}
		selectPicNum.setText(String.valueOf(map.size()));
	}

	/**
	 * Builds each page on demand from imageItemList; the inflated page view is itself the key
	 * object, which is why isViewFromObject compares by identity and destroyItem removes that same
	 * view.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			return imageItemList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.layout_select_image_big, container, false);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
			Button btnPlay = (Button) view.findViewById(R.id.btn_play);
			photoView.setOnPhotoTapListener(photoTapListener);

			ImageItem item = imageItemList.get(position);
			if (item != null) {
				mImageLoader.displayImage(GrowBookUtils.getLocalUrl(item.getImagePath()), photoView, options);
				// Media entries get a visible play button bound to that item; other entries hide
				// it.
				if (GrowBookUtils.isMediaData(item.getDataType())) {
					btnPlay.setVisibility(View.VISIBLE);
					btnPlay.setOnClickListener(new PlayClickListener(item));
				} else {
					btnPlay.setVisibility(View.GONE);
				}
			}

			container.addView(view);
			return view;
		}
	}

	/**
	 * Opens the item's file in an external app chosen by a MIME type derived from the path's file
	 * extension; a null media uri and a missing app both end in the same not-found message.
	 */
	private class PlayClickListener implements View.OnClickListener {
		private ImageItem item;

		public PlayClickListener(ImageItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (item != null) {
				Uri uri = GrowBookUtils.getMediaUri(item.getImagePath());
				if (uri != null) {
					String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(item.getImagePath());
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
					// 用外部应用打开媒体文件
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, mimeType);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						showMsg(getString(R.string.resource_donot_exsit_tip));
					}
				} else {
					showMsg(getString(R.string.resource_donot_exsit_tip));
				}
			}
		}
	};

	/**
	 * The dialog is built on first use and reused on later calls.
	 */
	private void showMostPhotoNumDialog() {
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this)
					.setMessage("\u60a8\u4e00\u6b21\u6700\u591a\u9009\u62e9200\u5f20\u7167\u7247\uff0c\u60a8\u53ef\u4ee5\u8c03\u6574\u9009\u62e9\u6216\u8005\u53d1\u5e03\u540e\u518d\u7f16\u8f91\u6dfb\u52a0\u5176\u4f59\u7167\u7247\u3002")
					.setPositiveButton("\u6211\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
		}
		alertDialog.show();
	}
}
