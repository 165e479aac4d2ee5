/*
 * Shows a role-dependent feed for a class or school as a pull-to-refresh list, and handles likes,
 * comments, flowers, sharing and upload progress on its rows. The list the adapter shows is
 * rebuilt by resetList from four parts, in this order: banner rows (bgList), a previous-class
 * button (topList), paged records (recordList) and a next-class button (bottomList). Loading goes
 * from refreshData/loadMore to AsyncRequestData, which posts to the server and lets parseData
 * replace one page of cached rows in the local database. AsyncQueryLocalData then reads that page
 * back and hands it to the adapter, so the screen always shows database content. User actions and
 * broadcasts become EventBus events: onEventAsync handlers do database and network work off the
 * main thread, then post events whose onEventMainThread handlers update visible rows. A global
 * layout listener measures the soft keyboard so the list can scroll the commented row above the
 * comment bar.
 */
package com.quatetix.grow.android.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.act.ActAddAndModifyActivity;
import com.quatetix.grow.android.activity.act.ActInfoDetailActivity;
import com.quatetix.grow.android.activity.act.AttendenceActivity;
import com.quatetix.grow.android.activity.act.ReportWebViewActivity;
import com.quatetix.grow.android.activity.act.ResourceDetailActivity;
import com.quatetix.grow.android.activity.album.AlbumAddAndModifyActivity;
import com.quatetix.grow.android.activity.blog.BlogAddAndModifyActivity;
import com.quatetix.grow.android.activity.chart.MyChartActivity;
import com.quatetix.grow.android.activity.cookbook.CookBookAddAndModifyActivity;
import com.quatetix.grow.android.activity.coverpage.CoverListSelcectActivity;
import com.quatetix.grow.android.activity.eval.CheckEvaluationActivity;
import com.quatetix.grow.android.activity.my.EvalProgressActivity;
import com.quatetix.grow.android.activity.indexfragment.adapter.ClassIndexListAdapter;
import com.quatetix.grow.android.activity.makerelation.ActivityChooseSchool;
import com.quatetix.grow.android.activity.my.MyMessageActivity;
import com.quatetix.grow.android.activity.notice.NoticeAddAndModifyActivity;
import com.quatetix.grow.android.activity.readinfo.ReadActivity;
import com.quatetix.grow.android.activity.shop.Shop_MyRecordDetailActivity;
import com.quatetix.grow.android.activity.wish.AddWish;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.ActivityResource;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.db.entity.Blog;
import com.quatetix.grow.android.db.entity.BlogResource;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.Comment;
import com.quatetix.grow.android.db.entity.CookBook;
import com.quatetix.grow.android.db.entity.CookBookResource;
import com.quatetix.grow.android.db.entity.GrowData;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Like;
import com.quatetix.grow.android.db.entity.Notice;
import com.quatetix.grow.android.db.entity.NoticeResource;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.Record;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.Student;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.db.entity.UnEval;
import com.quatetix.grow.android.dbservice.ActivityDBService;
import com.quatetix.grow.android.dbservice.ActivityResourceDBService;
import com.quatetix.grow.android.dbservice.AlbumDBService;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;
import com.quatetix.grow.android.dbservice.BlogDBService;
import com.quatetix.grow.android.dbservice.BlogResourceDBService;
import com.quatetix.grow.android.dbservice.ChildDBService;
import com.quatetix.grow.android.dbservice.ClassIndexRecordDBService;
import com.quatetix.grow.android.dbservice.CommentDBService;
import com.quatetix.grow.android.dbservice.CookBookDBService;
import com.quatetix.grow.android.dbservice.CookBookResourceDBService;
import com.quatetix.grow.android.dbservice.LikeDBService;
import com.quatetix.grow.android.dbservice.NoticeDBService;
import com.quatetix.grow.android.dbservice.NoticeResourceDBService;
import com.quatetix.grow.android.dbservice.SchoolClassDBService;
import com.quatetix.grow.android.dbservice.StudentDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.quatetix.grow.android.dbservice.TeacherClassRelationDBService;
import com.quatetix.grow.android.dbservice.UnEvalDBService;
import com.quatetix.grow.android.listener.CommentImageClickListener;
import com.quatetix.grow.android.myentity.ActionItem;
import com.quatetix.grow.android.myentity.CommentReplyTarget;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.EmotionUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.LastClickTime;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PermissionUtil;
import com.quatetix.grow.android.util.PermissionUtil.Permission;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.weixin.ShareDialog;
import com.quatetix.grow.android.widget.CommentEditDialog;
import com.quatetix.grow.android.widget.EmotionLinearLayout;
import com.quatetix.grow.android.widget.FlowerDialog;
import com.quatetix.grow.android.widget.MyConfirmDialog;
import com.quatetix.grow.android.widget.NoScrollGridView;
import com.quatetix.grow.android.widget.TextViewURLSpan;
import com.quatetix.grow.android.widget.TitlePopup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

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
 * Also acts as the click listener for the header button, the popup menus and the comment dialogs,
 * and receives title-popup item clicks, comment-name clicks, emotion-panel callbacks and
 * comment-image clicks from the adapter's rows.
 */
public class ClassIndexFragment extends IndexBaseFragment implements OnClickListener, TitlePopup.OnItemOnClickListener,TextViewURLSpan.TextURLSpanCallBack,EmotionLinearLayout.OnEmotionLayoutListener,CommentImageClickListener.OnCommentImageClickListener {
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; every "add record"
	 * screen uses ADD_RECORD and is told the record kind through a separate extra.
	 */
	private static final int ADD_RECORD = 1;
	private static final int APPLY_RELATE = 2;
	private static final int ATTENDENCE = 3;
	/**
	 * Action of the broadcasts this fragment listens for; the extras on the intent select what
	 * onReceive does.
	 */
	public static final String CLASS_INDEX_RECEIVER = "com.quatetix.grow.android.activity.classspace.classIndex";
	private static final int RESOURCE_COVER = 5;
	private static final int RESOURCE_DETAIL = 4;
	/**
	 * What codes for mHandle messages. They share numbers with the request codes, but the two sets
	 * never meet because they go to different dispatchers.
	 */
	private static final int SCROLL_LIST_VIEW = 2;
	private static final int SET_TAB_LAYOUT_VISIBILITY = 1;
	private static final String LOG_TAG = ClassIndexFragment.class.getSimpleName();
	private PullToRefreshListView refreshListView;
	private TextView headTitle;
	private Button headBtnRight;
	private BaseApplication app;
	/**
	 * roleId is the current identity's id. roleType is 1 for a teacher relation, 2 for the
	 * school-level identity cast to Principal and 3 for a child, as the casts in sendComment show.
	 */
	private long roleId;
	private int roleType;
	private long childId;
	/**
	 * -1 means no student row was found for the child in the current class; requests and
	 * evaluation rows check for a positive value.
	 */
	private long studentId = -1L;
	
	/**
	 * True until createNextClassBtn has built the next-class button for the current load, so
	 * reaching the last page more than once adds the button only once.
	 */
	private boolean nextClassFlag = true;
	/**
	 * Set when the user switches class, so that the next first-time local query builds a new
	 * adapter with that class's open status.
	 */
	private boolean changeClassFlag = false;
	private boolean isShowComment = true;
	private ListView mListView;
	private SchoolClass sc;
	/**
	 * Last record of the most recently loaded page. Its createAt time and indexId are the paging
	 * cursor for the next server request, and null means paging starts from the newest record.
	 */
	private ClassIndexRecord lastSyncSCIndex;
	/**
	 * The adapter's backing list. It is never replaced, only cleared and refilled by resetList, so
	 * the adapter can keep this same reference.
	 */
	private ArrayList<ClassIndexRecord> list = new ArrayList<ClassIndexRecord>();
	/**
	 * Synthetic banner rows with negative object types. A cover row of type -1 is always first
	 * after clearList, so bgList index equals list index.
	 */
	private ArrayList<ClassIndexRecord> bgList = new ArrayList<ClassIndexRecord>();
	private ArrayList<ClassIndexRecord> topList = new ArrayList<ClassIndexRecord>();
	private ArrayList<ClassIndexRecord> bottomList = new ArrayList<ClassIndexRecord>();
	/**
	 * Records loaded from the local database page by page, newest first.
	 */
	private ArrayList<ClassIndexRecord> recordList = new ArrayList<ClassIndexRecord>();
	/**
	 * Classes ordered for previous/next navigation. It is only filled for teachers, so other roles
	 * never get class buttons.
	 */
	private List<SchoolClass> scList = new ArrayList<SchoolClass>();
	private EventBus eventBus = EventBus.getDefault();
	private ClassIndexListAdapter classListAdapter;
	private MainFragmentActivity parentActivity;
	private Identity identity;
	/**
	 * Object id whose upload-progress animation thread was started last; -1 means none has started
	 * yet.
	 */
	private long upThreadObjectId = -1L;
	/**
	 * True while a pull-down refresh is running. Upload animation threads stop stepping while it
	 * is set, and AsyncQueryLocalData clears it when the refresh finishes.
	 */
	private boolean flashIng = false;
	private Dialog clipDialog;
	private String clipBoardContent;

	private Button btnClipBoard;
	private Button btnCommentBlock;
	private Button btnCommentCancelBlog;
	private Button btnCommentDelete;
	private Button btnCancel;
	
	private boolean hasEditAuth = false;
	private boolean hasCookBookAuth = false;
	private boolean hasMasterNoticeAuth = false;
	/**
	 * hadAttended false makes a teacher see the attendance banner (-6). hadAttendedFlower false
	 * makes a child see the flower banner (-8). Both default to true so no banner shows without a
	 * stored or server value.
	 */
	private boolean hadAttended = true;
	private boolean hadAttendedFlower = true;
	
	private MyConfirmDialog commentOperateDialog;
	private CommentEditDialog commentEditDialog;
	private ShareDialog shareDialog;
	private PopupWindow menuDialog; 
	private PopupWindow menuDialogSpcl;
	private MyUplodThread myUplodThread;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions coverOptions;
	private EmotionLinearLayout mEmotionLayout;
	private View rootView;
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
	/**
	 * Keyboard height measured on the previous layout pass; growth or shrinkage of more than 50 px
	 * between passes counts as the keyboard opening or closing.
	 */
	private int previousHeightDiffrence = 0;
	private String coverUrl = "";
	
