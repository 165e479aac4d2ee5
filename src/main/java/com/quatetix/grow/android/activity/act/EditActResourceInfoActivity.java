/*
 * Shows a full-screen pager over the ImageItem list passed in the launching intent, where the user
 * can delete items, edit an item's text and play audio or video items. Removed items with a
 * non-empty resource id are collected in delList, and the left button, the back key and deleting
 * the last item all return the current list and delList with RESULT_OK. Playback posts
 * PlayMediaMainEvent objects on eventBus, and onEventMainThread sends each one to playing,
 * starting a MyDownloadThread or finishing a download. The shared fields position, btnPlay, rpb
 * and downThread tie these steps together. startDownloadMedia finds the current page's views by
 * the id instantiateItem gave it, and a finish event is matched against downThread to tell the
 * latest download from one it replaced.
 */
package com.quatetix.grow.android.activity.act;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.recorder.PlayMediaActivity;
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.Constant;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.widget.HackyViewPager;
import com.quatetix.grow.android.widget.MyConfirmDialog;
import com.quatetix.grow.android.widget.RoundProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 编辑Activity活动资源图片大图
 */
public class EditActResourceInfoActivity extends BaseActivity {
	private static final String LOG_TAG = EditActResourceInfoActivity.class.getSimpleName();
	/**
	 * Request code for EditActResourceContentActivity; onActivityResult handles only this one.
	 */
	private static final int EDIT_PIC_CONTENT = 1;

	/**
	 * Index into selectPicList of the page shown; onPageSelected and the delete branch keep it
	 * within 0..size-1, and the handler, onClick and startDownloadMedia all read it.
	 */
	private int position = 0; // 当前显示的图片位置
	private long accountId;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private HackyViewPager viewPager; // ViewPage
	private TextView textView; // 文字显示
	private RelativeLayout topLayout; // 顶部布局
	private BaseApplication app;
	private MyAdapter adapter;
	private TextView imageNum; // 图片数量
	private Button topBtnLeft, topBtnRight;
	private ArrayList<ImageItem> selectPicList;
	private ArrayList<String> delList = new ArrayList<String>();
	private MyConfirmDialog confirmDialog;
	/**
	 * Play button and progress bar of the page where the latest download started;
	 * startDownloadMedia sets them and each new MyDownloadThread copies them when it is built.
	 */
	private Button btnPlay; //播放按钮
	private RoundProgressBar rpb; // 进度条
	
	/**
	 * Latest download thread; it is replaced on each new download, so a finish event from an older
	 * thread no longer matches it.
	 */
	private MyDownloadThread downThread; // 下载文件线程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_edit_record_resource);
		// initViews must run before initData, because initData sets the adapter on the pager found
		// there and its refresh writes to imageNum and textView.
		initViews();
		initData();

	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		textView = (TextView) findViewById(R.id.textview);
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		topBtnLeft = (Button) findViewById(R.id.top_btn_left);
		topBtnRight = (Button) findViewById(R.id.top_btn_right);
		imageNum = (TextView) findViewById(R.id.image_num);
		textView.setOnClickListener(this);
		topBtnLeft.setOnClickListener(this);
		topBtnRight.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				
				// 切换图片时,中断下载
				if (downThread != null && downThread.isAlive()) {
					// This only sets a flag; the thread sees it on its next read and reports
					// failure, which finishDownloadMedia treats as a manual stop and shows no
					// message.
					downThread.setStopDownFlag(true);
				}
				
