/*
 * Shows an abstract dialog with a swipeable pager of update images and a positive and a negative
 * button; subclasses supply what each button does, and both buttons dismiss the dialog after their
 * hook runs. The images come from one comma-separated URL string given to the constructor.
 * onCreate inflates the layout, looks up the views, wires the buttons, builds the pager adapter
 * and then sizes the window. Image-loading callbacks send messages to a handler that shows or
 * hides a loading bar, and that handler reaches the dialog only through a weak reference.
 */
package com.quatetix.grow.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifImageView;

/** 当前版本更新 */
public abstract class VersionUpdateDialog extends Dialog {
	private Context context;
	/**
	 * Comma-separated image URLs; when null or empty, initData creates neither the adapter nor the
	 * handler.
	 */
	private String updateImages;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
	//无新版本
	public static final int NO_NEW_VERSION = 0;
	//微小更新
	public static final int HAS_NEW_VERSION_SMALL = 1;
	//重大更新
	public static final int HAS_NEW_VERSION_BIG = 2;
	
	private ViewPager viewPager;
	private CirclePageIndicator indicator;
	private Button positiveBtn;
	private Button negativeBtn;
	private View splitLine;
	private ProgressBar loadingBar;
	private MyPageAdapter adapter;
	private MyHandler mHandler;
	
	private static final int SHOW_LOADING_BAR = 1;
	private static final int HIDE_LOADING_BAR = 2;
	
	/**
	 * Takes the loader and display options from the application singleton; views are looked up
	 * only later, in onCreate.
	 */
	public VersionUpdateDialog(Context context, int style, String updateImages) {
		super(context, style);
		this.context = context;
		this.updateImages = updateImages;
		mImageLoader = BaseApplication.getInstance().getImageLoader();
		options = BaseApplication.getInstance().getViewPageImageOptions();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_version_update);
		// Must run before setUpListeners and initData, which use the view fields it fills.
		initViews();
		setUpListeners();
		initData();
		// Runs after setContentView so that the window attributes it changes already exist.
		windowDeploy();
	}

	public void windowDeploy() {
		Window window = this.getWindow();
		window.setBackgroundDrawableResource(R.color.vifrification);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		// Dialog height is 70% of the screen height, truncated; a 1920 px screen gives 1344 px.
		wl.height = (int) (ScreenUtil.screenHeightPixels(context) * 0.7f);
		window.setAttributes(wl);
	}
	
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		positiveBtn = (Button) findViewById(R.id.positiveBtn);
		negativeBtn = (Button) findViewById(R.id.negativeBtn);
		splitLine = findViewById(R.id.split_line);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		viewPager.setOffscreenPageLimit(0);
		loadingBar = (ProgressBar) findViewById(R.id.loadingbar);
	}
	
	private void setUpListeners() {
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positiveBtnClick(v);
				// The hook runs before dismiss, so the subclass still sees the dialog showing.
				dismiss();
			}
		});
		
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				negativeBtnClick(v);
				dismiss();
			}
		});
	}
	
	private void initData() {
		if(!TextUtils.isEmpty(updateImages)) {
			// The handler is created only on this path, the same one that creates the adapter
			// whose pages trigger the loading listener that uses it.
			mHandler = new MyHandler(this);
			// "a.gif,b.png" yields two pages; trailing empty pieces are dropped by String.split.
			String[] imageUrls = updateImages.split(",");
			adapter = new MyPageAdapter(context, imageUrls);
			viewPager.setAdapter(adapter);
			indicator.setViewPager(viewPager);
		}
	}
	
	public void setUpdateImages(String updateImages) {
		// Needs the adapter built in initData, so call this only after onCreate ran with a
		// non-empty image string; the indicator then returns to the first page.
		adapter.setUpdateImages(updateImages.split(","));
		indicator.setCurrentItem(0);
	}
	
	public void setNegativeBtnVisibility(int visibility) {
		// If onCreate has not run yet, these views are still null and the call does nothing.
		if(negativeBtn != null && splitLine != null) {
			negativeBtn.setVisibility(visibility);
			splitLine.setVisibility(visibility);
		}
	}
	
	/** PositiveBtn被点击时触发的方法 */
	public abstract void positiveBtnClick(View v);
	
	/** negativeBtn被点击时触发的方法 */
	public abstract void negativeBtnClick(View v);
	
	private class MyPageAdapter extends PagerAdapter {
		private String[] imageUrls;
		private LayoutInflater inflater;
		
		public MyPageAdapter(Context context, String[] imageUrls) {
			this.imageUrls = imageUrls;
			inflater = LayoutInflater.from(context);
		}
		
		public void setUpdateImages(String[] imageUrls) {
			this.imageUrls = imageUrls;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// One page per split URL.
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.version_update_info_item, container, false);
			GifImageView imageView = (GifImageView) view.findViewById(R.id.image_view);
			// Each page starts its own load, and all pages share one listener, so the loading bar
			// reflects whichever load reported last.
			mImageLoader.displayImage(imageUrls[position], imageView, options, mImageLoadingListener);
			container.addView(view);
			return view;
		}
	}
	
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// A start shows the bar and a completion hides it; failure and cancellation leave it
			// as it is.
			mHandler.sendEmptyMessage(SHOW_LOADING_BAR);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			mHandler.sendEmptyMessage(HIDE_LOADING_BAR);
			// Reload from the disk cache file so animated GIFs play
			File localFile = mImageLoader.getDiskCache().get(imageUri);
			// When the cached file is missing, the view keeps whatever the loader already set on
			// it.
			if (localFile.exists()) {
				((GifImageView) view).setImageURI(Uri.fromFile(localFile));
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			;
		}
		
		
		
	};
	
	private void setLoadingBarVisibility(int visibility) {
		loadingBar.setVisibility(visibility);
	}
	
	/**
	 * It is static and holds the dialog weakly, so queued messages do not keep the dialog
	 * reachable; once the dialog has been collected, messages are ignored.
	 */
	private static class MyHandler extends Handler{
		private final WeakReference<VersionUpdateDialog> vuDialog;
		
		public MyHandler (VersionUpdateDialog dialog) {
			vuDialog = new WeakReference<VersionUpdateDialog>(dialog);
		}
		
		@Override
		public void handleMessage(Message msg) {
			VersionUpdateDialog dialog = vuDialog.get();
			if(dialog != null) {
				switch (msg.what) {
				case SHOW_LOADING_BAR:
					dialog.setLoadingBarVisibility(View.VISIBLE);
					break;
				case HIDE_LOADING_BAR:
					dialog.setLoadingBarVisibility(View.GONE);
					break;
				// Other message codes are ignored.
				default:
					break;
				}
			}
		}
	}
}