	private RelativeLayout rl_head_flower;
	private LinearLayout ll_flower_count_class;
	private ImageView identityHead;
	private ImageView flower_count_bottom_cover;
	private TextView flower_count_bottom_text;
	private TextView flower_count_bottom_text_cover;
	public boolean getIsShowComment(){
		return isShowComment;
	}
	/**
	 * Armed by showCommentEditDialog so that only the first keyboard rise after opening the dialog
	 * scrolls the list. It is static, so its value is shared by all instances of this fragment.
	 */
	private static boolean scrollableFlag = false;
	private int statusBarHeight;
	private int screenHeight;
	private int headLayoutHeight;
	/**
	 * When true, the next first-time load goes to the server instead of only the local cache;
	 * loadMore clears it as soon as it acts on it.
	 */
	private boolean refreshFlag = false;
	public void setRefreshFlag(boolean refreshFlag){
		this.refreshFlag = refreshFlag;
	}
	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		DebugUtils.d(LOG_TAG, "onInflate-------");
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugUtils.d(LOG_TAG, "onAttach-------");
	}
	/**
	 * Gets the shared image loader and image options from the application, then subscribes to
	 * broadcasts and EventBus. Both subscriptions are undone in onDestroy.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugUtils.d(LOG_TAG, "onCreate-------");
		parentActivity = (MainFragmentActivity) getActivity();
		app = (BaseApplication) parentActivity.getApplication();
		mImageLoader = app.getImageLoader();
		options = app.getHeadImageOptions();
		coverOptions = app.getCoverImageOptions();

		IntentFilter filter = new IntentFilter();
		filter.addAction(CLASS_INDEX_RECEIVER);
		filter.addAction("com.quatetix.grow.android.activity.classspace.findIndex");
		filter.addAction("com.quatetix.grow.android.activity.broadcast.thumb");
		// From API 33 the receiver is registered as not exported, so only broadcasts sent from
		// inside this app reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			parentActivity.registerReceiver(classIndexReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			parentActivity.registerReceiver(classIndexReceiver, filter);
		}
		eventBus.register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugUtils.d(LOG_TAG, "onCreateView-------");
		// The header button, the flower header views and the list must be found before
		// setUpListener runs, because it attaches listeners to them.
		View fragmentLayout = inflater.inflate(R.layout.class_room_layout, container, false);
		this.headTitle = (TextView) fragmentLayout.findViewById(R.id.head_title);
		this.headBtnRight = (Button) fragmentLayout.findViewById(R.id.head_btn_right);
		this.rl_head_flower =  (RelativeLayout) fragmentLayout.findViewById(R.id.rl_head_flower);
		this.ll_flower_count_class  = (LinearLayout) fragmentLayout.findViewById(R.id.ll_flower_count_class);
		this.identityHead  = (ImageView) fragmentLayout.findViewById(R.id.identity_head);
		this.flower_count_bottom_cover = (ImageView) fragmentLayout.findViewById(R.id.flower_count_bottom_cover);
		this.flower_count_bottom_text = (TextView) fragmentLayout.findViewById(R.id.flower_count_bottom_text);
		this.flower_count_bottom_text_cover = (TextView) fragmentLayout.findViewById(R.id.flower_count_bottom_text_cover);
		this.refreshListView = (PullToRefreshListView) fragmentLayout.findViewById(R.id.pull_refresh_list);
		// The inner ListView has the pull-to-refresh header at adapter position 0. That is why
		// list index i sits at adapter position i + 1 in the code that finds visible rows.
		this.mListView = this.refreshListView.getRefreshableView();
		mEmotionLayout = (EmotionLinearLayout)fragmentLayout.findViewById(R.id.emotion_layout);
		screenHeight = ScreenUtil.screenHeightPixels(parentActivity);
		statusBarHeight = ScreenUtil.getStatusHeight(parentActivity);
		// These dimensions feed listViewScrollHeight, which works out how far to scroll so a row
		// clears the comment bar and keyboard.
		headLayoutHeight = getResources().getDimensionPixelOffset(R.dimen.head_layout_height);
		commentEditDialogHeight = getResources().getDimensionPixelOffset(R.dimen.comment_edit_layout_height);
		listItemPaddingTop = getResources().getDimensionPixelOffset(R.dimen.list_item_padding_top);
		rootView = parentActivity.getWindow().getDecorView(); //获取视图最外层View,用于判断键盘输入法的显示与隐藏（上下拉出或隐藏输入法）
		setUpListener();
		return fragmentLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugUtils.d(LOG_TAG, "onActivityCreated-------");
		if(accountId>0){
            initData(false);
        }else{
        	setHeadClassFlowerGone();
        }
	}

	
	/**
	 * Reads the current identity, class and role from the application and sets the title, comment
	 * visibility, attendance flags and header button for that role. It then rebuilds the adapter
	 * and starts a load with refreshData(true). It is called again with isChangeIdentity true when
	 * a changeIdentity broadcast arrives.
	 */
	private void initData(boolean isChangeIdentity) {
		this.identity = app.getCurrentIdentity();
		this.roleId = app.getIdentityId();
		this.childId = app.getChildId();
		this.sc = app.getSchoolClass();
		
		/**设置首页使用的班级*/
		app.setIndexSchoolClass(sc);
		
		
		this.roleType = app.getIdentityType();
		// Child: comments follow the class comment status (1 means open). A child always has
		// hadAttended true, so only the flower banner can appear for this role.
		if (this.roleType == 3) {
			if (sc != null) {
				this.isShowComment = sc.getCommentStatus().intValue() == 1;
			} else {
				this.isShowComment = true; //儿童无班级时默认成长记录评论开放
			}
			hadAttended = true;
			// A stored false here makes the child's first load add a flower banner row (-8);
			// parseTeacherData refreshes this value from the server's checkFlag.
			hadAttendedFlower = PreferencesUtils.getBooleanPreference(parentActivity, "growPreference", "flowerChild_" + roleId, true);
			this.headTitle.setText("\u6210\u957f\u8bb0\u5f55");
			// Must run after sc is set, because studentId is looked up for this child in this
			// class.
			initStudentId();
			this.headBtnRight.setVisibility(View.VISIBLE);
		} else if (this.roleType == 2) {
			this.headTitle.setText("\u5e7c\u513f\u56ed");
			this.isShowComment = identity.getCommentStatus().intValue() == 1;
			hasEditAuth = PermissionUtil.getPermission(identity, Permission.PERMISSION_SCHOOL_DATA_EDIT);
			hasCookBookAuth =  PermissionUtil.getPermission(identity, Permission.PERMISSION_COOK_BOOK);
			hasMasterNoticeAuth = PermissionUtil.getPermission(identity, Permission.PERMISSION_NOTICE);
			if (!hasCookBookAuth && !hasMasterNoticeAuth) {
				this.headBtnRight.setVisibility(View.INVISIBLE);
			} else {
				this.headBtnRight.setVisibility(View.VISIBLE);
			}
		} else if (this.roleType == 1) {
			// Teacher: a stored false makes the first load add an attendance banner row (-6), as
			// long as the other conditions in firstTimeLoadPreSchoolClassAndUnEvals also hold.
			hadAttended = PreferencesUtils.getBooleanPreference(parentActivity, "growPreference", "attendTeacher_" + roleId, true);
			hadAttendedFlower = true;
			if (sc != null) {
				this.isShowComment = sc.getCommentStatus().intValue() == 1;
			} else {
				this.isShowComment = true;//老师无班级时默认成长记录评论开放
			}
			this.headTitle.setText("\u73ed\u7ea7");
			this.headBtnRight.setVisibility(View.VISIBLE);
		}
		
		// Only teacher identities get the flower header. It shows the flowers stored in the
		// teacher relation row, plus any increment saved earlier under the flowerTeacherAdd_ key,
		// which setHeadClassFlower animates.
		if(identity instanceof TeacherClassRelation){
			TeacherClassRelation tcr2 = TeacherClassRelationDBService.getInstance().findByTeacherId(roleId);
			teacherFlowerCount = tcr2.getFlowers();
			Log.i(LOG_TAG, "teacherFlowerCount=="+teacherFlowerCount);
			int addFlowerCountOld = GrowBookUtils.getFlowerAddFlag(parentActivity, "flowerTeacherAdd_"+roleId);
			setHeadClassFlower(teacherFlowerCount,addFlowerCountOld,isChangeIdentity);//设置头部鲜花数目
		}else{
			setHeadClassFlowerGone();
		}
		
		// clearList leaves only the cover row in bgList, and resetList copies it into list so the
		// new adapter starts with that row alone.
		this.clearList();
		this.resetList();
		// BOTH allows pull-down refresh and pull-up paging. setRefreshing narrows it to
		// PULL_FROM_START while an automatic refresh shows the header, and AsyncRequestData
		// restores BOTH afterwards.
		this.refreshListView.setMode(Mode.BOTH);
		this.refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("\u4e0a\u62c9\u52a0\u8f7d");
		this.refreshListView.getLoadingLayoutProxy(true, false).setPullLabel("\u4e0b\u62c9\u5237\u65b0");
		this.refreshListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("\u52a0\u8f7d\u4e2d...");// 刷新时
		this.refreshListView.getLoadingLayoutProxy(true, true).setReleaseLabel("\u677e\u5f00\u52a0\u8f7d");  
		// With these flags, image loading pauses only while the list is flinging, not during a
		// slow scroll.
		this.refreshListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, false, true));
		// The adapter receives the list reference itself, so later resetList calls change what it
		// holds; setList is still called to make it redraw.
		classListAdapter = new ClassIndexListAdapter(parentActivity, this, this.list, this.identity,this.childId,this.roleType,getSchoolOpenStatus(),getIsShowReadNum());
		this.refreshListView.setAdapter(classListAdapter);
		// Dropped so getTitlePopup rebuilds it with the isShowComment value just computed for this
		// identity.
		titlePopup = null;
		this.refreshData(true);
	}

	/**
	 * Only teachers see the read counts on records.
	 */
	private boolean getIsShowReadNum() {
		return identity instanceof TeacherClassRelation;
	}
	
	/**
	 * Wires the header button, row clicks, pull gestures, the keyboard-tracking layout listener
	 * and the emotion panel. It must run after onCreateView has found these views.
	 */
	private void setUpListener(){
		this.headBtnRight.setOnClickListener(this);
		refreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row shifts adapter positions by one, so position - 1 is the index
				// into list. Empty lists and fast double taps are ignored, and a null placeholder
				// row fails the null check below.
				if (!BtnClickUtils.isFastDoubleClick() &&list.size()!=0) {
					ClassIndexRecord cir = list.get(position - 1);
					if (cir != null) {
						// Negative object types are synthetic rows built in this fragment;
						// positive ones are records from the cache.
						switch (cir.getObjectType()) {
							// Flower banner for a child. likeCount carries the child's relate
							// status here, and only a related child (non-zero) opens the flower
							// page. Opening it also stores the banner as seen and removes it for
							// good.
							case -8:
								if (NetworkUtil.isNetworkAvailable(parentActivity)) {
									if(identity instanceof Child && cir.getLikeCount() != 0){
										Intent intent = new Intent(parentActivity, Shop_MyRecordDetailActivity.class);
										intent.putExtra("url", GrowBookUtils.getFlowerUrl(parentActivity));
										intent.putExtra("isRefreash", false);
										startActivity(intent);
										hadAttendedFlower = true;
										GrowBookUtils.saveFlowerFlag(parentActivity, "flowerChild_"+roleId, hadAttendedFlower);
										bgList.remove(cir);
										resetList();
										eventBus.post(new FreshZanMainEvent(FreshZanMainEvent.REFRESH_VIEW,false));
									}
								}
								break;
							// Attendance banner for a teacher. It is removed and stored as handled
							// before the page opens. The page URL includes the class id, the
							// teacher id and the session token read from preferences.
							case -6:
								if (NetworkUtil.isNetworkAvailable(parentActivity)) {
									bgList.remove(cir);
									resetList();
									hadAttended = true;
									PreferencesUtils.setBooleanPreference(parentActivity, "growPreference", "attendTeacher_" + roleId, hadAttended);
									eventBus.post(new FreshZanMainEvent(FreshZanMainEvent.REFRESH_VIEW,false));
									if(sc!=null){
										String url = GrowBookUtils.getWxUrl(parentActivity)+"subscribe/attendance/"+sc.getId()+"/"+roleId+"/index?token="+PreferencesUtils.getStringPreference(parentActivity, "sharePreference", "sessionId", "");
										Intent intent = new Intent(parentActivity, AttendenceActivity.class);
										intent.putExtra("url", url);
										startActivity(intent);
									}
								}
								break;
							// Relate/invite banner for a child, with likeCount holding the relate
							// status. Status 0 opens school selection; otherwise the wish screen
							// opens only while the class has open status 0. Both results come back
							// as APPLY_RELATE.
							case -5:
								if (NetworkUtil.isNetworkAvailable(parentActivity)) {
									if(identity instanceof Child){
										if(cir.getLikeCount()==0){
											Intent addWish = new Intent(parentActivity, ActivityChooseSchool.class);
											startActivityForResult(addWish, APPLY_RELATE);
										}else{
											if(sc!=null&&sc.getOpenStatus().intValue()==0){
												Intent addWish = new Intent(parentActivity, AddWish.class);
												startActivityForResult(addWish, APPLY_RELATE);
											}
										}
									}
								}
								break;						
							// Previous (-3) and next (-4) class buttons switch the feed to the
							// class stored on the button.
							case -4:
							case -3:
								changeClassRefreshIndex(cir.getSchoolClassId());
								break;
							// Unread evaluation row (-2): it is removed from the banners before
							// the evaluation screen opens, so it does not show again until the
							// next first-time load rebuilds it from the UnEval table.
							case -2:
								bgList.remove(cir);
								resetList();
								eventBus.post(new FreshZanMainEvent(FreshZanMainEvent.REFRESH_VIEW,false));
								Intent intent2 = new Intent(parentActivity, CheckEvaluationActivity.class);
								intent2.putExtra("subjectId", cir.getSubjectId());
								intent2.putExtra("studentId", studentId);
								intent2.putExtra("evalutorType", 1);
								startActivity(intent2);
								break;
							// Cover row (-1): its content holds the current cover URL, which is
							// passed in and remembered so the picker can start from it.
							case -1:
								Intent intent01 = new Intent(parentActivity, CoverListSelcectActivity.class);
								coverUrl = cir.getContent();
								intent01.putExtra("coverUrl", coverUrl);
								startActivityForResult(intent01,RESOURCE_COVER);
								break;
							// Record types 1 to 6 open the record detail screen.
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
								startToActInfoDetailActivity(cir);
								break;
							// Types 7 and 8 open the chart screen; ShareMainEvent treats them as
							// growth data.
							case 7:
							case 8:
								startToChartActivity(cir);
								break;
								
						// For report rows the row content holds the report time, and the index
						// class id is sent as the school id.
						case 11: //日报-出勤情况
							gotoReportPage("report/classAttendanceDayReports?schoolId="+getIndexSchoolClassId()+"&reportTime="+cir.getContent(),getString(R.string.daily_report_attendance_title));
							break;
						case 12: //月报-出勤情况
							gotoReportPage("report/classAttendanceMonthReports?schoolId="+getIndexSchoolClassId()+"&reportTime="+cir.getContent(),getString(R.string.month_report_attendance_title));
							break;
						case 13:  //日报-园所总体使用情况
							gotoReportPage("report/schoolUseDayReports?schoolId="+getIndexSchoolClassId()+"&reportTime="+cir.getContent(),getString(R.string.daily_report_using_str));
							break;
						case 14:  //月报-园所总体使用情况
							gotoReportPage("report/schoolUseMonthReports?schoolId="+getIndexSchoolClassId()+"&reportTime="+cir.getContent(),getString(R.string.month_report_using_str));
							break;
							default:
								break;
						}
					}
				}
			}
		});
		
		// Pull-down sets flashIng to pause upload animations and sets refreshFlag so loadMore goes
		// to the server. refreshData(false) skips the local preload because the spinner is already
		// showing.
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				flashIng = true;
				setRefreshFlag(true);
				refreshData(false);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				// Pull-up asks for the next page: from the server with the lastSyncSCIndex cursor
				// when online, otherwise from the local cache only.
				loadMore(false,true);
			}
		});
		// Runs on every layout pass of the window. Keyboard height is the root view height minus
		// the bottom of the visible frame, for example 1920 - 1100 = 820 px with the keyboard open
		// and 0 when closed.
		mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				/**
				 * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
				 */
				rootView.getWindowVisibleDisplayFrame(r);
				/**获取屏幕的高度*/
				int screenHeight = rootView.getRootView().getHeight();
				/** 计算出键盘的高度*/
				int keyboardHeight = screenHeight - r.bottom;
				
				// Growth of more than 50 px while the dialog is armed means the keyboard has just
				// opened, so the list is scrolled once and the flag is cleared.
				if(keyboardHeight - previousHeightDiffrence > 50 && scrollableFlag == true ){
					scrollableFlag = false;
					scrollListView(keyboardHeight);
				}
				// The emotion check keeps the dialog from being closed when the keyboard drops
				// only because the emotion panel replaced it.
				if(previousHeightDiffrence - keyboardHeight > 50 && scrollableFlag == false && !emotionShowFlag ){ // 键盘收起时隐藏评论框
					hideCommentEditDialog();
				}
				
				previousHeightDiffrence = keyboardHeight; // 记录上一次布局变化时的键盘高度

				// 弹出键盘时记录键盘高度
				if (keyboardHeight > 100) {
					// Heights above 100 px count as a real keyboard. That height is stored and
					// given to the emotion panel so the panel takes the same space as the
					// keyboard.
					PreferencesUtils.setIntPreference(parentActivity.getApplicationContext(), "growPreference", "keyboardHeight", keyboardHeight);
					mEmotionLayout.setEmotionLayoutHeight(keyboardHeight);
				}
			}
		};
		// Removed again in onDestroyView and onDestroy, since the decor view outlives this
		// fragment's views.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
		
		mEmotionLayout.setOnEmotionLayoutListener(this);
	}
	
	/**
	 * The scroll runs 100 ms later so the layout has settled after the keyboard change. It uses
	 * the row-bottom y captured when the comment dialog opened.
	 */
	private void scrollListView(int keyboardHeight){
		Message msg = mHandle.obtainMessage();
		msg.what = SCROLL_LIST_VIEW;
		Bundle data = new Bundle();
		data.putInt("scrollItemPosition", scrollItemBottomPosition);
		data.putInt("softKeyboardHeight", keyboardHeight);
		msg.setData(data);
		mHandle.sendMessageDelayed(msg, 100);
	}
	
	/**
	 * Switches the feed to another class. A class id not in the local database does nothing.
	 * Otherwise the cover row shows the new class picture at once, the child's student id is
	 * looked up again, the adapter is rebuilt on the next first-time query, and refreshFlag makes
	 * that load go to the server.
	 */
	private void changeClassRefreshIndex(long schoolClassId) {
		SchoolClass sc = SchoolClassDBService.getInstance().findById(schoolClassId);
		if (sc != null) {
			setRefreshFlag(true);
			parentActivity.updateRefreshStatus(0);
			this.sc = sc;
			app.setIndexSchoolClass(sc);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null && list.get(i).getObjectType() != null && list.get(i).getObjectType().intValue() == -1) {
					list.get(i).setContent(sc.getBgPicUrl());
					break;
				}
			}
			if (this.roleType == 3) {
				initStudentId();
			}
			changeClassFlag = true;
			this.refreshData(true);
		}
	}
	
	/**
	 * Resets studentId to -1 first, so a missing class or missing student row never leaves the
	 * previous class's student id in place.
	 */
	private void initStudentId() {
		studentId = -1L;
		if (sc != null) {
			Student stu = StudentDBService.getInstance().findByChildIdAndSchoolClassId(childId, sc.getId());
			if (stu != null) {
				studentId = stu.getId();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		DebugUtils.d(LOG_TAG, "onStart-------");
	}
	@Override
	public void onResume() {
		super.onResume();
		DebugUtils.d(LOG_TAG, "onresume-------");
	}
	@Override
	public void onPause() {
		super.onPause();
		DebugUtils.d(LOG_TAG, "onpause-------");
	}
	@Override
	public void onStop() {
		super.onStop();
		DebugUtils.d(LOG_TAG, "onStop-------");
	}
	/**
	 * Detaches the keyboard-tracking listener from the activity's decor view, which stays alive
	 * after this fragment's views are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugUtils.d(LOG_TAG, "ondestoryView-------");
		if(rootView!=null){
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutChangeListener);
		}
	}
	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		DebugUtils.d(LOG_TAG, "ondestory-------");
		eventBus.unregister(this);
		if (classIndexReceiver != null) {
			parentActivity.unregisterReceiver(classIndexReceiver);
		}
		
		if(commentOperateDialog!=null){
			commentOperateDialog.dismiss();
		}
		if(commentEditDialog!=null){
			commentEditDialog.dismiss();
		}
		if(clipDialog!=null){
			clipDialog.dismiss();
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			if(rootView!=null){
				rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
			}
		}else{
			if(rootView!=null){
				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutChangeListener);
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		DebugUtils.d(LOG_TAG, "onDetach-------");
	}
	
	
	/************************************ 网络请求、数据处理  ***********************************/
	
	/***
	 * 刷新数据
	 */
	private void refreshData(boolean loadLocalDataFlag) {
		boolean flag = true;
		if (loadLocalDataFlag) {
			flag = false;
			queryLocalData(true, false);
		}
		this.loadMore(true, flag);
	}
	
	/***
	 * 加载数据
	 */
	private void loadMore(boolean firstRefreshFlag, boolean qureyLocalFlag) {
		if (NetworkUtil.isNetworkAvailable(parentActivity)) {
			if (firstRefreshFlag) {
				// Example: on the first refreshData(true), with refreshFlag false and a stored
				// refresh time, neither branch sends a request, because the cache was already
				// read.
				if (this.refreshFlag || (parentActivity.getClassIndexRefreshHistory()!= null && parentActivity.getClassIndexRefreshHistory().getLastRefreshTime() == null)) {
					setRefreshFlag(false);
					setRefreshing(true);
				} else {
					if (qureyLocalFlag) {
						queryLocalData(firstRefreshFlag, true);
					}
				}
			} else {
				requestData(false);
			}
		}else{
			if(qureyLocalFlag){
				queryLocalData(firstRefreshFlag, true);
			}
		}
	}

	/**
	 * The delay lets the list finish laying out before the refreshing header is shown. Limiting
	 * the mode to pull-from-start makes setRefreshing show the top header, not the footer.
	 */
	private void setRefreshing(final boolean firstTimeLoadFlag) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshListView.setMode(Mode.PULL_FROM_START);
				refreshListView.setRefreshing(true);
				requestData(firstTimeLoadFlag);
			}
		}, 300);
	}
	
	/**
	 * Empties every part of the feed and puts back the cover row, so bgList always starts with
	 * type -1.
	 */
	private void clearList() {
		this.list.clear();
		this.bgList.clear();
		this.topList.clear();
		this.bottomList.clear();
		this.recordList.clear();
		addTopBgCir();
	}
	
	private void addTopBgCir() {
		ClassIndexRecord cir = new ClassIndexRecord();
		cir.setObjectType(-1);
		bgList.add(cir);
	}

	/**
	 * Rebuilds list in display order: banners, previous-class button, records, next-class button.
	 * Parts that are empty are skipped, so row indexes depend on how many banners exist.
	 */
	private void resetList() {
		this.list.clear();
		if (!this.bgList.isEmpty()) 
			this.list.addAll(bgList);
		if (!this.topList.isEmpty()) 
			this.list.addAll(topList);
		if (!this.recordList.isEmpty()) 
			this.list.addAll(recordList);
		if (!this.bottomList.isEmpty()) 
			this.list.addAll(bottomList);
	}
	
	/**
	 * 获取班级数据
	 */
	private void requestData(boolean firstTimeLoadFlag){ 
		String url = GrowBookUtils.getBaseUrl(parentActivity);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		switch(roleType){
		case 1:
			url +="schoolclass/index/V4.0";
			if (getIndexSchoolClassId() != -1) {
				values.add(new BasicNameValuePair("schoolClassId", String.valueOf(getIndexSchoolClassId())));
			}
			values.add(new BasicNameValuePair("isTeacher", "true"));
			values.add(new BasicNameValuePair("ownerId", ""+roleId));
			break;
		case 2:
			url +="school/index";
			values.add(new BasicNameValuePair("schoolId", ""+getIndexSchoolClassId()));
			values.add(new BasicNameValuePair("teacherId", ""+roleId));
			values.add(new BasicNameValuePair("showCommentsAndLikes", Boolean.TRUE.toString()));
			break;
		case 3:
			url +="schoolclass/index/V4.0";
			if (getIndexSchoolClassId() != -1) {
				values.add(new BasicNameValuePair("schoolClassId", String.valueOf(getIndexSchoolClassId())));
			}
			values.add(new BasicNameValuePair("isTeacher", "false"));
			values.add(new BasicNameValuePair("ownerId", ""+roleId));
			// Children send their student id only on the first page, when parseTeacherData will
			// replace the stored evaluations if the response has evalResults.
			if (firstTimeLoadFlag && studentId>0) {
				values.add(new BasicNameValuePair("studentId", ""+studentId));
			}
			Log.i(LOG_TAG, "url=="+url+" schoolClassId=="+getIndexSchoolClassId()+"isTeacher==false"+" ownerId=="+roleId+" studentId=="+studentId);
			break;
		}
		// Later pages send the cursor from the last loaded record: its creation time in
		// milliseconds and, when present, its index id. A first load sends no cursor, so the
		// server starts from the newest record.
		if(!firstTimeLoadFlag && lastSyncSCIndex!=null){
			values.add(new BasicNameValuePair("createAt", String.valueOf(lastSyncSCIndex.getCreateAt().getTime())));
			if(lastSyncSCIndex.getIndexId()!=null){
				values.add(new BasicNameValuePair("indexId", String.valueOf(lastSyncSCIndex.getIndexId())));
			}
		}
		new AsyncRequestData(url, values,firstTimeLoadFlag).execute();
    }
	
	/**
	 * For a first load, resets the paging cursor, the next-class flag, the class list and every
	 * list part, and rebuilds the adapter after a class switch. It then reads the page in the
	 * background.
	 */
	private void queryLocalData(boolean firstTimeLoadFlag, boolean showToast) {
		if (firstTimeLoadFlag) {
			this.nextClassFlag = true;
			this.lastSyncSCIndex = null;
			this.scList.clear();
			this.list.clear();
			this.bgList.clear();
			this.topList.clear();
			this.bottomList.clear();
			this.recordList.clear();
			if(changeClassFlag){
				changeClassFlag = false;
				classListAdapter = new ClassIndexListAdapter(parentActivity, this, this.list, this.identity,this.childId,this.roleType,getSchoolOpenStatus(),getIsShowReadNum());
				this.refreshListView.setAdapter(classListAdapter);
			}
		}
		new AsyncQueryLocalData(firstTimeLoadFlag, showToast).execute();
	}

	/**
	 * Open status of the current class, or -1 when there is none; the adapter receives it when it
	 * is built.
	 */
	private int getSchoolOpenStatus() {
		int result = -1;
		if (sc != null) {
			result = sc.getOpenStatus();
		}
		return result;
	}

	/**
	 * Reads one page of cached index rows in the background and fills in each row's resources,
	 * comments, likes and pending upload count. On the main thread it appends the page and pushes
	 * the rebuilt list to the adapter.
	 */
	private class AsyncQueryLocalData extends AsyncTask<Void, Void, List<ClassIndexRecord>> {
		boolean firstTimeLoadFlag = true;
		boolean showToast;
		public AsyncQueryLocalData(boolean flag, boolean showToast) {
			this.firstTimeLoadFlag = flag;
			this.showToast = showToast;
		}
		
		@Override
		protected List<ClassIndexRecord> doInBackground(Void... params) {
			// On a first load this rebuilds the banner and previous-class rows first, so they are
			// ready when onPostExecute calls resetList.
			firstTimeLoadPreSchoolClassAndUnEvals(firstTimeLoadFlag);
			// Asks for 21 rows starting after the records already shown. The 21st row is never
			// displayed; onPostExecute uses it only to tell whether another page exists. A
			// first load starts at offset 0.
			List<ClassIndexRecord> cirList = ClassIndexRecordDBService.getInstance().findByPageAndOwnerIdAndOwnerTypeAndSchoolClassIdOrderByCreateAtDesc(roleId,roleType,getIndexSchoolClassId(),firstTimeLoadFlag ? 0 : recordList.size(),21);
			for (ClassIndexRecord cir : cirList) {
				// These calls fill each row from other tables, so the adapter does not need
				// database access while binding rows.
				cir.setIndexRecordResource();
				cir.setIndexRecordCommentList(roleId, roleType, isShowComment);
				cir.setIndexRecordLikeList();
				cir.setIndexRecordUnUploadCount();
			}
			return cirList;
		}
		
		@Override
		protected void onPostExecute(List<ClassIndexRecord> result) {
			super.onPostExecute(result);
			if (firstTimeLoadFlag) {
				// Two first loads can overlap (the new-message poll asks for a reload), so the
				// first page replaces the records and the next-class row instead of adding to them.
				recordList.clear();
				nextClassFlag = true;
			}
			if (result != null && !result.isEmpty()) {
				// Twenty rows or fewer means this is the last page, so the completion toast and
				// the next-class button follow. Twenty-one rows means more exist, and the extra
				// one is dropped: of 21 rows, rows 1 to 20 are kept and row 20 becomes the cursor.
				if (result.size() <= 20) {
					if (showToast) {
						ToastUtil.showToast(parentActivity, R.string.load_complete_tip, Toast.LENGTH_SHORT);
					}
					createNextClassBtn();
				} else {
					result = result.subList(0, 20);
				}
				lastSyncSCIndex = result.get(result.size() - 1);
				recordList.addAll(result);
			} else {
				if (showToast) {
					ToastUtil.showToast(parentActivity, R.string.load_complete_tip, Toast.LENGTH_SHORT);
				}
				createNextClassBtn();
			}
			resetList();
			// When no rows besides banners exist, a null entry is added to list. The click
			// handlers in this class check rows for null before using them.
			if (list.size()-bgList.size()<=0) {
				list.add(null);
			}
			classListAdapter.setList(list,identity,childId);
			// Hides the refresh spinner, and clearing flashIng lets paused upload animations start
			// again.
			refreshListView.onRefreshComplete();
			
			flashIng = false;
		}
		
	}
	
	/**
	 * Posts the index request and stores the parsed rows in the background. It then always reads
	 * the page back through queryLocalData, so the screen shows the cache even when the request or
	 * parsing failed.
	 */
	private class AsyncRequestData extends AsyncTask<Void, Void, Void>{
		private String url;
		private List<NameValuePair> values;
		boolean firstTimeLoadFlag = true;

		public AsyncRequestData(String url, List<NameValuePair> values, boolean flag) {
			this.url = url;
			this.values = values;
			this.firstTimeLoadFlag = flag;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String res = BaseRequest.postRequest(url, values);
			parseData(res, firstTimeLoadFlag);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			queryLocalData(firstTimeLoadFlag, true);
			// Puts back both pull directions after setRefreshing limited them for the automatic
			// first refresh.
			if (firstTimeLoadFlag) {
				refreshListView.setMode(Mode.BOTH);	
			}
		}
	}
	
	/**
	 * Only accepts a response with result 0 and non-null data. Parsing finishes before anything is
	 * deleted, so a malformed payload throws before the cache is touched. The deleted window is
	 * the page being replaced: offset 0 for a first load, otherwise the records already shown, and
	 * 21 rows either way.
	 */
	private void parseData(String str, boolean firstTimeLoadFlag) {
		Log.i(LOG_TAG, "parseData str=="+str);
		try {
			if(StringUtil.hasLength(str)){
			    JSONObject obj = new JSONObject(str);
			    int res = obj.getInt("result");
			    if (res == 0) {
			    	if(!obj.isNull("data")){
			    	// Stores the server's request time as the last refresh time, which loadMore
			    	// checks to decide whether a first load must hit the server.
			    	GrowBookUtils.updateRefreshHistoryRefreshAt(parentActivity, JsonUtil.getLong(obj, "requestDate"), 0);
			    	JSONObject dataObj = obj.getJSONObject("data");
			    	List<ClassIndexRecord> cirList = null;
			    	if (roleType == 2) {
			    		cirList = parsePrincipalData(dataObj);
					} else {
						cirList = parseTeacherData(dataObj);
					}
			    	ClassIndexRecordDBService.getInstance().deleteByPageAndOwnerIdAndOwnerTypeAndSchoolClassId(roleId,roleType,getIndexSchoolClassId(),!firstTimeLoadFlag ? recordList.size() : 0, 21);
					ClassIndexRecordDBService.getInstance().saveClassIndexRecords(cirList);
			    	}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Besides returning the parsed class index rows, updates state that the next banner build
	 * reads. Stored evaluations are replaced when the response has them and a student is known.
	 * For teachers, hadAttended comes from the response (true when absent). For children,
	 * checkFlag 0 means the flower banner should show (absent counts as 1).
	 */
	private List<ClassIndexRecord> parseTeacherData(JSONObject dataObj) throws JSONException {
		if (dataObj.has("evalResults") && studentId>0) {
			UnEvalDBService.getInstance().deleteAllByStudentId(studentId);
			List<UnEval> ueList = JsonParseUtil.parseUnEvals(dataObj.getJSONArray("evalResults"), studentId);
			UnEvalDBService.getInstance().saveOrUpdate(ueList);
		}
		if (identity instanceof TeacherClassRelation) {
			if (dataObj.has("hadAttended")) {
				hadAttended = JsonUtil.getBoolean(dataObj,"hadAttended");
			}else{
				hadAttended = true;
			}
			PreferencesUtils.setBooleanPreference(parentActivity, "growPreference", "attendTeacher_"+roleId, hadAttended);
		} 
		if (identity instanceof Child){
			int flag = 1;
			if (dataObj.has("checkFlag")) {
				flag = JsonUtil.getInt(dataObj,"checkFlag");
			}
			if(flag ==0){
				hadAttendedFlower = false;
			}else{
				hadAttendedFlower = true;
			}
			GrowBookUtils.saveFlowerFlag(parentActivity, "flowerChild_"+roleId,hadAttendedFlower);
		}
		return JsonParseUtil.parseClassIndexRecords(dataObj.getJSONArray("schoolClassIndex"),roleId,roleType,getIndexSchoolClassId());
	}
	
	private List<ClassIndexRecord> parsePrincipalData(JSONObject dataObj) throws JSONException {
		return JsonParseUtil.parseSchoolIndexs(dataObj.getJSONArray("schoolIndex"),roleId,roleType,getIndexSchoolClassId());
	}
	
	/**
	 * The class or school id the feed is keyed by. -1 stands for none, which requestData checks
	 * before sending schoolClassId.
	 */
	private long getIndexSchoolClassId() {
		return GrowBookUtils.getIndexSchoolClassId(identity, sc);
	}
	
	/**
	 * On a first load only, rebuilds bgList and topList. Children get a relate row (relate status
	 * 0) or, once related, an invite row while the class is not open, a flower row when not yet
	 * seen, and one evaluation row for each stored UnEval. Teachers get an attendance row only
	 * when not attended, the class year string is "9999" and the class is the app's own current
	 * class. Every role then gets the message row.
	 */
	private void firstTimeLoadPreSchoolClassAndUnEvals(boolean firstTimeLoadFlag) {
		if (firstTimeLoadFlag) {
			this.clearList();
			if (identity instanceof Child) {
				Child child = (Child) identity;
				if (child.getRelateStatus().intValue() == 0) {
					ClassIndexRecord cir = new ClassIndexRecord();
					cir.setObjectType(-5);
					cir.setName(getString(R.string.relate_school_str));
					// likeCount is reused to carry the relate status into the row, and the click
					// handler for type -5 and -8 reads it back from there.
					cir.setLikeCount(child.getRelateStatus());
					bgList.add(cir);
				} else {
					if (sc != null && sc.getOpenStatus().intValue()==0) {
						ClassIndexRecord cir = new ClassIndexRecord();
						cir.setObjectType(-5);
						cir.setName(getString(R.string.invite_teacher_to_time_box_str));
						cir.setLikeCount(child.getRelateStatus());
						bgList.add(cir);
					}
					if(!hadAttendedFlower && identity instanceof Child && studentId>0){
						ClassIndexRecord cir = new ClassIndexRecord();
						cir.setIsFlowerAttended(false);
						cir.setObjectType(-8);
						cir.setName(getString(R.string.relate_student_flower));
						cir.setLikeCount(child.getRelateStatus());
						bgList.add(cir);
					}
				}
				if (studentId > 0) {
					List<UnEval> ueList = UnEvalDBService.getInstance().findAllByStudentId(studentId);
					for (UnEval unEval : ueList) {
						ClassIndexRecord cir = new ClassIndexRecord();
						cir.setObjectType(-2);
						cir.setName(String.format(getString(R.string.teacher_create_new_evlation_str), unEval.getTeacherName()));
						cir.setSubjectId(unEval.getSubjectId());
						bgList.add(cir);
					}
				}
			} else if (identity instanceof TeacherClassRelation) {
				if (!hadAttended && sc != null&& sc.getYear().equals("9999") && sc.getId().longValue() == app.getSchoolClass().getId().longValue()) {
					ClassIndexRecord cir = new ClassIndexRecord();
					cir.setObjectType(-6);
					cir.setName("Duang~Duang~Duang\uff0c\u8003\u52e4\u65f6\u95f4\u5230\uff01");
					bgList.add(cir);
				}
			}
			setNewMessageInfo();
			
			// Only teachers fill scList; for other roles queryLocalData has just cleared it, so no
			// class buttons are made. When the current class is not first in scList, the class
			// before it becomes a -3 button above the records.
			if (sc != null) {
				if (roleType == 1) {
					scList = SchoolClassDBService.getInstance().findByAccountIdOrderBySchoolClass(app.getAccountId());
				}
				for (int i = 0; i < scList.size(); i++) {
					if (sc.getId().intValue() == scList.get(i).getId().intValue() && i > 0) {
						SchoolClass preClass = scList.get(i - 1);
						ClassIndexRecord cir = createClassBtn(preClass, -1, -3);
						if (cir != null) {
							if (preClass.getBgPicUrl() != null) {
								cir.setContent(preClass.getBgPicUrl());
							} else {
								cir.setContent("");
							}
							topList.add(cir);
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the message row (-7) on every first load. Its readNum is the unread count only when the
	 * count is positive and the message prompt is still enabled for this identity; otherwise it is
	 * 0.
	 */
	private void setNewMessageInfo() {
		int messageCount = GrowBookUtils.getNewMessageCount(app.getApplicationContext(), roleId, app.getIdentityType());
		boolean flag = GrowBookUtils.getNewMessageDialog(app.getApplicationContext(), roleId, app.getIdentityType());
		ClassIndexRecord messageCir = new ClassIndexRecord();
		messageCir.setObjectType(-7);
		if (messageCount > 0 && flag) {
			messageCir.setReadNum(messageCount);
		} else {
			messageCir.setReadNum(0);
		}
		bgList.add(messageCir);
	}

	/**
	 * Adds a -4 button for the class after the current one in scList. It does nothing after its
	 * first call until queryLocalData resets nextClassFlag, and nothing when there is no class or
	 * the current class is last.
	 */
	private void createNextClassBtn() {
		if (nextClassFlag && sc != null) {
			nextClassFlag = false;
			bottomList.clear();
			for (int i = 0; i < scList.size(); i++) {
				if (sc.getId().intValue() == scList.get(i).getId().intValue() && i < scList.size() - 1) {
					SchoolClass nextClass = scList.get(i + 1);
					bottomList.add(createClassBtn(nextClass, -1, -4));
				}
			}
		}
	}
	
	/**
	 * Returns null when schoolClass is null. The row's objectId is the id passed in (-1 from
	 * callers) and schoolClassId holds the class to switch to.
	 */
	private ClassIndexRecord createClassBtn(SchoolClass schoolClass, long id, int type) {
		ClassIndexRecord cir = null;
		if (schoolClass != null) {
			cir = new ClassIndexRecord();
			cir.setObjectId(id);
			cir.setObjectType(type);
			cir.setContent(schoolClass.getBgPicUrl());
			cir.setName(schoolClass.getGradeName()+schoolClass.getClassName());
			cir.setSchoolClassId(schoolClass.getId());
		}
		return cir;
	}
	
	/**
	 * Driven by upload count broadcasts: count is taken as still pending, so uploaded equals
	 * unUplodCount - count (5 pending at start and 3 left gives 2). Progress values are multiplied
	 * by 100 so the thread can animate in fractions of one item. A different record starts a new
	 * thread; the same record retargets a live thread or starts a new one if it has finished.
	 */
	private void initUploadData(int count, long recordId, int objectType) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != null && list.get(i).getObjectId() != null && list.get(i).getObjectId() == recordId) {
				list.get(i).setIsUplodCount(list.get(i).getUnUplodCount() - count);
				// Clearing flashIng here lets the animation thread step even if a refresh had
				// paused it.
				flashIng = false;
				if (list.get(i).getObjectId() != upThreadObjectId) {
					if (upThreadObjectId == -1) {
						upThreadObjectId = list.get(i).getObjectId();
						myUplodThread = new MyUplodThread(0, list.get(i).getIsUplodCount() * 100,list.get(i).getObjectId(), list.get(i).getUnUplodCount() * 100);
						myUplodThread.start();
					} else {
						upThreadObjectId = list.get(i).getObjectId();
						myUplodThread = new MyUplodThread(0, list.get(i).getIsUplodCount() * 100,list.get(i).getObjectId(), list.get(i).getUnUplodCount() * 100);
						myUplodThread.start();
					}
				} else {
					if (myUplodThread.isAlive()) {
						myUplodThread.setIndex(list.get(i).getIsUplodCount() * 100,list.get(i).getUnUplodCount() * 100);
					} else {
						myUplodThread = new MyUplodThread(list.get(i).getIsUplodCount() * 100,list.get(i).getIsUplodCount() * 100, list.get(i).getObjectId(), list.get(i).getUnUplodCount() * 100);
						myUplodThread.setIndex(list.get(i).getIsUplodCount() * 100,list.get(i).getUnUplodCount() * 100);
						myUplodThread.start();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Animates one record's upload progress in ten 100 ms steps from isEndIndex toward
	 * isEndIndexNew, sending what=1 for steps 1 to 9 and what=2 for step 10. After the last step
	 * threadFlag is false and the loop ends; it also ends as soon as flashIng is true.
	 */
	public class MyUplodThread extends Thread {
		int isEndIndex = 0;
		int isEndIndexOld = 0;
		int isEndIndexNew = 100;
		int threadCount = 0;
		long threadObjectId;
		boolean threadFlag; 
		int sum;
		public MyUplodThread(int isEndIndexOld, int isEndIndexNew, long threadObjectId,int sum) {
			super();
			this.threadObjectId = threadObjectId;
			this.threadFlag = true;
			this.isEndIndexOld = isEndIndexOld;
			this.isEndIndexNew = isEndIndexNew;
			this.sum = sum;
		}

		/**
		 * Restarts the ten steps from one item below the new target. Example: new target 300
		 * starts at 200, so the steps move 200 → 210 → … → 300. This works only while the thread
		 * is still looping.
		 */
		public void setIndex(int isEndIndexNew, int sum) {
			this.threadCount = 0;
			this.threadFlag = true;
			this.isEndIndexNew = isEndIndexNew;
			this.isEndIndex = isEndIndexNew - 100;
			this.sum = sum;
		}

		@Override
		public void run() {
			while (true) {
				if (threadFlag && !flashIng) {
					try {
						Message message = handler.obtainMessage();
						if (threadCount < 9) {
							threadCount++;
							message.what = 1;
							Thread.sleep(100);
						} else {
							if (flashIng) {
								break;
							}
							threadFlag = false;
							Thread.sleep(100);
							message.what = 2;
							threadCount++;
						}
						
						if (!flashIng) {
							// Linear step: with isEndIndex 0, target 200 and step 3, the value
							// sent is 0 + 200 * 3 / 10 = 60.
							isEndIndexOld = isEndIndex + (isEndIndexNew - isEndIndex) * threadCount / 10;
							message.arg1 = isEndIndexOld;
							message.obj = threadObjectId;
							handler.sendMessage(message);
						}else{
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else{
					break;
				}
			}
		}
	}

	/**
	 * Runs on the main thread and finds the row with the object id in msg.obj. The animated value
	 * is capped at the uploaded count, then turned into a percent of the total. Example: 2 of 5
	 * uploaded with arg1 150 shows 30% and "1/5"; arg1 250 is capped at 200 and shows 40% and
	 * "2/5".
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) != null && list.get(i).getObjectId() != null && list.get(i).getObjectId().longValue() == ((Long) msg.obj).longValue()) {
						int count = list.get(i).getIsUplodCount();
						int isUplodNow = msg.arg1;
						int sum = list.get(i).getUnUplodCount();
						int proress = toScale(isUplodNow, sum * 100);
						if (isUplodNow > count * 100) {
							proress = toScale(count * 100, sum * 100);
							updateProgress(i, count, proress);
						} else {
							updateProgress(i, isUplodNow / 100, proress);
						}
					}
				}
				break;
			case 2:
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) != null && list.get(i).getObjectId() != null && list.get(i).getObjectId().longValue() == ((Long) msg.obj).longValue()) {
						int count = list.get(i).getIsUplodCount();
						int sum = list.get(i).getUnUplodCount();
						int isUplodNow = msg.arg1;
						int proress = toScale(isUplodNow, sum * 100);
						if (isUplodNow > count * 100) {
							proress = toScale(count * 100, sum * 100);
							updateProgress(i, count, proress);
						} else {
							updateProgress(i, isUplodNow / 100, proress);
						}
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * childFlowerCount is the child's flowers as last read from the server or database;
	 * teacherFlowerCount is the total shown in the teacher header.
	 */
	private  int childFlowerCount = 0;
	private  int teacherFlowerCount = 0;
	
	private LinearLayout ll_uplod;
	private TextView tv_uplod_percent;
	private TextView tv_uplod_count;
	private ProgressBar uplod_progress_bar;
	
	/**
	 * Works only on rows that are on screen: the child index is list index + 1 (header) minus the
	 * first visible position, and off-screen rows give null and are skipped. Progress of 100 or
	 * more hides the upload bar.
	 */
	private void updateProgress(int listViewItemPosition,int isUplodNow, int progress) {
		ListView listView = refreshListView.getRefreshableView();
		int firstPo = listView.getFirstVisiblePosition();
		int lastPo = listView.getLastVisiblePosition();
		int relativePo =listViewItemPosition - firstPo +1;
		View view =listView.getChildAt(relativePo);
		if(view!=null){
			ll_uplod = (LinearLayout) view.findViewById(R.id.ll_uplod);
			tv_uplod_percent = (TextView) view.findViewById(R.id.tv_uplod_percent);
			tv_uplod_count= (TextView) view.findViewById(R.id.tv_uplod_count);
			uplod_progress_bar = (ProgressBar) view.findViewById(R.id.uplod_progress_bar);
			uplod_progress_bar.setMax(100);
			if(progress< 100 ){
				ll_uplod.setVisibility(View.VISIBLE);
				tv_uplod_percent. setText(progress + "%");
				tv_uplod_count.setText(isUplodNow+"/"+list.get(listViewItemPosition).getUnUplodCount());
				uplod_progress_bar.setProgress(progress);
			}else{
				ll_uplod.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Turns count/sum into a whole percent, rounding half up. Example: 2/3 gives 66.67, cut to
	 * 66.6; the last digit 6 is 5 or more, so the ceiling gives 67. For 1/3, 33.3 ends in 3 and
	 * gives 33. If any step throws, the default 100 is returned, which updateProgress treats as
	 * finished. Locale.US keeps the decimal point as '.', which Double.parseDouble needs.
	 */
	private static int toScale(int count,int sum){
		int proress = 100;
		try {
			DecimalFormat df=new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));
			double v1 = Double.parseDouble(df.format((double)count/sum*100));
			BigDecimal a = new BigDecimal(v1);
			String s = a.setScale(1, BigDecimal.ROUND_DOWN).toString();
			Integer lastNum = Integer.valueOf(s.substring(s.length()-1, s.length()));
			float v2=0.0f;
			if (lastNum>=5) {
				v2 = Float.parseFloat(a.setScale(0, BigDecimal.ROUND_CEILING).toString());
			} else {
				v2 = Float.parseFloat(a.setScale(0, BigDecimal.ROUND_DOWN).toString());
			}
			proress = Integer.parseInt((v2+"").split("\\.")[0]);
		} catch (Exception e) {
			
		}
		return proress;
	}
	
	/**************************************广播 ***************************************/
	private BroadcastReceiver classIndexReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.hasExtra("delete")) {
					long objectId = intent.getLongExtra("objectId",-1);
					int objectType = intent.getIntExtra("objectType",-1);
					eventBus.post(new DeleteCIREvent(objectId, objectType));
				}else if (intent.hasExtra("update")) {
					long objectId = intent.getLongExtra("objectId",-1);
					int objectType = intent.getIntExtra("objectType",-1);
					int picNum = intent.getIntExtra("picNum", 0);
					eventBus.post(new EditCIREvent(objectId, objectType,picNum));
				}else if (intent.hasExtra("refreshData")) {
					setRefreshFlag(true);
					refreshData(false);
				}else if (intent.hasExtra("count")) {
					// The count arrives as a long extra and is narrowed to int.
					int count = (int) intent.getLongExtra("count", -1);
					long objectId = intent.getLongExtra("recordId", -1);
					int objectType = intent.getIntExtra("objectType", -1);
					eventBus.post(new UplodCIREvent(count, objectId, objectType));
				}else if(intent.hasExtra("changeIdentity")){
					initData(true);
				}else if(intent.hasExtra("flowerAdd")){
					 if (identity instanceof TeacherClassRelation) {
						 long teacherId = intent.getLongExtra("teacherId", -1);
						 int flowerCount = intent.getIntExtra("flowerCount", 0);
						 int flowerNew = intent.getIntExtra("flowerAdd", 0);
						 Log.i(LOG_TAG, "flowerAdd=="+flowerNew);
						 teacherFlowerCount = flowerCount;
						 setHeadClassFlower(teacherFlowerCount,flowerNew,false);
						}
				}
			}
		}
	};
	
	/**
	 * Private event classes whose type alone picks the matching onEvent handler below; each
	 * carries only the fields that handler needs.
	 */
	private class CreateCIREvent {
		public long objectId;
		public int objectType;
		public int picNum;
		public CreateCIREvent(long objectId, int objectType, int picNum) {
			super();
			this.objectId = objectId;
			this.objectType = objectType;
			this.picNum = picNum;
		}
	}
	private class DeleteCIREvent {
		public long objectId;
		public int objectType;
		public DeleteCIREvent(long objectId, int objectType) {
			super();
			this.objectId = objectId;
			this.objectType = objectType;
		}
	}
	private class EditCIREvent {
		public long objectId;
		public int objectType;
		public int picNum;
		public EditCIREvent(long objectId,int objetyType,int picNum) {
			super();
			this.objectId = objectId;
			this.objectType = objetyType;
			this.picNum = picNum;
		}
	}
	private class ResourceDetailUpdateCirEvent{
		private long objectId;
		private int objectType;
		private int picNum;
		public ResourceDetailUpdateCirEvent(long objectId,int objectType,int picNum){
			this.objectId = objectId;
			this.objectType = objectType;
			this.picNum = picNum;
		}
	}
	private class UplodCIREvent {
		public long objectId;
		public int count;
		public int objectType;
		public UplodCIREvent(int count,long objectId,int objectType) {
			super();
			this.count = count;
			this.objectId = objectId;
			this.objectType = objectType;
		}
	}
	/**
	 * Runs on an EventBus background thread after a record is created. It reads the new index row
	 * from the cache and attaches its first resources and the number of sync actions still in
	 * status 0; if the row is not cached yet, nothing happens. The list is then changed on the
	 * main thread through mHandle.
	 */
	public void onEventAsync(CreateCIREvent event) {
		long objectId = event.objectId;
		int objectType = event.objectType;
		int picNum = event.picNum;
		ClassIndexRecord cir = ClassIndexRecordDBService.getInstance().findByOwnerIdAndOwnerTypeAndSchoolClassIdAndObjectIdAndObjectType(roleId,roleType,getIndexSchoolClassId(),objectId,objectType);
		if (cir != null) {
			switch(objectType){
				case 1:
					List<AlbumResource> alrList =  AlbumResourceDBService.getInstance().findLimitByAlbumIdOrderByIdx(cir.getObjectId());
					cir.setResourceList(alrList);
					int saList5 = (int) SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType(0, cir.getObjectId(), objectType);
					cir.setUnUplodCount(saList5);
					break;
				case 2:
					List<ActivityResource> arList =  ActivityResourceDBService.getInstance().findLimitByActivityIdOrderByIdx(cir.getObjectId());
					cir.setResourceList(arList);
					// For activities the pending count is read only when resources exist;
					// otherwise it is set to 0.
					if(arList!=null&& !arList.isEmpty()){
						int saList = (int) SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType(0, objectId, objectType);
						cir.setUnUplodCount(saList);
					}else{
						cir.setUnUplodCount(0);
					}
					break;
				case 3:
				case 4:
					List<NoticeResource> nrList =  NoticeResourceDBService.getInstance().findLimitByNoticeIdOrderByIdx(cir.getObjectId());
					cir.setResourceList(nrList);
					int saList2 = (int) SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType(0, cir.getObjectId(), objectType);
					cir.setUnUplodCount(saList2);
					break;
				case 5:
					List<BlogResource> brList =  BlogResourceDBService.getInstance().findLimitByBlogIdOrderByIdx(cir.getObjectId());
					cir.setResourceList(brList);
					int saList4 = (int) SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType(0, cir.getObjectId(), objectType);
					cir.setUnUplodCount(saList4);
					break;
				case 6:
					List<CookBookResource> cbList =  CookBookResourceDBService.getInstance().findLimitByNoticeIdOrderByIdx(cir.getObjectId());
					cir.setResourceList(cbList);
					int saList3 = (int) SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType(0, cir.getObjectId(), objectType);
					cir.setUnUplodCount(saList3);
					break;
			}
			
			final ClassIndexRecord newCir = cir;
			mHandle.post(new Runnable() {
				@Override
				public void run() {
					if (lastSyncSCIndex == null || (!nextClassFlag && lastSyncSCIndex.getStartAt().after(newCir.getStartAt()))) { //没有同步点，或上拉加载完毕且同步点记录晚于新建记录时，以新建记录作为同步点
						lastSyncSCIndex = newCir;
					}
					
					// New records go to the top of recordList, and the refresh event scrolls the
					// list to the top so the user sees them.
					recordList.add(0, newCir);
					resetList();
					eventBus.post(new FreshZanMainEvent(FreshZanMainEvent.REFRESH_VIEW,true));
				}
			});
		}
	}
	/**
	 * Removes the record from the cache and from recordList, rebuilds list, adds the null
	 * placeholder when no rows besides banners remain, and asks the main thread to redraw.
	 */
	public void onEventAsync(DeleteCIREvent event) {
		ClassIndexRecordDBService.getInstance().deleteByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(roleId,roleType,event.objectId,event.objectType);
		for (int i = 0; i < recordList.size(); i++) {
			ClassIndexRecord cir = recordList.get(i);
			if (cir.getObjectType() == event.objectType && cir.getObjectId() == event.objectId) {
				recordList.remove(i);
			}
		}
		resetList();
		if (list.size()-bgList.size()<=0) {
			list.add(null);
		}
		eventBus.post(new FreshZanMainEvent(FreshZanMainEvent.REFRESH_VIEW,false));
	}
	/**
	 * Only a row found in the cache causes a redraw.
	 */
	public void onEventAsync(EditCIREvent event) {
		ClassIndexRecord cir = updateIndexRecordData(event.objectId, event.objectType, event.picNum);
		if (cir != null) {
			eventBus.post(new FreshZanMainEvent(FreshZanMainEvent.REFRESH_VIEW,false));
		}
	}
	/**
	 * Posts an EDIT_COMMENT event, which redraws only that row's comments and likes if it is
	 * visible.
	 */
	public void onEventAsync(ResourceDetailUpdateCirEvent event){
		ClassIndexRecord cir = updateIndexRecordData(event.objectId, event.objectType, event.picNum);
		eventBus.post(new CommentAndLikeMainEvent(CommentAndLikeMainEvent.EDIT_COMMENT,cir));
	}
	/**
	 * Reloads the cached index row and, per record type, refreshes the source entity and copies
	 * its text, counts, like state, start time, first resources and picNum into the row, saving
	 * it. It then recounts pending uploads, resets the uploaded count, rebuilds comments and
	 * likes, and swaps the row into recordList by id. It returns null when the row is not cached.
	 */
	private ClassIndexRecord updateIndexRecordData(long objectId, int objectType, int picNum) {
		ClassIndexRecord cir = ClassIndexRecordDBService.getInstance().findByOwnerIdAndOwnerTypeAndSchoolClassIdAndObjectIdAndObjectType(roleId,roleType,getIndexSchoolClassId(),objectId,objectType);
		if (cir != null) {
			switch(objectType){
				case 1:
					Album album =  AlbumDBService.getInstance().findById(objectId);
					if(album!=null){
						album.refresh();
						album.resetAlbumResourceList();
						cir.setName(album.getName());
						cir.setContent(album.getContent());
						cir.setLikeCount(album.getLikeCount());
						cir.setCommentCount(album.getCommentCount());
						cir.setILike(album.getILike());
						cir.setStartAt(album.getStartAt());
						List<AlbumResource> arList =  AlbumResourceDBService.getInstance().findLimitByAlbumIdOrderByIdx(objectId);
						cir.setResourceList(arList);
						cir.setPicNum(picNum);
						cir.update();
						int saList = (int) SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType(0, cir.getObjectId(), objectType);
						cir.setUnUplodCount(saList);
						cir.setIsUplodCount(0);
					}
					break;
				case 2:
					Activiti act =  ActivityDBService.getInstance().findById(objectId);
					if(act!=null){
						act.refresh();
						act.resetActivityResourceList();
						cir.setName(act.getName());
						cir.setContent(act.getContent());
						cir.setActivityTypeName(act.getActivityTypeName());
						cir.setSubjectName(act.getSubjectName());
						cir.setLikeCount(act.getLikeCount());
						cir.setCommentCount(act.getCommentCount());
						cir.setILike(act.getILike());
						cir.setStartAt(act.getStartAt());
						List<ActivityResource> arList =  ActivityResourceDBService.getInstance().findLimitByActivityIdOrderByIdx(objectId);
						cir.setResourceList(arList);
						cir.setPicNum(picNum);
						cir.update();
						int saList = (int) SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType(0, cir.getObjectId(), objectType);
						cir.setUnUplodCount(saList);
						cir.setIsUplodCount(0);
					}
					break;
				case 3:
				// Types 3 and 4 both come from the notice tables.
				case 4:
					Notice notice =  NoticeDBService.getInstance().findById(objectId);
					if(notice!=null){
						notice.refresh();
						notice.resetNoticeResourceList();
						cir.setName(notice.getName());
						cir.setContent(notice.getContent());
						cir.setLikeCount(notice.getLikeCount());
						cir.setCommentCount(notice.getCommentCount());
						cir.setILike(notice.getILike());
						cir.setStartAt(notice.getStartAt());
						List<NoticeResource> nrList =  NoticeResourceDBService.getInstance().findLimitByNoticeIdOrderByIdx(objectId);
						cir.setResourceList(nrList);
						cir.setPicNum(picNum);
						cir.update();
						int saList = (int) SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType(0, cir.getObjectId(), objectType);
						cir.setUnUplodCount(saList);
						cir.setIsUplodCount(0);
					}
					break;
				case 5:
					Blog blog =  BlogDBService.getInstance().findById(objectId);
					if(blog!=null){
						blog.refresh();
						blog.resetBlogResourceList();
						cir.setName(blog.getName());
						cir.setContent(blog.getContent());
						cir.setLikeCount(blog.getLikeCount());
						cir.setCommentCount(blog.getCommentCount());
						cir.setILike(blog.getILike());
						cir.setStartAt(blog.getStartAt());
						List<BlogResource> brList =  BlogResourceDBService.getInstance().findLimitByBlogIdOrderByIdx(objectId);
						cir.setResourceList(brList);
						cir.setPicNum(picNum);
						cir.update();
						int saList = (int) SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType(0, cir.getObjectId(), objectType);
						cir.setUnUplodCount(saList);
						cir.setIsUplodCount(0);
					}
					break;
				case 6:
					CookBook cookBook =  CookBookDBService.getInstance().findById(objectId);
					if(cookBook!=null){
						cookBook.refresh();
						cookBook.resetCookBookResourceList();
						cir.setName(cookBook.getName());
						cir.setContent(cookBook.getContent());
						cir.setLikeCount(cookBook.getLikeCount());
						cir.setCommentCount(cookBook.getCommentCount());
						cir.setILike(cookBook.getILike());
						cir.setStartAt(cookBook.getStartAt());
						List<CookBookResource> cbList =CookBookResourceDBService.getInstance().findLimitByNoticeIdOrderByIdx(objectId);
						cir.setResourceList(cbList);
						cir.setPicNum(picNum);
						cir.update();
						int saList = (int) SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType(0, cir.getObjectId(), objectType);
						cir.setUnUplodCount(saList);
						cir.setIsUplodCount(0);
					}
					break;
			}
			// 设置评论、点赞列表
			cir.setIndexRecordCommentList(roleId, roleType, isShowComment);
			cir.setIndexRecordLikeList();
			// 更新recordList
			for (int i = 0; i < recordList.size(); i++) {
				ClassIndexRecord cirTemp = recordList.get(i);
				if (cir.getId().equals(cirTemp.getId())) {
					recordList.set(i, cir);
					break;
				}
			}
			resetList();
			return cir;
		}
		return cir;
	}
	/**
	 * Carries the flower count chosen in the dialog and the record whose sender receives it.
	 */
	private class FlowerSynEvent{
		public View view;
		public TextView tv_animation;
		public String flowerNum;
		public ClassIndexRecord cir;
		public FlowerSynEvent(ClassIndexRecord cir,View view,TextView tv_animation,String flowerNum){
			this.view = view;
			this.tv_animation = tv_animation;
			this.flowerNum = flowerNum;
			this.cir = cir;
		}
	}
	/**
	 * Runs in the background: sends the chosen number of flowers from the current identity to the
	 * record's sender, then hands the response to updateFlowerData.
	 */
	public void onEventAsync(FlowerSynEvent event){
		ClassIndexRecord cir = event.cir;
		String url = GrowBookUtils.getBaseUrl(parentActivity);
		url +="garden/presentFlower";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("num",""+event.flowerNum));
		values.add(new BasicNameValuePair("teacherId", ""+cir.getSenderId()));
		values.add(new BasicNameValuePair("targetId", ""+roleId));
		values.add(new BasicNameValuePair("targetType", ""+roleType));
		String str = BaseRequest.postRequest(url, values);
		Log.i(LOG_TAG," num=="+event.flowerNum + " teacherId=="+cir.getSenderId()+" targetId=="+roleId+" targetType=="+roleType);
		Log.i(LOG_TAG," str=="+str);
		updateFlowerData(cir,str,event);
	}
	/**
	 * Leaves type at FAIL (-1) unless result is 0. On success the data's own result becomes the
	 * type (SUCCESS 0 or NOFLOWERS 1), and the child's remaining flower count is saved. The
	 * main-thread event is posted whatever the outcome.
	 */
	private void updateFlowerData(ClassIndexRecord cir,String str,FlowerSynEvent event) {
		int type = -1;
		if (str != null && StringUtil.hasLength(str)) {
			try {
				JSONObject obj = new JSONObject(str);
				int res = obj.getInt("result");
				if(res == 0){
					JSONObject dataObj = obj.getJSONObject("data");
					type = Integer.parseInt(dataObj.getString("result"));
					childFlowerCount = dataObj.getInt("flowerNum");
					Child child = ChildDBService.getInstance().findByChildId(roleId);
					child.setFlowers(childFlowerCount);
					ChildDBService.getInstance().saveOrUpdate(child);
					child.refresh();
				}else{
					type = -1;
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "error:", e);
			}	
		}
		eventBus.post(new FlowerMainEvent(type,event,cir));
	}
	private class FlowerMainEvent{
		public static final int SUCCESS = 0;
		public static final int NOFLOWERS = 1;
		public static final int FAIL = -1;
		private int type;
		private FlowerSynEvent flowerSynEvent;
		private ClassIndexRecord cir;
		public FlowerMainEvent(int type,FlowerSynEvent flowerSynEvent,ClassIndexRecord cir){
			this.type = type;
			this.flowerSynEvent = flowerSynEvent;
			this.cir = cir;
		}
	}
	/**
	 * Only SUCCESS is handled: the flower animation plays on the record's row if that row is on
	 * screen. Example: index 4 is adapter position 5; with visible positions 3 to 8 it is child 4
	 * - 3 + 1 = 2.
	 */
	public void onEventMainThread(FlowerMainEvent event){
		switch (event.type) {
		case FlowerMainEvent.SUCCESS:
			int index = list.indexOf(event.cir);
			Log.i(LOG_TAG, "index=="+index);
			if(index<0){
				break;
			}
			int firstPo = mListView.getFirstVisiblePosition();
			int lastPo = mListView.getLastVisiblePosition();
			int relativePo = index - firstPo +1;
			if(firstPo>index+1||index+1>lastPo){
				break;
			}
			View view = mListView.getChildAt(relativePo);
			TextView tv_animation= (TextView) view.findViewById(R.id.tv_animation);
			tv_animation.setText("+"+event.flowerSynEvent.flowerNum);
			ImageView iv_bottom =  (ImageView) view.findViewById(R.id.flower_count_bottom);
			setAnimations(iv_bottom,tv_animation);
			break;
		}
	}
	
	/**
	 * Moves an upload update to the main thread, because initUploadData starts threads and reads
	 * list positions.
	 */
	private class UplodMain{
		public int count;
		public long objectId;
		public int objectType;
		public UplodMain(int count,long objectId,int objectType){
			this.count = count;
			this.objectId = objectId;
			this.objectType = objectType;
		}
	}
	public void onEventAsync(UplodCIREvent event) {
		eventBus.post(new UplodMain(event.count, event.objectId, event.objectType));
	}
	public void onEventMainThread(UplodMain event){
		initUploadData(event.count, event.objectId, event.objectType);
	}
	/**
	 * REFRESH_VIEW pushes list to the adapter. isReturnTop also jumps to the first row, as after a
	 * new record or a removed relate banner.
	 */
	private class FreshZanMainEvent {
		public int type;
		public boolean isReturnTop;
		public static final int REFRESH_VIEW = 0;
		public FreshZanMainEvent( int type,boolean isReturnTop) {
			this.isReturnTop = isReturnTop;
			this.type = type;
		}
	}
	public void onEventMainThread(FreshZanMainEvent event) {
		switch (event.type) {
		case FreshZanMainEvent.REFRESH_VIEW:
			classListAdapter.setList(list,identity,childId);
			if(event.isReturnTop){
				refreshListView.getRefreshableView().setSelection(0);
			}
			break;
		}
	}

	private class ZanSynEvent {
		public ClassIndexRecord cir;
		public ZanSynEvent(ClassIndexRecord cir) {
			super();
			this.cir = cir;
		}
	}
	/**
	 * Updates the UI before the request: it flips the like state and changes the count (never
	 * below 0), saves the row and the linked record, and only then calls like/add or like/delete
	 * according to the state before the flip. updateLikeData receives that earlier state.
	 */
	public void onEventAsync(ZanSynEvent event) {
		ClassIndexRecord cir = event.cir;
		boolean iLike = cir.getILike();
		String url = GrowBookUtils.getBaseUrl(parentActivity);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("sourceId", ""+cir.getObjectId()));
		values.add(new BasicNameValuePair("sourceType", ""+GrowBookUtils.convertIndexTypeToSourceType(cir.getObjectType())));
		values.add(new BasicNameValuePair("targetId", ""+roleId));
		values.add(new BasicNameValuePair("targetType", ""+roleType));
		if(iLike){
			url +="like/delete";
			cir.setLikeCount(cir.getLikeCount() > 0 ? cir.getLikeCount() - 1 : 0);
		}else{
			url +="like/add";
			cir.setLikeCount(cir.getLikeCount() + 1);
		}
		cir.setILike(!iLike);
		cir.update();
		updateRecordILike(cir);
		String str = BaseRequest.postRequest(url, values);
		Log.i(LOG_TAG, "like str=="+str);
		updateLikeData(cir,iLike,str);
	}
	/**
	 * On result 0 it first removes the current user's like from the row. When a like was added, it
	 * then appends a new local Like (its id taken from the current time) with this identity's head
	 * and name, and saves it. Result 9 shows the record-deleted message instead of redrawing the
	 * row.
	 */
	private void updateLikeData(ClassIndexRecord cir, boolean iLike, String str) {
		if(StringUtil.hasLength(str)){
			try {
				JSONObject obj = new JSONObject(str);
				int res = obj.getInt("result");
				if(res == 0){
					if(iLike){
						removeIlike(cir);
					}else{
						removeIlike(cir);
						Like like = new Like(System.currentTimeMillis(), cir.getObjectId(),GrowBookUtils.convertIndexTypeToSourceType(cir.getObjectType()), cir.getOwnerId(), cir.getOwnerType(), identity.getHeadUrl(),0, new Date(), identity.getName() + GrowBookUtils.getIdentityRelation(parentActivity, identity));
						cir.getLikeList().add(like);
						LikeDBService.getInstance().saveOrUpdate(like);
					}
					eventBus.post(new CommentAndLikeMainEvent(CommentAndLikeMainEvent.EDIT_COMMENT,cir));
				}else if(obj.getInt("result")==9){//删除或不存在
					eventBus.post(new CommentAndLikeMainEvent(CommentAndLikeMainEvent.REFRESH_AFTER_SHOWMSG,null));
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "", e);
			}
		}
	}
	/**
	 * Removes likes whose liker id and type equal the row's owner id and type, through the
	 * iterator so removing during the loop is allowed, and deletes each one from the database.
	 */
	private void removeIlike(ClassIndexRecord cir) {
		Iterator<Like> likeListIterator = cir.getLikeList().iterator();
		while(likeListIterator.hasNext()){
			Like like = likeListIterator.next();
			if(like.getLikerId().longValue()== cir.getOwnerId().longValue()&&like.getLikerType().intValue()== cir.getOwnerType().intValue()){
				likeListIterator.remove();
				like.delete();
			}
		}
	}
	private void updateRecordILike(ClassIndexRecord cir) {
		Record record = cir.getRecord();
		if(record!=null){
			record.setILike(cir.getILike());
			record.update();
		}
	}
	/**
	 * operateType 0 adds a comment, 1 deletes, 2 blocks and 3 unblocks, matching the values chosen
	 * in onClick and sendComment.
	 */
	private class CommentSynEvent {
		private Comment comment;
		private int operateType;
		private ClassIndexRecord cir;
		public CommentSynEvent(Comment comment, int type ,ClassIndexRecord cir) {
			super();
			this.comment = comment;
			this.operateType = type;
			this.cir = cir;
		}
	}
	/**
	 * Runs in the background. Builds the request for the operation, sending the reply target only
	 * when one was set. On result 0 it applies the change to the row's comment list: a new comment
	 * takes the server's id and creation time and is saved; a deleted one lowers the count, never
	 * below 0. It then redraws the row.
	 */
	public void onEventAsync(CommentSynEvent event) {
		Comment comment = event.comment;
		List<Comment> commentList = event.cir.getCommentList();
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		String url = GrowBookUtils.getBaseUrl(parentActivity.getApplicationContext());
		switch (event.operateType) {
			case 0:
				url +="comment/add";
				values.add(new BasicNameValuePair("sourceId", ""+comment.getSourceId()));
				values.add(new BasicNameValuePair("sourceType", ""+comment.getSourceType()));
				values.add(new BasicNameValuePair("sTargetId", ""+comment.getTargetId()));
				values.add(new BasicNameValuePair("sTargetType", ""+comment.getTargetType()));
				values.add(new BasicNameValuePair("contents", comment.getContent()));
				if(comment.getDesTargetId()!=null){
					values.add(new BasicNameValuePair("dTargetId", ""+comment.getDesTargetId()));
				}
				if(comment.getDesTargetType()!=null){
					values.add(new BasicNameValuePair("dTargetType", ""+comment.getDesTargetType()));
				}
				break;
			case 1:
				url +="comment/delete";
				values.add(new BasicNameValuePair("commentId", ""+comment.getId()));
				break;
			case 2:
			case 3:
				url +="comment/shield";
				values.add(new BasicNameValuePair("commentId", ""+comment.getId()));
				values.add(new BasicNameValuePair("targetId", ""+roleId));
				values.add(new BasicNameValuePair("targetType", ""+roleType));
				values.add(new BasicNameValuePair("shieldOrNot",event.operateType==2? "true" : "false"));
				break;
		}
		String str = BaseRequest.postRequest(url, values);
		if (StringUtil.hasLength(str)) {
			try {
				JSONObject obj = new JSONObject(str);
				int res = obj.getInt("result");
				if (res == 0) {
					switch (event.operateType) {
					case 0:
						event.cir.setCommentCount(event.cir.getCommentCount() + 1);
						event.cir.update();
						JSONObject data = obj.getJSONObject("data");
						comment.setId(JsonUtil.getLongObject(data, "id"));
						comment.setCreateAt(JsonUtil.getDate(data, "createAt"));
						comment.setBlockStatus(0);
						comment = CommentDBService.getInstance().saveOrUpdate(comment);
						commentList.add(comment);
						break;
					case 1:
						event.cir.setCommentCount(event.cir.getCommentCount()> 0 ? event.cir.getCommentCount()-1: 0);
						event.cir.update();
						comment.delete();
						commentList.remove(comment);
						break;
					case 2:
						comment.setBlockStatus(1);
						comment.setBlockerId(roleId);
						comment.setBlockerType(roleType);
						// The text a blocked comment shows in place of its content, set on the
						// comment object in memory.
						comment.setBlockContent("\u8be5\u6761\u8bc4\u8bba\u5df2\u88ab\u5c4f\u853d");
						break;
					case 3:
						comment.setBlockStatus(0);
						comment.setBlockerId(0L);
						comment.setBlockerType(0);
						comment.setBlockContent("");
						break;
					}
					eventBus.post(new CommentAndLikeMainEvent(CommentAndLikeMainEvent.EDIT_COMMENT,event.cir));
				}else if(obj.getInt("result")==9){//删除或不存在
					eventBus.post(new CommentAndLikeMainEvent(CommentAndLikeMainEvent.REFRESH_AFTER_SHOWMSG,event.cir));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * EDIT_COMMENT redraws one row's comment area; REFRESH_AFTER_SHOWMSG shows the record-deleted
	 * message.
	 */
	private class CommentAndLikeMainEvent{
		public static final int EDIT_COMMENT = 1; 
		public static final int REFRESH_AFTER_SHOWMSG = 9; 
		private int type;
		private ClassIndexRecord cir;
		public CommentAndLikeMainEvent(int type, ClassIndexRecord cir) {
			super();
			this.type = type;
			this.cir = cir;
		}
	}
	/**
	 * Redraws the row only when its adapter position (index + 1) is among the visible positions;
	 * the child index is that position minus the first visible one.
	 */
	public void onEventMainThread(CommentAndLikeMainEvent event) {
		switch(event.type){
		case CommentAndLikeMainEvent.EDIT_COMMENT:
			int index = list.indexOf(event.cir);
			Log.i(LOG_TAG, "updateCommentListView index ="+index);
			if(index>=0){
				int firstPo = mListView.getFirstVisiblePosition();
				int lastPo = mListView.getLastVisiblePosition();
				int relativePo = index - firstPo + 1;
				if(firstPo<=index+1&&index+1<=lastPo){
					View view = mListView.getChildAt(relativePo);
					classListAdapter.updateCommentListView(view, event.cir,index,true);
				}
			}
			break;
		case CommentAndLikeMainEvent.REFRESH_AFTER_SHOWMSG:
			// 记录已被删除或不存在时提示
			showMsg(getString(R.string.record_has_deleted));
			break;
		}
	}
	private class ShareMainEvent{
		public ClassIndexRecord cir;
		public ShareMainEvent(ClassIndexRecord cir) {
			super();
			this.cir = cir;
		}
	}
	/**
	 * Growth data types 7 and 8 are drawn as a picture, with the current identity cast to Child.
	 * Other records are shared as a web page with the first resource as thumbnail. In both cases
	 * the ids of the shared source and of the sharer are stored first in one preference file, and
	 * a second file for share results is emptied.
	 */
	public void onEventMainThread(ShareMainEvent event) {
		ClassIndexRecord cir = event.cir;
		if(shareDialog==null){
			shareDialog = new ShareDialog(parentActivity);
		}
		if(cir.getObjectType() == 7 ||(cir.getObjectType() == 8)){
			Child child = (Child)identity;
			GrowData gd = cir.getGrowData();
			SharedPreferences mySharedPreferences=parentActivity.getSharedPreferences("weixin", 
					Activity.MODE_PRIVATE); 
			Editor editor = mySharedPreferences.edit();
			editor.clear();
			editor.putString("sourceId", ""+cir.getObjectId());
			editor.putString("sourceType", ""+GrowBookUtils.convertIndexTypeToSourceType(cir.getObjectType()));
			editor.putString("targetType", ""+app.getIdentityType());
			editor.putString("targetId", ""+roleId);
			editor.apply();
			SharedPreferences mySharedSuccessPreferences=parentActivity.getSharedPreferences("weixin_success",Activity.MODE_PRIVATE); 
			Editor editorSuccess = mySharedSuccessPreferences.edit();
			editorSuccess.clear();
			editorSuccess.apply();
			if (gd != null) {
				// The head picture loads in the background, and the picture is drawn and shared
				// once it arrives (without the head if it cannot be loaded).
				shareDialog.showGrowDataOnceLoaded(parentActivity, GrowBookUtils.getHeadUrl(parentActivity, identity.getHeadUrl()), options, gd, child.getName(), cir.getStartAt());
			}
		} else{
			String url = GrowBookUtils.getWxShareAlbumUrl(parentActivity, cir.getObjectId(), cir.getObjectType());
			List<RecordResource> arList = (List<RecordResource>) cir.getResourceList();
			RecordResource ar = null;
			if(arList!=null&& !arList.isEmpty()){
				ar =  arList.get(0);
			}
			SharedPreferences mySharedPreferences=parentActivity.getSharedPreferences("weixin", 
					Activity.MODE_PRIVATE); 
			Editor editor = mySharedPreferences.edit();
			editor.clear();
			editor.putString("sourceId", ""+cir.getObjectId());
			editor.putString("sourceType", ""+GrowBookUtils.convertIndexTypeToSourceType(cir.getObjectType()));
			editor.putString("targetType", ""+app.getIdentityType());
			editor.putString("targetId", ""+roleId);
			editor.apply();
			SharedPreferences mySharedSuccessPreferences=parentActivity.getSharedPreferences("weixin_success",Activity.MODE_PRIVATE); 
			Editor editorSuccess = mySharedSuccessPreferences.edit();
			editorSuccess.clear();
			editorSuccess.apply();
			// Share text is the name followed by the content in brackets; empty parts are left
			// out.
			String content = "";
			if(StringUtil.hasLength(cir.getName()))
				content +=  cir.getName(); 
			if(StringUtil.hasLength(cir.getContent()))
				content += "\u3010"+cir.getContent()+"\u3011";
			if(ar!=null){
				// The thumbnail loads in the background, and the dialog opens once it arrives
				// (without a thumbnail if it cannot be loaded).
				shareDialog.showWithWebPageOnceLoaded(url, GrowBookUtils.getImageUrl(parentActivity, ar.getResourceUrl(), "s", ar.getRotate()), content, ar.getDataType(), GrowBookUtils.getLongValue(ar.getDataTime()));
			}else{
				shareDialog.showWithWebPage(url, null, content, 0, 0L);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.head_btn_right:
				headBtnRightClick();
				break;
			case R.id.btn_clip_board:
				hideClipDialog();
				Utils.setClipboard(parentActivity.getApplicationContext(), clipBoardContent);
				break;
			case R.id.btn_comment_block:
				commentOperate(2);
				break;
			case R.id.btn_comment_cancel_block:
				commentOperate(3);
				break;
			case R.id.btn_comment_delete:
				commentOperate(1);
				break;
			case R.id.btn_cancel:
				hideCommentOperateDialog();
				break;
			case R.id.add_activity_btn:
				hideMenuDialog();
				mStartActivityForResult(ActAddAndModifyActivity.class, 2);
				break;
			case R.id.add_notice_btn:
				hideMenuDialog();
				mStartActivityForResult(NoticeAddAndModifyActivity.class, 3);
				break;
			case R.id.add_blog_btn:
				hideMenuDialog();
				mStartActivityForResult(BlogAddAndModifyActivity.class, 5);
				break;
			case R.id.add_masternotice_btn:
				hideMenuDialog();
				mStartActivityForResult(NoticeAddAndModifyActivity.class, 4);
				break;
			case R.id.add_recipe_btn:
				hideMenuDialog();
				mStartActivityForResult(CookBookAddAndModifyActivity.class, 6);
				break;
		}
	}
	/**
	 * Hides the operation dialog first. It needs operatorComment and commentIndexRecord, which the
	 * comment long-click listener sets.
	 */
	private void commentOperate(int commentOperateType) {
		hideCommentOperateDialog();
		if (NetworkUtil.isNetworkAvailable(parentActivity.getApplicationContext())) {
			if(operatorComment!=null)
				eventBus.post(new CommentSynEvent(operatorComment, commentOperateType,commentIndexRecord));
		}
	}
	
	/**
	 * Builds a new comment from the current identity; its id stays unset until the server answers.
	 * The cast in each role branch assumes roleType matches the identity's class. A reply target
	 * is set only when it is someone other than the current identity, so replying to oneself is
	 * sent as a plain comment.
	 */
	private void sendComment(String content) {
		if (NetworkUtil.isNetworkAvailable(parentActivity.getApplicationContext())) {
			if (StringUtil.hasLength(content)) {
				if(commentIndexRecord!=null){
					ClassIndexRecord cir = commentIndexRecord;
					Comment comment = new Comment();
					comment.setSourceId(commentIndexRecord.getObjectId());
					comment.setSourceType(GrowBookUtils.convertIndexTypeToSourceType(commentIndexRecord.getObjectType()));
					comment.setTargetType(roleType);
					comment.setTargetId(roleId);
					comment.setRecordId(commentIndexRecord.getObjectId()); 
					comment.setRecordType(commentIndexRecord.getObjectType());
					comment.setContent(content);
					comment.setBlockerId(0L);
					comment.setBlockerType(0);
					comment.setBlockStatus(0);
					comment.setBlockContent("");
					switch (roleType) { 
					case 1:
						TeacherClassRelation tcr = (TeacherClassRelation) identity;
						comment.setTargetName(tcr.getName()+getString(R.string.teacher_str));
						comment.setTargetSex(0); 
						comment.setTargetHeadUrl(tcr.getHeadUrl()); 
						break;
					case 2:
						Principal principal = (Principal) identity;
						comment.setTargetName(principal.getName()+GrowBookUtils.getPrincipalRoleName(parentActivity.getApplicationContext(),principal.getRoleName()));
						comment.setTargetSex(0);
						comment.setTargetHeadUrl(principal.getHeadUrl());
						break;
					case 3:
						Child child = (Child) identity;
						comment.setTargetName(child.getName()+child.getRelation());
						comment.setTargetSex(child.getSex());
						comment.setTargetHeadUrl(child.getHeadUrl());
						break;
					}
					if (mCommentReplyTarget != null && (mCommentReplyTarget.getRoleId() != roleId || mCommentReplyTarget.getRoleType() != roleType)) {
						comment.setDesTargetId(mCommentReplyTarget.getRoleId());
						comment.setDesTargetName(mCommentReplyTarget.getRoleName());
						comment.setDesTargetType(mCommentReplyTarget.getRoleType());
					}
					eventBus.post(new CommentSynEvent(comment,0,cir));
				}
			}
		}
	}
	
	/**
	 * Teachers (and any other value) get the three-item popup, children go straight to the album
	 * editor, and the school-level role gets the two-item popup only when it has both permissions,
	 * otherwise the one editor it may use.
	 */
	private void headBtnRightClick() {
		switch (roleType) {
		default:
			showMenuDialog();
			break;
		case 2:
			if (hasMasterNoticeAuth && hasCookBookAuth) {
				showMenuDialogSpcl();
			} else if (hasMasterNoticeAuth) {
				mStartActivityForResult(NoticeAddAndModifyActivity.class, 4);
			} else if (hasCookBookAuth) {
				mStartActivityForResult(CookBookAddAndModifyActivity.class, 6);
			}
			break;
		case 3:
			mStartActivityForResult(AlbumAddAndModifyActivity.class, 1);
			break;
		}
	}
	
	/**
	 * Opens the editor only when online; every kind returns under ADD_RECORD, and recordType tells
	 * the editor which kind to create.
	 */
	private void mStartActivityForResult(Class<?> cls, int recordType) {
		if (NetworkUtil.isNetworkAvailable(parentActivity)) {
			Intent intent = new Intent();
			intent.setClass(parentActivity, cls);
			intent.putExtra("recordType", recordType);
			startActivityForResult(intent, ADD_RECORD);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case ADD_RECORD:
				if(data.hasExtra("create")){
					long objectId = data.getLongExtra("objectId", -1);
					int objectType = data.getIntExtra("objectType", -1);
					int picNum = data.getIntExtra("picNum", 0);
					eventBus.post(new CreateCIREvent(objectId, objectType, picNum));
				}
				break;
			case APPLY_RELATE:
				if(data.hasExtra("relate")){
					for (int i = 0; i < bgList.size(); i++) {
						if (bgList.get(i).getObjectType() == -5) {
							bgList.remove(i);
							resetList();
							if (list.size() - bgList.size() <= 0) {
								list.add(null);
							}
							eventBus.post(new FreshZanMainEvent(FreshZanMainEvent.REFRESH_VIEW,true));
							break;
						}
					}
				}
				break;
			case ATTENDENCE:
				refreshData(false);
				break;
			case RESOURCE_DETAIL:
				if(data.hasExtra("resourceDetail")){
					long objectId = data.getLongExtra("objectId", -1);
					int objectType = data.getIntExtra("objectType", -1);
					int picNum = data.getIntExtra("picNum", 0);
					eventBus.post(new ResourceDetailUpdateCirEvent(objectId, objectType, picNum));
				}
				break;
			case RESOURCE_COVER:
				if(data.hasExtra("coverUrl")){
					int clickPosition = -1;
					String cover= data.getStringExtra("coverUrl");
					DebugUtils.d(LOG_TAG, "\u8fd4\u56decoverUrl=="+cover);
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i)!=null&&list.get(i).getObjectType() != null && list.get(i).getObjectType().intValue() == -1) {
							list.get(i).setContent(cover);
							coverUrl = cover;
							clickPosition = i;
							break;
						}
					}
					if(clickPosition!=-1){
						ListView listView = refreshListView.getRefreshableView();
						int firstPo = listView.getFirstVisiblePosition();
						int lastPo = listView.getLastVisiblePosition();
						int relativePo =clickPosition - firstPo + 1;
						View view = listView.getChildAt(relativePo);
						if(view!=null){
							ImageView imageView;
							// The cover image view id differs between the child layout and the
							// others.
							if(roleType == 3){
								imageView = (ImageView) view.findViewById(R.id.image_view);
							}else{
								imageView = (ImageView) view.findViewById(R.id.imageview);
							}
							if (cover != null&&StringUtil.hasLength(cover)) {
								mImageLoader.displayImage(GrowBookUtils.getCoverImageUrl(parentActivity, cover, "m", 0), imageView,coverOptions);
							} else {
								imageView.setBackgroundResource(R.drawable.list_item_none_pic);
							}
						}
					}
				}
				break;
			}
		}
		
	}
	
	/**
	 * Built once and reused. The background drawable lets outside touches dismiss the popup, and
	 * focusable lets it take back presses.
	 */
	private void showMenuDialog() {
		if (menuDialog == null) {
			View view = parentActivity.getLayoutInflater().inflate(R.layout.menu_add_record, null);
			menuDialog = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// 设置背景
			menuDialog.setBackgroundDrawable(new BitmapDrawable());
			menuDialog.setOutsideTouchable(true);
			menuDialog.setFocusable(true);

			TextView addActivityBtn = (TextView) view.findViewById(R.id.add_activity_btn);
			TextView addNoticeBtn= (TextView) view.findViewById(R.id.add_notice_btn);
			TextView addBlogBtn= (TextView) view.findViewById(R.id.add_blog_btn);

			addActivityBtn.setOnClickListener(this);
			addNoticeBtn.setOnClickListener(this);
			addBlogBtn.setOnClickListener(this);
		}
		menuDialog.showAsDropDown(headBtnRight, 2, -20);
	}
	
	private void showMenuDialogSpcl() {
		if (menuDialogSpcl == null) {
			View view = parentActivity.getLayoutInflater().inflate(R.layout.menu_add_record_spcl, null);
			menuDialogSpcl = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			menuDialogSpcl.setBackgroundDrawable(new BitmapDrawable());
			menuDialogSpcl.setOutsideTouchable(true);
			menuDialogSpcl.setFocusable(true);
			TextView addMasterNoticeBtn = (TextView) view.findViewById(R.id.add_masternotice_btn);
			TextView addRecipeBtn = (TextView) view.findViewById(R.id.add_recipe_btn);

			addMasterNoticeBtn.setOnClickListener(this);
			addRecipeBtn.setOnClickListener(this);
		}
		menuDialogSpcl.showAsDropDown(headBtnRight, 2, -20);
	}
	
	private void hideMenuDialog() {
		if (menuDialog != null) {
			menuDialog.dismiss();
		}
		if (menuDialogSpcl != null) {
			menuDialogSpcl.dismiss();
		}
	}

	/**
	 * Starts a fresh comment with no reply target, scrolling so the bottom of the whole row stays
	 * above the comment bar.
	 */
	private void comment() {
		mCommentReplyTarget = null;
		scrollItemBottomPosition = getScrollItemBottomPosition(list.indexOf(commentIndexRecord),-1);
		showCommentEditDialog();
	}
	
	private void share() {
		eventBus.post(new ShareMainEvent(commentIndexRecord));
	}
	
	private void zan() {
		if (NetworkUtil.isNetworkAvailable(parentActivity.getApplicationContext())){ 
			if(commentIndexRecord!=null)
				eventBus.post(new ZanSynEvent(commentIndexRecord));
		}
	}
	/**
	 * Fetches the child's current flower count from the server before the flower dialog opens.
	 */
	private void Flower(ClassIndexRecord cir) {
		if (NetworkUtil.isNetworkAvailable(parentActivity.getApplicationContext())){ 
			if(cir!=null)
				new GetFlowerCountTask(cir,null,null).execute();
		}
	}
	/**
	 * Reads the flower count in the background and stores it in the child's database row. The
	 * dialog is shown after every request; when the request failed, getFlowerDialog uses the count
	 * already in the database.
	 */
	class GetFlowerCountTask extends AsyncTask<Void, String, String> {
	    	public ClassIndexRecord cir;
	    	public View view;
	    	public TextView tv;
    	public GetFlowerCountTask( ClassIndexRecord cir, View views,TextView tvs){
    		this.cir = cir;
    		this.view = views;
    		this.tv = tvs;
    	}
		@Override
		protected String doInBackground(Void... params) {
			String url = GrowBookUtils.getBaseUrl(parentActivity);
			url += "garden/parentFlowerNum";
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("targetId", "" + roleId));
			values.add(new BasicNameValuePair("targetType", "" + roleType));
			String str = BaseRequest.postRequest(url, values);
			Log.i(LOG_TAG, "str==" + str);
			if (str == null) {
				str = "";
			}
			return str;
		}

		@Override
		protected void onPostExecute(String str) {
			Log.i(LOG_TAG, "str==" + str);
			if (str != null && StringUtil.hasLength(str)) {
				try {
					JSONObject obj = new JSONObject(str);
					int res = Integer.parseInt(obj.getString("result"));
					if (res == 0) {
						JSONObject dataObj = obj.getJSONObject("data");
						childFlowerCount = dataObj.getInt("flowerNum");
						Child child = ChildDBService.getInstance().findByChildId(roleId);
						child.setFlowers(childFlowerCount);
						ChildDBService.getInstance().saveOrUpdate(child);
						child.refresh();
					}
				} catch (JSONException e) {
					Log.e(LOG_TAG, "error:", e);
				}
			}
			getFlowerDialog(cir,view,tv).show();
		}
	}
	
	private FlowerDialog flowerDialog;
	/**
	 * 读取儿童鲜花数并返回送花对话框
	 */
	private FlowerDialog getFlowerDialog(final ClassIndexRecord cir,final View view,final TextView tv_animation) {
		int type;
		childFlowerCount = ChildDBService.getInstance().findByChildId(roleId).getFlowers();
		Log.i(LOG_TAG, "flowerCount=="+childFlowerCount);
		if(childFlowerCount>0){
			type = 1;
		}else{
			type = 0;
		}
		if (flowerDialog == null) {
			flowerDialog = new FlowerDialog(parentActivity, type, childFlowerCount) {

				@Override
				public void positiveBtnClick(View v, int type, String flowerNum) {
					if (!BtnClickUtils.isFastDoubleClick()) {
						eventBus.post(new FlowerSynEvent(cir,view,tv_animation,flowerNum));
						flowerDialog.dismiss();
						flowerDialog = null;
					}
				}

				@Override
				public void negativeBtnClick(View v) {
					if (!BtnClickUtils.isFastDoubleClick()) {
						flowerDialog.dismiss();
						flowerDialog = null;
					}
				}

				@Override
				public void scanBtnClick(View v) {
					if (!BtnClickUtils.isFastDoubleClick()) {
						flowerDialog.dismiss();
						flowerDialog = null;
						Intent intent = new Intent(parentActivity, Shop_MyRecordDetailActivity.class);
						intent.putExtra("url", GrowBookUtils.getFlowerUrl(parentActivity));
						intent.putExtra("isRefreash", false);
						startActivity(intent);
					}
				}
			};
			flowerDialog.setCancelable(false);
		} else {
			flowerDialog.setItem(type, childFlowerCount);
		}
		return flowerDialog;
	}
	
	/**
	 * Scrolls so the target y lands at the bottom of the space left above the comment bar and
	 * keyboard. Example: screen 1920 - status 60 - head 130 - bar 120 - keyboard 800 leaves 810; a
	 * row bottom at 1100 scrolls by 290. An anchor of -1 (row off screen) or a gap of 10 px or
	 * less does nothing.
	 */
	private void listViewScrollHeight(int scrollItemPosition, int softKeyboardHeight){
		if(scrollItemPosition>=0){
			int scrollHeight = scrollItemPosition-(screenHeight - statusBarHeight - headLayoutHeight - commentEditDialogHeight - softKeyboardHeight);
			if(Math.abs(scrollHeight)>10){
				mListView.smoothScrollBy(scrollHeight,500);
			}
		}
	}
	
	@Override
	public void textUrlOnClick(CommentReplyTarget crt,int indexPosition,int itemPosition) {
		if(isShowComment){
			commentIndexRecord = list.get(indexPosition);
			mCommentReplyTarget= crt;
			scrollItemBottomPosition = getScrollItemBottomPosition(indexPosition,itemPosition);
			showCommentEditDialog();
		}
	}
	
	/**
	 * Built once. Each call shows only the buttons the current comment allows.
	 */
	private void showCommentOperateDialog(boolean blockPermission, boolean cancelBlockPermission,boolean deletePermission) {
		if (commentOperateDialog == null) {
			commentOperateDialog = new MyConfirmDialog(parentActivity);
			commentOperateDialog.showDialog(R.layout.dialog_comment_operator, 0, 0);
			btnCommentBlock = (Button) commentOperateDialog.findViewById(R.id.btn_comment_block);
			btnCommentCancelBlog = (Button) commentOperateDialog.findViewById(R.id.btn_comment_cancel_block);
			btnCommentDelete = (Button) commentOperateDialog.findViewById(R.id.btn_comment_delete);
			btnCancel = (Button) commentOperateDialog.findViewById(R.id.btn_cancel);

			btnCommentBlock.setOnClickListener(this);
			btnCommentCancelBlog.setOnClickListener(this);
			btnCommentDelete.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
		}
		btnCommentBlock.setVisibility(blockPermission?View.VISIBLE:View.GONE);
		btnCommentCancelBlog.setVisibility(cancelBlockPermission?View.VISIBLE:View.GONE);
		btnCommentDelete.setVisibility(deletePermission?View.VISIBLE:View.GONE);
		commentOperateDialog.show();
	}
	
	private void hideCommentOperateDialog() {
		if (commentOperateDialog != null) {
			commentOperateDialog.hide();
		}
	}
	
	public class MyClipBoardLongClickListener implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			// Copies a TextView's text, dropping the evaluation-content label at its start when
			// present.
			if(v instanceof TextView){   
				TextView textView = (TextView)v;
				String str = textView.getText().toString();
				if(str!=null&&str.startsWith(getString(R.string.teacher_evalate_content))){
					str= str.substring(getString(R.string.teacher_evalate_content).length());
				}
				showClipDialog(str);
			}
			return true;
		}
	}
	
	/**
	 * Arms scrollableFlag so the keyboard rise scrolls the list once. The hint changes when
	 * replying to someone other than oneself, and the emotion panel gets the same hint so both
	 * inputs match. The tab bar is hidden while the dialog is open.
	 */
	private void showCommentEditDialog() {
		scrollableFlag = true;
		if (commentEditDialog == null) {
			commentEditDialog = new CommentEditDialog(parentActivity, R.style.dialog);
			commentEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			commentEditDialog.setCanceledOnTouchOutside(true);
			commentEditDialog.setOnEmotionLayoutListener(this);
			commentEditDialog.setOnCancelListener(new OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					setTabVisibility(View.VISIBLE);
				}});
			commentEditDialog.setOnKeyListener(new OnKeyListener(){
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						//这里处理对话框消失的操作
						hideCommentEditDialog();
					}
					return false;
				}});
		}
		String hintStr = "\u8bc4\u8bba\uff1a";
		// Same self-reply test as in sendComment, so the hint and the stored reply target always
		// agree.
		if (mCommentReplyTarget != null && (mCommentReplyTarget.getRoleId() != roleId || mCommentReplyTarget.getRoleType() != roleType)) {
			hintStr = "\u56de\u590d" + mCommentReplyTarget.getRoleName() + "\uff1a";
		}
		commentEditDialog.setContentHint(hintStr);
		mEmotionLayout.setContentHint(hintStr);
		
		showSoftKeyboard();
		if (mEmotionLayout.getVisibility() == View.VISIBLE) {
			mEmotionLayout.hideEmotionView();
		}
		commentEditDialog.show();
		setTabVisibility(View.GONE);
	}
	
	/**
	 * Delayed 100 ms through mHandle so the tab bar changes after the dialog or keyboard has
	 * moved.
	 */
	private void setTabVisibility(int visibility){
		Message msg = mHandle.obtainMessage();
		msg.what = SET_TAB_LAYOUT_VISIBILITY;
		Bundle data = new Bundle();
		data.putInt("visibility", visibility);
		msg.setData(data);
		mHandle.sendMessageDelayed(msg, 100);
	}
	
	@Override
	public void sendMessage(String str) {
		// Fast repeat sends and comments over 500 characters are rejected. Emotion markup is
		// converted to its system form, and the dialog is closed before the comment is posted.
		if (!LastClickTime.isFastDoubleClick() && validateComment(str)) {
			str = EmotionUtil.getInstace().getExpressionSystemString(str);
			hideCommentEditDialog();
			mEmotionLayout.hideEmotionView();
			sendComment(str);
		}
	}
	
	private boolean validateComment(String str) {
		boolean flag = true;
		if (str.length() > 500) {
			flag = false;
			parentActivity.showMsg(getString(R.string.validate_comment_lenght_tip));
		}
		return flag;
	}
	/**
	 * Switching between keyboard and emotion panel copies the typed text across, so nothing is
	 * lost when only one of the two inputs is showing.
	 */
	@Override
	public void smileyBtnClick(boolean flag) {
		emotionShowFlag = flag;
		if (flag) { // 点击笑脸准备显示表情布局
			hideSoftKeyboard(parentActivity);
			mEmotionLayout.setContent(commentEditDialog.getContent());
			commentEditDialog.hide();
			mEmotionLayout.showEmotionView();
		} else { // 点击键盘准备隐藏表情布局
			commentEditDialog.setContent(mEmotionLayout.getContent());
			mEmotionLayout.setAnimation(AnimationUtils.loadAnimation(parentActivity,R.anim.comment_edit_dialog_out));
			mEmotionLayout.hideEmotionView();
			showSoftKeyboard();
			commentEditDialog.show();
		}
	}
	@Override
	public void emotionOutsideClick() {
		// A tap outside the emotion panel closes it without sending and shows the tab bar again.
		emotionShowFlag = false;
		setTabVisibility(View.VISIBLE);
		mEmotionLayout.hideEmotionView();
	}
	/**
	 * Clears emotionShowFlag, so the layout listener may treat a later keyboard drop as closing
	 * the dialog.
	 */
	private void hideCommentEditDialog() {
		DebugUtils.d(LOG_TAG, "-----hideCommentEditDialog------");
		emotionShowFlag = false;
		if (commentEditDialog != null) {
			hideSoftKeyboard(parentActivity);
			commentEditDialog.hide();
			setTabVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets the soft input mode on the dialog's window.
	 */
	private void showSoftKeyboard() {
		if (commentEditDialog != null) {
			commentEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
	
	private void hideSoftKeyboard(Activity activity) {
		if (commentEditDialog != null) {
			commentEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Built once, centered at 80% of the screen width; the text to copy is replaced on each call.
	 */
	private void showClipDialog(String content) {
		if (clipDialog == null) {
			clipDialog = new Dialog(parentActivity);
			clipDialog.setContentView(R.layout.dialog_clip_board);

			Window window = clipDialog.getWindow();
			window.setBackgroundDrawableResource(R.color.vifrification);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.CENTER;
			wl.width = (int) (ScreenUtil.screenWidthPixels(parentActivity) * 0.8);
			window.setAttributes(wl);

			btnClipBoard = (Button) clipDialog.findViewById(R.id.btn_clip_board);
			btnClipBoard.setOnClickListener(this);
		}
		clipBoardContent = content;
		clipDialog.show();
	}

	private void hideClipDialog() {
		if (clipDialog != null) {
			clipDialog.hide();
		}
	}

	/**
	 * 跳转到数据分析页面
	 * 
	 * @param url
	 */
	private void gotoReportPage(String url,String headTitle) {
		if (NetworkUtil.isNetworkAvailable(parentActivity)) {
			Intent intent = new Intent(parentActivity, ReportWebViewActivity.class);
			intent.putExtra("url", GrowBookUtils.getBaseUrl(parentActivity) + url + "&fromType=3");
			intent.putExtra("headTitle", headTitle);
			startActivity(intent);
		}
	}
	
	/**
	 * 跳转到活动详情界面
	 */
	private void startToActInfoDetailActivity(ClassIndexRecord cir) {
		Intent intent = new Intent(parentActivity, ActInfoDetailActivity.class);
		intent.putExtra("objectId", cir.getObjectId());
		intent.putExtra("objectType", cir.getObjectType());
		intent.putExtra("picNum", cir.getPicNum());
		int from;
		if (roleType == 3) {
			from = 7;
		} else if (roleType == 2) {
			from = 3;
		} else {
			from = 5;
		}
		intent.putExtra("from", from);
		startActivity(intent);
	}

	/**
	 * 跳转到资源详情页面
	 */
	private void startToResourceDetailActivity(ClassIndexRecord cir, long resourceId,boolean flag,RecordResource rr) {
		if (cir != null) {
			Intent intent = new Intent(parentActivity, ResourceDetailActivity.class);
			intent.putExtra("objectId", cir.getObjectId());
			intent.putExtra("objectType", cir.getObjectType());
			intent.putExtra("resourceId", resourceId);
			intent.putExtra("picNum", cir.getPicNum());
			intent.putExtra("fromComment", flag);
			if(rr!=null){
				List<RecordResource> tempList = new ArrayList<RecordResource>();
				tempList.add(rr);
				intent.putExtra("resourceList", (Serializable)tempList);
			}
			boolean createByMySelf = false; 
			boolean canclick = false;
			int objectType = cir.getObjectType();
			long ownId = cir.getSenderId();
			
			if((roleType == 3 && ownId == app.getChildId())
					||(roleType == 2 && ownId == app.getIdentityId() && "\u7279\u6b8a\u5c97\u4f4d".equals(cir.getSenderRelation()))
					||(roleType == 1  && ownId == app.getIdentityId() && "\u8001\u5e08".equals(cir.getSenderRelation()))
					||ownId==-1L){
				 createByMySelf = true;
			}
			if(roleType == 2 || roleType == 1 && (objectType == 2 || objectType == 3 || objectType == 5)
			||createByMySelf){
				canclick = true;
			}
			intent.putExtra("ownId", ownId);
			intent.putExtra("canclick", canclick);
			intent.putExtra("auditStatus", true);
			intent.putExtra("createByMySelf", createByMySelf);
			intent.putExtra("pageFrom", 1);
			startActivityForResult(intent, RESOURCE_DETAIL);
		}
	}
	
	private void startToChartActivity(ClassIndexRecord cir){
		if(cir!=null){
			Intent intent = new Intent(parentActivity, MyChartActivity.class);
			intent.putExtra("objectId", cir.getObjectId());
			intent.putExtra("objectType", cir.getObjectType());
			startActivity(intent);
		}
	}
	
	/**
	 * Screen y of the bottom of the row or comment line being replied to; -1 when that row was off
	 * screen. It is captured when the comment dialog opens.
	 */
	private int scrollItemBottomPosition = 0;
	
	private int commentEditDialogHeight = 0;
	private int listItemPaddingTop;
	
	/**
	 * Without a comment line, returns the bottom of the row view; with one, returns the bottom of
	 * that line. Returns -1 when the row is not on screen.
	 */
	private int getScrollItemBottomPosition(int indexPosition,int itemPosition){
		int firstPo = mListView.getFirstVisiblePosition();
		int relativePo = indexPosition - firstPo + 1;
		int yBottom = -1;
		View view = mListView.getChildAt(relativePo);
		if(view!= null){
			if(itemPosition>=0){
				yBottom = getCommentItemBottomPosition(view, itemPosition,view.getTop());
			}else{
				yBottom = view.getBottom();
			}
		}
		return yBottom;

	}
	
	/**
	 * Adds up offsets to reach screen y: row top + comment list top + comment line bottom + the
	 * item padding. Returns -1 when the list or the line view is missing.
	 */
	private int getCommentItemBottomPosition(View parent,int itemPosition, int parentTop){
		ListView commentListView = (ListView) parent.findViewById(R.id.lv_comment_noscroll);
		if(commentListView!= null){
			int firstPo = commentListView.getFirstVisiblePosition();
			int relativePo = itemPosition - firstPo;
			View itemView = commentListView.getChildAt(relativePo);
			if(itemView!=null){
				return commentListView.getTop() + parentTop + itemView.getBottom() + listItemPaddingTop;
			}
		}
		return -1;
	}
	
	@Override
	protected boolean onBackPressed() {
		boolean flag = false;
		if (mEmotionLayout.getVisibility() == View.VISIBLE) { 
			mEmotionLayout.hideEmotionView();
			setTabVisibility(View.VISIBLE);
			flag = true;
		}
		return flag;
	}

	/**
	 * Opens resource detail marked as from a comment, passing just the tapped resource.
	 */
	@Override
	public void commentImageClick(int indexPosition, long resourceId, RecordResource rr) {
		startToResourceDetailActivity(list.get(indexPosition), resourceId, true, rr);
	}
	
	/**
	 * Updates the unread count on the message row without rebuilding the list. Since bgList comes
	 * first in list, the row's bgList index is also its list index. Nothing changes unless the row
	 * is on screen and the count is positive with the prompt enabled.
	 */
	public void updateNewMessageInfo() {
		if(classListAdapter!=null){
			if(bgList!=null&&!bgList.isEmpty()){
				int messageCount = GrowBookUtils.getNewMessageCount(app.getApplicationContext(), roleId, app.getIdentityType());
				boolean flag = GrowBookUtils.getNewMessageDialog(app.getApplicationContext(), roleId, app.getIdentityType());
				if (messageCount > 0 && flag) {
					int position = -1;
					for (int i = 0; i < bgList.size(); i++) {
						if (bgList.get(i).getObjectType() == -7) {
							position = i;
						}
					}
					if (position >= 0) {
						int firstPo = mListView.getFirstVisiblePosition();
						int lastPo = mListView.getLastVisiblePosition();
						int relativePo = position - firstPo + 1;
						if (firstPo <= position + 1 && position + 1 <= lastPo) {
							View view = mListView.getChildAt(relativePo);
							classListAdapter.updateNewMessageView(view, position, messageCount);
						}
					}
				}
			}
		}
	}
	
	
	
	@Override
	public void onItemClick(ActionItem item, int position, View view) {
		if (position == 1) {
			if(isShowComment){
				comment();
			}else{
				share();
			}
		} else if (position == 0) {
			zan();
		}else if(position == 2){
			share();
		}
	}
	
	private TitlePopup titlePopup;
	/**
	 * Built lazily: 165 dp wide with comments and 82 dp without. The popup listener clears these
	 * actions and adds its own before each show.
	 */
	private TitlePopup getTitlePopup() {
		if (titlePopup == null) {
			Log.d(LOG_TAG, "==isShowComment=="+isShowComment);
			if (isShowComment) {
				titlePopup = new TitlePopup(parentActivity.getApplicationContext(), ScreenUtil.dip2px(parentActivity.getApplicationContext(), 165), ScreenUtil.dip2px(parentActivity.getApplicationContext(), 40),isShowComment);
				titlePopup.addAction(new ActionItem(parentActivity.getApplicationContext(), "\u70b9\u8d5e", R.drawable.my_recorde_wh_heart));
				titlePopup.addAction(new ActionItem(parentActivity.getApplicationContext(), "\u8bc4\u8bba", R.drawable.my_recorde_wh_msg));
			} else {
				titlePopup = new TitlePopup(parentActivity.getApplicationContext(), ScreenUtil.dip2px(parentActivity.getApplicationContext(), 82),ScreenUtil.dip2px(parentActivity.getApplicationContext(), 40),isShowComment);
				titlePopup.addAction(new ActionItem(parentActivity.getApplicationContext(), "\u70b9\u8d5e", R.drawable.my_recorde_wh_heart));
			}
			titlePopup.setItemOnClickListener(this);
		}
		return titlePopup;
	}
	
	/**
	 * An unblocked comment may be deleted when the comment allows it for this identity; if not,
	 * teachers and identities with the block permission may block it. A blocked comment may only
	 * be unblocked. The dialog opens only when at least one action is allowed.
	 */
	private void checkCommentOperatePermission(Comment comment) {
		boolean blockPermission = false; 
		boolean cancelBlockPermission = false;
		boolean deletePermission = false;
		if (comment != null) {
			if (comment.getBlockStatus().intValue() == 0) {
				deletePermission = comment.getDeletePermission(roleId, roleType);
				if(!deletePermission){
					if(identity instanceof TeacherClassRelation || PermissionUtil.getPermission(identity, Permission.PERMISSION_COMMENT_BLOCK)){
						blockPermission = true;
					}
				}
			} else {
				cancelBlockPermission = comment.getCancelBlockPermission(roleId, roleType);
			}
			if (blockPermission || cancelBlockPermission || deletePermission) {
				showCommentOperateDialog(blockPermission, cancelBlockPermission,deletePermission);
			}
		}
	}
	
	/**
	 * State of the comment being written or acted on, set by the row listeners below and read by
	 * sendComment, commentOperate and the hint logic.
	 */
	private ClassIndexRecord commentIndexRecord = null;
	private CommentReplyTarget mCommentReplyTarget = null;
	private Comment operatorComment = null;//当前操作的评论
	private boolean emotionShowFlag = false;//表情布局是否显示
	/**
	 * The adapter sets each row's index before use. position - 1 maps a comment list position to
	 * the comment list, skipping one leading position as the outer list does.
	 */
	public class MyListViewItemOnLongClickListener  implements OnItemLongClickListener{
		private int indexPosition;
		public void setPosition(int indexPosition){
			this.indexPosition = indexPosition;
		}
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			commentIndexRecord = list.get(indexPosition);
			if(commentIndexRecord!= null && !commentIndexRecord.getCommentList().isEmpty()){
				operatorComment = commentIndexRecord.getCommentList().get(position -1);
				checkCommentOperatePermission(operatorComment);
			}
			return true;
		}
	}
	/**
	 * Tapping a comment that is not blocked starts a reply to its author, anchored at that comment
	 * line.
	 */
	public class MyListViewItemOnclickListener implements OnItemClickListener{
		private int indexPosition;
		public void setPosition(int indexPosition){
			this.indexPosition = indexPosition;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			commentIndexRecord = list.get(indexPosition);
			if(commentIndexRecord!= null && !commentIndexRecord.getCommentList().isEmpty()){
				Comment replyComment = commentIndexRecord.getCommentList().get(position -1);
				if(replyComment!=null&&replyComment.getBlockStatus().intValue()==0){
					mCommentReplyTarget = CommentReplyTarget.getInstance(replyComment.getTargetId(), replyComment.getTargetType(), replyComment.getTargetName());
					scrollItemBottomPosition = getScrollItemBottomPosition(indexPosition, position);
					showCommentEditDialog();
				}
			}
		}
	}
	
	/**
	 * Opens a child's evaluation for one subject, using the current studentId.
	 */
	public class MyParentEvalClickListener implements OnClickListener{
		private long subjectId;
		public void setItemSubjectId(long subjectId) {
			this.subjectId = subjectId;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(parentActivity, CheckEvaluationActivity.class);
			intent.putExtra("subjectId", subjectId);
			intent.putExtra("studentId", studentId);
			intent.putExtra("evalutorType", 1);
			parentActivity.startActivity(intent);
		}
	}
	
	/**
	 * Opens a teacher's evaluation progress for one subject in one class.
	 */
	public class MyTeacherEvalClickListener implements OnClickListener{
		private long subjectId;
		private long scId;
		public void setItemSubjectId(long subjectId,long schoolClassId) {
			this.subjectId = subjectId;
			this.scId = schoolClassId;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(parentActivity, EvalProgressActivity.class);
			intent.putExtra("schoolClassId", scId);
			intent.putExtra("subjectId",subjectId);
			parentActivity.startActivity(intent);
		}
	}
	
	/**
	 * Row-level listeners: the adapter sets each one's index into list before binding. They read
	 * list at click time, so the index must still be valid when the user taps.
	 */
	public class MyContentClickListener implements OnClickListener{
		private int indexPosition;
		public void setPosition(int indexPosition){
			this.indexPosition = indexPosition;
		}
		@Override
		public void onClick(View v) {
			if (!BtnClickUtils.isFastDoubleClick() && list.get(indexPosition)!=null) {
				startToActInfoDetailActivity(list.get(indexPosition));
			}
		}
	}
	public class MyCommentBtnClickListener implements OnClickListener{
		private int indexPosition;
		public void setPosition(int indexPosition){
			this.indexPosition = indexPosition;
		}
		@Override
		public void onClick(View v) {
			if (!BtnClickUtils.isFastDoubleClick() && list.get(indexPosition)!=null) {
				commentIndexRecord = list.get(indexPosition);
				comment();
			}
		}
	}
	
	public class MyShareBtnClickListener implements OnClickListener{
		private int indexPosition;
		public void setPosition(int indexPosition){
			this.indexPosition = indexPosition;
		}
		@Override
		public void onClick(View v) {
			if (!BtnClickUtils.isFastDoubleClick() && list.get(indexPosition)!=null) {
				commentIndexRecord = list.get(indexPosition);
				share();
			}
		}
	}
	
	/**
	 * Rebuilds the popup for the tapped row: like or undo-like depending on its state, comment
	 * only when comments are shown, then share. onItemClick relies on this order.
	 */
	public class MyPopupBtnClickListener implements OnClickListener{
		private int indexPosition;
		public void setPosition(int indexPosition){
			this.indexPosition = indexPosition;
		}
		@Override
		public void onClick(View v) {
			if(list.size()!=0){
				commentIndexRecord = list.get(indexPosition);
				titlePopup = getTitlePopup();
				titlePopup.cleanAction();
				if(commentIndexRecord!=null){
					if(commentIndexRecord.getILike()){
						titlePopup.addAction(new ActionItem(parentActivity.getApplicationContext(), "\u53d6\u6d88", R.drawable.my_recorde_wh_heart));
					}else{
						titlePopup.addAction(new ActionItem(parentActivity.getApplicationContext(), "\u70b9\u8d5e", R.drawable.my_recorde_empty_heart));
					}
					if(isShowComment){
						titlePopup.addAction(new ActionItem(parentActivity.getApplicationContext(), "\u8bc4\u8bba", R.drawable.my_recorde_wh_msg));
					}
					titlePopup.addAction(new ActionItem(parentActivity.getApplicationContext(), "\u5206\u4eab", R.drawable.my_recorde_wh_msg));
					titlePopup.show(v);
				}
			}
		}
	}
	
	public class MyLikeBtnClickListener implements OnClickListener{
		private int indexPosition;
		public void setPosition(int indexPosition){
			this.indexPosition = indexPosition;
		}
		@Override
		public void onClick(View v) {
			if (!BtnClickUtils.isFastDoubleClick() && list.get(indexPosition)!=null) {
				commentIndexRecord = list.get(indexPosition);
				zan();
			}
		}
	}
	
	public class MyFlowerBtnClickListener implements OnClickListener{
		private int indexPosition;
		private ClassIndexRecord cir;
		public void setPosition(int indexPosition){
			this.indexPosition = indexPosition;
		}
		@Override
		public void onClick(View v) {
			if (!BtnClickUtils.isFastDoubleClick() && list.get(indexPosition)!=null) {
				cir = list.get(indexPosition);
				Flower(cir);
			}
		}
	}
	
	/**
	 * Opens the read list for a record, keyed by the index class id and the record.
	 */
	public class MyViewCountClickListener implements OnClickListener{
		private int indexPosition;
		public void setPosition(int indexPosition){
			this.indexPosition = indexPosition;
		}
		@Override
		public void onClick(View v) {
			ClassIndexRecord temp = list.get(indexPosition);
			if(list.get(indexPosition)!=null){
				Intent intent = new Intent(parentActivity, ReadActivity.class);
				intent.putExtra("schoolClassId", getIndexSchoolClassId());
				intent.putExtra("objectId", temp.getObjectId());
				intent.putExtra("objectType", temp.getObjectType());
				startActivity(intent);
			}
		}
	}
	/**
	 * Dismissing the message banner turns the prompt off for this identity and zeroes its count.
	 * Opening it zeroes the count, updates the parent's refresh history and opens the message
	 * list.
	 */
	public class MyNewMessageClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				GrowBookUtils.setNewMessageDialog(parentActivity, roleId, app.getIdentityType(),false);
				View view = (View) v.getParent();
				if(view!= null){
					view.setVisibility(View.GONE);
				}
				for(ClassIndexRecord cir: bgList){
					if(cir.getObjectType() == -7){
						cir.setReadNum(0);
					}
				}
				resetList();
				classListAdapter.setList(list, identity,childId);
				break;
			case R.id.ll_new_message_layout:
				v.setVisibility(View.GONE);
				for(ClassIndexRecord cir: bgList){
					if(cir.getObjectType() == -7){
						cir.setReadNum(0);
					}
				}
				parentActivity.updateMyRefreshHistory();
				resetList();
				classListAdapter.setList(list, identity,childId);
				Intent intent = new Intent(parentActivity, MyMessageActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
	
	public class MyImageCountClickListener implements OnClickListener{
		private int indexPosition;
		public void setPosition(int indexPosition){
			this.indexPosition = indexPosition;
		}
		@Override
		public void onClick(View v) {
			if (!BtnClickUtils.isFastDoubleClick()) {
				ClassIndexRecord cir = list.get(indexPosition);
				if(cir!=null){
					Intent intent = new Intent(parentActivity, ActInfoDetailActivity.class);
					intent.putExtra("objectId", cir.getObjectId());
					intent.putExtra("objectType", cir.getObjectType());
					startActivity(intent);
				}
			}
		}
	}
	public class MyNoScrollGridViewBlankClickListener implements NoScrollGridView.OnNoItemClickListener{
		private int indexPosition;
		public void setPosition(int indexPosition){
			this.indexPosition = indexPosition;
		}
		@Override
		public void onNoItemClick() {
			if (!BtnClickUtils.isFastDoubleClick()) {
				ClassIndexRecord cir = list.get(indexPosition);
				if(cir!=null){
					startToActInfoDetailActivity(cir);
				}
			}
		}
	}
	/**
	 * Opens resource detail for the tapped picture in a record's grid.
	 */
	public class MyGridViewItemOnclickListener implements OnItemClickListener{
		private int indexPosition;
		public void setPosition(int indexPosition){
			this.indexPosition = indexPosition;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ClassIndexRecord cir = list.get(indexPosition);
			if(cir!=null&&!cir.getResourceList().isEmpty()&& cir.getResourceList().get(position)!=null)
			startToResourceDetailActivity(cir, cir.getResourceList().get(position).getId(),false,null);
		}
	}
	
	public class MySingleResourceClickListener implements OnClickListener{
		private int indexPosition;
		public void setPosition(int indexPosition){
			this.indexPosition = indexPosition;
		}
		@Override
		public void onClick(View v) {
			if (!BtnClickUtils.isFastDoubleClick()) {
				ClassIndexRecord cir = list.get(indexPosition);
				if(cir!=null&&!cir.getResourceList().isEmpty() && cir.getResourceList().get(0)!=null)
				startToResourceDetailActivity(cir, cir.getResourceList().get(0).getId(),false,null);
			}
		}
	}
	
	private Animation animationAdd;
	private Animation animationFlower;
	/**
	 * Plays the "+N" flower animation over the teacher header. The saved pending increment is
	 * reset to 0 when it starts, so the next initData does not play it again.
	 */
	public  void setAnimationClassTop() {
		Animation an = AnimationUtils.loadAnimation(parentActivity,R.anim.flower_heart);
		flower_count_bottom_cover.setVisibility(View.VISIBLE);
		flower_count_bottom_text_cover.setVisibility(View.VISIBLE);
		flower_count_bottom_cover.setAnimation(an);
		flower_count_bottom_text_cover.setAnimation(an);
		an.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				GrowBookUtils.saveFlowerAddFlag(parentActivity, "flowerTeacherAdd_"+roleId, 0);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				flower_count_bottom_cover.setVisibility(View.GONE);
				flower_count_bottom_text_cover.setVisibility(View.GONE);
			}
		});

	}
	
	/**
	 * Shows the "+N" text and a flower icon on a row and hides each view when its animation ends.
	 */
	public void setAnimations(final ImageView iv_bottom,final TextView tv_animation) {
		tv_animation.setVisibility(View.VISIBLE);
		animationAdd = AnimationUtils.loadAnimation(parentActivity, R.anim.flower_animation_add);
		tv_animation.startAnimation(animationAdd);
		animationAdd.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tv_animation.setVisibility(View.GONE);
			}
		});

		iv_bottom.setVisibility(View.VISIBLE);
		animationFlower = AnimationUtils.loadAnimation(parentActivity, R.anim.flower_animation);
		iv_bottom.startAnimation(animationFlower);
		animationFlower.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_bottom.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Runs delayed UI work on the main thread: tab bar visibility and list scrolling after
	 * keyboard changes.
	 */
	private Handler mHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SET_TAB_LAYOUT_VISIBILITY://设置tabLayout的可见性
				parentActivity.setTabLayoutVisibility(msg.getData().getInt("visibility", View.VISIBLE));
				break;
			case SCROLL_LIST_VIEW://滚动listView
				Bundle data = msg.getData();
				if(data!=null){
					listViewScrollHeight(data.getInt("scrollItemPosition"), data.getInt("softKeyboardHeight"));
				}
				break;
			}
		}
	};
	
	/**
	 * For teacher identities, shows the flower header with the head picture and total, and makes
	 * both parts open the flower page. The increment is animated only when it is positive and not
	 * above the total. Other identities get the header hidden.
	 */
	public  void setHeadClassFlower(final int flowerTotal, int flowerAdd,boolean isChangeIdentity){
		Log.i(LOG_TAG, "setHeadClassFlower===== flowerTotal=="+flowerTotal+" flowerAdd=="+flowerAdd);
		if(identity instanceof TeacherClassRelation){
			rl_head_flower.setVisibility(View.VISIBLE);
			flower_count_bottom_cover.setVisibility(View.GONE);
			flower_count_bottom_text_cover.setVisibility(View.GONE);
			ll_flower_count_class.setVisibility(View.VISIBLE);
			rl_head_flower.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					if (!BtnClickUtils.isFastDoubleClick()) {
						Intent intent = new Intent(parentActivity, Shop_MyRecordDetailActivity.class);
						intent.putExtra("url", GrowBookUtils.getMyFlowerUrl(parentActivity));
						startActivity(intent);
					}
				}
					});
			ll_flower_count_class.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					if (!BtnClickUtils.isFastDoubleClick()) {
						Intent intent = new Intent(parentActivity, Shop_MyRecordDetailActivity.class);
						intent.putExtra("url", GrowBookUtils.getMyFlowerUrl(parentActivity));
						startActivity(intent);
					}
				}
			});
			mImageLoader.displayImage(GrowBookUtils.getHeadUrl(parentActivity, identity.getHeadUrl()), identityHead, app.getHeadImageOptions());
			flower_count_bottom_text.setText(""+flowerTotal);
			flower_count_bottom_text_cover.setText("+"+flowerAdd);
			if(flowerAdd>0 && flowerAdd<=flowerTotal){
				setAnimationClassTop();
			}
		}else{
			setHeadClassFlowerGone();
		}
	}

	public void setHeadClassFlowerGone(){
		rl_head_flower.setVisibility(View.GONE);
		ll_flower_count_class.setVisibility(View.GONE);
	}
}