				// Clamp so position stays a valid index: a reported page 5 with 5 items gives
				// position 4.
				if (arg0 < selectPicList.size()) {
					position = arg0;
				} else {
					position = selectPicList.size() - 1;
				}
				mHandler.sendEmptyMessage(REFRESH_IMAGE_NUM);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		Intent intent = getIntent();
		selectPicList = intent.getParcelableArrayListExtra("selectPicList");
		// Without a list there is nothing to show, so the activity closes at once.
		if (selectPicList == null) {
			finish();
		} else {
			position = intent.getIntExtra("position", 0);
			app = ((BaseApplication) getApplication());
			accountId = app.getAccountId();
			mImageLoader = app.getImageLoader();
			options = app.getViewPageImageOptions();

			adapter = new MyAdapter(this);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(position);
			// The refresh message fills the counter and text for the starting page.
			mHandler.sendEmptyMessage(REFRESH_IMAGE_NUM);
		}
	}

	// 刷新当前图片描述
	private final static int REFRESH_IMAGE_NUM = 2;
	// 下载文件状态
	private final static int MEDIA_PLAY = 1;
	/**
	 * Event types for PlayMediaMainEvent, dispatched in onEventMainThread apart from mHandler, so
	 * MEDIA_DOWNLOAD_START can share its value with REFRESH_IMAGE_NUM.
	 */
	private final static int MEDIA_DOWNLOAD_START = 2;
	private final static int MEDIA_DOWNLOAD_FINISH = 3;
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 当前查看图片变化时刷新显示
			case REFRESH_IMAGE_NUM:
				// The counter is one-based: position 2 of 5 items shows "3/5", and the text shows
				// that item's content.
				imageNum.setText((position + 1) + "/" + selectPicList.size());
				ImageItem imageItem = selectPicList.get(position);
				textView.setText(imageItem.getContent());
				
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("selectPicList", selectPicList);
			intent.putStringArrayListExtra("delList", delList);
			setResult(RESULT_OK, intent);
			finish();
			break;

		case R.id.top_btn_right:
			// Only items with a non-empty resource id go into delList; items without one are just
			// dropped from the list.
			ImageItem delImageItem = selectPicList.get(position);
			if (delImageItem.getResourceId() != null && delImageItem.getResourceId().length() > 0) {
				delList.add("" + delImageItem.getResourceId());
			}
			selectPicList.remove(position);
			// Deleting the last remaining item ends the screen at once and returns an empty list.
			if (selectPicList.size() == 0) {
				Intent intent2 = new Intent();
				intent2.putParcelableArrayListExtra("selectPicList", selectPicList);
				intent2.putStringArrayListExtra("delList", delList);
				setResult(RESULT_OK, intent2);
				finish();
				break;
			}
			// Removing the last page moves back one: with 3 items at position 2, the list shrinks
			// to 2 and position becomes 1.
			if (position >= selectPicList.size()) {
				position = selectPicList.size() - 1;
			}
			// Because getItemPosition returns POSITION_NONE, this rebuilds every page, so each
			// page's id matches its new index.
			adapter.notifyDataSetChanged();
			mHandler.sendEmptyMessage(REFRESH_IMAGE_NUM);
			break;

		case R.id.textview:
			// Opens the text editor for the current item; onActivityResult writes the result to
			// whichever item is current when it arrives.
			Intent intent3 = new Intent(EditActResourceInfoActivity.this, EditActResourceContentActivity.class);
			intent3.putExtra("content", selectPicList.get(position).getContent());
			intent3.putExtra("resourceUrl", selectPicList.get(position).getImagePath());
			intent3.putExtra("dataType", selectPicList.get(position).getDataType());
			startActivityForResult(intent3, EDIT_PIC_CONTENT);
			Utils.enterBottomAnim(EditActResourceInfoActivity.this);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case EDIT_PIC_CONTENT:
				String content = data.getStringExtra("content");
				textView.setText(content);
				selectPicList.get(position).setContent(content);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 返回按钮键的监听
	 */
	@Override
	public void onBackPressed() {
		// Returns the same result as the left button, so leaving by the back key keeps edits and
		// deletions.
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("selectPicList", selectPicList);
		intent.putStringArrayListExtra("delList", delList);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	/**
	 * 定义ViewPage适配器
	 */
	private class MyAdapter extends PagerAdapter {
		/**
		 * ctx is used to build image URLs; the pages read selectPicList directly, so getCount
		 * follows deletions.
		 */
		private Context ctx;
		private LayoutInflater inflater;

		public MyAdapter(Context ctx) {
			this.ctx = ctx;
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return selectPicList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * POSITION_NONE makes the pager drop and rebuild all pages on notifyDataSetChanged, which
		 * moves the items after a deleted one into place.
		 */
		@Override
		public int getItemPosition(Object object) {
			// ViewPage刷新数据
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.layout_select_image_big, container, false);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
			// 播放按钮初始化
			Button btnPlay = (Button) view.findViewById(R.id.btn_play);
			RelativeLayout rlMediaProcess = (RelativeLayout) view.findViewById(R.id.rl_media_processing);
			ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
			
			photoView.setOnPhotoTapListener(photoTapListener);
			// 初始化页面显示的view的id
			view.setId(position);
			// The page's id was set to its index just above; startDownloadMedia uses that id to
			// find this page's play button and progress bar.
			ImageItem imageItem = selectPicList.get(position);
			if (imageItem != null) {
				// The default URL is the image at size "m" with its rotation; audio items swap it
				// for a local drawable, so a fixed picture is shown instead.
				String url = GrowBookUtils.getImageUrl(ctx, imageItem.getImagePath(), "m", imageItem.getRotate());
				if (GrowBookUtils.isMediaData(imageItem.getDataType())) {
					if (GrowBookUtils.isVideoData(imageItem.getDataType())) {
						ivLogo.setImageResource(R.drawable.video_process_bg);
					}else{
						url = GrowBookUtils.getLocalDrawableUrl(R.drawable.audio_play_bg);
						ivLogo.setImageResource(R.drawable.audio_process_bg);
					}
					// A media item with no data URL shows the processing overlay and gets no play
					// listener; one with a URL shows the play button wired to PlayClickListener.
					if (TextUtils.isEmpty(imageItem.getDataUrl())) {
						rlMediaProcess.setVisibility(View.VISIBLE);
					} else {
						rlMediaProcess.setVisibility(View.GONE);
						btnPlay.setVisibility(View.VISIBLE);
						btnPlay.setOnClickListener(new PlayClickListener(EditActResourceInfoActivity.this, imageItem));
					}
				}
				mImageLoader.displayImage(url, photoView, options);
			}
			container.addView(view);
			return view;
		}
	}

	/**
	 * ViewPage单击图片处理事件
	 */
	private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
		// Taps on the photo do nothing.
		@Override
		public void onPhotoTap(View view, float x, float y) {
		}
	};

	/**
	 * 播放按钮监听器
	 */
	private class PlayClickListener implements View.OnClickListener {
		ImageItem item;
		Context ctx;

		public PlayClickListener(Context ctx, ImageItem item) {
			this.ctx = ctx;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Fast repeated taps are ignored.
			if (BtnClickUtils.isFastDoubleClick() || item == null) {
				return;
			}
			int dataType = item.getDataType();

			// 音视频文件已经在本地，则直接播放，否则跳转播放
			String storagePath;
			// A data URL starting with "/" is treated as a local file path and played from there,
			// with no download.
			if (item.getDataUrl().startsWith("/")) {
				storagePath = item.getDataUrl();
				eventBus.post(
						new PlayMediaMainEvent(MEDIA_PLAY, dataType, storagePath,null,false));
				return;
			} else {
				// Otherwise the local copy goes under the audio or video folder, chosen by the
				// data type.
				storagePath = GrowBookUtils.getMediaFilePath(ctx, accountId, GrowBookUtils.isAudioData(dataType) ? Constant.AUDIO_PATH : Constant.VIDEO_PATH, item.getDataUrl());
			}
			String downloadUrl = GrowBookUtils.getImageUrl(ctx, item.getDataUrl(), null, 0);
			File destFile = new File(storagePath);
			// A file that is already downloaded plays without using the network.
			if (destFile.exists()) {
				// 播放已下载到本地的音视频文件
				eventBus.post(
						new PlayMediaMainEvent(MEDIA_PLAY, dataType, storagePath,null, false));
			} else {
				// Network state 0 shows a message, 1 starts the download at once, and any other
				// value asks first through the confirm dialog.
				int networkStatus = NetworkUtil.getNetworkState(ctx);
				// 0: 无网络, 1: WIFI
				if (networkStatus != 0) {
					if (networkStatus == 1) {
						eventBus.post(
								new PlayMediaMainEvent(MEDIA_DOWNLOAD_START, dataType, storagePath,downloadUrl, false));
					} else {
						showDownloadConfirmDialog(dataType, downloadUrl, storagePath);
					}
				} else {
					showMsg(getString(R.string.net_disconnect_tip));
				}
			}
		}
	}

	/**
	 * 显示文件下载确认对话框
	 */
	private void showDownloadConfirmDialog(final int dataType, final String downloadUrl, final String storagePath) {
		// The dialog is built only on the first call and later calls show the same dialog again.
		// The continue button's listener is set on every call, so it uses this call's values.
		if (confirmDialog == null) {
			confirmDialog = new MyConfirmDialog(this);
			confirmDialog.showDialog(R.layout.dialog_merge, 0, 0);
			TextView title = ((TextView) confirmDialog.findViewById(R.id.title));
			TextView content = ((TextView) confirmDialog.findViewById(R.id.text_view));
			Button negativeButton = (Button) confirmDialog.findViewById(R.id.negativeBtn);
			Button positiveButton = (Button) confirmDialog.findViewById(R.id.positiveBtn);
			positiveButton.setText("继续");
			title.setText(getString(R.string.note_str));
			content.setText(getString(R.string.download_confirm_info));
			// The negative button only closes the dialog; no event is posted, so nothing
			// downloads.
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
		} else {
			confirmDialog.show();
		}
		((Button) confirmDialog.findViewById(R.id.positiveBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				eventBus.post(new PlayMediaMainEvent(MEDIA_DOWNLOAD_START, dataType, storagePath, downloadUrl, false));
			}
		});
	}

	/**
	 * 处理EventBus事件
	 * 
	 * @param event
	 *            EventBus事件
	 */
	public void onEventMainThread(PlayMediaMainEvent event) {
		// Events from PlayClickListener and the dialog carry no thread; only finish events from
		// MyDownloadThread set it.
		String storagePath = event.path;
		switch (event.type) {
		case MEDIA_PLAY:
			playMedia(storagePath, event.dataType);
			break;

		case MEDIA_DOWNLOAD_START:
			startDownloadMedia(event.dataType, event.downloadUrl, storagePath);
			break;
			
		case MEDIA_DOWNLOAD_FINISH:
			// Only the latest thread's result updates the shared views, plays or shows a message;
			// a thread that was replaced goes to finishStaleDownload.
			if (event.thread == downThread) {
				finishDownloadMedia(event.dataType, storagePath, event.downFlag);
			} else {
				finishStaleDownload(event.thread, storagePath, event.downFlag);
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * 结束已被替换的下载线程：恢复其页面的视图，不播放也不提示
	 */
	private void finishStaleDownload(MyDownloadThread thread, String storagePath, boolean downFlag) {
		// The old thread's views are restored only when they differ from the current rpb, so a
		// newer download on the same page keeps its progress bar showing.
		if (thread != null && thread.btnPlay != null && thread.rpb != null && thread.rpb != rpb) {
			thread.btnPlay.setVisibility(View.VISIBLE);
			thread.rpb.setVisibility(View.GONE);
		}
		// A partial file from a failed download is removed, unless the current download writes to
		// the same path, where deleting it would remove the newer download's file.
		if (!downFlag && (downThread == null || !storagePath.equals(downThread.storagePath))) {
			File destFile = new File(storagePath);
			if (destFile.exists()) {
				destFile.delete();
			}
		}
	}

	/**
	 * 播放媒体数据
	 * @param storagePath 存储路径
	 * @param dataType 播放类型（播放视频或音频）
	 */
	private void playMedia(String storagePath, int dataType) {
		// The local path goes through getImageUrl and getMediaUri; a null Uri means the file can't
		// be played, and a message is shown.
		String url = GrowBookUtils.getImageUrl(EditActResourceInfoActivity.this, storagePath, null, 0);
		Uri myUri = GrowBookUtils.getMediaUri(url);
		if (myUri != null) {
			if (GrowBookUtils.isVideoData(dataType)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(myUri, "video/*");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					showMsg(getString(R.string.resource_donot_exsit_tip));
				}
			} else if (GrowBookUtils.isAudioData(dataType)) {
				Intent intent = new Intent(EditActResourceInfoActivity.this, PlayMediaActivity.class);
				intent.putExtra("fileName", storagePath);
				startActivity(intent);
			}
		} else {
			showMsg(getString(R.string.resource_donot_exsit_tip));
		}
	}

	/**
	 * 开始下载多媒体文件
	 * @param downloadUrl
	 * @param storagePath
	 */
	private void startDownloadMedia(int dataType, String downloadUrl, String storagePath) {
		// 显示下载进度条
		View view = viewPager.findViewById(position);
		// Page views carry their index as id, so this finds the current page; btnPlay and rpb keep
		// its views for finishDownloadMedia.
		if (view != null) {
			btnPlay = (Button) view.findViewById(R.id.btn_play);
			rpb = (RoundProgressBar) view.findViewById(R.id.round_progress_bar);
			// The fields are set before downLoadMediaFile runs, because the new thread copies them
			// in its constructor.
			if (btnPlay != null && rpb != null) {
				btnPlay.setVisibility(View.GONE);
				rpb.setVisibility(View.VISIBLE);
			}
		}
		//执行下载操作
		downLoadMediaFile(dataType, downloadUrl, storagePath);
	}
	
	/**
	 * Restores the shared views, then plays a complete download or deletes the partial file.
	 * Nothing is restored, played or reported when btnPlay or rpb is null.
	 */
	private void finishDownloadMedia(int dataType, String storagePath, boolean downFlag) {
		// 控制显示
		if (btnPlay != null && rpb != null) {
			btnPlay.setVisibility(View.VISIBLE);
			rpb.setVisibility(View.GONE);
			if (downFlag) {
				playMedia(storagePath, dataType);
			} else {
				File destFile = new File(storagePath);
				if (destFile.exists()) {
					destFile.delete();
				}
				
				// A thread that was stopped by a page change ends quietly; any other failure shows
				// the download-failed message.
				if (downThread != null && downThread.getStopDownFlag()) {
					// 手动中断下载时不需要提示下载失败
					DebugUtils.d(LOG_TAG, "-----------手动中断下载，不提示下载失败----------");
				} else {
					showMsg(getString(R.string.file_download_failed_tip));
				}
			}
		}
	}
	
	/**
	 * 下载相应文件
	 * @param dataType 数据类型
	 * @param downloadUrl 文件下载地址
	 * @param storagePath 存储到本地的文件路径
	 */
	private void downLoadMediaFile(final int dataType, final String downloadUrl, final String storagePath) {
		// Replacing downThread here marks any older thread as stale for onEventMainThread.
		downThread = new MyDownloadThread(dataType, downloadUrl, storagePath);
		downThread.start();
	}
	
	/**
	 * Downloads one file off the main thread and posts a finish event with itself, its path and
	 * whether the whole file was written. It keeps the play button and progress bar that were
	 * current when it was built, so a stale result can restore them.
	 */
	private class MyDownloadThread extends Thread {
		private boolean stopDownFlag = false;
		private int dataType;
		private String downloadUrl;
		private String storagePath;
		private Button btnPlay;
		private RoundProgressBar rpb;
		
		public MyDownloadThread(int dataType, String downloadUrl, String storagePath) {
			this.dataType = dataType;
			this.downloadUrl = downloadUrl;
			this.storagePath = storagePath;
			this.btnPlay = EditActResourceInfoActivity.this.btnPlay;
			this.rpb = EditActResourceInfoActivity.this.rpb;
		}
		
		/**
		 * Set from the main thread when the user changes page; the thread checks it between reads.
		 */
		public void setStopDownFlag(boolean stopDownFlag) {
			this.stopDownFlag = stopDownFlag;
		}
		
		public boolean getStopDownFlag() {
			return stopDownFlag;
		}
		
		// 下载文件的进度
		int downFileSize = 0;
		@Override
		public void run() {
			// Reset so the progress count starts at zero for this run.
			downFileSize = 0;
			// 线程中下载文件
			PlayMediaMainEvent finishEvent =
					new PlayMediaMainEvent(MEDIA_DOWNLOAD_FINISH, dataType, storagePath,downloadUrl, downLoadFile(downloadUrl, storagePath));
			// The thread reference lets onEventMainThread tell this result from a newer
			// download's.
			finishEvent.thread = this;
			eventBus.post(finishEvent);
		}
		
		/**
		 * 下载文件
		 * @param downloadUrl
		 * @param storagePath
		 */
		private boolean downLoadFile(String downloadUrl, String storagePath) {
			// flag starts true and is cleared by a stop, a response other than 200, or any
			// exception.
			boolean flag = true;
			File file = new File(storagePath);
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(downloadUrl);
				conn = (HttpURLConnection) url.openConnection();
				if (conn == null) {
					return false;
				}
				// Each read waits up to 10000 ms before it fails with an exception.
				conn.setReadTimeout(10000);
				//取消HTTP的自动gzip压缩
				conn.setRequestProperty("Accept-Encoding", "identity"); 
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				int responseCode = conn.getResponseCode();
				// Only HTTP 200 is downloaded; any other code returns false without creating the
				// file.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// 获取文件总大小
					int fileSize = conn.getContentLength();
					is = conn.getInputStream();
					//下载到本地文件夹
					fos = new FileOutputStream(file);
					// 获取文件
					byte[] buffer = new byte[1024];
					int count;// 下载的每一块大小
					// Holds the last percent sent to rpb, so the bar changes only when the whole
					// percent changes.
					int tempProgress = -1;//进度条跟新比较
					while ((count = is.read(buffer)) != -1) {
						if (stopDownFlag) {
							flag = false;
							rpb.setProgress(0);
							break;
						}

						// With a 2048-byte file and 1024-byte reads, the first read gives 50 and
						// the second reaches the total and sets 100.
						downFileSize += count;
						//获取进度
						int progress = (int) (downFileSize * 100.0 / fileSize);
						fos.write(buffer, 0, count);
						//同步更新进度条
						synchronized (this) {
							if (downFileSize >= fileSize) {//下载完成
								if (rpb != null) {
									rpb.setProgress(100);
								}
							} else if (tempProgress != progress){//更新进度
								if (rpb != null) {
									rpb.setProgress(progress);
								}
								tempProgress = progress;
							}
						}
					}
					fos.flush();
					fos.close();
					is.close();
				}else{
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				Log.e(LOG_TAG, "downloadFile catch Exception:",e);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "close file stream Exception:", e);
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "close input stream Exception:", e);
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// A stop request that comes after the loop has ended still makes the result false.
			return flag && !stopDownFlag;
		}
	}
	
	/**
	 * 播放媒体信息类
	 *
	 */
	private class PlayMediaMainEvent {
		/**
		 * type is one of the MEDIA_ constants; downFlag is true only on a finish event whose
		 * download completed, and thread is set only on finish events.
		 */
		int type;
		int dataType;
		String path;
		String downloadUrl;
		boolean downFlag;
		MyDownloadThread thread;
		
		public PlayMediaMainEvent(int type, int dataType, String path, String downloadUrl,boolean downFlag){
			this.type = type;
			this.dataType = dataType;
			this.path = path;
			this.downloadUrl = downloadUrl;
			this.downFlag = downFlag;
		}
	}
}
