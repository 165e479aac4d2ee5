/*
 * Shows the resources of one record (an album, activity, notice, blog or cookbook) as a
 * full-screen swipeable pager, with a bottom bar for liking, commenting, collecting, marking,
 * saving, sharing and picking favourites. The list is first read from the local database and
 * shown, then refreshed from the server, written back to the database and read again. Network
 * calls, file copies and comment posts run in async event handlers; results come back as
 * main-thread events that redraw the bar for the page at `position`. Audio and video are played
 * from a local file, or downloaded first on a `MyDownloadThread` that stops when its flag is
 * raised.
 */
package com.quatetix.grow.android.activity.act;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.LikeAndCollectActivity;
import com.quatetix.grow.android.activity.favoritepic.FavoritePicActivity;
import com.quatetix.grow.android.activity.recorder.PlayMediaActivity;
import com.quatetix.grow.android.db.entity.ActivityResource;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.db.entity.BlogResource;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.Comment;
import com.quatetix.grow.android.db.entity.CookBookResource;
import com.quatetix.grow.android.db.entity.FindIndexRecord;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.IndexRecord;
import com.quatetix.grow.android.db.entity.Like;
import com.quatetix.grow.android.db.entity.MyIndexRecord;
import com.quatetix.grow.android.db.entity.NoticeResource;
import com.quatetix.grow.android.db.entity.PicChoose;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.Record;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.dbservice.ActivityDBService;
import com.quatetix.grow.android.dbservice.ActivityResourceDBService;
import com.quatetix.grow.android.dbservice.AlbumDBService;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;
import com.quatetix.grow.android.dbservice.BlogDBService;
import com.quatetix.grow.android.dbservice.BlogResourceDBService;
import com.quatetix.grow.android.dbservice.ClassIndexRecordDBService;
import com.quatetix.grow.android.dbservice.CommentDBService;
import com.quatetix.grow.android.dbservice.CookBookDBService;
import com.quatetix.grow.android.dbservice.CookBookResourceDBService;
import com.quatetix.grow.android.dbservice.FindIndexRecordDBService;
import com.quatetix.grow.android.dbservice.LikeDBService;
import com.quatetix.grow.android.dbservice.MyIndexRecordDBService;
import com.quatetix.grow.android.dbservice.NoticeDBService;
import com.quatetix.grow.android.dbservice.NoticeResourceDBService;
import com.quatetix.grow.android.dbservice.PicChooseDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.Constant;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.EmotionUtil;
import com.quatetix.grow.android.util.FileUtil;
import com.quatetix.grow.android.activity.Flag;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.LastClickTime;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PermissionUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.weixin.ShareDialog;
import com.quatetix.grow.android.widget.CommentEditDialog;
import com.quatetix.grow.android.widget.EmotionLinearLayout;
import com.quatetix.grow.android.widget.HackyViewPager;
import com.quatetix.grow.android.widget.ImgSaveAnimator;
import com.quatetix.grow.android.widget.MyConfirmDialog;
import com.quatetix.grow.android.widget.PercentProgressBar;
import com.quatetix.grow.android.widget.RoundProgressBar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图显示界面
 * 
 */
public class ResourceDetailActivity extends LikeAndCollectActivity implements EmotionLinearLayout.OnEmotionLayoutListener{
	private static final String TAG = ResourceDetailActivity.class.getSimpleName();

	/**
	 * Event types for `PlayMediaMainEvent`, handled by the main-thread switch that plays, starts a
	 * download or finishes one.
	 */
	private static final int MEDIA_PLAY = 1;// 播放媒体文件
	private static final int MEDIA_DOWNLOAD_START = 2;// 在预览界面下载文件开始
	private static final int MEDIA_DOWNLOAD_FINISH = 3;// 在预览界面下载文件结束

	/**
	 * `what` code of the delayed message that shows the progress bar; it only shares its value
	 * with `FRESH_CONTENT` and is used on a different channel.
	 */
	private static final int SHOW_PROGRESS = 1;
	/**
	 * `FreshMainEvent` types, tested as bits: type 1 redraws the bar, type 2 ends the save
	 * animation with an optional toast, and a type of 3 would do both.
	 */
	private static final int FRESH_CONTENT = 1;
	private static final int FRESH_SAVE_TOAST = 2;
	/**
	 * Request codes for `onActivityResult`: the caption editor returns under `EDIT_RESOURCE` and
	 * the favourite picker under `FAVORITE_PIC`.
	 */
	private static final int EDIT_RESOURCE = 1;
	private static final int FAVORITE_PIC = 7;

	/**
	 * The most recent media download; page changes and `onPause` raise its stop flag, and
	 * `finishDownloadMedia` reads the flag to decide whether to report a failure.
	 */
	private MyDownloadThread downThread;

	/**
	 * 主线程事件
	 * 
	 */
	private class FreshMainEvent {
		/**
		 * 更新类型，1更新内容，2显示保存成功消息
		 */
		public int type;

		/**
		 * Text of the toast shown for type 2; when it is null or empty, only the save animation is
		 * stopped.
		 */
		private String message;

		/**
		 * @param type 1更新内容，2显示保存成功消息
		 */
		public FreshMainEvent(int type, String message) {
			this.type = type;
			this.message = message;
		}
	}

	private PercentProgressBar progressBar;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	private HackyViewPager viewPager;
	private TextView textView;
	private TextView likeText;
	private TextView commentText;
	private TextView imagNumText;

	private RelativeLayout topLayout;
	private Button topBtnLeft;

	private ImageView likeImg;
	private ImageView collectImg;
	private ImageView markImg;

	private LinearLayout favoriteLayout;

	private LinearLayout likeLayout;
	private LinearLayout commentLayout;
	private LinearLayout collectLayout;
	private LinearLayout saveBLayout;
	private LinearLayout markLayout;
	private LinearLayout shareLayout;

	// 赞和评论区
	private RelativeLayout rl_like_count_bottom;
	private RelativeLayout rl_comment_count_bottom;

	private LinearLayout btnLayout;

	private BaseApplication app;
	private long accountId;

	private MyAdapter adapter;
	/**
	 * Index of the shown resource in `resourceList`. Click handlers, comment posting and the bar
	 * refresh all read the resource at this index.
	 */
	private int position = 0;
	private View rootView;

	private long objectOwnId;
	private long recordId;// 相簿、活动、通知、档案等主体的id
	private int recordType;// 相簿、活动、通知、档案等主体类型
	private long resourceId;// 资源id
	private int resourceType;//资源类型
	private List<? extends RecordResource> resourceList;//相簿、活动、通知、档案等主体的资源对象

	/**
	 * Passed in by the caller; when false, tapping the caption never opens the editor.
	 */
	private boolean canclick = true;//是否可点击
	private boolean auditStatus = true;//true是正常，false是回收状态
	private boolean createByMySelf = false;//是否是自己创建的

	private boolean hasEditAuth = false;// 当前用户是否有编辑权限
	private boolean hasMasterNoticeAuth = false;// 当前用户是否有默认通知权限
	private boolean hasCookBookAuth = false;// 推荐食谱权限

	/**
	 * Opening-screen code from the intent; only values 1 and 2 can show the favourite button.
	 */
	private int pageFrom = -1;

	private ImageView saveImg = null;//静态保存图片
	private ImgSaveAnimator saveAnim = null;//动态保存图片

	/**
	 * The looping animation shown while a save is running; the type 2 `FreshMainEvent` cancels it.
	 */
	private ValueAnimator colorAnim;//保存图片时开启的动画
	private List<Comment> commentList = new ArrayList<Comment>();
	private int resCommentCount = 0;//当前图片的评论数据量

	private boolean isShowComment = true;//是否显示评论区

	private CommentDBService commentDBService;

	private ShareDialog shareDialog;
	private MyConfirmDialog downloadLaterDialog;

	/**
	 * Taps on a photo are received but have no effect.
	 */
	private PhotoViewAttacher.OnViewTapListener viewTapListener = new PhotoViewAttacher.OnViewTapListener() {
		@Override
		public void onViewTap(View view, float x, float y) {
		}
	};

	private LikeDBService likeDBService;//点赞数据操作
	private Identity identity;
	private long roleId;
	private int roleType;

