/*
 * Shows one child's growth records as a pull-to-refresh timeline, with a cover row on top, and
 * lets the viewer open, like, comment on and share each record. Loading works through posted
 * events: background handlers fetch a page from the server into the local database, then read the
 * same page back 21 rows at a time, and a main-thread handler merges it into recordList behind the
 * cover row in topList before rebuilding list for the adapter. Broadcasts and activity results
 * post further events that add, edit or delete single records, and like or comment calls repaint
 * only the row on screen. The comment dialog reports the soft keyboard height, which scrolls the
 * tapped row above it. A helper thread and the upload handler animate upload progress on visible
 * rows.
 */
package com.quatetix.grow.android.activity.my;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.act.ActInfoDetailActivity;
import com.quatetix.grow.android.activity.act.ResourceDetailActivity;
import com.quatetix.grow.android.activity.album.AlbumAddAndModifyActivity;
import com.quatetix.grow.android.activity.chart.MyChartActivity;
import com.quatetix.grow.android.activity.coverpage.CoverListSelcectActivity;
import com.quatetix.grow.android.activity.indexfragment.adapter.MyGrowListAdapter;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Comment;
import com.quatetix.grow.android.db.entity.GrowData;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Like;
import com.quatetix.grow.android.db.entity.MyIndexRecord;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.Record;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.Student;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.dbservice.AlbumDBService;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;
import com.quatetix.grow.android.dbservice.CommentDBService;
import com.quatetix.grow.android.dbservice.LikeDBService;
import com.quatetix.grow.android.dbservice.MyIndexRecordDBService;
import com.quatetix.grow.android.dbservice.StudentDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.quatetix.grow.android.listener.CommentImageClickListener;
import com.quatetix.grow.android.myentity.ActionItem;
import com.quatetix.grow.android.myentity.CommentReplyTarget;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.EmotionUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.LastClickTime;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PermissionUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.weixin.ShareDialog;
import com.quatetix.grow.android.widget.CommentEditDialog;
import com.quatetix.grow.android.widget.EmotionLinearLayout;
import com.quatetix.grow.android.widget.MyConfirmDialog;
import com.quatetix.grow.android.widget.NoScrollGridView;
import com.quatetix.grow.android.widget.TextViewURLSpan;
import com.quatetix.grow.android.widget.TitlePopup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for popup item clicks, comment link clicks, emotion panel callbacks
 * and comment image clicks; the nested listener classes further down are bound to row indices in
 * list.
 */