	/**
	 * 点赞结果回调，同步本地点赞记录
	 */
	LikeAndCollectActivity.LikeListener likeListener = new LikeAndCollectActivity.LikeListener() {
		@Override
		public void callback(Object object, boolean isCollect) {
			// Casts the returned resource to one of the five resource entity types so its new like
			// state can be read.
			RecordResource likeRes = null;
			if (object instanceof AlbumResource) {
				likeRes = (AlbumResource) object;
			} else if (object instanceof ActivityResource) {
				likeRes = (ActivityResource) object;
			} else if (object instanceof NoticeResource) {
				likeRes = (NoticeResource) object;
			} else if (object instanceof BlogResource) {
				likeRes = (BlogResource) object;
			} else if (object instanceof CookBookResource) {
				likeRes = (CookBookResource) object;
			}

			// The local like is stored under the record id and the record's source type, not under
			// the single resource.
			int sourceType = GrowBookUtils.convertIndexTypeToSourceType(recordType);
			if (likeRes.getILike()) {
				// Looks for a like by the current role among the record's stored likes, so that a
				// second like callback does not add a duplicate row.
				boolean likedAlready = false;
				List<Like> temp = likeDBService.findAllBySourceIdAndSourceType(recordId, sourceType);
				for (Like like : temp) {
					if (like.getLikerId().longValue() == roleId && like.getLikerType().intValue() == roleType) {
						likedAlready = true;
					}
				}
				if (!likedAlready) {// 本地没有自己的点赞记录则新增
					Like reclike = new Like();
					reclike.setLikerId(roleId);
					reclike.setLikerType(roleType);
					reclike.setSourceId(recordId);
					reclike.setSourceType(sourceType);
					reclike.setSex(0);
					reclike.setLikerHeadUrl(identity.getHeadUrl());
					reclike.setOperatorName(identity.getName() + GrowBookUtils.getIdentityRelation(ResourceDetailActivity.this, identity));
					reclike.setCreateAt(new Date(System.currentTimeMillis()));
					// The local row's id is the current time in milliseconds, since no server id
					// is available here.
					reclike.setId(System.currentTimeMillis());
					likeDBService.saveOrUpdate(reclike);
				}
			} else {
				// On unlike, only the current role's row for this record is removed.
				likeDBService.deleteBySourceIdAndSourceTypeAndLikeIdAndLikeType(recordId, sourceType, roleId, roleType);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before `setContentView`, which is why these two lines
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉信息栏
		setContentView(R.layout.activity_resource_detail);
		// Views are bound before `initData`, because `initData` already sets the visibility of
		// several of them.
		initViews();
		initData();
	}

	private void initViews() {
		viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		textView = (TextView) findViewById(R.id.textview);
		rl_like_count_bottom = (RelativeLayout) findViewById(R.id.rl_like_count_bottom);
		likeLayout = (LinearLayout) findViewById(R.id.like_layout);
		likeImg = (ImageView) findViewById(R.id.like_img);
		likeText = (TextView) findViewById(R.id.like_text);
		rl_comment_count_bottom = (RelativeLayout) findViewById(R.id.rl_comment_count_bottom);
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		commentText = (TextView) findViewById(R.id.comment_text);
		collectLayout = (LinearLayout) findViewById(R.id.collect_layout);
		collectImg = (ImageView) findViewById(R.id.collect_img);
		saveBLayout = (LinearLayout) findViewById(R.id.save_layout);
		favoriteLayout = (LinearLayout) findViewById(R.id.favorite_layout);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		markLayout = (LinearLayout) findViewById(R.id.mark_layout);
		markImg = (ImageView) findViewById(R.id.mark_img);
		grayView = findViewById(R.id.gray_line);
		topBtnLeft = (Button) findViewById(R.id.top_btn_left);
		imagNumText = (TextView) findViewById(R.id.image_num);
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		btnLayout = (LinearLayout) findViewById(R.id.btn_layout);

		commentLayout.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		topBtnLeft.setOnClickListener(this);
		saveBLayout.setOnClickListener(this);
		markLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		favoriteLayout.setOnClickListener(this);

		saveImg = (ImageView) findViewById(R.id.save_img);
		saveAnim = (ImgSaveAnimator) findViewById(R.id.save_anim);
		progressBar = (PercentProgressBar) findViewById(R.id.id_pprogressbar);

		mEmotionLayout = (EmotionLinearLayout) findViewById(R.id.emotion_layout);

		// Long captions scroll inside the text view instead of growing it.
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
		textView.setLongClickable(true);
		textView.setVisibility(View.INVISIBLE);
		topLayout.setVisibility(View.VISIBLE);
		likeText.setVisibility(View.INVISIBLE);
		commentText.setVisibility(View.INVISIBLE);
		// Keeps `position`, `resourceId` and `mIdx` in step with the pager, and reloads the
		// picture of the page that has come into view.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				// Switching pages stops any media download that is still running for the previous
				// page.
				if (downThread != null && downThread.isAlive()) {
					downThread.setStopDownFlag(true);// 切换大图是停止下载
				}
				// Clamps the page index into the list: with 4 resources, index 5 gives position 3.
				if(i<resourceList.size())
				{
					position =i;
				}else{
					position=resourceList.size()-1;
				}
				
				// `positionSelected` keeps the raw pager index. The adapter and
				// `startDownLoadMedia` use it to find the live page.
				positionSelected=i;
				
				final RecordResource r = resourceList.get(position);
				
				
				// Page views are tagged with their position as view id in `instantiateItem`, so
				// this finds the live page for the selected index.
				View view=viewPager.findViewById(position);
				if(view!=null){
					PhotoView pv = (PhotoView) view.findViewById(R.id.photoview);
					if(pv!=null){
						// Resets any zoom left over from an earlier visit before the picture is
						// loaded again.
						pv.setScale(pv.getMinimumScale());	
						String url;
						if (GrowBookUtils.isAudioData(r.getDataType())) {
							url = GrowBookUtils.getLocalDrawableUrl(R.drawable.audio_play_bg);
						} else {
							url = GrowBookUtils.getImageUrl(ResourceDetailActivity.this, r.getResourceUrl(), "m", r.getRotate());
						}
						mImageLoader.displayImage(url, pv, options, loadingListener, loadingProgressListener);
					}
					
				}
				
				// 如果加载图失败，显示进度条
				if (imageLoadFailed) {
					showProgress();
				}
				if (r != null) {
					resourceId = r.getId();
					// A null `idx` is stored as -1; the value goes to the favourite picker as
					// "idx".
					mIdx=r.getIdx()==null?-1:r.getIdx().intValue();
				}

				// Redraws the caption, counters and bar buttons for the new page.
				eventBus.post(new FreshMainEvent(FRESH_CONTENT, null));
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		rootView = getWindow().getDecorView();
		// Measures the soft keyboard on every layout pass so the emoji panel can open at the same
		// height as the keyboard.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Get display rect of the root view
				final Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				// Screen height
				int screenHeight = rootView.getRootView().getHeight();
				// Keyboard height
				int keyboardHeight = screenHeight - r.bottom;
				previousHeightDiffrence = keyboardHeight;
				// Differences of 100 px or less are not taken as a keyboard: a 1920 px screen
				// whose visible frame ends at 1100 gives 820, which becomes the panel height.
				if (keyboardHeight > 100) {
					mEmotionLayout.setEmotionLayoutHeight(keyboardHeight);
				}
			}
		});

		mEmotionLayout.setOnEmotionLayoutListener(this);
	}

	private void initData() {
		app = (BaseApplication) getApplication();
		mImageLoader = app.getImageLoader();
		options = app.getViewPageImageOptions();
		accountId = app.getAccountId();

		identity = app.getCurrentIdentity();
		roleId = app.getIdentityId();
		roleType = app.getIdentityType();
		
		hasEditAuth = PermissionUtil.getPermission(identity, PermissionUtil.Permission.PERMISSION_SCHOOL_DATA_EDIT);
		hasCookBookAuth = PermissionUtil.getPermission(identity, PermissionUtil.Permission.PERMISSION_COOK_BOOK);
		hasMasterNoticeAuth = PermissionUtil.getPermission(identity, PermissionUtil.Permission.PERMISSION_NOTICE);

		Intent intent = getIntent();
		// The record's id and type come in as "objectId" and "objectType"; type 1 album, 2
		// activity, 3 and 4 notice, 5 blog, 6 cookbook, as the database switch below shows.
		recordId = intent.getLongExtra("objectId", 0);
		recordType = intent.getIntExtra("objectType", 0);
		resourceId = intent.getLongExtra("resourceId", 0);

		// Converts the record type to the resource source type used for comments and likes; for
		// example, 5 is the activity resource type tested below.
		resourceType = GrowBookUtils.convertResourceIndexTypeToSourceType(recordType);
		
		// The list passed in is replaced by `getLocalResourceList` for record types 1 to 6; for
		// any other type it stays as passed.
		resourceList = (List<? extends RecordResource>) intent.getSerializableExtra("resourceList");
		
		// When opened from a comment, paging is turned off and the counter reads "1/1".
		fromComment=intent.getBooleanExtra("fromComment",false);

		imageNum = intent.getIntExtra("picNum", 0);

		// The collect button only appears for activity resources (type 5) when the role type is 3,
		// which matches the `ActivityResource` cast in `onClick`.
		if (resourceType == 5 && roleType == 3) {
			collectLayout.setVisibility(View.VISIBLE);
		} else {
			collectLayout.setVisibility(View.GONE);
		}

		pageFrom = intent.getIntExtra("pageFrom", -1);
		// For role 1 viewing an activity, the favourite button is shown only when opened from
		// screens 1 or 2; for other screens it stays as the layout sets it.
		if(roleType == 1 && recordType == 2) {
			if(pageFrom == 1 || pageFrom == 2) {
				favoriteLayout.setVisibility(View.VISIBLE);
			}
		} else {
			favoriteLayout.setVisibility(View.GONE);
		}

		auditStatus = intent.getBooleanExtra("auditStatus", true);
		createByMySelf = intent.getBooleanExtra("createByMySelf", false);
		canclick = intent.getBooleanExtra("canclick", true);
		objectOwnId = intent.getLongExtra("ownId", -1);

		// 是否显示评论区域，评论状态为1时显示
		SchoolClass sc = app.getSchoolClass();

		// Role 2 reads the comment switch from its own identity. Other roles read it from the
		// school class, and keep the default of true when there is no class.
		if (roleType == 2) {
			isShowComment = identity.getCommentStatus() == 1 ? true : false;
		} else if (roleType == 3) {
			if (sc != null) {//根据学校班级信息取各种评论状态
				isShowComment = sc.getCommentStatus() == 1 ? true : false;
			}
		} else {
			if (sc != null) {//根据学校班级信息取各种评论状态
				isShowComment = sc.getCommentStatus() == 1 ? true : false;
			}
		}

		if (isShowComment) {
			rl_comment_count_bottom.setVisibility(View.VISIBLE);
		} else {
			rl_comment_count_bottom.setVisibility(View.GONE);
		}

		eventBus.post(new ViewCountAsyncEvent());

		likeDBService = LikeDBService.getInstance();//点赞本地数据库操作
		commentDBService = CommentDBService.getInstance();
		
		// Needs the database services above to be set, because the refresh path uses them.
		requestData();
	}
	
	/**
	 * Shows the locally stored list at once; the network refresh runs later and rebuilds the pager
	 * when its data arrives.
	 */
	private void requestData() {
		//从本地取图片数据
		getLocalResourceList();
		//准备图片显示
		prepareResource();
		//如果没有网络，则不再重新获取图片列表，因为prepareResource已经设置了显示
		if (NetworkUtil.isNetworkAvailableNoTip(this)) {
			eventBus.post(new LoadBigPicAsyncEvent());
			showProgress();
		}
	}
	
	/**
	 * Picks the database table by record type, and each query returns the record's resources
	 * ordered by `idx`; unknown types leave `resourceList` unchanged.
	 */
	private void getLocalResourceList() {
		switch (recordType) {
		case 1:
			AlbumResourceDBService albumResourceDBService = AlbumResourceDBService.getInstance();
			resourceList = albumResourceDBService.findAllByAlbumIdOrderByIdx(recordId);
			break;
		case 2:
			ActivityResourceDBService activityResDBService = ActivityResourceDBService.getInstance();
			resourceList = activityResDBService.findAllByActivityIdOrderByIdx(recordId);
			break;
		case 3:
		case 4:
			NoticeResourceDBService resourceDBService = NoticeResourceDBService.getInstance();
			resourceList = resourceDBService.findAllByNoticeIdOrderByIdx(recordId);
			break;
		case 5:
			BlogResourceDBService blogResDBService = BlogResourceDBService.getInstance();
			resourceList = blogResDBService.findAllByBlogIdOrderByIdx(recordId);
			break;
		case 6:
			CookBookResourceDBService cookbookResDBService = CookBookResourceDBService.getInstance();
			resourceList = cookbookResDBService.findAllByNoticeIdOrderByIdx(recordId);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rebuilds the pager from `resourceList` and selects the resource whose id equals
	 * `resourceId`.
	 */
	private void prepareResource() {
		// With nothing to show, the progress bar stays visible and no adapter is set, so `onClick`
		// only lets the back button work.
		if (resourceList == null || resourceList.size() == 0) {
			showProgress();
			return;
		}

		// The count returned to the caller as "picNum" comes from the list actually shown.
		imageNum = resourceList.size();

		// Paging is locked when the screen was opened from a comment, so only that one resource
		// can be viewed.
		if (fromComment) {
			viewPager.setNoScroll(true);
		} else {
			viewPager.setNoScroll(false);
		}
		// `position` is reset to 0 on each pass, so it stays 0 when no id matches; with ids 10,
		// 11, 12 and `resourceId` 12 it ends at 2.
		for (int i = 0; i < resourceList.size(); i++) {
			position = 0;
			RecordResource res = resourceList.get(i);
			if (res.getId().equals(resourceId)) {
				position = i;
				break;
			}
		}
		// A new adapter is set rather than reused, because `resourceList` may have been replaced
		// by a fresh database read.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter = new MyAdapter();
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(position);
			}
		});
		// The bar refresh is posted even when the pager is already in place, so counters match the
		// reloaded data.
		eventBus.post(new FreshMainEvent(FRESH_CONTENT, null));
	}

	/**
	 * Handles every bottom-bar and back-button tap; all of them act on the resource at `position`.
	 */
	@Override
	public void onClick(final View v) {
		// Until a non-empty list exists, only the back button responds, returning RESULT_OK without extras.
		if (resourceList == null || resourceList.isEmpty()) {
			if (v.getId() == R.id.top_btn_left) {
				final Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
			return;
		}
		// Collect and mark cast this to `ActivityResource` and `AlbumResource`; their buttons are
		// only made visible for those resource types.
		final RecordResource r = resourceList.get(position);
		
		switch (v.getId()) {
		
			case R.id.top_btn_left:
				// 返回数据给上个页面
				final Intent intent = new Intent();
				// The caller gets back the record id, record type and the number of resources now
				// shown.
				intent.putExtra("resourceDetail", "resourceDetail");
				intent.putExtra("objectId", recordId);
				intent.putExtra("objectType", recordType);
				intent.putExtra("picNum", imageNum);
				setResult(RESULT_OK, intent);
	
				finish();
				break;
	
			// 评论区域显示
			case R.id.comment_layout:
				showEditDialog();
				break;
	
			// 点赞区域显示
			case R.id.like_layout:
				// The like request also carries `likeListener`, which mirrors the result in the
				// local like table.
				if (NetworkUtil.isNetworkAvailable(this)) {
					eventBus.post(new ZanSynEvent(resourceType, r, v, likeImg, likeText, roleId, roleType,likeListener,this, recordType));
				}
				break;
	
			// 保存区域显示
			case R.id.save_layout:
				saveFileData(r);
				break;
	
			case R.id.share_layout:
				if (NetworkUtil.isNetworkAvailable(this)) {
					// Clears the "weixin" preferences and writes the shared resource and the
					// current role into them as strings, then clears "weixin_success".
					SharedPreferences mySharedPreferences = getSharedPreferences("weixin", Activity.MODE_PRIVATE);
					// 实例化SharedPreferences.Editor对象
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.clear();
					// 用putString的方法保存数据
					DebugUtils.d(TAG, "ToSourceType(objectType)==" + GrowBookUtils.convertResourceIndexTypeToSourceType(recordType));
					DebugUtils.d(TAG, "r.getId()==" + r.getId());
					editor.putString("sourceId", r.getId() + "");
					editor.putString("sourceType", GrowBookUtils.convertResourceIndexTypeToSourceType(recordType) + "");
					editor.putString("targetType", roleType + "");
					editor.putString("targetId", roleId + "");

					// 提交当前数据
					editor.commit();

					SharedPreferences mySharedSuccessPreferences = getSharedPreferences("weixin_success", Activity.MODE_PRIVATE);
					// 实例化SharedPreferences.Editor对象
					SharedPreferences.Editor editorSuccess = mySharedSuccessPreferences.edit();
					editorSuccess.clear();
					editorSuccess.commit();
					// 分享资源对象
					if (shareDialog == null) {
						shareDialog = new ShareDialog(this);
					}
	
					// The picture is loaded in the background; the dialog opens once it arrives, or
					// without it if it cannot be loaded.
					final String imageUrl = GrowBookUtils.getImageUrl(this, r.getResourceUrl(), "m", r.getRotate());
					// Audio and video are shared as a web page built from the resource id and
					// source type, with the picture as thumbnail; other resources share only the
					// picture.
					if (GrowBookUtils.isMediaData(r.getDataType())) {
						final String url = GrowBookUtils.getWxShareAudioVideoShareUrl(this) + "sourceId=" + r.getId() + "&&sourceType=" + GrowBookUtils.convertResourceIndexTypeToSourceType(recordType);
						shareDialog.showWithWebPageOnceLoaded(url, imageUrl, "", r.getDataType(), r.getDataTime());
					} else {
						shareDialog.showWithImgOnceLoaded(imageUrl);
					}
				}
				break;
	
			case R.id.collect_layout:
					// `Flag.canClick` blocks more collect requests after one is posted; they are
					// ignored until the flag is true again.
					if (NetworkUtil.isNetworkAvailable(this)&&Flag.canClick) {
						eventBus.post(new CollectSynEvent((ActivityResource) r, v, collectImg, app.getChildId(), roleId, this));
						Flag.canClick=false;
					}
				
				
				break;
	
			case R.id.mark_layout:
				if (NetworkUtil.isNetworkAvailable(this)) {
					// Marking needs a connection; without one the tap does nothing.
					eventBus.post(new MarkSynEvent((AlbumResource) r, v, markImg, this));
				}
				break;
			case R.id.favorite_layout:
				gotoFavoriteActivity();
				break;
			default:
				break;
		}

	}

	/**
	 * 收藏图片保存到本地app和相册默认文件夹
	 * 
	 * @param r
	 */
	private void saveFileData(RecordResource r) {
		// Saves the current resource to the device: media files are copied or downloaded first,
		// and pictures are written from the loaded bitmap.
		if(r==null){
			return;
		}
		// State 0 means no connection. State 1 lets a media download start at once; any other
		// connected state asks first.
		int networkStatus = NetworkUtil.getNetworkState(this);
		if (networkStatus == 0) {
			showMsg(getString(R.string.net_disconnect_tip));
			return;
		}

		int dataType = r.getDataType();
		
		// Media is saved from the first source found: an existing local file, then the cached
		// download path, then a fresh download.
		if (GrowBookUtils.isMediaData(dataType)) {// 收藏音频和视频资源
			File file = null;
			// A resource picked on this device may still point at its original local file.
			if (!TextUtils.isEmpty(r.getLocalDataUrl())) {
				file = new File(r.getLocalDataUrl());
			}
			if (file != null && file.exists()) {// 收藏本地资源
				String storageFileName = Utils.getFileName(r.getLocalDataUrl());
				eventBus.post(new SavePicSynEvent(r.getDataType(), null, file, storageFileName));
				startColorAnim();
			} else {
				// With no server file yet, the "try again later" dialog is shown and nothing is
				// saved.
				if (TextUtils.isEmpty(r.getDataUrl())) {
					showDownloadLaterDialog();
				} else {
					// The cache path is derived from the account and the server file url, so the
					// same file always maps to the same path; the saved name gets ".mp3" for audio
					// and ".mp4" otherwise.
					String storagePath = GrowBookUtils.getMediaFilePath(this, accountId, GrowBookUtils.isAudioData(dataType) ? Constant.AUDIO_PATH : Constant.VIDEO_PATH, r.getDataUrl());
					String storageFileName = Utils.getFileName(storagePath) + (GrowBookUtils.isAudioData(dataType) ? ".mp3" : ".mp4");

					File file1 = new File(storagePath);
					// A copy downloaded before for playback is reused instead of being fetched
					// again.
					if (file1.exists()) {// 保存和下载资源已经存在
						eventBus.post(new SavePicSynEvent(r.getDataType(), null, file1, storageFileName));
						startColorAnim();
					} else {// 下载资源
						String downloadUrl = GrowBookUtils.getImageUrl(this, r.getDataUrl(), null, 0);
						// The `true` save flag makes the finished download go to the save handler
						// instead of the player.
						if (networkStatus == 1) {// 直接下载，否则弹框确认
							eventBus.post(new PlayMediaMainEvent(MEDIA_DOWNLOAD_START, dataType, storagePath, downloadUrl, false, true));
							startColorAnim();
						} else {
							showDownloadConfirmDialog(dataType, downloadUrl, storagePath, true);
						}
					}
				}
			}
		} else {
			// The image is saved from the bitmap the loader returns for the same url the pager
			// displays. It is loaded off the UI thread, and a failed load ends the save animation.
			final String imageUrl = GrowBookUtils.getImageUrl(this, r.getResourceUrl(), "m", r.getRotate());
			// Copied into a final local so the background thread can use it.
			final int saveDataType = dataType;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = mImageLoader.loadImageSync(imageUrl);
					if (bitmap == null) {
						eventBus.post(new FreshMainEvent(FRESH_SAVE_TOAST, null));
					} else {
						eventBus.post(new SavePicSynEvent(saveDataType, bitmap, null, null));
					}
				}
			}).start();
			// The animation starts while the bitmap is still loading, and runs until a type 2
			// `FreshMainEvent` cancels it.
			startColorAnim();
		}
	}

	/**
	 * The dialog is built and shown only once; later calls show the same instance again.
	 */
	private void showDownloadLaterDialog() {
		if (downloadLaterDialog == null) {
			downloadLaterDialog = new MyConfirmDialog(this);
			downloadLaterDialog.showDialog(R.layout.dialog_register_school_class, 0, 0);

			TextView tvContent = (TextView) downloadLaterDialog.findViewById(R.id.tv_register);
			Button btnOK = (Button) downloadLaterDialog.findViewById(R.id.btn_resigter_ok);
			tvContent.setText(R.string.file_processing_download_later_tip);
			btnOK.setText(R.string.know);
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishDownloadLaterDialog();
				}
			});

		} else {
			downloadLaterDialog.show();
		}
	}

	/**
	 * Also called from `onDestroy`, so the dialog is not left attached after the activity ends.
	 */
	private void finishDownloadLaterDialog() {
		if (downloadLaterDialog != null) {
			downloadLaterDialog.dismiss();
		}
	}

	/**
	 * 开启改变颜色动画效果
	 */
	private void startColorAnim() {
		// Swaps the static save icon for the animated one until the animation ends or is
		// cancelled.
		saveImg.setVisibility(View.GONE);
		saveAnim.setVisibility(View.VISIBLE);
		colorAnim = ObjectAnimator.ofInt(saveAnim, "progress", 0, 100);
		colorAnim.setDuration(1500);
		// 10000 repeats of 1500 ms make the animation run until it is cancelled when the save
		// result arrives.
		colorAnim.setRepeatCount(10000);
		colorAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			// Both end and cancel put the static icon back, so a cancel from the save handler
			// restores the button.
			@Override
			public void onAnimationEnd(Animator animator) {
				saveImg.setVisibility(View.VISIBLE);
				saveAnim.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				saveImg.setVisibility(View.VISIBLE);
				saveAnim.setVisibility(View.GONE);
			}
		});
		colorAnim.start();
	}

	/**
	 * Applies results from the caption editor and the favourite picker to the shown list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// The edited caption is written into the in-memory resource as well as the text
				// view, so a later refresh shows the new text.
				case EDIT_RESOURCE:
					RecordResource resource = resourceList.get(position);
					String content = data.getStringExtra("content");
					textView.setText(content);
					resource.setContent(content);
					break;
				// Moves the pager to the resource the picker returned, matched by id or by `idx`.
				case FAVORITE_PIC:
					// 从精选收藏界面返回后更新当前图片
					if (data != null) {
						long resId = data.getLongExtra("resourceId", 0);
						long idx = data.getLongExtra("mIdx", 0);

						// If nothing matches, `position` keeps its old value and the pager stays
						// where it was.
						for (int i = 0; i < resourceList.size(); i++) {
							if (resourceList.get(i).getId().equals(resId) || (resourceList.get(i).getIdx() != null && resourceList.get(i).getIdx() == idx)) {
								position = i;
								break;
							}
						}
						viewPager.setCurrentItem(position);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A visible emoji panel is closed first; only the next back press leaves, with the same
		// result extras as the top back button.
		if (mEmotionLayout.getVisibility() == View.VISIBLE) {
			mEmotionLayout.hideEmotionView();
		} else {
			// 返回数据给上个页面
			final Intent intent = new Intent();
			intent.putExtra("resourceDetail", "resourceDetail");
			intent.putExtra("objectId", recordId);
			intent.putExtra("objectType", recordType);
			intent.putExtra("picNum", imageNum);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 回到后台，则停止下载
		if (downThread != null && downThread.isAlive()) {
			// Leaving the screen stops the download through its flag; the thread then deletes the
			// partial file.
			downThread.stopDownFlag = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops a pending show-progress message and closes any open dialogs before the window goes
		// away.
		if (mHandler != null) {
			mHandler.removeMessages(SHOW_PROGRESS);
		}

		finishDownloadConfirmDialog();
		finishDownloadLaterDialog();
		if (commentEditDialog != null) {
			commentEditDialog.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * 处理主线程事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(FreshMainEvent event) {
		
		// The touch listener is set again on each event, so a caption tap edits the resource that
		// was current when the listener was set.
		textView.setOnTouchListener(new View.OnTouchListener() {
			/** Max allowed duration for a "click", in milliseconds. */
			private static final int MAX_CLICK_DURATION = 200;
			/** Time of ACTION_DOWN in milliseconds, used to measure the click duration. */
			private long startClickTime;
			private float x;
			private float y;
			// Read once, when the listener is created.
			final RecordResource r = resourceList.get(position);
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
				    case MotionEvent.ACTION_DOWN:
				    {
				        // Time and raw position of the press, used on release to tell a tap from a
				        // scroll or long press.
				        startClickTime = Calendar.getInstance().getTimeInMillis();
				        x=event.getRawX();
				        y=event.getRawY();
				        Log.i("tag", "x :"+x+ "y :"+y);
				        break;
				    }
				    case MotionEvent.ACTION_UP:
				    {
				    	Log.i("tag", "x :"+event.getRawX()+ "y :"+event.getRawY());
				        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
				        Log.i("tag", "xis"+(x==event.getRawX()));
				        Log.i("tag", "yis"+(y==event.getRawY()));
				        // A release within 10 px on both axes and under 200 ms counts as a tap:
				        // down at (100,200), up at (106,195) after 150 ms opens the editor.
				        boolean xTinyOff = Math.abs(x-event.getRawX())<=10;//允许事件拦截可移动的范围
				        boolean yTinyOff = Math.abs(y-event.getRawY())<=10;//允许事件拦截可移动的范围
				        // 允许轻微移动，防止点击时移动1像素无效
				        if((xTinyOff&&yTinyOff) && clickDuration < MAX_CLICK_DURATION)
				        {
				            //click event has occurred
				        	Log.i("tag", "clickDuration" +clickDuration);
				        	
				        	
				        	if (NetworkUtil.isNetworkAvailable(ResourceDetailActivity.this)) {
				        		if (canclick) {
				        			// Cookbooks need the cookbook right and type 4 notices the
				        			// notice right; otherwise any role but 2 may edit, and role 2
				        			// needs the edit right.
				        			if ((recordType==6)?hasCookBookAuth:recordType==4?hasMasterNoticeAuth:(roleType != 2 || hasEditAuth)) {
				        				Intent intent1 = new Intent(ResourceDetailActivity.this, EditActResourceContentActivity.class);
				        				intent1.putExtra("content", r.getContent());
				        				intent1.putExtra("resourceId", r.getId());
				        				intent1.putExtra("resourceType", resourceType);
				        				intent1.putExtra("resourceUrl", r.getResourceUrl());
				        				intent1.putExtra("dataType", r.getDataType());
				        				startActivityForResult(intent1, EDIT_RESOURCE);
				        				Utils.enterBottomAnim(ResourceDetailActivity.this);
				        			}
				        		}
				        	}
				        }
				        
				        break;
				    }
				}
				
				// Returning false lets the text view still handle the touch itself, so scrolling
				// the caption keeps working.
				return false;
			}
		});
			
			
			
		
		// Redraws everything that depends on the current resource: caption, counter, like and
		// comment counts, and the role-specific buttons.
		if ((event.type & FRESH_CONTENT) == FRESH_CONTENT) {
			// For records in the recycle state, only the creator keeps the like and comment
			// buttons.
			if(!auditStatus) {// 回收站中的数据匹配自己是否可以编辑，目前来看既不能赞也不能评论
				if(!createByMySelf) {// 不管什么身份，都不是创建者，就不能操作
					likeLayout.setVisibility(View.GONE);
					commentLayout.setVisibility(View.GONE);
				}
			}

			// The comment count comes from the local comment table for this resource, not from the
			// server.
			RecordResource r = resourceList.get(position);
			resCommentCount = 0;
			commentList = commentDBService.findAllByRecordIdAndRecordTypeAndSourceIdAndSourceType(recordId, recordType, r.getId(), resourceType);
			resCommentCount = commentList == null ? 0 : commentList.size();
			textView.scrollTo(0, 0);
			textView.setText(r.getContent());
			// The counter is one-based: position 2 of 5 shows "3/5".
			if(fromComment){
				imagNumText.setText("1/1");
			}else{
				imagNumText.setText((position + 1) + "/" + resourceList.size());
			}
			// 家长端设置收藏和标记状态
			if (roleType == 3) {
				if (resourceType == 5) {
					ActivityResource ar = (ActivityResource) r;
					if (ar.getIStore()) {
						collectImg.setBackgroundResource(R.drawable.add_favorite_active_btn);
					} else {
						collectImg.setBackgroundResource(R.drawable.collect_btn);
					}
				} else if (resourceType == 4 && (app.getChildId() == objectOwnId)) {
					if (((AlbumResource) r).getIMark()) {
						markImg.setBackgroundResource(R.drawable.mark_solid);
					} else {
						markImg.setBackgroundResource(R.drawable.mark_btn);
					}
				}
			}

			// A caption with text is always shown. An empty one is shown only when this role may
			// write a caption for this record type, so a tap can open the editor.
			if (StringUtil.hasLength(r.getContent())) {
				textView.setVisibility(View.VISIBLE);
				grayView.setVisibility(View.VISIBLE);
			} else {
				// 老师端：活动，通知，微博可编辑
				if (((roleType == 1) && (recordType == 2 || recordType == 3 || recordType == 5))
				// 家长端 相簿只有自己的可编辑
						|| ((roleType == 3) && (recordType == 1 && objectOwnId == app.getChildId()))
						// 园长端：活动，通知，微博有权限编辑
						|| (roleType == 2 && (recordType == 5 || recordType == 2 || recordType == 3) && hasEditAuth)
						// 园长端：公共通知有权限编辑
						|| (recordType == 4 && hasMasterNoticeAuth)
						// 园长端：推荐食谱 
						|| (recordType == 6 && hasCookBookAuth)) {

					// The gray line goes with the caption, so both are shown or hidden together.
					textView.setVisibility(View.VISIBLE);
					grayView.setVisibility(View.VISIBLE);
				} else {// 其他情况都不能编辑
					textView.setVisibility(View.GONE);
					grayView.setVisibility(View.GONE);
				}
			}

			// 家长端只有自己的相簿显示标记
			if (resourceType == 4 && roleType == 3 && app.getChildId() == objectOwnId) {
				// Marking is offered only for role 3 on an album owned by the current child, which
				// matches the `AlbumResource` cast in `onClick`.
				markLayout.setVisibility(View.VISIBLE);
			} else {
				markLayout.setVisibility(View.GONE);
			}
			
			shareLayout.setVisibility(View.VISIBLE);

			// The like count is hidden rather than shown as 0.
			if (r.getILike()) {
				likeImg.setImageResource(R.drawable.like_count_bottom_solid);
			} else {
				likeImg.setImageResource(R.drawable.like_count_bottom);
			}
			if (r.getLikeCount() > 0) {
				likeText.setVisibility(View.VISIBLE);
				likeText.setText(r.getLikeCount() + "");
			} else {
				likeText.setVisibility(View.INVISIBLE);
			}
			if (resCommentCount > 0) {
				commentText.setVisibility(View.VISIBLE);
				commentText.setText(resCommentCount + "");
			} else {
				commentText.setVisibility(View.INVISIBLE);
			}
		}

		// Marks the end of a save: a message gives a toast, and a null message ends the animation
		// silently, which is how failures are reported.
		if ((event.type & FRESH_SAVE_TOAST) == FRESH_SAVE_TOAST) {
			if (!TextUtils.isEmpty(event.message)) {
				ToastUtil.ImageToast(getApplicationContext(), R.drawable.add_success_right, event.message, 0);
			}

			// The animation is only cancelled while it runs, so a second result does nothing.
			if (colorAnim.isRunning()) {
				colorAnim.cancel();
			}
		}
	}

	/**
	 * 异步存储保存文件
	 * 
	 * @param event
	 */
	public void onEventAsync(SavePicSynEvent event) {
		// Runs off the UI thread: media files are copied into the save folder, and bitmaps go to
		// `saveImageToGallery`.
		String message;
		if (GrowBookUtils.isMediaData(event.dataType)) {// 收藏音频和视频资源
			File mediaFile = event.mediaFile;
			String storageFileName = event.storageFileName;
			// A timestamp prefix keeps repeated saves of the same file from reusing one name.
			File toFile = GrowBookUtils.createSaveMediaFile(this, System.currentTimeMillis() + "_" + storageFileName);

			// The copy and the media scan happen only when both a source file and a name were
			// given.
			if (mediaFile != null && !TextUtils.isEmpty(storageFileName)) {
				FileUtil.copyFile(mediaFile, toFile, true);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(toFile)));
			}
			message = String.format(getString(R.string.file_save_to_local_success_tip), "文件");
		} else {
			// saveImageToGallery posts its own result, so a failed write shows no success toast.
			saveImageToGallery(this, event.bitmap);
			return;
		}

		eventBus.post(new FreshMainEvent(FRESH_SAVE_TOAST, message));
	}

	/**
	 * 保存位图到本地并加入相册
	 * 
	 * @param context
	 * @param bmp
	 */
	private void saveImageToGallery(Context context, Bitmap bmp) {
		// Writes the bitmap as a full-quality JPEG, adds it to the image store, asks the media
		// scanner to index the file, then reports success.
		String fileName = "sgbh_" + System.currentTimeMillis() + ".jpg";
		File file = GrowBookUtils.createSaveMediaFile(this, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A failed write ends the save with no message, so no success toast is shown.
			eventBus.post(new FreshMainEvent(FRESH_SAVE_TOAST, null));
			return;
		} catch (IOException e) {
			e.printStackTrace();
			eventBus.post(new FreshMainEvent(FRESH_SAVE_TOAST, null));
			return;
		}
		try {
			// A failure to add the file to the image store is only logged; the file is already
			// written, so success is still reported.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Asks the system media scanner to index the new file.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
		eventBus.post(new FreshMainEvent(FRESH_SAVE_TOAST, String.format(getString(R.string.file_save_to_local_success_tip), "图片")));
	}

	/**
	 * 异步请求加载大图
	 * 
	 * @param event
	 */
	public void onEventAsync(LoadBigPicAsyncEvent event) {
		// Fetches the record's full resource list from the server, stores it in the local tables,
		// then reloads the pager from the database.
		String url = GrowBookUtils.getBaseUrl(this) + "resource/bigPic";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("objectId", recordId + ""));
		values.add(new BasicNameValuePair("objectType", recordType + ""));
		values.add(new BasicNameValuePair("targetId", roleId + ""));
		values.add(new BasicNameValuePair("targetType", roleType + ""));
		values.add(new BasicNameValuePair("fromType", "10"));
		DebugUtils.d(TAG, "===========LoadBigPicAsyncEvent=========sendRequest");
		String response = BaseRequest.postRequest(url, values);
		if (StringUtil.hasLength(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				int res = obj.getInt("result");
				// Only result 0 writes data; other results still reload the pager from the
				// database below.
				if (res == 0) {
					JSONArray array = JsonUtil.getArray(obj, "data");
					// The parsed list is local, so the list the adapter reads is replaced only on
					// the UI thread.
					List<? extends RecordResource> resourceList;
					switch (recordType) {
						case 1:
							// The parsed list is only stored; getLocalResourceList below rereads
							// it from the database.
							resourceList = JsonParseUtil.parseAlbumResources(array, recordId);
							if (resourceList != null) {
								AlbumResourceDBService.getInstance().saveOrUpdate((List<AlbumResource>) resourceList);
							}
							break;
						case 2:
							resourceList = JsonParseUtil.parseActivityResources(array, recordId);
							if (resourceList != null) {
								ActivityResourceDBService.getInstance().saveOrUpdate((Iterable) resourceList);
							}
							break;
						case 3:
						case 4:
							resourceList = JsonParseUtil.parseNoticeResources(array, recordId);
							if (resourceList != null) {
								NoticeResourceDBService.getInstance().saveOrUpdate((Iterable) resourceList);
							}
							break;
						case 5:
							resourceList = JsonParseUtil.parseBlogResources(array, recordId);
							if (resourceList != null) {
								BlogResourceDBService.getInstance().saveOrUpdate((List<BlogResource>) resourceList);
							}
							break;
						case 6:
							resourceList = JsonParseUtil.parseCookBookResources(array, recordId);
							if (resourceList != null) {
								CookBookResourceDBService.getInstance().saveOrUpdate((Iterable) resourceList);
							}
							break;
						default:
							break;
					}
				}
				// Runs for any parsed response; a missing response or a JSON error skips the
				// reload.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLocalResourceList();
						prepareResource();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 信息提交更新到后台服务端，写入本地数据库
	 */
	private class CommentSynEvent {
		/**
		 * Carries the comment text from the emoji panel to the async handler that posts it.
		 */
		private String mContent;

		public CommentSynEvent(String content) {
			mContent = content;
		}

		public String getmContent() {
			return mContent;
		}

		public void setmContent(String mContent) {
			this.mContent = mContent;
		}
	}

	/**
	 * 提交评论
	 * 
	 * @param event
	 */
	public void onEventAsync(CommentSynEvent event) {
		// Empty text is dropped before any request is made.
		String content = event.getmContent();
		if (!StringUtil.hasLength(content))
			return;
		// Read when the handler runs, so a page change after tapping send sends the comment to the
		// newly shown resource.
		RecordResource r = resourceList.get(position);
		String url = GrowBookUtils.getBaseUrl(this) + "comment/add";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("sourceId", r.getId() + ""));
		values.add(new BasicNameValuePair("sourceType", resourceType + ""));
		values.add(new BasicNameValuePair("sTargetId", roleId + ""));
		values.add(new BasicNameValuePair("sTargetType", roleType + ""));
		values.add(new BasicNameValuePair("contents", content));

		String response = BaseRequest.postRequest(url, values);
		if (StringUtil.hasLength(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				int result = obj.getInt("result");
				// On success, a local copy of the comment is built from the server id and time
				// plus local data, so the count updates without another fetch.
				if (result == 0) {
					JSONObject data = obj.getJSONObject("data");

					Comment comment = new Comment();
					comment.setSourceId(r.getId());
					comment.setSourceType(resourceType);
					comment.setTargetType(roleType);
					comment.setTargetId(roleId);
					// The server-assigned id keeps the local row in step with the server.
					comment.setId(JsonUtil.getLongObject(data, "id"));
					comment.setCreateAt(JsonUtil.getDate(data, "createAt"));
					comment.setRecordId(recordId);
					comment.setRecordType(recordType);
					comment.setContent(content);
					comment.setDataType(r.getDataType());
					comment.setDataTime(r.getDataTime());
					comment.setSourceUrl(r.getResourceUrl());
					comment.setDataType(r.getDataType());
					comment.setDataTime(r.getDataTime());

					// The display name and avatar depend on the role: 1 is read as a teacher, 2 as
					// a principal with a role name, 3 as a child with a relation.
					switch (roleType) {
						case 1:
							TeacherClassRelation tcr = (TeacherClassRelation) identity;
							comment.setTargetName(tcr.getName() + getString(R.string.teacher_str));
							comment.setTargetSex(0);
							comment.setTargetHeadUrl(tcr.getHeadUrl());
							break;
						case 2:
							Principal principal = (Principal) identity;
							comment.setTargetName(principal.getName() + GrowBookUtils.getPrincipalRoleName(this, principal.getRoleName()));
							comment.setTargetSex(0);
							comment.setTargetHeadUrl(principal.getHeadUrl());
							break;
						case 3:
							Child child = (Child) identity;
							comment.setTargetName(child.getName() + child.getRelation());
							comment.setTargetSex(child.getSex());
							comment.setTargetHeadUrl(child.getHeadUrl());
							break;
						default:
							break;
					}

					// New comments are stored as not blocked.
					comment.setBlockStatus(0);// 没有屏蔽
					commentDBService.saveOrUpdate(comment);

					// Adds one to the comment count on the record row and on each feed row that
					// lists the record.
					updateRecordCommentCount(resourceType, recordId);
					updateIndexRecordCommentCount(recordId, recordType);

					eventBus.post(new FreshMainEvent(FRESH_CONTENT, null));
				} else if (9 == result) {
					// Result 9 says the record was deleted; the message is shown on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showMsg(getString(R.string.record_has_deleted));
						}
					});
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Maps the source type to the record table (4 album, 5 activity, 6 notice, 11 blog, 13
	 * cookbook) and adds one to that record's comment count.
	 */
	private void updateRecordCommentCount(int sourceType, long recordId) {
		Record record = null;
		switch (sourceType) {
			case 4:
				record = AlbumDBService.getInstance().findById(recordId);
				break;
			case 5:
				record = ActivityDBService.getInstance().findById(recordId);
				break;
			case 6:
				record = NoticeDBService.getInstance().findById(recordId);
				break;
			case 11:
				record = BlogDBService.getInstance().findById(recordId);
				break;
			case 13:
				record = CookBookDBService.getInstance().findById(recordId);
				break;
			default:
				break;
		}
		if (record != null) {
			// A count of 3 becomes 4; records missing from the local table are skipped.
			record.setCommentCount(record.getCommentCount() + 1);
			record.update();
		}
	}

	/**
	 * Updates the class feed row, the discovery feed row, and for record types 1, 7 and 8 the
	 * child's own feed row, each keyed by the current role.
	 */
	private void updateIndexRecordCommentCount(long recordId, int recordType) {
		// 更新班级圈下的数据
		ClassIndexRecord ciRecord = ClassIndexRecordDBService.getInstance().findByOwnerIdAndOwnerTypeAndSchoolClassIdAndObjectIdAndObjectType(roleId, roleType, getIndexSchoolClassId(), recordId, recordType);
		udpateIndexRecordCommentCount(ciRecord, resourceType);

		FindIndexRecord fiRecord = FindIndexRecordDBService.getInstance().findByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(roleId, roleType, recordId, recordType);
		udpateIndexRecordCommentCount(fiRecord, resourceType);

		switch (recordType) {
			// Only these record types have a row in the child feed, looked up by the child being
			// viewed.
			case 1:
			case 7:
			case 8:
				MyIndexRecord miRecord = MyIndexRecordDBService.getInstance().findByOwnerIdAndOwnerTypeAndChildIdAndObjectIdAndObjectType(roleId, roleType, ((BaseApplication) getApplication()).getViewChildId(), recordId, recordType);
				udpateIndexRecordCommentCount(miRecord, resourceType);
				break;
			default:
				break;
		}
	}

	/**
	 * Adds one only for the five source types that have comments, but writes the row back in every
	 * case.
	 */
	private void udpateIndexRecordCommentCount(IndexRecord indexRecord, int sourceType) {
		if (indexRecord != null && indexRecord != null) {
			switch (sourceType) {
				case 4:
				case 5:
				case 6:
				case 11:
				case 13:
					indexRecord.setCommentCount(indexRecord.getCommentCount() + 1);
					break;
				default:
					break;
			}
			indexRecord.update();
		}
	}

	/**
	 * Works out the class id the feed rows are stored under, from the feed's school class and the
	 * current identity.
	 */
	private long getIndexSchoolClassId() {
		SchoolClass sc = ((BaseApplication) getApplication()).getIndexSchoolClass();
		Identity identity = ((BaseApplication) getApplication()).getCurrentIdentity();
		return GrowBookUtils.getIndexSchoolClassId(identity, sc);
	}

	private class ViewCountAsyncEvent {
	}

	public void onEventAsync(ViewCountAsyncEvent event) {
		String url = GrowBookUtils.getBaseUrl(this) + "read/saveRead";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("objectId", recordId + ""));
		values.add(new BasicNameValuePair("objectType", recordType + ""));
		values.add(new BasicNameValuePair("targetId", roleId + ""));
		values.add(new BasicNameValuePair("targetType", roleType + ""));
	}

	/**
	 * 根据Uri查询对应文件的本地路径
	 * 
	 * @param uri
	 * @return 文件路径，查询不到时返回null
	 */
	private String getFilePathByContentResolver(Context context, Uri uri) {
		// Looks up the file path stored for a content uri, or returns null when the uri is null.
		if (null == uri) {
			return null;
		}
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		String filePath = null;
		if (c == null) {
			// A null cursor is reported as an `IllegalArgumentException`, not as a missing path.
			throw new IllegalArgumentException("Query on " + uri + " returns null result.");
		}
		try {
			// A path is read only when exactly one row matches; zero or several rows give null.
			if ((c.getCount() != 1) || !c.moveToFirst()) {
			} else {
				filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			c.close();
		}
		return filePath;
	}

	/**
	 * Runs on the main thread and shows the progress bar when the delayed message from
	 * `loadingListener` arrives.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				showProgress();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Main-thread event for media: play a file, start a download, or finish one with its result.
	 */
	private class PlayMediaMainEvent {
		/**
		 * 播放参数
		 */
		int type;
		int dataType;
		String path;
		String downloadUrl;
		/**
		 * Set only on finish events: true when the download wrote a full file. `saveFlag` sends
		 * the file to saving instead of playback.
		 */
		boolean downFlag;
		boolean saveFlag;

		/**
		 * 播放参数
		 * 
		 * @param type
		 *            1播放、2文件下载、3下载结束
		 * @param downFlag
		 *            true下载完成，false下载失败
		 */
		public PlayMediaMainEvent(int type, int dataType, String path, String downloadUrl, boolean downFlag, boolean saveFlag) {
			this.type = type;
			this.dataType = dataType;
			this.path = path;
			this.downloadUrl = downloadUrl;
			this.downFlag = downFlag;
			this.saveFlag = saveFlag;
		}
	}

	/**
	 * 保存文件异步事件
	 * 
	 */
	private class SavePicSynEvent {
		/**
		 * The save request: a bitmap for pictures, or a source file and target name for media.
		 */
		private int dataType;
		public  Bitmap bitmap;

		private File mediaFile;
		private String storageFileName;

		public SavePicSynEvent(int dataType, Bitmap bitmap, File mediaFile, String storageFileName) {
			this.dataType=dataType;
			this.bitmap = bitmap;
			this.mediaFile = mediaFile;
			this.storageFileName = storageFileName;
		}
	}

	private class LoadBigPicAsyncEvent {
	}

	/**
	 * Set by `loadingListener`; a page change while it is true brings the progress bar back.
	 */
	private boolean imageLoadFailed = false;
	private boolean fromComment;

	private int previousHeightDiffrence = 0;

	private View grayView;

	/**
	 * Raw pager index of the selected page, used to find its view by id.
	 */
	private int positionSelected = 0;
	/**
	 * Builds one page per resource. Only the selected page starts its picture load here, and other
	 * pages are loaded by `onPageSelected` when they are selected.
	 */
	private class MyAdapter extends PagerAdapter {

		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			// Reads the current field, which is why `prepareResource` sets a new adapter whenever
			// the list is replaced.
			return resourceList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own view, so a view matches only itself.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each call inflates a fresh page; removed pages are not reused.
			View view = inflater.inflate(R.layout.layout_select_image_big, container, false);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
			final Button btnPlay = (Button) view.findViewById(R.id.btn_play);
			RelativeLayout rlMediaProcess = (RelativeLayout) view.findViewById(R.id.rl_media_processing);
			ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
			photoView.setOnViewTapListener(viewTapListener);
			// The position becomes the view id so `onPageSelected` and `startDownLoadMedia` can
			// find the page.
			view.setId(position);// 用于按位置查找页面
			RecordResource r = resourceList.get(position);
			
			if (r != null) {
				String url = GrowBookUtils.getImageUrl(ResourceDetailActivity.this, r.getResourceUrl(), "m", r.getRotate());
				if (GrowBookUtils.isMediaData(r.getDataType())) {
					if (GrowBookUtils.isVideoData(r.getDataType())) {
						ivLogo.setImageResource(R.drawable.video_process_bg);
					} else {
						url = GrowBookUtils.getLocalDrawableUrl(R.drawable.audio_play_bg);
						ivLogo.setImageResource(R.drawable.audio_process_bg);
					}

					// 没有本地地址时，从本地选图记录中查找
					String dataUrl = r.getDataUrl();
					// A missing local path is filled from the first matching row of the local
					// picture-choice table, and the resource object itself is updated.
					if (TextUtils.isEmpty(r.getLocalDataUrl())) {
						List<PicChoose> list = PicChooseDBService.getInstance().findByResourceIdAndRecordIndexType(r.getId(), recordType);
						if (!list.isEmpty()) {
							r.setLocalDataUrl(list.get(0).getLocalUrl());
						}
					}
					// The "still processing" overlay shows when the server has no file and no
					// local file exists; otherwise the play button is shown.
					if (TextUtils.isEmpty(dataUrl) && (TextUtils.isEmpty(r.getLocalDataUrl()) || !new File(r.getLocalDataUrl()).exists())) {
						rlMediaProcess.setVisibility(View.VISIBLE);// 此多媒体文件还在处理中
					} else {
						rlMediaProcess.setVisibility(View.GONE);
						btnPlay.setVisibility(View.VISIBLE);
						btnPlay.setOnClickListener(new PlayClickListener(ResourceDetailActivity.this, r));
					}
				}
				
				// Pages built next to the selected one stay blank until they are selected.
				if (position == positionSelected) {
					mImageLoader.displayImage(url, photoView, options, loadingListener, loadingProgressListener);
				}
			}

			container.addView(view);
			return view;
		}
	}

	private RoundProgressBar rpb;
	private Button btnPlay;

	/**
	 * Tracks the picture load of the current page: the bar appears only if loading takes longer
	 * than 100 ms, and hides when the load completes or is cancelled.
	 */
	ImageLoadingListener loadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			imageLoadFailed = false;
			// A fast load removes this message before it fires, so the bar does not flash.
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 100);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			imageLoadFailed = true;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			imageLoadFailed = false;
			// Removes a show message still pending, so the bar is not shown again after it is
			// hidden.
			mHandler.removeMessages(SHOW_PROGRESS);
			hideProgress();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			imageLoadFailed = false;
			hideProgress();
		}
	};
	/**
	 * Shows download progress: 512 of 2048 bytes gives 25 percent.
	 */
	ImageLoadingProgressListener loadingProgressListener = new ImageLoadingProgressListener() {
		@Override
		public void onProgressUpdate(String imageUri, View view, final int current, final int total) {
			// Computed before switching to the UI thread, since the view must be changed there.
			final int precent = current * 100 / total;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setProgress(precent);
				}
			});
		}
	};

	
	private int imageNum = 0;
	private CommentEditDialog commentEditDialog;
	private EmotionLinearLayout mEmotionLayout;

	/**
	 * Called by the emoji panel or the comment dialog with the text to send.
	 */
	@Override
	public void sendMessage(String str) {
		//防快速双击
		if (LastClickTime.isFastDoubleClick()) {
			return;
		}
		
		// Converts the emoji markup in the text before sending; the dialog and the panel close
		// before the post starts.
		String expressionSystemString = EmotionUtil.getInstace().getExpressionSystemString(str);
		hideCommentEditDialog();
		mEmotionLayout.hideEmotionView();
		
		sendComment(expressionSystemString);
	}

	@Override
	public void smileyBtnClick(boolean showEmotion) {
		// Opening the panel hides the keyboard and the dialog. Closing it shows the dialog and
		// keyboard again with the panel's text.
		if (showEmotion) {
			hideSoftKeyboard(this);
			mEmotionLayout.setContent(commentEditDialog.getContent());
			commentEditDialog.hide();
			mEmotionLayout.showEmotionView();
		} else {
			commentEditDialog.setContent(mEmotionLayout.getContent());
			mEmotionLayout.hideEmotionView();
			commentEditDialog.show();
			showSoftKeyboard();
		}
	}

	@Override
	public void emotionOutsideClick() {
		mEmotionLayout.hideEmotionView();
	}
	
	private void sendComment(String content) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			eventBus.post(new CommentSynEvent(content));
		}
	}
	
	/**
	 * Builds the comment dialog once and reuses it; showing it closes the emoji panel so only one
	 * input is visible.
	 */
	private void showEditDialog() {
		if (commentEditDialog == null) {
			commentEditDialog = new CommentEditDialog(this, R.style.dialog);
			commentEditDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			commentEditDialog.setCanceledOnTouchOutside(true);    
			commentEditDialog.setOnEmotionLayoutListener(this);
			// Back closes the dialog and hides the keyboard; repeated key events are ignored.
			commentEditDialog.setOnKeyListener(new DialogInterface.OnKeyListener() { 
			         
	            @Override 
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
	            	if (keyCode == KeyEvent.KEYCODE_BACK   
	                        && event.getRepeatCount() == 0) { 
	            		hideCommentEditDialog();
	                } 
	                // Returning false lets the dialog's own back handling still run.
	                return false; 
	            } 
	        }); 
		}
		
		// Asks for the keyboard before the dialog is shown, so it opens with the dialog.
		showSoftKeyboard();
		
		if(mEmotionLayout.getVisibility()==View.VISIBLE){
			mEmotionLayout.hideEmotionView();
		}
		
		commentEditDialog.show();
	}
	
	/**
	 * Hides rather than dismisses, so the dialog and its draft stay for next time.
	 */
	private void hideCommentEditDialog() {
		if (commentEditDialog != null) {
			hideSoftKeyboard(this);
			commentEditDialog.hide();
		}
	}
	
	/**
	 * Only changes the dialog's soft-input mode; without a dialog nothing happens.
	 */
	private void showSoftKeyboard() {
		if (commentEditDialog != null) {
			commentEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
	
	/**
	 * Hides the keyboard for both the dialog window and the activity window.
	 */
	private void hideSoftKeyboard(Activity activity) {
		if (commentEditDialog != null) {
			commentEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Play button handler for one page; it keeps the resource shown on that page.
	 */
	private class PlayClickListener implements View.OnClickListener {
		Context ctx;
		RecordResource r;

		public PlayClickListener(Context ctx, RecordResource r) {
			this.ctx = ctx;
			this.r = r;
		}

		@Override
		public void onClick(View v) {
			// Repeated taps in quick succession are ignored, so one tap starts one playback or
			// download.
			if(BtnClickUtils.isFastDoubleClick()){
				return;
			}
			if (r == null) {
				return;
			}

			int dataType = r.getDataType();
			
			// An existing local file plays at once without touching the network.
			if (!TextUtils.isEmpty(r.getLocalDataUrl()) && new File(r.getLocalDataUrl()).exists()) {// 播放本地资源
				String storagePath = r.getLocalDataUrl();
				eventBus.post(new PlayMediaMainEvent(MEDIA_PLAY, dataType, storagePath, null, false, false));
			} else if (!TextUtils.isEmpty(r.getDataUrl())) {// 播放网络资源
				// The cache path is the same one used by saving, so a file downloaded for either
				// use serves both.
				String storagePath = GrowBookUtils.getMediaFilePath(ctx, accountId, GrowBookUtils.isAudioData(dataType) ? Constant.AUDIO_PATH : Constant.VIDEO_PATH, r.getDataUrl());
				String downloadUrl = GrowBookUtils.getImageUrl(ctx, r.getDataUrl(), null, 0);

				File file = new File(storagePath);
				// A zero-length file counts as missing, so an earlier empty download is fetched
				// again.
				if (file.exists() && file.length() != 0) {// 资源存在，则直接播放
					eventBus.post(new PlayMediaMainEvent(MEDIA_PLAY, dataType, storagePath, null, false, false));
				} else {
					// `length()` is also 0 for a missing file; deleting a missing file has no
					// effect.
					if (file.length() == 0) {
						file.delete();
					}

					int networkStatus = NetworkUtil.getNetworkState(ctx);
					if (networkStatus == 0) {
						showMsg(getString(R.string.net_disconnect_tip));
						return;
					}

					// State 1 downloads at once and other connected states ask first; the `false`
					// save flag sends the finished file to the player.
					if (networkStatus == 1) {// 直接下载，否则弹框确认
						eventBus.post(new PlayMediaMainEvent(MEDIA_DOWNLOAD_START, dataType, storagePath, downloadUrl, false, false));
					} else {
						showDownloadConfirmDialog(dataType, downloadUrl, storagePath, false);
					}
				}
			}
		}
	}

	private PositiveClickListener positiveClickListener;
	private MyConfirmDialog confirmDialog;

	/**
	 * One shared handler for the confirm button; its fields are overwritten before each showing,
	 * so it acts on the latest request.
	 */
	private class PositiveClickListener implements View.OnClickListener {
		private int dataType;
		private String storagePath;
		private String downloadUrl;
		private boolean saveFlag;

		/**
		 * Must be called before the dialog is shown, because the click reads these fields.
		 */
		public void setPropties(int dataType, String storagePath, String downloadUrl, boolean saveFlag) {
			this.dataType = dataType;
			this.storagePath = storagePath;
			this.downloadUrl = downloadUrl;
			this.saveFlag = saveFlag;
		}

		@Override
		public void onClick(View v) {
			// A save request starts the save animation only after the user agrees.
			finishDownloadConfirmDialog();
			if (saveFlag) {
				startColorAnim();
			}

			eventBus.post(new PlayMediaMainEvent(MEDIA_DOWNLOAD_START, dataType, storagePath, downloadUrl, false, saveFlag));
		}
	}

	/**
	 * The dialog is built once; later calls only refresh the pending request on the shared
	 * listener and show it again.
	 */
	private void showDownloadConfirmDialog(int dataType, String downloadUrl, String storagePath, boolean saveFlag) {
		if (confirmDialog == null) {
			confirmDialog = new MyConfirmDialog(this);
			confirmDialog.showDialog(R.layout.dialog_merge, 0, 0);

			TextView title = (TextView) confirmDialog.findViewById(R.id.title);
			TextView content = (TextView) confirmDialog.findViewById(R.id.text_view);
			Button negativeBtn = (Button) confirmDialog.findViewById(R.id.negativeBtn);
			Button positiveBtn = (Button) confirmDialog.findViewById(R.id.positiveBtn);
			positiveBtn.setText("继续");
			title.setText(getString(R.string.note_str));
			content.setText(getString(R.string.download_confirm_info));
			negativeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
			if (positiveClickListener == null) {
				positiveClickListener = new PositiveClickListener();
			}
			// Stores this request on the listener the first time the dialog is built.
			positiveClickListener.setPropties(dataType, storagePath, downloadUrl, saveFlag);
			positiveBtn.setOnClickListener(positiveClickListener);
		} else {
			if (positiveClickListener == null) {
				positiveClickListener = new PositiveClickListener();
			}
			// The button still holds the same listener, so updating its fields is enough.
			positiveClickListener.setPropties(dataType, storagePath, downloadUrl, saveFlag);
			confirmDialog.show();
		}
	}

	private void finishDownloadConfirmDialog() {
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
	}

	/**
	 * 处理播放和下载事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(PlayMediaMainEvent event) {
		// Runs the media step named by the event type on the main thread, including the finish
		// events sent by the download thread.
		String storagePath = event.path;
		switch (event.type) {
			case MEDIA_PLAY:
				playMedia(storagePath, event.dataType);
				break;
			case MEDIA_DOWNLOAD_START:
				startDownLoadMedia(event.dataType, event.downloadUrl, storagePath, event.saveFlag);
				break;
			case MEDIA_DOWNLOAD_FINISH:
				finishDownloadMedia(storagePath, event.downFlag, event.saveFlag, event.dataType);
				break;
			default:
				break;
		}
	}

	/**
	 * 播放本地媒体文件，视频用系统播放器，音频用应用内播放界面
	 */
	private void playMedia(String storagePath, int dataType) {
		// The stored path is turned into a uri first; a null uri is reported as a missing file.
		Uri uri = GrowBookUtils.getMediaUri(GrowBookUtils.getImageUrl(this, storagePath, null, 0));
		if (uri == null) {
			showMsg(getString(R.string.resource_donot_exsit_tip));
			return;
		}

		// Video goes to any installed player through a view intent, and a missing player is
		// reported as a missing file.
		if (GrowBookUtils.isVideoData(dataType)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/*");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				showMsg(getString(R.string.resource_donot_exsit_tip));
			}
		} else if (GrowBookUtils.isAudioData(dataType)) {
			// Audio opens the app's own player screen with the file path.
			Intent intent = new Intent(this, PlayMediaActivity.class);
			intent.putExtra("fileName", storagePath);
			startActivity(intent);
		}
	}

	/**
	 * 下载结束后，保存或播放文件，失败时删除残留文件
	 */
	private void finishDownloadMedia(String storagePath, boolean downFlag, boolean saveFlag, int dataType) {
		// Returns early without saving or playing when no page progress views were found when the
		// download started.
		if (btnPlay == null || rpb == null) {
			return;
		}
		btnPlay.setVisibility(View.VISIBLE);
		rpb.setVisibility(View.GONE);

		// A full download goes to saving when `saveFlag` is set, or to playback otherwise, in the
		// same format the save path uses.
		if (downFlag) {
			if (saveFlag) {
				String storageFileName = Utils.getFileName(storagePath) + (GrowBookUtils.isAudioData(dataType) ? ".mp3" : ".mp4");
				eventBus.post(new SavePicSynEvent(dataType, null, new File(storagePath), storageFileName));
			} else {
				playMedia(storagePath, dataType);
			}
		} else {
			// On failure the partial file is deleted, so the next tap downloads again instead of
			// playing a broken file.
			File file = new File(storagePath);
			if (file.exists()) {
				file.delete();
			}
			if (saveFlag) {
				eventBus.post(new FreshMainEvent(FRESH_SAVE_TOAST, null));
			}
			// A download stopped through its flag ends quietly, and only other failures show the
			// error message.
			if (downThread != null && downThread.getStopDownFlag()) {
				DebugUtils.d(TAG, "-----------手动中断下载，不提示下载失败----------");
			} else {
				showMsg(getString(R.string.file_download_failed_tip));
			}
		}
	}

	/**
	 * 显示当前页的下载进度并开始下载
	 */
	private void startDownLoadMedia(int dataType, String downloadUrl, String storagePath, boolean saveFlag) {
		// Swaps the play button of the selected page for its progress ring, then starts the
		// download.
		View view = viewPager.findViewById(positionSelected);
		if (view != null) {
			btnPlay = (Button) view.findViewById(R.id.btn_play);
			rpb = (RoundProgressBar) view.findViewById(R.id.round_progress_bar);
			if (btnPlay != null && rpb != null) {
				btnPlay.setVisibility(View.GONE);
				rpb.setVisibility(View.VISIBLE);
			}
		}
		// The download starts even when the page views were not found; the finish step then
		// returns early.
		downLoadMediaFile(dataType, downloadUrl, storagePath, saveFlag);
	}

	private void downLoadMediaFile(int dataType, String downloadUrl, String storagePath, boolean saveFlag) {
		// Each call starts a new thread and replaces `downThread`, so page changes and `onPause`
		// can stop only the latest one.
		downThread = new MyDownloadThread(dataType, downloadUrl, storagePath, saveFlag);
		downThread.start();
	}

	/**
	 * Downloads one media file to its cache path and posts a finish event with the result and the
	 * save flag.
	 */
	private class MyDownloadThread extends Thread {
		private int dataType;
		private String downloadUrl;
		private String storagePath;
		private boolean saveFlag;
		/**
		 * Checked between reads, so a stop takes effect after the current 1024-byte chunk.
		 */
		private boolean stopDownFlag = false;

		public MyDownloadThread(int dataType, String downloadUrl, String storagePath, boolean saveFlag) {
			this.dataType = dataType;
			this.downloadUrl = downloadUrl;
			this.storagePath = storagePath;
			this.saveFlag = saveFlag;
		}

		public void setStopDownFlag(boolean stopDownFlag) {
			this.stopDownFlag = stopDownFlag;
		}

		public boolean getStopDownFlag() {
			return stopDownFlag;
		}

		@Override
		public void run() {
			// The download runs inside this call, and its result becomes the event's `downFlag`.
			eventBus.post(new PlayMediaMainEvent(MEDIA_DOWNLOAD_FINISH, dataType, storagePath, downloadUrl, downLoadFile(downloadUrl, storagePath), saveFlag));
		}

		/**
		 * 下载网络文件
		 * 
		 * @param downloadUrl
		 * @param storagePath
		 * @return 返回是否成功
		 */
		private boolean downLoadFile(String downloadUrl, String storagePath) {
			// Counts bytes written, for the percentage shown on the ring.
			int downFileSize = 0;// 已经下载的大小
			File file = new File(storagePath);
			try {
				URL url = new URL(downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				if (conn == null) {
					return false;
				}
				conn.setReadTimeout(10 * 1000);
				// Asks for an uncompressed body, so the content length matches the bytes actually
				// read.
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				int downloadResult = conn.getResponseCode();
				// Only a 200 response is read; any other status returns false without creating the
				// file.
				if (downloadResult == 200) {
					int fileSize = conn.getContentLength();

					InputStream is = conn.getInputStream();
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file);

						byte[] buffer = new byte[1024];
						int bytesRead = -1;
						int tempProgress = -1;
						int progress = 0;

						while ((bytesRead = is.read(buffer)) != -1) {
							// A raised flag stops reading and resets the ring. The partial file is
							// deleted below and false is returned.
							if (stopDownFlag) {
								rpb.setProgress(0);
								break;
							}

							downFileSize += bytesRead;

							// 更新界面
							progress = (int) (((double) (downFileSize) * 100 / (double) (fileSize)));
							// For example, 3000 of 12000 bytes gives 25 percent.
							fos.write(buffer, 0, bytesRead);

							synchronized (this) {
								// The ring is set to 100 at the end, and otherwise only when the
								// percentage changes, so it is redrawn at most about 100 times.
								if (downFileSize >= fileSize) {
									if (rpb != null) {
										rpb.setProgress(100);
									}
								} else if (tempProgress != progress) {
									if (rpb != null) {
										rpb.setProgress(progress);
									}
									tempProgress = progress;
								}
							}
						}
						fos.flush();
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} finally {
							is.close();
							conn.disconnect();
						}
					}

					// A stopped download counts as failed and leaves no file behind.
					if (stopDownFlag) {
						file.delete();
						return false;
					}
					return true;
				}
				return false;
			} catch (Exception e) {
				// Any error during connect, read or write is logged and reported as false.
				Log.e(TAG, "downloadFile catch Exception:", e);
			}
			return false;
		}
	}

	/**
	 * 显示下载进度
	 */
	private void showProgress() {
		// Posts to the UI thread, so it can be called from the image loader, the handler or an
		// async event.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 隐藏下载进度
	 */
	private void hideProgress() {
		// Resets the progress after hiding, so the next showing starts at 0.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
			}
		});
	}

	/**
	 * Opens the favourite picker with the record, the current resource id and `idx`, and the full
	 * list; its result moves the pager.
	 */
	private void gotoFavoriteActivity(){
		if (NetworkUtil.isNetworkAvailable(this)) {
			Intent it = new Intent(ResourceDetailActivity.this, FavoritePicActivity.class);
			it.putExtra("objectId", recordId);
			it.putExtra("resourceId", resourceId);
			it.putExtra("idx", mIdx);
			// The list is sent as a `Serializable`, so each resource element must be serializable
			// too.
			it.putExtra("resourceList", (Serializable) resourceList);
			it.putExtra("fromComment",fromComment);
			startActivityForResult(it, FAVORITE_PIC);
			Utils.enterBottomAnim(this);
		}
	}

	/**
	 * The current resource's `idx`, or -1 when it has none.
	 */
	private int mIdx=-1;
}