public class MyIndexRecordsActivity extends BaseActivity implements
		View.OnClickListener, TitlePopup.OnItemOnClickListener,
		TextViewURLSpan.TextURLSpanCallBack, EmotionLinearLayout.OnEmotionLayoutListener,
			CommentImageClickListener.OnCommentImageClickListener {

	private static final String TAG = "MyIndexRecordsActivity";

	/**
	 * The current identity from the application. sendComment casts it to TeacherClassRelation,
	 * Principal or Child according to roleType, so the two must agree.
	 */
	private Identity identity;
	/**
	 * True only when a Child identity views its own child's records; only then can the cover row
	 * be tapped to choose a new cover.
	 */
	private boolean isMine = false;
	private Button headBtnLeft, headBtnRight;
	private TextView headTitle;
	private DisplayImageOptions coverOptions;
	private long roleId;
	private int roleType;
	private long childId;
	private ImageLoader mImageLoader;
	private PullToRefreshListView refreshListView;
	private ListView mListView;
	/**
	 * Set once a page comes back with 20 or fewer rows, meaning no older rows remain;
	 * CreateMIREvent reads it when deciding whether to move the paging cursor.
	 */
	private boolean listEnd = false;
	/**
	 * Last row of the most recently merged page; its startAt time is sent as the createAt cursor
	 * when the next server page is requested.
	 */
	private MyIndexRecord lastSyncMyRecord;
	/**
	 * Request codes for startActivityForResult. COMMENT_RECORD_HAS_DELETED is instead used as a
	 * CommentAndLikeMainEvent type, matching the server's result code 9.
	 */
	private static final int ADD_RECORD = 1;
	private static final int COMMENT_RECORD_HAS_DELETED = 9;
	private static final int RESOURCE_DETAIL = 4;
	private static final int RESOURCE_COVER = 5;
	/**
	 * The exact list handed to the adapter: topList first, then recordList, plus a trailing null
	 * when only the cover row would be left. Indices in it are the ones the row listeners receive
	 * through setPosition.
	 */
	private ArrayList<MyIndexRecord> list = new ArrayList<MyIndexRecord>();
	/**
	 * Holds at most the single cover row, objectType -1, built by clearList.
	 */
	private List<MyIndexRecord> topList = new ArrayList<MyIndexRecord>();
	/**
	 * Records merged so far, newest first. Its size is the offset of the next local page and of
	 * the database window replaced after a server fetch.
	 */
	private List<MyIndexRecord> recordList = new ArrayList<MyIndexRecord>();
	private DisplayImageOptions options;
	private BaseApplication app;
	private SchoolClass sc;
	private Child child;
	private MyGrowListAdapter myGrowListAdapter;
	private boolean isClassmate = false;
	private String coverUrl = "";
	private LinearLayout ll_uplod;
	private RelativeLayout rl_uplod;
	/**
	 * objectId whose upload progress myUplodThread is animating; -1 until the first thread starts.
	 */
	private long upThreadObjectId = -1;
	private TextView tv_uplod_count, tv_uplod_percent;
	private ProgressBar uplod_progress_bar;
	/**
	 * Set by a pull-down refresh and cleared when a page is merged or an upload count arrives;
	 * while it is true the progress thread leaves its loop.
	 */
	private boolean flashIng = false;
	/**
	 * Stops a quick second tap from opening the detail screen twice; onResume re-arms it.
	 */
	private boolean clickIntoDetail = true;

	public boolean getIsShowComment() {
		return isShowComment;
	}
	/**
	 * Whether comment actions are offered; initData takes it from the identity's or class's
	 * comment status, and local comment lists are loaded with it.
	 */
	private boolean isShowComment = true;
	/**
	 * When true, the next loadMore with firstTimeLoadFlag shows the refresh spinner and asks the
	 * server, then the flag is cleared. It starts from the "refreshFlag" intent extra and is set
	 * again by a pull-down.
	 */
	private boolean refreshFlag = false;

	// 评论、赞、分享
	private TitlePopup titlePopup;
	/**
	 * Created on the first share and reused afterwards.
	 */
	private ShareDialog shareDialog;
	private EmotionLinearLayout mEmotionLayout;
	private CommentEditDialog commentEditDialog;
	/**
	 * Dialog with block, unblock, delete and cancel buttons, created once and re-shown with
	 * buttons matching the viewer's permissions.
	 */
	private MyConfirmDialog commentOperateDialog;
	private Dialog clipDialog;
	private Button btnCommentBlock, btnCommentCancelBlog, btnCommentDelete,
			btnCancel;
	private Button btnClipBoard;
	private String clipBoardContent;

	private View rootView;
	/**
	 * Pixel sizes read in initData; listViewScrollHeight subtracts them from the screen height to
	 * find the space left above the comment dialog.
	 */
	private int screenHeight, statusBarHeight, headLayoutHeight,
			commentEditDialogHeight, listItemPaddingTop;
	/**
	 * Keyboard watcher added in setUpListener; onDestroy needs this same reference to remove it.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
	private static final int COMMENT_REFRESH_ITEM = 1;
	private static final int SCROLL_LIST_VIEW = 2;
	/**
	 * Receives the delayed SCROLL_LIST_VIEW message from the keyboard watcher, whose bundle
	 * carries the target row bottom and the keyboard height in pixels.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMENT_REFRESH_ITEM:
				break;
			case SCROLL_LIST_VIEW:
				Bundle msgBundle = msg.getData();
				if (msgBundle != null) {
					listViewScrollHeight(
							msgBundle.getInt("scrollItemPosition"),
							msgBundle.getInt("softKeyboardHeight"));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView finds the views that setUpListener wires, and initData runs last
		// because it reads those views, may finish the activity when no child is known, and starts
		// the first load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_index_records);
		initView();
		setUpListener();
		initData();

	}

	@Override
	protected void onResume() {
		// Re-arms record detail opening each time the screen comes back to the front.
		clickIntoDetail = true;
		super.onResume();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onDestroy() {
		// Clears the classmate child id stored by initChild and unregisters the receiver
		// registered in initData.
		app.setViewChildId(-1L);
		if (myIndexReceiver != null) {
			unregisterReceiver(myIndexReceiver);
		}
		// removeOnGlobalLayoutListener exists from JELLY_BEAN on; older releases only have
		// removeGlobalOnLayoutListener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			rootView.getViewTreeObserver().removeOnGlobalLayoutListener(
					mLayoutChangeListener);
		} else {
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(
					mLayoutChangeListener);
		}
		// Dismisses the lazily created dialogs so none stays attached to the window of a destroyed
		// activity.
		if (commentEditDialog != null) {
			commentEditDialog.dismiss();
		}
		if (commentOperateDialog != null) {
			commentOperateDialog.dismiss();
		}
		if (clipDialog != null) {
			clipDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initView() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		headBtnRight = (Button) findViewById(R.id.head_btn_right);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Positions in this inner ListView run one ahead of indices in list, which is why item
		// clicks use position - 1 and child view lookups add 1.
		mListView = refreshListView.getRefreshableView();
		mEmotionLayout = (EmotionLinearLayout) findViewById(R.id.emotion_layout);
		headBtnRight.setBackgroundResource(R.drawable.record_add_btn);
	}

	private void setUpListener() {
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The size check avoids an index error before anything is loaded; a null row is
				// the placeholder added after an empty load and is ignored.
				if (MyIndexRecordsActivity.this.list.size() != 0) {
					MyIndexRecord mir = MyIndexRecordsActivity.this.list
							.get(position - 1);
					if (mir != null) {
						switch (mir.getObjectType()) {
						// Cover row: only the owner may pick a new cover. The current url goes
						// along as an extra and the choice comes back as RESOURCE_COVER.
						case -1:
							//设置封面
							if (isMine){
								Intent intent0 = new Intent(MyIndexRecordsActivity.this, CoverListSelcectActivity.class);
								coverUrl = mir.getContent();
								intent0.putExtra("coverUrl", coverUrl);
								startActivityForResult(intent0, RESOURCE_COVER);
							}
							break;
						case 1: // 记录详情
							// The guard is cleared here and restored in onResume, so a second tap
							// before the detail screen appears does nothing.
							if (clickIntoDetail) {
								clickIntoDetail = false;
								startToActInfoDetailActivity(mir);
							}
							break;
						// Types 7 and 8 are growth data rows and open the chart screen rather than
						// the record detail.
						case 7:
						case 8:
							startToChartActivity(mir);
							break;
						}
					}
				}
			}
		});
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				// flashIng stops any running progress animation. refreshData(false) skips the
				// immediate local reload and calls loadMore(true, true): online, refreshFlag makes
				// it show the spinner and ask the server for the first page; offline, it reloads
				// the first page from the database.
				flashIng = true;
				refreshFlag = true;
				refreshData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				// Online this asks the server for the page after the createAt cursor; offline it
				// reads the next local page starting at recordList.size().
				loadMore(false, true);
			}
		});

		// 软键盘弹出事件监听
		rootView = this.getWindow().getDecorView();
		// Detects the soft keyboard from the gap between the root view height and the bottom of
		// the visible frame. For example, a root of 1920 px and a frame bottom of 1100 give 820;
		// with a previous gap of 0 the rise exceeds 50, so if a comment dialog just opened a
		// scroll is scheduled 100 ms later.
		mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 应用可以显示的区域。此处包括应用占用的区域，包括标题栏不包括状态栏
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				// 键盘的高度=屏幕高度-应用占用的区域高度
				int screenHeight = rootView.getRootView().getHeight(); // 屏幕高度
				int softKeyboardHeight = screenHeight - r.bottom; // 软键盘高度
				// scrollableFlag is armed by showCommentEditDialog and cleared here, so each
				// dialog opening scrolls once at most.
				if (softKeyboardHeight - previousHeightDiffrence > 50
						&& scrollableFlag) {
					scrollableFlag = false;
					Message msg = mHandle.obtainMessage();
					msg.what = SCROLL_LIST_VIEW;
					Bundle bundleMsg = new Bundle();
					bundleMsg.putInt("scrollItemPosition",
							scrollItemBottomPosition);
					bundleMsg.putInt("softKeyboardHeight", softKeyboardHeight);
					msg.setData(bundleMsg);
					mHandle.sendMessageDelayed(msg, 100);
				}
				// Stored after every layout pass, so only a rise of more than 50 px between passes
				// counts as the keyboard opening.
				previousHeightDiffrence = softKeyboardHeight;
				// Gaps of 100 px or less are not taken as a keyboard; larger ones are saved to
				// preferences and used to size the emotion panel to match the keyboard.
				if (softKeyboardHeight > 100) {
					// 以上判断用于消除某些手机上的误差
					PreferencesUtils.setIntPreference(
							getApplicationContext(), "growPreference",
							"keyboardHeight", softKeyboardHeight);
					mEmotionLayout.setEmotionLayoutHeight(softKeyboardHeight);
				}
			}
		};
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				mLayoutChangeListener);
		mEmotionLayout.setOnEmotionLayoutListener(this);
	}

	/**
	 * Reads role, child and image settings from the application, then decides whose records are
	 * shown and whether comments are on, before configuring the list and starting the first load.
	 */
	private void initData() {
		app = (BaseApplication) getApplication();
		roleId = app.getIdentityId();
		childId = app.getChildId();
		roleType = app.getIdentityType();
		identity = app.getCurrentIdentity();
		mImageLoader = app.getImageLoader();
		options = app.getHeadImageOptions();
		coverOptions = app.getCoverImageOptions();
		sc = app.getSchoolClass();
		screenHeight = ScreenUtil.screenHeightPixels(this);
		statusBarHeight = ScreenUtil.getStatusHeight(this);
		headLayoutHeight = getResources().getDimensionPixelOffset(
				R.dimen.head_layout_height);
		commentEditDialogHeight = getResources().getDimensionPixelOffset(
				R.dimen.comment_edit_layout_height);
		listItemPaddingTop = getResources().getDimensionPixelOffset(
				R.dimen.list_item_padding_top);

		// Both actions feed one receiver, which tells delete, update and upload-count broadcasts
		// apart by their extras.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quatetix.grow.android.activity.classspace.findIndex");
		filter.addAction("com.quatetix.grow.android.activity.broadcast.thumb");
		registerReceiver(myIndexReceiver, filter);
		refreshFlag = getIntent()
				.getBooleanExtra("refreshFlag", false);
		// A positive studentId means a specific student was opened. It counts as the viewer's own
		// timeline only when that student's child id equals the logged-in child id and the
		// identity is a Child.
		long studentId = getIntent().getLongExtra("studentId", -1l);
		if (studentId > 0) {
			Student stu = StudentDBService.getInstance().findById(studentId);
			if (stu != null) {
				if (stu.getChildId() == childId
						&& identity instanceof Child) {
					isMine = true;
					coverUrl = identity.getBgPicUrl();
					initChild(true, stu);
				} else {
					isMine = false;
					coverUrl = stu.getBgPicUrl();
					initChild(false, stu);
				}
			}
		} else {
			// Without a student id only a Child identity gets a timeline; for other roles child
			// stays null and the activity finishes below.
			if (identity instanceof Child) {
				isMine = true;
				coverUrl = identity.getBgPicUrl();
				initChild(true, null);
			}
		}
		// Role 2 takes the comment status from its own identity, roles 3 and 1 from the school
		// class when one exists; status 1 turns comments on, any other value off, and without a
		// class the default of true stays.
		if (roleType == 2) {
			isShowComment = identity.getCommentStatus().intValue() == 1 ? true
					: false;
		} else if (roleType == 3) {
			if (sc != null) {
				isShowComment = sc.getCommentStatus().intValue() == 1 ? true
						: false;
			}
		} else if (roleType == 1 && sc != null) {
			isShowComment = sc.getCommentStatus().intValue() == 1 ? true
					: false;
		}

		// Nothing can be loaded without a child, because every query and request uses
		// child.getId().
		if (child == null) {
			finish();
		} else {
			// Mode BOTH enables pull-down refresh and pull-up paging, which reach the two
			// callbacks set in setUpListener.
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			refreshListView.getLoadingLayoutProxy(false, true)
					.setPullLabel("上拉加载");
			refreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
					"下拉刷新");
			refreshListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(
					"加载中...");
			refreshListView.getLoadingLayoutProxy(true, true)
					.setReleaseLabel("松开加载");
			refreshListView.setOnScrollListener(new PauseOnScrollListener(
					mImageLoader, false, true)); // 快速滑动的时候不加载图片
			// The adapter gets the same list object that resetList rebuilds in place, but each
			// change still needs setList to redraw.
			myGrowListAdapter = new MyGrowListAdapter(this, list,
					child.getHeadUrl(), isClassmate);
			refreshListView.setAdapter(myGrowListAdapter);
			// Shows the cached first page at once, then calls loadMore(true, false): online with
			// refreshFlag set it also fetches from the server, otherwise nothing more happens.
			refreshData(true);
		}
	}

	/**
	 * flag true: the viewer's own child, with the add button shown. flag false: a Child is
	 * assembled from the student's id, name, head picture and sex, the add button is hidden, and
	 * the child id is stored in the application until onDestroy resets it.
	 */
	private void initChild(boolean flag, Student stu) {
		if (flag) {
			headTitle.setText("我的成长记录");
			headBtnRight.setVisibility(View.VISIBLE);
			isClassmate = false;
			child = (Child) identity;
		} else {
			if (stu != null) {
				headTitle.setText(stu.getName() + "的成长记录");
				child = new Child();
				child.setId(stu.getChildId());
				child.setName(stu.getName());
				child.setHeadUrl(stu.getHeadUrl());
				child.setSex(stu.getSex());
				headBtnRight.setVisibility(View.GONE);
				isClassmate = true;
				app.setViewChildId(stu.getChildId()); // 查看同学的时候保存其childId
			}
		}
	}

	/**
	 * Only the first load reads the local page directly; both paths then go through loadMore,
	 * which decides between server and database.
	 */
	private void refreshData(boolean firstTimeLoadFlag) {
		if (firstTimeLoadFlag) {
			queryLocalData(true, false);
		}
		loadMore(true, !firstTimeLoadFlag);
	}

	/**
	 * firstTimeLoadFlag selects the first page or the next one, and flag allows the local
	 * fallback. Online, a first load goes to the server only when refreshFlag is set, otherwise
	 * reloads the local first page if flag allows; a later page always goes to the server.
	 * Offline, the local page is read only when flag is true.
	 */
	private void loadMore(boolean firstTimeLoadFlag, boolean flag) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			if (firstTimeLoadFlag) {
				if (refreshFlag) {
					refreshFlag = false;
					setRefreshing(true);
				} else if (flag) {
					queryLocalData(true, true);
				}
			} else {
				requestData(false);
			}
		} else {
			if (flag) {
				queryLocalData(firstTimeLoadFlag, true);
			}
		}
	}

	/**
	 * Waits 300 ms before showing the spinner and posting the server request; called with false it
	 * does nothing.
	 */
	private void setRefreshing(final boolean firstTimeLoadFlag) {
		if (firstTimeLoadFlag) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshListView.setRefreshing(true);
					requestData(true);
				}
			}, 300);
		}
	}

	/**
	 * Picked up by onEventAsync(RequestDataEvent), which performs the network call off the main
	 * thread.
	 */
	private void requestData(boolean firstTimeLoadFlag) {
		eventBus.post(new RequestDataEvent(firstTimeLoadFlag));
	}

	/**
	 * For a first page the cursor, listEnd and all three lists are reset before the read, so
	 * offsets start at 0; the cover row is added back later by clearList on the main thread.
	 */
	private void queryLocalData(boolean firstTimeLoadFlag, boolean showToast) {
		if (firstTimeLoadFlag) {
			lastSyncMyRecord = null;
			listEnd = false;
			this.list.clear();
			this.topList.clear();
			this.recordList.clear();
		}
		eventBus.post(new LoadLocalDataEvent(firstTimeLoadFlag, showToast));
	}

	/**
	 * Empties the lists and adds back the cover row, using the child's name and the current
	 * coverUrl with zero likes; with no child topList stays empty.
	 */
	private void clearList() {
		this.list.clear();
		this.topList.clear();
		this.recordList.clear();

		if (child != null) {
			MyIndexRecord mir = new MyIndexRecord();
			mir.setObjectType(-1);
			mir.setName(getRoleName());
			mir.setContent(coverUrl);
			mir.setLikeCount(0);
			topList.add(mir);
		}
	}

	private String getRoleName() {
		return child.getName();
	}

	/**
	 * 重新组装数据
	 */
	private void resetList() {
		// Rebuilds list in place as topList then recordList; callers push it to the adapter or
		// post a FreshMainEvent afterwards.
		this.list.clear();

		if (!this.topList.isEmpty()) {
			this.list.addAll(this.topList);
		}

		if (!this.recordList.isEmpty()) {
			this.list.addAll(this.recordList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_left:
			finish();
			break;
		case R.id.head_btn_right:// 添加成长记录
			// Adding a record needs the network; the new record is reported back under ADD_RECORD.
			if (NetworkUtil.isNetworkAvailable(this)) {
				Intent intent = new Intent(this, AlbumAddAndModifyActivity.class);
				startActivityForResult(intent, ADD_RECORD);
			}
			break;
		case R.id.btn_clip_board:
			hideClipDialog();
			Utils.setClipboard(getApplicationContext(), clipBoardContent);
			break;
		case R.id.btn_comment_block: // 屏蔽
			// The numbers become operateType in CommentSynEvent, where 0 means adding a comment.
			commentOperate(2);
			break;
		case R.id.btn_comment_cancel_block: // 取消屏蔽
			commentOperate(3);
			break;
		case R.id.btn_comment_delete: // 删除
			commentOperate(1);
			break;
		case R.id.btn_cancel: // 取消
			hideCommentOperateDialog();
			break;
		}
	}

	/**
	 * 评论长按操作
	 * 
	 * @param commentOperateType
	 *            1-删除 2-屏蔽 3-取消屏蔽
	 */
	private void commentOperate(int commentOperateType) {
		// The dialog closes in every case; the request is posted only online and after a long
		// click has set operatorComment.
		hideCommentOperateDialog();
		if (NetworkUtil.isNetworkAvailable(getApplicationContext())
				&& operatorComment != null) {
			eventBus.post(new CommentSynEvent(operatorComment,
					commentOperateType, commentIndexRecord));
		}
	}

	/**
	 * 评论成长记录
	 * 
	 * @param comment
	 */
	private void sendComment(String comment) {
		// Needs the network, non-empty text and a target record chosen by a row or comment tap.
		// The comment's source comes from the record's id and its converted type, its author is
		// the current role, and its block fields start cleared.
		if (NetworkUtil.isNetworkAvailable(getApplicationContext())
				&& StringUtil.hasLength(comment)
				&& commentIndexRecord != null) {
			MyIndexRecord mir = commentIndexRecord;
			Comment commentEntity = new Comment();
			commentEntity.setSourceId(commentIndexRecord.getObjectId());
			commentEntity.setSourceType(GrowBookUtils
					.convertIndexTypeToSourceType(commentIndexRecord
							.getObjectType()));
			commentEntity.setTargetType(roleType);
			commentEntity.setTargetId(roleId);
			commentEntity.setRecordId(commentIndexRecord.getObjectId());
			commentEntity.setRecordType(commentIndexRecord.getObjectType());
			commentEntity.setContent(comment);
			commentEntity.setBlockerId(0L);
			commentEntity.setBlockerType(0);
			commentEntity.setBlockStatus(0);
			commentEntity.setBlockContent("");
			// The author label depends on the role: teacher name plus the teacher suffix string,
			// manager name plus role name, or parent's child name plus relation. Any other
			// roleType leaves name, sex and picture unset.
			switch (roleType) {
			case 1:// 教师
				TeacherClassRelation tcr = (TeacherClassRelation) identity;
				commentEntity.setTargetName(tcr.getName()
						+ getString(R.string.teacher_str));
				commentEntity.setTargetSex(0);
				commentEntity.setTargetHeadUrl(tcr.getHeadUrl());
				break;
			case 2:// 园管理者
				Principal principal = (Principal) identity;
				commentEntity.setTargetName(principal.getName()
						+ GrowBookUtils.getPrincipalRoleName(
								getApplicationContext(),
								principal.getRoleName()));
				commentEntity.setTargetSex(0);
				commentEntity.setTargetHeadUrl(principal.getHeadUrl());
				break;
			case 3:// 家长
				Child child = (Child) identity;
				commentEntity.setTargetName(child.getName()
						+ child.getRelation());
				commentEntity.setTargetSex(child.getSex());
				commentEntity.setTargetHeadUrl(child.getHeadUrl());
				break;
			}
			// 设置回复目标
			if (mCommentReplyTarget != null
					&& (mCommentReplyTarget.getRoleId() != roleId || mCommentReplyTarget
							.getRoleType() != roleType)) {
				// A reply target is set only when it is someone other than the viewer, so tapping
				// one's own comment posts an ordinary comment.
				commentEntity.setDesTargetId(mCommentReplyTarget.getRoleId());
				commentEntity.setDesTargetName(mCommentReplyTarget
						.getRoleName());
				commentEntity
						.setDesTargetType(mCommentReplyTarget.getRoleType());
			}
			// The record goes along so the background handler can update its comment list and
			// count.
			eventBus.post(new CommentSynEvent(commentEntity, 0, mir));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled screens return nothing, and each case also checks for its own marker extra
		// before reading data.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ADD_RECORD:
				// The created record's id, type and picture count are handed to
				// onEventAsync(CreateMIREvent), which reads the record back from the database.
				if (data.hasExtra("create")) {
					long objectId = data.getLongExtra("objectId", -1);
					int objectType = data.getIntExtra("objectType", -1);
					int picNum = data.getIntExtra("picNum", 0);
					eventBus.post(new CreateMIREvent(objectId, objectType,
							picNum));
				}
				break;
			case RESOURCE_DETAIL:
				if (data.hasExtra("resourceDetail")) {
					long objectId = data.getLongExtra("objectId", -1);
					int objectType = data.getIntExtra("objectType", -1);
					int picNum = data.getIntExtra("picNum", 0);
					eventBus.post(new ResourceDetailUpdateCirEvent(objectId,
							objectType, picNum));
				}
				break;
			case RESOURCE_COVER:
				// Updates the first cover row and coverUrl, then repaints the visible cover image
				// directly. With the cover at index 0 and the first visible position 0, the child
				// view is 0 - 0 + 1 = 1. If the row is off screen its view is null and nothing is
				// drawn here.
				if (data.hasExtra("coverUrl")) {
					int clickPosition = -1;
					String cover = data.getStringExtra("coverUrl");
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i) != null && list.get(i).getObjectType() != null && list.get(i).getObjectType().intValue() == -1) {
							list.get(i).setContent(cover);
							coverUrl = cover;
							clickPosition = i;
							break;
						}
					}
					if (clickPosition != -1) {
						ListView listView = refreshListView.getRefreshableView();
						int firstPo = listView.getFirstVisiblePosition();
						int lastPo = listView.getLastVisiblePosition();
						int relativePo = clickPosition - firstPo + 1;
						View view = listView.getChildAt(relativePo);
						if (view != null) {
							ImageView imageView = (ImageView) view
									.findViewById(R.id.imageview);
							// 设置图片
							if (cover == null || !StringUtil.hasLength(cover)) {
								// An empty url shows the placeholder drawable; otherwise the
								// medium-size cover url is loaded with the cover options.
								imageView.setBackgroundResource(R.drawable.list_item_none_pic);
							} else {
								mImageLoader.displayImage(GrowBookUtils
										.getCoverImageUrl(this, cover, "m", 0),
										imageView, coverOptions);
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Type 0 just redraws after an add, edit or delete already changed list; type 1 merges a
	 * freshly read page.
	 */
	public void onEventMainThread(FreshMainEvent event) {
		switch (event.type) {
		case 0: // 添加成长记录/修改成长记录/删除成长记录
			myGrowListAdapter.setList(this.list);
			break;
		case 1:// 加载数据
			List<MyIndexRecord> mirList = event.mirList;
			if (mirList != null && !mirList.isEmpty()) {
				// Pages are read with a limit of 21. Twenty or fewer rows means the end was
				// reached; 21 means more exist, so only 20 are kept and the 21st is read again as
				// the first row of the next page at offset recordList.size().
				if (mirList.size() <= 20) {
					listEnd = true;
					if (event.showToast) {
						ToastUtil.showToast(this, R.string.load_complete_tip,
								Toast.LENGTH_SHORT);
					}
				} else {
					mirList = mirList.subList(0, 20);
				}
				// The last kept row becomes the cursor, for example the 20th row of a full page.
				lastSyncMyRecord = mirList.get(mirList.size() - 1);
				recordList.addAll(mirList);
			} else {
				listEnd = true;
				if (event.showToast) {
					ToastUtil.showToast(this, R.string.load_complete_tip,
							Toast.LENGTH_SHORT);
				}
			}
			resetList();
			// With at most the cover row left, a null row is appended; the click listeners skip
			// null rows.
			if (list.size() <= 1) {
				list.add(null);
			}
			myGrowListAdapter.setList(this.list);
			// Stops the pull spinner and clears flashIng so upload progress can animate again.
			refreshListView.onRefreshComplete();
			flashIng = false;
			break;
		}
	}

	/**
	 * 从服务器请求成长记录数据
	 * 
	 * @param event
	 *            {@link MyIndexRecordsActivity.RequestDataEvent}
	 */
	public void onEventAsync(final RequestDataEvent event) {
		// Posts to child/index with the viewer's role, the child id and a request for comments and
		// likes. Later pages add createAt, the cursor's start time in milliseconds. The reply is
		// written to the database by parseData, and the page is then read back locally, so server
		// data always reaches the screen through the database.
		String url = GrowBookUtils.getBaseUrl(this) + "child/index";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("targetId", String.valueOf(roleId)));
		values.add(new BasicNameValuePair("targetType", String.valueOf(roleType)));
		values.add(new BasicNameValuePair("childId", String.valueOf(child.getId())));
		values.add(new BasicNameValuePair("showCommentsAndLikes", Boolean.TRUE.toString()));
		if (!event.firstTimeLoadFlag && lastSyncMyRecord != null) {
			values.add(new BasicNameValuePair("createAt", String.valueOf(lastSyncMyRecord.getStartAt().getTime())));
		}
		String res = BaseRequest.postRequest(url, values);
		parseData(res, event.firstTimeLoadFlag);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryLocalData(event.firstTimeLoadFlag, true);
			}
		});
	}

	/**
	 * 从本地数据库加载成长记录数据
	 * 
	 * @param event
	 *            {@link MyIndexRecordsActivity.LoadLocalDataEvent}
	 */
	public void onEventAsync(final LoadLocalDataEvent event) {
		// Reads newest-first rows for this viewer and child, skipping the recordList.size() rows
		// already shown and taking up to 21 so FreshMainEvent can tell whether more exist. Each
		// row is then filled with its resources, its comments filtered by role and comment
		// setting, its likes and its pending upload count.
		final List<MyIndexRecord> mirList = MyIndexRecordDBService.getInstance()
				.findPageByOwnerIdAndOwnerTypeAndChildIdOrderByCreateAtDesc(
						roleId, roleType, child.getId(),
						recordList.size(), 21);
		for (MyIndexRecord mir : mirList) {
			mir.setIndexRecordResource();
			mir.setIndexRecordCommentList(roleId, roleType, isShowComment);
			mir.setIndexRecordLikeList();
			mir.setIndexRecordUnUploadCount();//在采集箱中该成长记录尚需上传文件数
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The lists are cleared and the cover row rebuilt before the page is merged;
				// reversing the two steps would wipe the new page.
				firstTimeLoadData(event.firstTimeLoadFlag);
				// 刷新数据
				eventBus.post(new FreshMainEvent(1,
						mirList, false, event.showToast));
			}
		});
	}

	/**
	 * 处理服务器返回数据
	 * 
	 * @param json
	 * @param firstTimeLoadFlag
	 */
	private void parseData(String json, boolean firstTimeLoadFlag) {
		// Acts only on result 0 with a non-null data array. It saves the server's requestDate as a
		// refresh time, then deletes the matching 21-row local window (offset 0 for a first page,
		// otherwise recordList.size()) and saves the parsed rows, so local rows missing from the
		// server page disappear. On a JSON error the database is left unchanged.
		try {
			if (StringUtil.hasLength(json)) {
				JSONObject obj = new JSONObject(json);
				int res = obj.getInt("result");
				if (res == 0) {
					if (!obj.isNull("data")) {
						GrowBookUtils.updateRefreshHistoryRefreshAt(this,
								JsonUtil.getLong(obj, "requestDate"),
								3);
						final List<MyIndexRecord> mirList = JsonParseUtil
								.parseMyIndexRecords(obj.getJSONArray("data"),
										roleId, roleType, child.getId());
						MyIndexRecordDBService.getInstance()
								.deleteByPageAndChildId(
										roleId,
										roleType,
										child.getId(),
										firstTimeLoadFlag ? 0 : recordList
												.size(),
										21);
						MyIndexRecordDBService.getInstance().saveMyIndexRecord(
								mirList);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a first page starts from an empty list with a fresh cover row.
	 */
	private void firstTimeLoadData(boolean firstTimeLoadFlag) {
		if (firstTimeLoadFlag) {
			clearList();
		}
	}

	/**
	 * 添加成长记录
	 * 
	 * @param event
	 *            {@link MyIndexRecordsActivity.CreateMIREvent}
	 */
	public void onEventAsync(CreateMIREvent event) {
		// Reads the created record by viewer, child and object. On one's own timeline an album
		// (type 1) also gets its resources and the count of sync actions with status 0 that still
		// belong to it, which drives the upload indicator.
		long objectId = event.objectId;
		int objectType = event.objectType;
		int picNum = event.picNum;
		MyIndexRecord mir = MyIndexRecordDBService
				.getInstance()
				.findByOwnerIdAndOwnerTypeAndChildIdAndObjectIdAndObjectType(roleId, roleType,
						childId, objectId, objectType);
		if (mir != null) {
			if (objectType == 1 && !isClassmate) {
				List<AlbumResource> arList = AlbumResourceDBService
						.getInstance().findLimitByAlbumIdOrderByIdx(
								mir.getObjectId());
				mir.setResourceList(arList);
				int saListSize = (int) SynchronizeActionDBService.getInstance()
						.findCountByStatusAndRecordIdAndRecordType(
								0, mir.getObjectId(),
								1);
				mir.setUnUplodCount(saListSize);
			}
			final MyIndexRecord newMir = mir;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The cursor moves to the new record only when there is none yet, or when the
					// list has ended and the cursor is later than the new record.
					if (lastSyncMyRecord == null
							|| (listEnd && lastSyncMyRecord.getStartAt().after(
									newMir.getStartAt()))) {
						lastSyncMyRecord = newMir;
					}
					// New records go to the top of recordList before list is rebuilt; the event's
					// returnTop is true.
					recordList.add(0, newMir);
					resetList();
					eventBus.post(new FreshMainEvent(0,
							null, true));
				}
			});
		}
	}

	/**
	 * 删除成长记录
	 * 
	 * @param event
	 *            {@link MyIndexRecordsActivity.DeleteMIREvent}
	 */
	public void onEventAsync(final DeleteMIREvent event) {
		// The rows are removed from the database first, then from recordList on the main thread by
		// matching type and id.
		MyIndexRecordDBService.getInstance()
				.deleteByChildIdAndObjectIdAndObjectType(child.getId(),
						event.objectId, event.objectType);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < recordList.size(); i++) {
					MyIndexRecord mir = recordList.get(i);
					if (mir.getObjectType() == event.objectType
							&& mir.getObjectId() == event.objectId) {
						recordList.remove(i);
					}
				}
				resetList();
				// As after a load, a lone cover row gets a null placeholder after it.
				if (list.size() <= 1) {
					list.add(null);
				}
				eventBus.post(new FreshMainEvent(0,
						null, false));
			}
		});
	}

	/**
	 * 修改成长记录
	 * 
	 * @param event
	 *            {@link MyIndexRecordsActivity.EditMIREvent}
	 */
	public void onEventAsync(EditMIREvent event) {
		// picNum is passed to updateIndexRecordData; the adapter is redrawn only when the record
		// was found.
		long objectId = event.objectId;
		int objectType = event.objectType;
		int picNum = event.picNum;
		MyIndexRecord mir = updateIndexRecordData(objectId, objectType, picNum);
		if (mir != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					eventBus.post(new FreshMainEvent(0,
							null, false));
				}
			});
		}
	}

	/**
	 * 
	 * @param event
	 *            {@link MyIndexRecordsActivity.ResourceDetailUpdateCirEvent}
	 */
	public void onEventAsync(ResourceDetailUpdateCirEvent event) {
		// Refreshes only the changed row through CommentAndLikeMainEvent instead of redrawing the
		// whole list.
		final MyIndexRecord mir = updateIndexRecordData(event.objectId,
				event.objectType, event.picNum);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				eventBus.post(new CommentAndLikeMainEvent(COMMENT_REFRESH_ITEM, mir));
			}
		});
	}
	

	/**
	 * Reads the record again and, for an album, copies name, content, counts, like state, start
	 * time, resources and picNum from the Album row, saves the record, then refreshes its pending
	 * upload count. Comments and likes are reloaded for every type. The updated object replaces
	 * the row with the same id in recordList on the main thread. Returns null when the record is
	 * missing.
	 */
	private MyIndexRecord updateIndexRecordData(long objectId, int objectType,
			int picNum) {
		MyIndexRecord mir = MyIndexRecordDBService
				.getInstance()
				.findByOwnerIdAndOwnerTypeAndChildIdAndObjectIdAndObjectType(roleId, roleType,
						child.getId(), objectId, objectType);
		if (mir != null) {
			if (objectType == 1) {
				Album album = AlbumDBService.getInstance().findById(objectId);
				if (album != null) {
					mir.setName(album.getName());
					mir.setContent(album.getContent());
					mir.setCommentCount(album.getCommentCount());
					mir.setLikeCount(album.getLikeCount());
					mir.setILike(album.getILike());
					mir.setStartAt(album.getStartAt());
					mir.setResourceList(album.getAlbumResourceList());
					mir.setPicNum(picNum);
					mir.update();
					
					int saListSize=(int) SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType(0, mir.getObjectId(), 1);
					mir.setUnUplodCount(saListSize);
				}
			}
			mir.setIndexRecordCommentList(roleId, roleType,
					isShowComment);
			mir.setIndexRecordLikeList();
			final MyIndexRecord newMir = mir;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < recordList.size(); i++) {
						if (newMir.getId().intValue() == recordList.get(i).getId().intValue()) {
							recordList.set(i, newMir);
							break;
						}
					}
					resetList();
				}
			});
			return mir;
		}
		return mir;
	}

	/**
	 * 给成长记录点赞
	 * 
	 * @param event
	 *            {@link MyIndexRecordsActivity.ZanSynEvent}
	 */
	public void onEventAsync(ZanSynEvent event) {
		// Updates the screen before the server answers: the like flag flips, the count changes by
		// one without going below 0, and both the record and its linked Record are saved. Only
		// then is like/add or like/delete posted, chosen by the state before the tap.
		MyIndexRecord mir = event.mir;
		boolean iLike = mir.getILike();
		String url = GrowBookUtils.getBaseUrl(this);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("sourceId", "" + mir.getObjectId()));
		values.add(new BasicNameValuePair("sourceType", ""
				+ GrowBookUtils.convertIndexTypeToSourceType(mir.getObjectType())));
		values.add(new BasicNameValuePair("targetId", "" + roleId));
		values.add(new BasicNameValuePair("targetType", "" + roleType));
		if (iLike) { // 取消赞
			url += "like/delete";
			mir.setLikeCount(mir.getLikeCount() > 0 ? mir.getLikeCount() - 1
					: 0);
		} else {// 点赞
			url += "like/add";
			mir.setLikeCount(mir.getLikeCount() + 1);
		}
		mir.setILike(!iLike);
		mir.update();
		updateRecordILike(mir);
		String response = BaseRequest.postRequest(url, values);
		// Gets the state before the tap, so it knows whether a like was added or removed.
		updateLikeData(mir,iLike,response);
	}

	/**
	 * 赞/取消赞 MyIndexRecord数据更新
	 * @param mir  MyIndexRecord bean 
	 * @param iLike 赞/取消赞
	 * @param response 返回结果
	 */
	private void updateLikeData(MyIndexRecord mir,boolean iLike,String response){
		// On result 0 the viewer's old like entries are removed, and for a new like a fresh Like
		// is added to the list and saved. Result 9 reports that the record was deleted. An empty
		// reply or any other result leaves the earlier local change as it is.
		boolean hasLength = StringUtil.hasLength(response);
		try {
			if (hasLength) {
				JSONObject object = new JSONObject(response);
				int res = object.getInt("result");
				if (res == 0) {
					if (iLike) {
						// 取消赞时，从点赞列表中移除该赞信息
						removeIlike(mir);
					} else {
						// 点赞时，需要在点赞列表中加入该赞信息
						removeIlike(mir);
						// Built from the current time, the record's source id and converted type,
						// the record's owner id and type, and the identity's head picture and name
						// with its relation suffix.
						Like like = new Like(System.currentTimeMillis(),
								mir.getObjectId(), GrowBookUtils
										.convertIndexTypeToSourceType(mir
												.getObjectType()),
								mir.getOwnerId(), mir.getOwnerType(), identity
										.getHeadUrl(), 0, new Date(),
								identity.getName()
										+ GrowBookUtils.getIdentityRelation(
												MyIndexRecordsActivity.this,
												identity));
						mir.getLikeList().add(like);
						LikeDBService.getInstance().saveOrUpdate(like); // 保存点赞数据
					}
					eventBus.post(new CommentAndLikeMainEvent(
							COMMENT_REFRESH_ITEM, mir)); // 发布事件
				} else if (res == 9) {
					eventBus.post(new CommentAndLikeMainEvent(
							COMMENT_RECORD_HAS_DELETED, null)); // 发布事件
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
	}
	/**
	 * 在成长记录列表中，更新点赞数据
	 * @param mir MyIndexRecord bean
	 */
	private void updateRecordILike(MyIndexRecord mir){
		// Records loaded into the timeline may link to a Record row, whose like flag has to match
		// as well.
		Record record = mir.getRecord();
		if (record != null){
			record.setILike(mir.getILike());
			record.update();
		}
	}
	/**
	 * Removes every like whose liker matches the record's owner id and type, that is the viewer
	 * the rows were stored for, and deletes it from the database; the iterator allows removal
	 * during the loop.
	 */
	private void removeIlike(MyIndexRecord mir) {
		for (Iterator<Like> iterator = mir.getLikeList().iterator(); iterator
				.hasNext();) {
			Like like = iterator.next();
			if (like.getLikerId().longValue() == mir.getOwnerId().longValue()
					&& like.getLikerType().intValue() == mir.getOwnerType().intValue()) {
				iterator.remove();
				like.delete();
			}
		}
	}

	/**
	 * 给成长记录评论
	 * 
	 * @param event
	 *            {@link MyIndexRecordsActivity.CommentSynEvent}
	 */
	public void onEventAsync(CommentSynEvent event) {
		// operateType chooses the endpoint: 0 comment/add with source, author and optional reply
		// target; 1 comment/delete; 2 and 3 comment/shield, with shieldOrNot true for 2 and false
		// for 3.
		Comment comment = event.comment;
		MyIndexRecord mir = event.mir;
		List<Comment> commentList = mir.getCommentList();
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		String url = GrowBookUtils.getBaseUrl(getApplicationContext());
		switch (event.operateType) {
		case 0:
			url += "comment/add";
			values.add(new BasicNameValuePair("sourceId", ""
					+ comment.getSourceId()));
			values.add(new BasicNameValuePair("sourceType", ""
					+ comment.getSourceType()));
			values.add(new BasicNameValuePair("sTargetId", ""
					+ comment.getTargetId()));
			values.add(new BasicNameValuePair("sTargetType", ""
					+ comment.getTargetType()));
			values.add(new BasicNameValuePair("contents", comment.getContent()));
			// The reply target fields are sent only when sendComment set them.
			if (comment.getDesTargetId() != null) {
				values.add(new BasicNameValuePair("dTargetId", ""
						+ comment.getDesTargetId()));
			}
			if (comment.getDesTargetType() != null) {
				values.add(new BasicNameValuePair("dTargetType", ""
						+ comment.getDesTargetType()));
			}
			break;
		case 1:
			url += "comment/delete";
			values.add(new BasicNameValuePair("commentId", ""
					+ comment.getId()));
			break;
		case 2:
		case 3:
			url += "comment/shield";
			values.add(new BasicNameValuePair("commentId", ""
					+ comment.getId()));
			values.add(new BasicNameValuePair("targetId", ""
					+ roleId));
			values.add(new BasicNameValuePair("targetType", "" + roleType));
			values.add(new BasicNameValuePair("shieldOrNot",
					event.operateType == 2 ? "true"
							: "false"));
			break;
		}
		String response = BaseRequest.postRequest(url, values);
		if (StringUtil.hasLength(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				int res = obj.getInt("result");
				// On success an add increases the record's comment count and saves the comment
				// with the id and createAt returned by the server; a delete decreases the count
				// without going below 0 and removes the comment; block and unblock set or clear
				// the block fields and save.
				if (res == 0) {
					switch (event.operateType) {
					case 0:
						event.mir.setCommentCount(event.mir.getCommentCount() + 1);
						event.mir.update(); // 更新成长记录评论数
						JSONObject data = obj.getJSONObject("data");
						// The comment only gets its id here, and delete and block requests later
						// send that id.
						comment.setId(JsonUtil.getLongObject(data, "id")); // id，createAt返回新值
						comment.setCreateAt(JsonUtil.getDate(data, "createAt"));
						comment.setBlockStatus(0); // 否
						comment = CommentDBService.getInstance().saveOrUpdate(
								comment); // 保存评论数据
						commentList.add(comment);
						break;
					case 1:
						event.mir.setCommentCount(event.mir.getCommentCount() > 0 ? event.mir.getCommentCount() - 1 : 0);
						event.mir.update(); // 更新成长记录评论数
						comment.delete(); // 删除评论
						commentList.remove(comment);
						break;
					case 2:
						comment.setBlockStatus(1);
						comment.setBlockerId(roleId);
						comment.setBlockerType(roleType);
						// Fixed text stored as the blocked comment's replacement content.
						comment.setBlockContent("该条评论已被屏蔽");
						CommentDBService.getInstance().saveOrUpdate(comment);
						break;
					case 3:
						comment.setBlockStatus(0);
						comment.setBlockerId(0L);
						comment.setBlockerType(0);
						comment.setBlockContent("");
						CommentDBService.getInstance().saveOrUpdate(comment);
						break;
					}
					eventBus.post(new CommentAndLikeMainEvent(
							COMMENT_REFRESH_ITEM, event.mir));
				} else if (res == 9) {
					// Result 9 means the record is gone; the event carries no record and only
					// shows a message.
					eventBus.post(new CommentAndLikeMainEvent(
							COMMENT_RECORD_HAS_DELETED, null));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 必须在主线程中更新UI
	 * 
	 * @param event
	 *            {@link MyIndexRecordsActivity.CommentAndLikeMainEvent}
	 */
	public void onEventMainThread(CommentAndLikeMainEvent event) {
		// Redraws one row only when it is on screen. For index 3 with visible positions 2 to 6,
		// position 4 is in range and the child view is 3 - 2 + 1 = 2; rows off screen are skipped
		// and show new data when bound again.
		switch (event.type) {
		case COMMENT_REFRESH_ITEM:
			int index = list.indexOf(event.mir);
			int firstPo = mListView.getFirstVisiblePosition();
			int lastPo = mListView.getLastVisiblePosition();
			int relativePo = index - firstPo + 1;
			if (index >= 0 && firstPo <= index + 1 && index + 1 <= lastPo) {
				// 第一个可见元素的position<=要刷新的元素的position  && 要刷新的元素的position<=最后一个可见元素的postion
				View view = mListView.getChildAt(relativePo);
				myGrowListAdapter.updateCommentListView(view, event.mir, index);
			}
			break;
		case COMMENT_RECORD_HAS_DELETED:// 评论或赞失败，需提示：成长记录已被删除
			showMsg(getString(R.string.record_has_deleted));
			break;
		}
	}

	/**
	 * 必须在主线程中调用分享
	 * 
	 * @param event
	 *            {@link MyIndexRecordsActivity.ShareMainEvent}
	 */
	public void onEventMainThread(ShareMainEvent event) {
		// Albums (type 1) and growth data (types 7 and 8) can be shared; for any other type
		// nothing happens. Both paths first record the shared item in preferences.
		Bitmap bitmap = null;
		MyIndexRecord mir = event.mir;
		if (shareDialog == null) {
			shareDialog = new ShareDialog(this);
		}
		if (mir.getObjectType() == 1) {
			String url = GrowBookUtils.getWxShareAlbumUrl(this,
					mir.getObjectId(), mir.getObjectType());
			@SuppressWarnings("unchecked")
			List<AlbumResource> arList = (List<AlbumResource>) mir
					.getResourceList();
			AlbumResource ar = null;
			// The first album image becomes the thumbnail. It is loaded in the background and the
			// dialog opens once it arrives; an album without images, or whose image cannot be
			// loaded, is shared with no thumbnail.
			if (arList != null && !arList.isEmpty()) {
				ar = arList.get(0);
			}
			// The "weixin" preferences are cleared and rewritten on every share, so they hold only
			// the latest item's source and viewer; "weixin_success" is emptied at the same time.
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"weixin", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.clear();
			editor.putString("sourceId", "" + mir.getObjectId());
			editor.putString("sourceType", ""
					+ GrowBookUtils.convertIndexTypeToSourceType(mir
							.getObjectType()));
			editor.putString("targetType", "" + roleType);
			editor.putString("targetId", "" + roleId);
			editor.commit();
			SharedPreferences mySharedSuccessPreferences = getSharedPreferences(
					"weixin_success", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editorSuccess = mySharedSuccessPreferences.edit();
			editorSuccess.clear();
			editorSuccess.commit();
			// The text is the record name followed by its content in 【】 brackets, either part left
			// out when empty.
			String content = "";
			if (StringUtil.hasLength(mir.getName())) {
				content += mir.getName();
			}
			if (StringUtil.hasLength(mir.getContent())) {
				content += "【" + mir.getContent() + "】";
			}
			if (ar != null) {
				// Uses the small-size url of the first image with its rotation, plus that
				// resource's data type and time.
				shareDialog.showWithWebPageOnceLoaded(url, GrowBookUtils.getImageUrl(this, ar.getResourceUrl(), "s", ar.getRotate()), content, ar.getDataType(), GrowBookUtils.getLongValue(ar.getDataTime()));
			} else {
				// With no album images the page is shared with a null bitmap and zero type and
				// time.
				shareDialog.showWithWebPage(url, bitmap, content, 0, 0);
			}
		} else if (mir.getObjectType() == 7
				|| mir.getObjectType() == 8) {
			GrowData gd = mir.getGrowData();
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"weixin", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.clear();
			editor.putString("sourceId", "" + mir.getObjectId());
			editor.putString("sourceType", ""
					+ GrowBookUtils.convertIndexTypeToSourceType(mir
							.getObjectType()));
			editor.putString("targetType", "" + roleType);
			editor.putString("targetId", "" + roleId);
			editor.commit();
			SharedPreferences mySharedSuccessPreferences = getSharedPreferences(
					"weixin_success", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editorSuccess = mySharedSuccessPreferences.edit();
			editorSuccess.clear();
			editorSuccess.commit();
			// Types 7 and 8 share a drawn picture: a height chart when the data type is 1, a
			// weight chart otherwise. Nothing opens without data or without a drawn bitmap. The
			// head picture is loaded in the background and the chart drawn once it arrives, or
			// without the head if it cannot be loaded.
			if (gd != null) {
				// Uses the child's head picture url and the record's start time; without growth
				// data no dialog opens.
				shareDialog.showGrowDataOnceLoaded(this, GrowBookUtils.getHeadUrl(this, child.getHeadUrl()),
						options, gd, getRoleName(), mir.getStartAt());
			}
		}
	}

	/**
	 * 成长箱图片上传计数
	 * @param event
	 *            {@link UplodCIREvent}
	 */
	public void onEventAsync(UplodCIREvent event) {
		// The count broadcast comes in through onReceive and is passed on to the main thread,
		// where the list rows can be changed.
		eventBus.post(new UplodMainMyIndexRecord(event.count, event.objectId,
				event.objectType));
	}
	/**
	 * 成长箱图片上传显示
	 * @param event
	 *            {@link UplodMainMyIndexRecord}
	 */
	public void onEventMainThread(UplodMainMyIndexRecord event) {
		// Calls the three-argument initData overload, which is unrelated to the setup method of
		// the same name.
		initData(event.count, event.objectId, event.objectType);
	}

	/**
	 * 发评论
	 * 
	 * @param replyTarget
	 *            回复对象(如果为空，表示评论)
	 * @param indexPosition
	 *            索引item的位置
	 * @param commentItemPosition
	 *            评论item的位置
	 */
	@Override
	public void textUrlOnClick(CommentReplyTarget replyTarget,
			int indexPosition, int commentItemPosition) {
		// Tapping a name in a comment replies to that person: the record and reply target are
		// remembered and the scroll target is measured while the row is still visible, before the
		// dialog opens.
		if (isShowComment) {
			commentIndexRecord = list.get(indexPosition);
			mCommentReplyTarget = replyTarget;
			scrollItemBottomPosition = getScrollItemBottomPosition(
					indexPosition, commentItemPosition);
			showCommentEditDialog();
		}
	}

	@Override
	public void onItemClick(ActionItem item, int position, View view) {
		// Positions follow the order built in MyPopupBtnClickListener: like first, then comment if
		// comments are on, then share; with comments off position 1 is share.
		if (position == 1) { // 发评论 / 分享（没有评论）
			if (isShowComment) {
				comment();
			} else {
				share();
			}
		} else if (position == 0) { // 点赞
			zan();
		} else if (position == 2) { // 有评论条件下 分享
			share();
		}
	}

	/**
	 * 评论
	 */
	private void comment() {
		// A plain comment has no reply target, and the scroll target is the bottom of the whole
		// row (comment position -1).
		mCommentReplyTarget = null;
		scrollItemBottomPosition = getScrollItemBottomPosition(
				list.indexOf(commentIndexRecord), -1);
		showCommentEditDialog();
	}

	/**
	 * 分享
	 */
	private void share() {
		eventBus.post(new ShareMainEvent(commentIndexRecord));
	}

	/**
	 * 赞
	 */
	private void zan() {
		// Needs the network and a record picked by a row tap.
		if (NetworkUtil.isNetworkAvailable(getApplicationContext())
				&& commentIndexRecord != null) {
			eventBus.post(new ZanSynEvent(commentIndexRecord));
		}
	}

	private int getScrollItemBottomPosition(int indexPosition,
			int commentItemPosition) {
		// Returns the bottom pixel of the row, or of one comment inside it, measured from the list
		// top. It returns -1 when the row view is not on screen, and listViewScrollHeight then
		// does not scroll.
		int firstPo = mListView.getFirstVisiblePosition();
		int relativePo = indexPosition - firstPo + 1;
		int yBottom = -1;
		View view = mListView.getChildAt(relativePo);
		if (view != null) {
			if (commentItemPosition >= 0) { // 在评论列表点击评论
				yBottom = getCommentItemBottomPosition(view, commentItemPosition, view.getTop());
			} else {
				yBottom = view.getBottom();
			}
		}
		return yBottom;
	}

	private int getCommentItemBottomPosition(View parent,
			int commentItemPosition, int parentTop) {
		// The offset is the row top plus the comment list's top plus the comment's bottom plus the
		// item padding. For example, 200 + 300 + 90 + 12 gives 602. It returns -1 when the comment
		// list or the comment view cannot be found.
		ListView commentListView = (ListView) parent
				.findViewById(R.id.lv_comment_noscroll);
		if (commentListView != null) {
			int firstPo = commentListView.getFirstVisiblePosition();
			int relativePo = commentItemPosition - firstPo;
			View itemView = commentListView.getChildAt(relativePo);
			if (itemView != null) {
				return parentTop + commentListView.getTop() + itemView.getBottom()
						+ listItemPaddingTop;
			}
		}
		return -1;
	}

	/**
	 * Armed each time the comment dialog opens and cleared when the keyboard watcher schedules the
	 * scroll.
	 */
	private static boolean scrollableFlag = false;
	/**
	 * Target bottom measured before the dialog opens; -1 means nothing to scroll to.
	 */
	private int scrollItemBottomPosition = 0;

	private void listViewScrollHeight(int scrollItemPosition,
			int softKeyboardHeight) {
		if (scrollItemPosition >= 0) {
			// The free height above the dialog is screen minus status bar, header, dialog and
			// keyboard, and the list scrolls so the target bottom meets it. For example, 1920 - 60
			// - 130 - 120 - 820 = 790, so a target at 1200 scrolls 410 px down over 500 ms. A
			// difference of 10 px or less is ignored.
			int scrollHeight = scrollItemPosition
					- (screenHeight - statusBarHeight - headLayoutHeight
							- commentEditDialogHeight - softKeyboardHeight);
			if (Math.abs(scrollHeight) > 10) { // 解决误差问题
				mListView.smoothScrollBy(scrollHeight, 500);
			}
		}
	}

	/**
	 * Who a new comment answers; null for a plain comment. Set by comment name taps and comment
	 * item taps.
	 */
	private CommentReplyTarget mCommentReplyTarget = null;

	/**
	 * 评论编辑框
	 */
	private void showCommentEditDialog() {
		// Arms the one-time scroll before the keyboard opens, so the layout watcher can act on it.
		scrollableFlag = true;
		// Built only once with adjust-resize input and outside-touch cancel; later calls reuse it.
		if (commentEditDialog == null) {
			commentEditDialog = new CommentEditDialog(this,
					R.style.dialog);
			Window window = commentEditDialog.getWindow();
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			commentEditDialog.setCanceledOnTouchOutside(true);
			commentEditDialog.setOnEmotionLayoutListener(this);
			commentEditDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Back closes the dialog and keyboard. Returning false leaves the key
							// to the dialog's own handling.
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0) {
								hideCommentEditDialog();
							}
							return false;
						}
					});
		}
		// The hint names the person being answered, unless the target is the viewer, in which case
		// the plain comment hint stays.
		String hintStr = "评论：";
		if (mCommentReplyTarget != null
				&& (mCommentReplyTarget.getRoleId() != roleId || mCommentReplyTarget
						.getRoleType() != roleType)) {
			hintStr = "回复" + mCommentReplyTarget.getRoleName() + "：";
		}
		commentEditDialog.setContentHint(hintStr);
		mEmotionLayout.setContentHint(hintStr);
		showSoftKeyboard();

		// The emotion panel and the dialog never show together.
		if (mEmotionLayout.getVisibility() == View.VISIBLE) {
			mEmotionLayout.hideEmotionView();
		}
		commentEditDialog.show();
	}

	@Override
	public void sendMessage(String content) {
		// A fast second tap or a comment over 500 characters is ignored. Emoticons are converted
		// to their stored text, and the dialog and panel are closed before the request goes out.
		if (!LastClickTime.isFastDoubleClick() && validateComment(content)) {
			String cont = EmotionUtil.getInstace().getExpressionSystemString(
					content);
			hideCommentEditDialog();
			mEmotionLayout.hideEmotionView();
			sendComment(cont);
		}
	}

	/**
	 * Only the length is checked; empty text is later rejected by sendComment.
	 */
	private boolean validateComment(String comment) {
		boolean valid = true;
		if (comment.length() > 500) {
			showMsg(getString(R.string.validate_comment_lenght_tip));
			valid = false;
		}
		return valid;
	}

	/**
	 * 表情图标点击
	 */
	@Override
	public void smileyBtnClick(boolean flag) {
		// Typed text moves between the dialog and the emotion panel when one replaces the other,
		// so nothing is lost either way.
		if (flag) {// 显示表情布局
			hideSoftKeyboard(this);
			mEmotionLayout.setContent(commentEditDialog.getContent());
			commentEditDialog.hide();
			mEmotionLayout.showEmotionView();
		} else {// 显示键盘，隐藏表情布局
			commentEditDialog.setContent(mEmotionLayout.getContent());
			mEmotionLayout.hideEmotionView();
			commentEditDialog.show();
			showSoftKeyboard();
		}
	}

	/**
	 * 表情布局以外区域点击
	 */
	@Override
	public void emotionOutsideClick() {
		mEmotionLayout.hideEmotionView();
	}

	/**
	 * 隐藏评论框，键盘隐藏
	 */
	private void hideCommentEditDialog() {
		// hide rather than dismiss keeps the dialog for reuse; onDestroy dismisses it.
		if (commentEditDialog != null) {
			hideSoftKeyboard(this);
			commentEditDialog.hide();
		}
	}

	/**
	 * 显示键盘
	 */
	private void showSoftKeyboard() {
		if (commentEditDialog != null) {
			Window window = commentEditDialog.getWindow();
			// Sets the dialog window's soft input state to always visible, so the keyboard comes
			// up when the dialog shows.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param activity
	 */
	private void hideSoftKeyboard(Activity activity) {
		if (commentEditDialog != null) {
			Window window = commentEditDialog.getWindow();
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		// The activity window is also set to hidden, so the keyboard stays closed after the dialog
		// goes away.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 显示删除操作对话框
	 * 
	 * @param blockPermission
	 *            屏蔽权限
	 * @param cacelBlockPermission
	 *            取消屏蔽权限
	 * @param deletePermission
	 *            删除权限
	 */
	private void showCommentOperateDialog(boolean blockPermission,
			boolean cacelBlockPermission, boolean deletePermission) {
		// The dialog and its buttons are created and wired to onClick on first use; each call only
		// changes which buttons are visible before showing it.
		if (commentOperateDialog == null) {
			commentOperateDialog = new MyConfirmDialog(this);
			commentOperateDialog.showDialog(R.layout.dialog_comment_operator,
					0, 0);
			btnCommentBlock = (Button) commentOperateDialog
					.findViewById(R.id.btn_comment_block);
			btnCommentCancelBlog = (Button) commentOperateDialog
					.findViewById(R.id.btn_comment_cancel_block);
			btnCommentDelete = (Button) commentOperateDialog
					.findViewById(R.id.btn_comment_delete);
			btnCancel = (Button) commentOperateDialog
					.findViewById(R.id.btn_cancel);
			btnCommentBlock.setOnClickListener(this);
			btnCommentCancelBlog.setOnClickListener(this);
			btnCommentDelete.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
		}
		btnCommentBlock.setVisibility(blockPermission ? View.VISIBLE
				: View.GONE);
		btnCommentCancelBlog
				.setVisibility(cacelBlockPermission ? View.VISIBLE
						: View.GONE);
		btnCommentDelete.setVisibility(deletePermission ? View.VISIBLE
				: View.GONE);
		commentOperateDialog.show();
	}

	/**
	 * 隐藏删除操作对话框
	 */
	private void hideCommentOperateDialog() {
		if (commentOperateDialog != null) {
			commentOperateDialog.hide();
		}
	}

	/**
	 * 显示复制 操作对话框
	 */
	private void showClipDialog(String content) {
		// Created once, centred at 80% of the screen width; the text to copy is kept for the copy
		// button in onClick.
		if (clipDialog == null) {
			clipDialog = new Dialog(this);
			clipDialog.setContentView(R.layout.dialog_clip_board);
			Window window = clipDialog.getWindow();
			window.setBackgroundDrawableResource(R.color.vifrification);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.CENTER;
			wl.width = (int) (ScreenUtil.screenWidthPixels(this) * 0.8);
			window.setAttributes(wl);
			btnClipBoard = (Button) clipDialog.findViewById(R.id.btn_clip_board);
			btnClipBoard.setOnClickListener(this);
		}
		clipBoardContent = content;
		clipDialog.show();
	}

	/**
	 * 隐藏复制操作对话框
	 */
	private void hideClipDialog() {
		if (clipDialog != null) {
			clipDialog.dismiss();
		}
	}

	private void startToActInfoDetailActivity(MyIndexRecord mir) {
		Intent intent = new Intent(this, ActInfoDetailActivity.class);
		intent.putExtra("objectId", mir.getObjectId());
		intent.putExtra("objectType", mir.getObjectType());
		intent.putExtra("picNum", mir.getPicNum());
		// The detail screen gets the record's id, type and picture count, plus a fixed origin
		// marker of 9.
		intent.putExtra("from", 9);
		startActivity(intent);
	}

	private void startToResourceDetailActivity(MyIndexRecord mir,
			long resourceId, boolean flag , RecordResource rr) {
		// Opened for result as RESOURCE_DETAIL. A resource tapped from a comment is sent on its
		// own in a one-item list.
		if (mir != null) {
			Intent intent = new Intent(this, ResourceDetailActivity.class);
			intent.putExtra("objectId", mir.getObjectId());
			intent.putExtra("objectType", mir.getObjectType());
			intent.putExtra("resourceId", resourceId);
			intent.putExtra("picNum", mir.getPicNum());
			intent.putExtra("fromComment", flag);
			if (rr != null){
				List<RecordResource> tempList = new ArrayList<RecordResource>();
				tempList.add(rr);
				intent.putExtra("resourceList", (Serializable)tempList);
			}
			boolean createByMySelf = false;
			boolean canclick = false;
			int objectType = mir.getObjectType();
			long ownId = mir.getChildId();
			// The record is the viewer's own only for a parent (role 3) whose child owns it.
			// Editing is allowed for a manager (role 2), for a teacher (role 1) on object types 2,
			// 3 and 5, or for the owner.
			if (roleType == 3 && ownId == app.getChildId()){
				createByMySelf = true;
			}
			if (roleType == 2 || 
					(roleType == 1 && (objectType == 2 || 
							objectType == 3 || objectType == 5)) 
					|| createByMySelf){
				canclick = true;
			}
			intent.putExtra("ownId", ownId);
			intent.putExtra("canclick", canclick);
			intent.putExtra("auditStatus", true);
			intent.putExtra("createByMySelf", createByMySelf);
			startActivityForResult(intent, RESOURCE_DETAIL);
		}
	}

	private void startToChartActivity(MyIndexRecord mir) {
		if (mir != null) {
			Intent intent = new Intent(this, MyChartActivity.class);
			intent.putExtra("objectId", mir.getObjectId());
			intent.putExtra("objectType", mir.getObjectType());
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open emotion panel before it is allowed to leave the screen.
		if (mEmotionLayout.getVisibility() == View.VISIBLE) {
			mEmotionLayout.hideEmotionView();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Extras are checked in order delete, update, count, and only the first present one is
	 * handled.
	 */
	private BroadcastReceiver myIndexReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("delete")) {// 删除成长记录
				long objectId = intent.getLongExtra("objectId", -1);
				int objectType = intent.getIntExtra("objectType", -1);
				eventBus.post(new DeleteMIREvent(objectId, objectType));
			} else if (intent.hasExtra("update")) {// 修改成长记录
				long objectId = intent.getLongExtra("objectId", -1);
				int objectType = intent.getIntExtra("objectType", -1);
				int picNum = intent.getIntExtra("picNum", 0);
				eventBus.post(new EditMIREvent(objectId, objectType, picNum));
			} else if (intent.hasExtra("count")) {// 计数广播
				// The count arrives as a long and is narrowed to int; a missing count reads as -1.
				int count = (int) intent.getLongExtra("count", -1);
				long objectId = intent.getLongExtra("recordId", -1);
				int objectType = intent.getIntExtra("objectType", -1);
				eventBus.post(new UplodCIREvent(count, objectId, objectType));
			}
		}
	};

	@Override
	public void commentImageClick(int indexPosition, long resourceId, RecordResource rr) {
		startToResourceDetailActivity(list.get(indexPosition),
				resourceId, true, rr);
	}

	/**
	 * Each row listener below keeps the index its row was bound to and reads list at click time; a
	 * null placeholder row is ignored.
	 */
	public class MyContentClickListener implements View.OnClickListener {
		private int indexPosition;

		public void setPosition(int index) {
			indexPosition = index;
		}

		@Override
		public void onClick(View v) {
			if (list.get(indexPosition) != null) {
				startToActInfoDetailActivity(list.get(indexPosition));
			}
		}
	}

	public class MyPopupBtnClickListener implements View.OnClickListener {
		private int indexPosition;

		public void setPosition(int index) {
			indexPosition = index;
		}

		@Override
		public void onClick(View arg0) {
			// Rebuilds the popup on every tap so it matches the record: 取消 if already liked, 点赞
			// otherwise, 评论 only with comments on, and 分享 always, in the order onItemClick
			// expects.
			if (!BtnClickUtils.isFastDoubleClick()) {
				if (list.size() == 0) {
					return;
				}
				// The record is remembered for the like, comment or share action that follows.
				commentIndexRecord = list.get(indexPosition);
				titlePopup = getTitlePopup();
				titlePopup.cleanAction();
				if (commentIndexRecord != null) {
					if (commentIndexRecord.getILike()) { // 已赞过
						titlePopup.addAction(new ActionItem(
								getApplicationContext(), "取消",
								R.drawable.my_recorde_wh_heart));
					} else { // 尚未赞过
						titlePopup.addAction(new ActionItem(
								getApplicationContext(), "点赞",
								R.drawable.my_recorde_empty_heart));
					}
					if (isShowComment) {
						titlePopup.addAction(new ActionItem(
								getApplicationContext(), "评论",
								R.drawable.my_recorde_wh_msg));
					}
					titlePopup.addAction(new ActionItem(
							getApplicationContext(), "分享",
							R.drawable.my_recorde_wh_msg));
					titlePopup.show(arg0);
				}
			}
		}
	}

	public class MyShareBtnClickListener implements View.OnClickListener {
		private int indexPosition;

		public void setPosition(int index) {
			indexPosition = index;
		}

		@Override
		public void onClick(View arg0) {
			if (!BtnClickUtils.isFastDoubleClick()
					&& list.get(indexPosition) != null) {
				commentIndexRecord = list.get(indexPosition);
				share();
			}
		}
	}

	public class MyCommentBtnClickListener implements View.OnClickListener {
		private int indexPosition;

		public void setPosition(int index) {
			indexPosition = index;
		}

		@Override
		public void onClick(View arg0) {
			if (!BtnClickUtils.isFastDoubleClick()
					&& list.get(indexPosition) != null) {
				commentIndexRecord = list.get(indexPosition);
				comment();
			}
		}
	}

	public class MyLikeBtnClickListener implements View.OnClickListener {
		private int indexPosition;

		public void setPosition(int index) {
			indexPosition = index;
		}

		@Override
		public void onClick(View arg0) {
			if (!BtnClickUtils.isFastDoubleClick()
					&& list.get(indexPosition) != null) {
				commentIndexRecord = list.get(indexPosition);
				zan();
			}
		}
	}

	public class MySingleResourceClickListener implements View.OnClickListener {
		private int indexPosition;

		public void setPosition(int index) {
			indexPosition = index;
		}

		@Override
		public void onClick(View v) {
			if (!BtnClickUtils.isFastDoubleClick()) {
				// Opens the first resource of a record with one picture; an empty resource list
				// opens nothing.
				MyIndexRecord mir = list.get(indexPosition);
				if (mir != null && !mir.getResourceList().isEmpty()
						&& mir.getResourceList().get(0) != null) {
					startToResourceDetailActivity(mir, ((RecordResource) mir.getResourceList()
							.get(0)).getId(), false , null);
				}
			}
		}
	}

	public class MyGridViewItemOnclickListener implements AdapterView.OnItemClickListener {
		private int indexPosition;

		public void setPosition(int index) {
			indexPosition = index;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid position indexes the record's resource list directly.
			MyIndexRecord mir = list.get(indexPosition);
			if (mir != null && !mir.getResourceList().isEmpty()
					&& mir.getResourceList().get(position) != null) {
				startToResourceDetailActivity(mir, ((RecordResource) mir.getResourceList()
						.get(position)).getId(), false , null);
			}
		}
	}

	public class MyNoScrollGridViewBlankClickListener implements
			NoScrollGridView.OnNoItemClickListener {
		private int indexPosition;

		public void setPosition(int index) {
			indexPosition = index;
		}

		@Override
		public void onNoItemClick() {
			// A tap on blank grid space opens the record itself.
			if (!BtnClickUtils.isFastDoubleClick()) {
				MyIndexRecord mir = list.get(indexPosition);
				if (mir != null) {
					startToActInfoDetailActivity(mir);
				}
			}
		}
	}

	public class MyImageCountClickListener implements View.OnClickListener {
		private int indexPosition;

		public void setPosition(int index) {
			indexPosition = index;
		}

		@Override
		public void onClick(View v) {
			if (!BtnClickUtils.isFastDoubleClick()
					&& list.get(indexPosition) != null) {
				startToActInfoDetailActivity(list.get(indexPosition));
			}
		}

	}

	/**
	 * 回复评论
	 */
	public class MyCommentItemOnclickListener implements
			AdapterView.OnItemClickListener {
		private int indexPosition;

		public void setPosition(int index) {
			indexPosition = index;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Comment positions are one ahead of the comment list, hence position - 1. Blocked
			// comments cannot be answered, and the reply goes to the comment's author.
			commentIndexRecord = list.get(indexPosition);
			if (commentIndexRecord != null
					&& !commentIndexRecord.getCommentList().isEmpty()) {
				Comment replyComment = commentIndexRecord.getCommentList()
						.get(position - 1);
				if (replyComment != null
						&& replyComment.getBlockStatus() == 0) {
					mCommentReplyTarget = CommentReplyTarget.getInstance(
							replyComment.getTargetId(),
									replyComment.getTargetType(),
							replyComment.getTargetName());
					scrollItemBottomPosition = getScrollItemBottomPosition(
							indexPosition, position);
					showCommentEditDialog();
				}
				return;
			}
		}
	}

	/**
	 * 删除评论
	 */
	private Comment operatorComment = null;

	public class MyCommentItemOnLongClickListener implements
			AdapterView.OnItemLongClickListener {
		private int indexPosition;

		public void setPosition(int index) {
			indexPosition = index;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Remembers the pressed comment, again at position - 1, for commentOperate, and always
			// consumes the long press.
			commentIndexRecord = list.get(indexPosition);
			if (commentIndexRecord != null
					&& !commentIndexRecord.getCommentList().isEmpty()) {
				operatorComment = commentIndexRecord.getCommentList().get(
						position - 1);
				checkCommentOperatePermission(operatorComment);
			}
			return true;
		}
	}

	public class MyClipBoardLongClickListener implements
			View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Only text views offer the copy dialog; the press is consumed either way.
			if (v instanceof TextView) {
				showClipDialog(((TextView) v).getText().toString());
			}
			return true;
		}
	}

	/**
	 * Created once, 165 dp wide when comments are on and 82 dp otherwise. MyPopupBtnClickListener
	 * clears and refills its actions before every show.
	 */
	private TitlePopup getTitlePopup() {
		if (titlePopup == null) {
			if (isShowComment) {
				titlePopup = new TitlePopup(getApplicationContext(),
						ScreenUtil.dip2px(getApplicationContext(), 165),
						ScreenUtil.dip2px(getApplicationContext(), 40),
						isShowComment);
				titlePopup.addAction(new ActionItem(getApplicationContext(),
						"点赞", R.drawable.my_recorde_wh_heart));
				titlePopup.addAction(new ActionItem(getApplicationContext(),
						"评论", R.drawable.my_recorde_wh_msg));
			} else {
				titlePopup = new TitlePopup(getApplicationContext(),
						ScreenUtil.dip2px(getApplicationContext(), 82),
						ScreenUtil.dip2px(getApplicationContext(), 40),
						isShowComment);
				titlePopup.addAction(new ActionItem(getApplicationContext(),
						"点赞", R.drawable.my_recorde_wh_heart));
			}
			titlePopup.setItemOnClickListener(this);
		}
		return titlePopup;
	}

	/**
	 * An unblocked comment offers delete when allowed, or else block for teachers and identities
	 * with the block permission; a blocked one offers unblock when allowed. Without any permission
	 * no dialog appears.
	 */
	private void checkCommentOperatePermission(Comment comment) {
		boolean blockPermission = false;
		boolean cancelBlockPermission = false;
		boolean deletePermission = false;
		if (comment != null) { // 评论记录
			if (comment.getBlockStatus() == 0) {
				deletePermission = comment.getDeletePermission(roleId,
						roleType);
				if (!deletePermission) {
					if (identity instanceof TeacherClassRelation
							|| PermissionUtil
									.getPermission(identity,
											PermissionUtil.Permission.PERMISSION_COMMENT_BLOCK)) {
						blockPermission = true;
					}
				}
			} else {
				cancelBlockPermission = comment.getCancelBlockPermission(
						roleId, roleType);
			}
			if (deletePermission || blockPermission || cancelBlockPermission) {
				showCommentOperateDialog(blockPermission,
						cancelBlockPermission, deletePermission);
			}
		}
	}

	/**
	 * The event classes below carry arguments from the posting side to the matching onEventAsync
	 * or onEventMainThread handler.
	 */
	private class ZanSynEvent {
		public ZanSynEvent(MyIndexRecord mir) {
			this.mir = mir;
		}

		public MyIndexRecord mir;
	}

	private class CommentAndLikeMainEvent {
		private int type;
		private MyIndexRecord mir;

		public CommentAndLikeMainEvent(int type, MyIndexRecord mir) {
			this.type = type;
			this.mir = mir;
		}
	}

	private class ShareMainEvent {
		public MyIndexRecord mir;

		public ShareMainEvent(MyIndexRecord mir) {
			this.mir = mir;
		}
	}

	private class CommentSynEvent {
		private Comment comment;
		private int operateType;
		private MyIndexRecord mir;

		public CommentSynEvent(Comment comment, int type, MyIndexRecord mir) {
			this.comment = comment;
			this.operateType = type;
			this.mir = mir;
		}
	}

	private class ResourceDetailUpdateCirEvent {
		private long objectId;
		private int objectType;
		private int picNum;

		public ResourceDetailUpdateCirEvent(long objectId, int objectType,
				int picNum) {
			this.objectId = objectId;
			this.objectType = objectType;
			this.picNum = picNum;
		}
	}

	/**
	 * type 0 means redraw and type 1 means merge mirList as a new page; the short constructor
	 * turns showToast on.
	 */
	private class FreshMainEvent {
		public int type;
		public List<MyIndexRecord> mirList;
		public boolean returnTop;
		boolean showToast;

		public FreshMainEvent(int type, List<MyIndexRecord> mirList,
				boolean returnTop) {
			this(type, mirList, returnTop, true);
		}

		public FreshMainEvent(int type, List<MyIndexRecord> mirList,
				boolean returnTop, boolean showToast) {
			this.type = type;
			this.mirList = mirList;
			this.returnTop = returnTop;
			this.showToast = showToast;
		}
	}

	private class EditMIREvent {
		public long objectId;
		public int objectType;
		public int picNum;

		public EditMIREvent(long objectId, int objectType, int picNum) {
			this.objectId = objectId;
			this.objectType = objectType;
			this.picNum = picNum;
		}
	}

	private class DeleteMIREvent {
		public long objectId;
		public int objectType;

		public DeleteMIREvent(long objectId, int objectType) {
			this.objectId = objectId;
			this.objectType = objectType;
		}
	}

	private class CreateMIREvent {
		public long objectId;
		public int objectType;
		public int picNum;

		public CreateMIREvent(long objectId, int objectType, int picNum) {
			this.objectId = objectId;
			this.objectType = objectType;
			this.picNum = picNum;
		}
	}

	/**
	 * firstTimeLoadFlag selects the first page, or the page after the createAt cursor.
	 */
	private class RequestDataEvent {
		boolean firstTimeLoadFlag;

		public RequestDataEvent(boolean firstTimeLoadFlag) {
			this.firstTimeLoadFlag = firstTimeLoadFlag;
		}
	}

	/**
	 * showToast lets a page that reaches the end show the load-complete message.
	 */
	private class LoadLocalDataEvent {
		boolean firstTimeLoadFlag;
		boolean showToast;

		public LoadLocalDataEvent(boolean firstTimeLoadFlag, boolean showToast) {
			this.firstTimeLoadFlag = firstTimeLoadFlag;
			this.showToast = showToast;
		}
	}
	
	/**
	 * Main-thread copy of UplodCIREvent; count is the number of files still waiting.
	 */
	private class UplodMainMyIndexRecord {
		public int count;
		public long objectId;
		public int objectType;

		public UplodMainMyIndexRecord(int count, long objectId, int objectType) {
			this.count = count;
			this.objectId = objectId;
			this.objectType = objectType;
		}
	}
	
	private class UplodCIREvent {
		public int count;
		public long objectId;
		public int objectType;

		public UplodCIREvent(int count, long objectId , int objectType) {
			this.count = count;
			this.objectId = objectId;
			this.objectType = objectType;
		}
	}
	
	/**
	 * Keyboard gap from the previous layout pass, compared with the new one to spot the keyboard
	 * opening.
	 */
	private int previousHeightDiffrence = 0;
	private final int REFRESH_VIEW = 0;
	private final int LOAD_DATA = 1;
     
    //================标记================//   
    private MyIndexRecord commentIndexRecord = null;   
	
    //================Handler================//   
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int i = 0;
			int count = 0;
			int countPercent = 0;
			int sum = 0;
			// Messages from MyUplodThread: what 1 is an animation step and what 2 the last step,
			// arg1 is progress in hundredths of a file, and obj is the record's objectId. The
			// percent is taken over pending times 100 and capped at the finished count. With 5
			// pending and 2 done, arg1 150 gives 30% and 1 file, while arg1 250 is capped to 200
			// and gives 40% and 2 files.
			switch (msg.what) {
			case 1:
				for (i = 0; i < MyIndexRecordsActivity.this.list.size(); i++) {
					if (MyIndexRecordsActivity.this.list.get(i) != null && MyIndexRecordsActivity.this.list.get(i).getObjectId() != null && MyIndexRecordsActivity.this.list.get(i).getObjectId().longValue() == ((Long) msg.obj).longValue()) {
						count = MyIndexRecordsActivity.this.list.get(i).getIsUplodCount();
						int indexIng = msg.arg1;
						sum = MyIndexRecordsActivity.this.list.get(i).getUnUplodCount();
						// 计算其进度百分比
						countPercent = toScale(indexIng, sum * 100);
						if (indexIng > count * 100) {
							// 当进度数超过剩余的数量时。进度条覆盖
							countPercent = toScale(count * 100, sum * 100);
							updateProgress(i, count, countPercent);
						} else {
							updateProgress(i, indexIng / 100, countPercent);
						}
					}
				}
				break;
			case 2:
				for (i = 0; i < MyIndexRecordsActivity.this.list.size(); i++) {
					if (MyIndexRecordsActivity.this.list.get(i) != null && MyIndexRecordsActivity.this.list.get(i).getObjectId() != null && MyIndexRecordsActivity.this.list.get(i).getObjectId().longValue() == ((Long) msg.obj).longValue()) {
						count = MyIndexRecordsActivity.this.list.get(i).getIsUplodCount();
						// 总数
						sum = MyIndexRecordsActivity.this.list.get(i).getUnUplodCount();
						// 上传完成的索引
						int indexEd = msg.arg1;
						// 计算其结束值百分比
						countPercent = toScale(indexEd, sum * 100);
						if (indexEd > count * 100) {
							// 当进度数超过剩余的数量时。进度条覆盖
							countPercent = toScale(count * 100, sum * 100);
							updateProgress(i, count, countPercent);
						} else {
							updateProgress(i, indexEd / 100, countPercent);
						}
					}
				}
				break;
			}
			// Both cases go through the same matching, capping and drawing steps; what 2 only
			// marks the last step.
			super.handleMessage(msg);
		}
	};
	/** 
	 * 更新进度显示 */
	private void updateProgress(int listViewItemPosition, int count, int countPercent) {
		ListView listView = refreshListView.getRefreshableView();
		int firstPo = listView.getFirstVisiblePosition();
		int lastPo = listView.getLastVisiblePosition();
		int relativePo = listViewItemPosition - firstPo + 1;
		View view = listView.getChildAt(relativePo);
		if (view != null) {
			ll_uplod = (LinearLayout) view.findViewById(R.id.ll_uplod);
			tv_uplod_percent = (TextView) view.findViewById(R.id.tv_uplod_percent);
			tv_uplod_count = (TextView) view.findViewById(R.id.tv_uplod_count);
			uplod_progress_bar = (ProgressBar) view.findViewById(R.id.uplod_progress_bar);
			uplod_progress_bar.setMax(100);
			if (countPercent < 100) {
				ll_uplod.setVisibility(View.VISIBLE);
				tv_uplod_percent.setText(countPercent + "%");
				tv_uplod_count.setText(count + "/" + list.get(listViewItemPosition).getUnUplodCount());
				uplod_progress_bar.setProgress(countPercent);
			} else {
				ll_uplod.setVisibility(View.GONE);
			}
		}
	}
	/** 
	 * 获取百分比进度值 */
	private static int toScale(int countModify,int sum) { 
		// Turns countModify/sum into a whole percent. Equal values give 100. Otherwise the value
		// is formatted to two decimals with US symbols and cut to one decimal, then rounded up
		// when that digit is 5 or more, else down. 2/3 gives 66.67, then 66.6, then 67; 150/500
		// gives 30. Any exception falls back to 100.
		int newCount=100;
		if(countModify==sum){
			newCount=100;
		}else{
			try {    
				DecimalFormat df=new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));    
				double d1=Double.parseDouble(df.format((double) countModify/sum*100));   
				BigDecimal b1 = new BigDecimal(d1);  
				String countTemp=b1.setScale(1,BigDecimal.ROUND_DOWN).toString();
				Integer endNum=Integer.valueOf(countTemp.substring(countTemp.length()-1, countTemp.length()));
				float countFloat=0;
				if (endNum>=5)
				{
					countFloat=Float.parseFloat(b1.setScale(0,BigDecimal.ROUND_CEILING).toString());
				}
				else
				{
					countFloat=Float.parseFloat(b1.setScale(0,BigDecimal.ROUND_DOWN).toString())  ;
				}
				newCount=Integer.parseInt((""+countFloat ).split("\\.")[0]);
			} catch (Exception e) {  
				newCount=100;
			} 
		} 
		return  newCount;   
	}
	/** 
	 * 成长箱添加修改图片，采集箱上传开始显示及线程进度条显示
	 */
	private void initData(int count,long recordId,int objectType) {
		// count is the number of files still waiting, so done = pending - count; for example 5
		// pending and 3 waiting give 2 done, animated toward 200 out of 500.
		int i = 0;
		for (i = 0; i < this.list.size(); i++) {
			if (this.list.get(i) != null
					&& this.list.get(i).getObjectId() != null
					&& this.list.get(i).getObjectId() == recordId) {
				// 未上传 = 总 - 待上传的
				this.list.get(i).setIsUplodCount(this.list.get(i).getUnUplodCount() - count); 
				// A fresh count clears the refresh flag so the progress thread is allowed to run.
				flashIng = false;
				// For another record a new thread animates from 0 to the done count; for the same
				// record a live thread is given a new target, and an ended one is replaced by a
				// thread that starts at the done count.
				if (this.list.get(i).getObjectId() != this.upThreadObjectId) {
					// 线程对象与显示对象不相同（初始upThreadObjectId=-1）
					if (this.upThreadObjectId == -1) {
						//启动线程
						this.upThreadObjectId = this.list.get(i).getObjectId();
						myUplodThread = new MyUplodThread(0,this.list.get(i).getIsUplodCount() * 100,this.list.get(i).getObjectId(),this.list.get(i).getUnUplodCount() * 100);
						myUplodThread.start();
					} else {
						this.upThreadObjectId =this.list.get(i).getObjectId();
						myUplodThread = new MyUplodThread(0,this.list.get(i).getIsUplodCount() * 100,this.list.get(i).getObjectId(),this.list.get(i).getUnUplodCount() * 100);
						myUplodThread.start();
					}
				} else {
					// 线程对象与显示对象相同。若当前线程存活则设置其新的跳转位置
					if (myUplodThread.isAlive()) {
						myUplodThread.setIndex(this.list.get(i).getIsUplodCount() * 100,this.list.get(i).getUnUplodCount() * 100);
					} else {
						// 若线程死亡再次启动
						myUplodThread = new MyUplodThread(this.list.get(i).getIsUplodCount() * 100,this.list.get(i).getIsUplodCount() * 100,this.list.get(i).getObjectId(), this.list.get(i).getUnUplodCount() * 100);
						myUplodThread.setIndex(this.list.get(i).getIsUplodCount() * 100,this.list.get(i).getUnUplodCount() * 100);
						myUplodThread.start();
					}
				}
				break;
			}
		}
	}
	/**
	 * The progress thread for upThreadObjectId; replaced, not restarted, once it ends.
	 */
	private MyUplodThread myUplodThread;
	// 发送消息线程
	public class MyUplodThread extends Thread {
		/**
		 * Each pass makes ten steps 100 ms apart, moving from isEndIndex toward isEndIndexNew and
		 * stopping early whenever flashIng is set.
		 */
		int threadCount = 0;
		boolean threadFlag;
		long threadObjectId;
		int sum = 0;
		int isEndIndexOld = 0;
		int isEndIndex = 0;
		int isEndIndexNew = 100;
		/**
		 * isEndIndex starts at 0, so a new thread animates from zero; isEndIndexOld holds the last
		 * value sent.
		 */
		public MyUplodThread(int isEndIndexOld, int isEndIndexNew, long id, int sum) {
			this.threadObjectId = id;
			this.threadFlag = true;
			this.isEndIndexOld = isEndIndexOld;
			this.isEndIndexNew = isEndIndexNew;
			this.sum = sum;
		}
		/**
		 * A new target restarts the ten steps from one file below it, so only the last file
		 * animates. For example, a target of 300 sends 210, 220 and so on up to 300.
		 */
		public void setIndex(int isEndIndexNew, int sum) {
			this.threadCount = 0;
			this.threadFlag = true;
			this.isEndIndexNew = isEndIndexNew;
			this.isEndIndex = this.isEndIndexNew - 100;
			this.sum = sum;
		}
		@Override
		public void run() {
			while (this.threadFlag && !flashIng) {
				try {
					Message msg = handler.obtainMessage();
					// Steps one to nine send what 1; the tenth ends the loop and sends what 2.
					if (this.threadCount < 9) {
						this.threadCount++;
						msg.what = 1;
						Thread.sleep(100);
					} else {
						if (flashIng) {// 刷新数据则停止跳转
							break;
						}
						this.threadFlag = false;
						Thread.sleep(100);
						msg.what = 2;
						this.threadCount++;
					}
					if (flashIng) {// 刷新数据则停止跳转
						break;
					}
					// Progress = start + step * (target - start) / 10 in integer arithmetic; from
					// 0 to 200 this sends 20, 40, ... up to 200.
					this.isEndIndexOld = this.isEndIndex + this.threadCount
						* (this.isEndIndexNew - this.isEndIndex)
						/ 10;
					msg.arg1 = this.isEndIndexOld;
					msg.obj = this.threadObjectId;
					// The handler runs on the main thread, so the rows are only touched there.
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}
	}

}
