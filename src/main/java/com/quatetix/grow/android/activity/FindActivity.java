/*
 * Shows a pull-to-refresh feed of index records for the current identity. From it the user can
 * like, comment, reply, share and audit entries, and it animates upload progress for entries whose
 * resources are still uploading. Server pages are written into the local database first, and after
 * each fetch the visible list is rebuilt from a local query, 20 rows at a time, with
 * lastSyncFindIndex as the paging cursor. Work is passed around as private event objects on
 * EventBus: onEventAsync handlers do network and database work off the main thread, while
 * onEventMainThread handlers and runOnUiThread blocks change list, topList and recordList.
 */
package com.quatetix.grow.android.activity;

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

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.act.ActInfoDetailActivity;
import com.quatetix.grow.android.activity.act.ResourceDetailActivity;
import com.quatetix.grow.android.activity.album.AlbumAddAndModifyActivity;
import com.quatetix.grow.android.activity.coverpage.CoverListSelcectActivity;
import com.quatetix.grow.android.activity.indexfragment.adapter.FindIndexListAdapter;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.ActivityResource;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.db.entity.Blog;
import com.quatetix.grow.android.db.entity.BlogResource;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Comment;
import com.quatetix.grow.android.db.entity.FindIndexRecord;
import com.quatetix.grow.android.db.entity.GrowData;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Like;
import com.quatetix.grow.android.db.entity.Notice;
import com.quatetix.grow.android.db.entity.NoticeResource;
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
import com.quatetix.grow.android.dbservice.CommentDBService;
import com.quatetix.grow.android.dbservice.FindIndexRecordDBService;
import com.quatetix.grow.android.dbservice.LikeDBService;
import com.quatetix.grow.android.dbservice.NoticeDBService;
import com.quatetix.grow.android.dbservice.NoticeResourceDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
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
 * Activity behind the feed. It also acts as the click target for the header button, the popup
 * menu, reply links in comments, the emotion panel and comment images. Broadcasts and activity
 * results are turned into event objects and handled by the same handlers as the activity's own
 * actions.
 */
public class FindActivity extends BaseActivity implements
        View.OnClickListener, TitlePopup.OnItemOnClickListener,
        TextViewURLSpan.TextURLSpanCallBack,
        EmotionLinearLayout.OnEmotionLayoutListener, CommentImageClickListener.OnCommentImageClickListener {

    /**
     * Action the receiver below is registered for; other screens broadcast it with a "delete",
     * "update", "auditRecord" or "count" extra to keep this feed in step.
     */
    public static final String FIND_INDEX_RECEIVER = "com.quatetix.grow.android.activity.classspace.findIndex";
    private static final String TAG = FindActivity.class.getSimpleName();
    /**
     * 表情布局
     */
    private EmotionLinearLayout mEmotionLayout;
    /**
     * 图片加载类
     */
    private ImageLoader mImageLoader;
    /**
     * Image options taken from the application: options for head pictures, which the grow-data
     * share also uses, and coverOptions for the cover row's picture.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions coverOptions;
    private Button btnClipBoard;
    private Button btnCommentBlock;//屏蔽评论
    private Button btnCommentCancelBlog;//取消屏蔽评论
    private Button btnCommentDelete;//删除评论
    private Button btnCancel;
    private Dialog clipDialog;
    private MyConfirmDialog commentOperateDialog;
    private ShareDialog shareDialog;
    private Identity identity;
    /**
     * Class of the current identity, read once in onCreate; for role types 1 and 3 its comment
     * status decides isShowComment, and its id is sent as schoolClassId when the feed is fetched.
     */
    private SchoolClass sc;
    private BaseApplication app;
    /**
     * 存放list中子集数据为有序的"置顶"类型
     */
    private ArrayList<FindIndexRecord> topList = new ArrayList<FindIndexRecord>();
    /**
     * 存放list中子集数据为有序的"正常类型"类型
     */
    private ArrayList<FindIndexRecord> recordList = new ArrayList<FindIndexRecord>();
    /**
     * topList子集（置顶到第一个）和recordList子集（按发布时间排序）共同存放到list的最终列表
     */
    private ArrayList<FindIndexRecord> list = new ArrayList<FindIndexRecord>();
    /**
     * The pull-to-refresh wrapper and the ListView inside it. Because the ListView has one row
     * ahead of the entries in list, a list index i sits at ListView position i + 1; the position
     * math below relies on this.
     */
    private PullToRefreshListView refreshListView;
    private ListView mListView;
    /**
     * Text chosen by a long press, kept until the copy button in the clip dialog puts it on the
     * clipboard.
     */
    private String clipBoardContent;
    /**
     * 列表到底部标志
     */
    private boolean listEnd = false;
    /**
     * Identity of the viewer, cached from the application. roleType picks the branch in most
     * methods: 3 is cast to Child, 1 to TeacherClassRelation and 2 to Principal, and
     * roleId/roleType are sent as the actor in like, comment and fetch requests.
     */
    private long roleId;
    private long childId;
    private int roleType;
    private TextView headTitle;
    private Button headBtnRight;
    private Button headBtnLeft;
    /**
     * Object id of the record whose progress thread was started last; -1 until initData starts the
     * first one. When a progress event arrives for the same record, the running thread is reused
     * instead of replaced.
     */
    private long upThreadObjectId = -1;

    /**
     * 当前正在刷新的(包括加载更多)
     */
    private boolean flashIng = false;
    /**
     * 单击作为详情而不是全部查看
     */
    private boolean clickIntoDetail = true;
    /**
     * Shared default bus. Each private event class below has its own onEvent handler, so posting
     * an event picks both the handler and, by the method name's suffix, the thread it runs on.
     */
    private EventBus eventBus = EventBus.getDefault();
    private Long schoolClassId;
    private SchoolClass schoolClass;
    /**
     * 最后同步的数据
     */
    private FindIndexRecord lastSyncFindIndex;
    /**
     * Turns broadcasts into events so that the database work runs in the async handlers. The
     * extras are tested in a fixed order and only the first one present is handled, so an intent
     * carrying both "delete" and "update" counts as a delete.
     */
    private BroadcastReceiver findIndexReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("delete")) {// 删除时发过来的广播
                long objectId = intent.getLongExtra("objectId", -1);
                int objectType = intent.getIntExtra("objectType", -1);
                // -1 defaults stand in for a missing id or type; the delete handler then matches
                // no row in recordList.
                eventBus.post(new DeleteFIREvent(objectId, objectType));
            } else if (intent.hasExtra("update")) {// 编辑时发过来的广播
                long objectId = intent.getLongExtra("objectId", -1);
                int objectType = intent.getIntExtra("objectType", -1);
                int picNum = intent.getIntExtra("picNum", 0);
                eventBus.post(new EditFIREvent(objectId, objectType, picNum));
            } else if (intent.hasExtra("auditRecord")) {// 提交审核后修改状态广播
                long objectId = intent.getLongExtra("ojbectId", -1);
                int objectType = intent.getIntExtra("objectType", -1);
                eventBus.post(new UpdateFIRAuditEvent(objectId, objectType));
            } else if (intent.hasExtra("count")) {// 刷新断点上传的进度
                // The count extra is read as a long and narrowed to int; it is the number of
                // resources still waiting to upload for recordId, which initData turns into an
                // uploaded count.
                int count = (int) intent.getLongExtra("count", -1);
                long objectId = intent.getLongExtra("recordId", -1);
                int objectType = intent.getIntExtra("objectType", -1);
                eventBus.post(new UplodCIREvent(count, objectId, objectType));
            }
        }
    };

    /**
     * 此属性用来标记并传递当前操作（点评论或回复）的对象
     */
    private FindIndexRecord commentIndexRecord = null;

    /**
     * 此属性用来标记和传递当前回复的评论对象
     */
    private CommentReplyTarget mCommentReplyTarget = null;

    /**
     * 此属性用来标记并传递当前操作的评论对象
     */
    private Comment operatorComment = null;

    /**
     * Progress animation thread for the record in upThreadObjectId; initData replaces it or feeds
     * it new end values.
     */
    private MyUplodThread myUplodThread;

    private final int REFRESH_VIEW = 0;
    private final int LOAD_DATA = 1;

    /**
     * 键盘弹出后滚动列表
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the keyboard scroll message is handled here; the layout listener sends it 100
            // ms after the keyboard has grown.
            switch (msg.what) {
                case SCROLL_LIST_VIEW:
                    Bundle data = msg.getData();
                    if (data != null) {
                        // The bundle carries the bottom of the row being commented on and the
                        // measured keyboard height, both in pixels.
                        listViewScrollHeight(data.getInt("scrollItemPosition"), data.getInt("softKeyboardHeight"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keyboard height seen on the previous layout pass, so only growth of the keyboard, not every
     * layout, triggers a scroll.
     */
    private int previousHeightDiffrence = 0;

    /**
     * Receives the ten progress ticks per update from MyUplodThread: what 1 for ticks one to nine
     * and what 2 for the last. obj is the record id and arg1 is progress in hundredths of a
     * resource. Created as an activity field, so it is bound to the main looper and may touch
     * views.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int isUplodNow;
            int isUplodCount;
            int unUplodCount;
            int lastIsUplodCount;
            int percent;
            switch (msg.what) {
                case SCROLL_LIST_VIEW:
                    // Final tick. Every row with this object id is updated; arg1 is clamped to the
                    // uploaded count so the bar never runs ahead of real uploads.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) != null && list.get(i).getObjectId() != null
                                && list.get(i).getObjectId().longValue() == ((Long) msg.obj).longValue()) {
                            lastIsUplodCount = list.get(i).getIsUplodCount();//已上传数量
                            isUplodCount = list.get(i).getUnUplodCount();//总数量
                            isUplodNow = msg.arg1;
                            // Example: 5 resources in total and 2 uploaded, arg1 140 gives
                            // toScale(140, 500) = 28 and 140 <= 200, so the row shows "1/5" at
                            // 28%. With arg1 250 the value is clamped to toScale(200, 500) = 40
                            // and "2/5".
                            percent = toScale(isUplodNow, isUplodCount * 100);
                            if (isUplodNow > lastIsUplodCount * 100) {
                                percent = toScale(lastIsUplodCount * 100, isUplodCount * 100);
                                updateProgress(i, lastIsUplodCount, percent);
                            } else {
                                updateProgress(i, isUplodNow / 100, percent);
                            }

                        }
                    }
                    break;
                // Ticks one to nine. The same calculation as the final tick, with the uploaded and
                // total counts read into differently named locals.
                case COMMENT_REFRESH_ITEM:
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) != null && list.get(i).getObjectId() != null
                                && list.get(i).getObjectId().longValue() == ((Long) msg.obj).longValue()) {
                            isUplodCount = list.get(i).getIsUplodCount();
                            unUplodCount = list.get(i).getUnUplodCount();

                            isUplodNow = msg.arg1;
                            percent = toScale(isUplodNow, unUplodCount * 100);
                            if (isUplodNow > isUplodCount * 100) {
                                percent = toScale(isUplodCount * 100, unUplodCount * 100);
                                updateProgress(i, isUplodCount, percent);
                            } else {
                                updateProgress(i, isUplodNow / 100, percent);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Handles the base Handler call after the switch; the message is not used again.
            super.handleMessage(msg);
        }
    };
    /**
     * Views of the row whose progress was drawn last. They are looked up again on every
     * updateProgress call, because rows are recycled.
     */
    private TextView tv_uplod_count;
    private TextView tv_uplod_percent;
    private ProgressBar uplod_progress_bar;
    private LinearLayout ll_uplod;
    private RelativeLayout rl_uplod;
    /**
     * 评论时需要滚动到的item底部位置
     */
    private int scrollItemBottomPosition;

    /**
     * 回复评论编辑框交互窗口
     */
    private CommentEditDialog commentEditDialog;
    private TitlePopup titlePopup;

    /**
     * 滚动列表到适应键盘输入高度（键盘高度-评论item高度）后切换至true，进行一次滑动后set为false
     */
    private static boolean scrollableFlag = false;

    /**
     * 主窗口
     */
    private FindActivity parentActivity;
    /**
     * Adapter built over the same list object, so resetList changes take effect once setList is
     * called again.
     */
    private FindIndexListAdapter findListAdapter;

    /**
     * Sizes read in onCreate that listViewScrollHeight subtracts from the screen height to find
     * how much room is left above the comment box.
     */
    private int screenHeight;
    private int statusBarHeight;
    private int headLayoutHeight;
    private int commentEditDialogHeight = 0;
    /**
     * 是否显示评论（包括回复和点赞）
     */
    private boolean isShowComment = true;

    private View rootView;
    /**
     * 列表item距离上边框的padding
     */
    private int listItemPaddingTop;
    /**
     * Cover picture path shown in the first row; it is filled from the identity in clearList,
     * replaced when the cover picker returns, and passed to the picker.
     */
    private String coverUrl = "";
    /**
     * Starts from the launching intent's "refreshFlag" extra and is set again on pull-down;
     * loadMore consumes it to choose a visible server refresh over a local reload.
     */
    private boolean refreshFlag = false;

    /**
     * 请求码、消息类型与事件类型
     */
    private static final int ADD_RECORD = 1;
    /**
     * Message what used in both handlers: the keyboard scroll in mHandle and the final progress
     * tick in handler.
     */
    private static final int SCROLL_LIST_VIEW = 2;
    /**
     * Type values carried by AsyncRequestEvent and RefreshMainEvent for the principal's auto-audit
     * switch and single-entry audit.
     */
    private static final int SET_AUTO_AUDIT = 3;
    private static final int AUDIT_RESOURCE = 4;
    private static final int RESOURCE_COVER = 5;
    /**
     * Request code for ResourceDetailActivity. It shares the value 4 with AUDIT_RESOURCE, but the
     * two live in separate spaces, request codes and event types.
     */
    private static final int RESOURCE_DETAIL = 4;
    /**
     * 评论列表中的记录已被删除，返回“9”
     */
    private static final int COMMENT_RECORD_HAS_DELETED = 9;
    /**
     * Message what sent by MyUplodThread for its first nine progress ticks.
     */
    private static final int COMMENT_REFRESH_ITEM = 1;

    /**
     * Kept in a field so that onDestroy can remove the same instance from the decor view's tree
     * observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;

    /**
     * Read from outside the activity to decide whether comment, reply and like parts are drawn.
     */
    public boolean getIsShowComment() {
        return isShowComment;
    }

    /**
     * Reads the identity and class from the application, registers the broadcast receiver,
     * measures the sizes used for keyboard scrolling and decides whether comments are shown. It
     * then seeds the list with the cover row and starts the first load. setUpListener must run
     * after the views are found, and the adapter is created only after clearList and resetList
     * have filled list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugUtils.d(TAG, "onCreate------");
        setContentView(R.layout.find_room_layout);
        parentActivity = this;
        app = (BaseApplication) parentActivity.getApplication();
        identity = app.getCurrentIdentity();
        sc = app.getSchoolClass();
        roleId = app.getIdentityId();
        childId = app.getChildId();
        roleType = app.getIdentityType();
        mImageLoader = app.getImageLoader();
        options = app.getHeadImageOptions();
        coverOptions = app.getCoverImageOptions();
        // When true, the first load also starts a visible server refresh; otherwise only the
        // cached local page is shown.
        refreshFlag = getIntent().getBooleanExtra("refreshFlag", false);

        // One receiver listens to two actions; onReceive tells them apart by extras only, not by
        // action.
        IntentFilter filter = new IntentFilter(FIND_INDEX_RECEIVER);
        filter.addAction("com.quatetix.grow.android.activity.broadcast.thumb");
        parentActivity.registerReceiver(findIndexReceiver, filter);
        headTitle = (TextView) findViewById(R.id.head_title);
        headBtnLeft = (Button) findViewById(R.id.head_btn_left);
        headBtnRight = (Button) findViewById(R.id.head_btn_right);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mListView = refreshListView.getRefreshableView();
        mEmotionLayout = (EmotionLinearLayout) findViewById(R.id.emotion_layout);
        // Pixel sizes for the keyboard scroll: the screen, status bar and head bar heights, the
        // comment box height and the row padding added in getCommentItemBottomPosition.
        screenHeight = ScreenUtil.screenHeightPixels(this);
        statusBarHeight = ScreenUtil.getStatusHeight(this);
        headLayoutHeight = getResources().getDimensionPixelOffset(R.dimen.head_layout_height);
        commentEditDialogHeight = getResources().getDimensionPixelOffset(R.dimen.comment_edit_layout_height);
        listItemPaddingTop = getResources().getDimensionPixelOffset(R.dimen.list_item_padding_top);

        // Principals (2) take comment visibility from their own identity; teachers (1) and
        // children (3) take it from the class, and keep the default true when there is no class. A
        // commentStatus of 1 means comments are shown.
        if (roleType == 2) {
            headTitle.setText("学校圈");
            isShowComment = identity.getCommentStatus() == 1;
        } else {
            headTitle.setText("同学圈");
            if (roleType == 3) {
                if (sc != null) {
                    isShowComment = sc.getCommentStatus() == 1;
                }
            } else if (roleType == 1) {
                if (sc != null) {
                    isShowComment = sc.getCommentStatus() == 1;
                }
            }
        }
        // The right-hand add button is hidden, so the ADD_RECORD branch in onClick is not reached
        // from this screen's header.
        headBtnRight.setVisibility(View.GONE);
        headBtnLeft.setVisibility(View.VISIBLE);

        setUpListener();

        // clearList puts the cover row into topList; resetList copies it into list so the adapter
        // starts with the cover row alone.
        clearList();
        resetList();

        // BOTH enables pull-down refresh and pull-up paging; the proxies set the labels for each
        // end.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        refreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        refreshListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("加载中...");
        refreshListView.getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载");
        // Image loading continues while scrolling and pauses during a fling.
        refreshListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, false, true));
        findListAdapter = new FindIndexListAdapter(this, list, roleType);
        refreshListView.setAdapter(findListAdapter);

        // Shows the local first page at once, without a toast, and lets loadMore decide whether a
        // server refresh follows.
        refreshData(true);
    }

    /**
     * Wires the header button, row taps, pull events and the keyboard layout listener. The layout
     * listener is attached to the decor view so that it sees the visible window frame shrink when
     * the keyboard opens.
     */
    private void setUpListener() {
        headBtnLeft.setOnClickListener(this);//左边的按钮监听器

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // ListView positions are one ahead of list indexes. Only object types 1 to 5 open
                // the detail screen; the cover row (-1) and the null placeholder do nothing.
                if (position - 1 < list.size()) {
                    FindIndexRecord fir = list.get(position - 1);
                    if (fir != null && clickIntoDetail) {
                        switch (fir.getObjectType()) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                // Cleared before starting the detail screen so that a second quick
                                // tap opens nothing more; onResume sets it back.
                                clickIntoDetail = false;
                                startToActInfoDetailActivity(fir);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        // Pull-down marks a refresh in progress, which also stops the progress thread's loop. It
        // forces refreshFlag so that refreshData takes the server path. Pull-up asks for the next
        // page.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                flashIng = true;
                refreshFlag = true;
                refreshData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore(false, true);
            }
        });

        rootView = getWindow().getDecorView();
        // Runs on every layout of the window and infers the keyboard height from how much of the
        // screen the visible frame no longer covers.
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                rootView.getWindowVisibleDisplayFrame(r);

                int screenHeight = rootView.getRootView().getHeight();
                // Example: a root height of 1920 and a visible bottom of 1200 give a keyboard
                // height of 720; with the keyboard closed the difference is near 0.
                int keyboardHeight = screenHeight - r.bottom;

                // The scroll fires once per opening of the comment box: scrollableFlag is set by
                // showCommentEditDialog and cleared here, and the height must have grown by more
                // than 50 px since the last pass, for example from 0 to 720.
                if (keyboardHeight - previousHeightDiffrence > 50 && scrollableFlag) {
                    scrollableFlag = false;
                    Message msg = mHandle.obtainMessage();
                    msg.what = SCROLL_LIST_VIEW;
                    Bundle data = new Bundle();
                    data.putInt("scrollItemPosition", scrollItemBottomPosition);
                    data.putInt("softKeyboardHeight", keyboardHeight);
                    msg.setData(data);
                    // The 100 ms delay lets the resized layout settle before listViewScrollHeight
                    // measures against it.
                    mHandle.sendMessageDelayed(msg, 100);
                }

                // Updated on every pass, including shrinking ones, so closing the keyboard resets
                // the base for the next opening.
                previousHeightDiffrence = keyboardHeight;
                // Heights of 100 px or less are taken as no keyboard. Larger ones are stored under
                // "keyboardHeight" in "growPreference" and size the emotion panel to match the
                // keyboard.
                if (keyboardHeight > 100) {
                    PreferencesUtils.setIntPreference(getApplicationContext(), "growPreference", "keyboardHeight", keyboardHeight);
                    mEmotionLayout.setEmotionLayoutHeight(keyboardHeight);
                }
            }
        };
        rootView.getViewTreeObserver().
                addOnGlobalLayoutListener(mLayoutChangeListener);
        mEmotionLayout.setOnEmotionLayoutListener(this);

    }


    @Override
    public void onStart() {
        super.onStart();
        DebugUtils.d(TAG, "onStart------");
    }

    @Override
    public void onResume() {
        // Re-allows opening a detail screen from a row tap once the user returns from the previous
        // one.
        clickIntoDetail = true;
        super.onResume();
        DebugUtils.d(TAG, "onResume------");
    }


    @Override
    public void onPause() {
        super.onPause();
        DebugUtils.d(TAG, "onPause------");
    }


    @Override
    public void onStop() {
        super.onStop();
        DebugUtils.d(TAG, "onStop------");
    }

    /**
     * Undoes what onCreate and setUpListener attached, and dismisses any open dialogs so that
     * their windows do not outlive the activity.
     */
    @Override
    public void onDestroy() {
        DebugUtils.d(TAG, "onDestroy------");
        if (findIndexReceiver != null)
            parentActivity.unregisterReceiver(findIndexReceiver);
        // removeOnGlobalLayoutListener exists from API 16; older versions only have
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= 16) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutChangeListener);
        }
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

    /**
     * 初始化刷新Lisview
     */
    private void refreshData(boolean loadLocalDataFlag) {
        // With loadLocalDataFlag true, which is the onCreate path, the local page is queried here
        // and flag becomes false so that loadMore does not query it again. From pull-down, flag
        // stays true and loadMore decides.
        boolean flag = true;
        if (loadLocalDataFlag) {
            flag = false;
            queryLocalData(true, false);
        }
        loadMore(true, flag);
    }

    /**
     * Routes a load by network state. First loads with refreshFlag set start a server refresh;
     * first loads without it reload locally only when flag allows. Later pages go to the server.
     * Offline, the local database is paged instead, when flag allows.
     */
    private void loadMore(boolean firstTimeLoadFlag, boolean flag) {
        if (NetworkUtil.isNetworkAvailable(parentActivity)) {
            if (firstTimeLoadFlag) {
                // refreshFlag is consumed here, so only one refresh is started per pull or per
                // launch with the flag.
                if (refreshFlag) {
                    refreshFlag = false;
                    setRefreshing(firstTimeLoadFlag);
                } else {
                    if (flag) {
                        queryLocalData(true, true);
                    }
                }
            } else {
                requestData(firstTimeLoadFlag);
            }
        } else {
            // Offline fallback: page or reload from the local database, with a toast when the end
            // is reached.
            if (flag) {
                queryLocalData(firstTimeLoadFlag, true);
            }
        }
    }

    /**
     * The 300 ms delay lets the list be laid out before the refreshing header is shown; only first
     * loads are handled.
     */
    private void setRefreshing(final boolean firstTimeLoadFlag) {
        if (firstTimeLoadFlag) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshListView.setRefreshing(true);
                    requestData(firstTimeLoadFlag);
                }
            }, 300);
        }
    }

    /**
     * The request runs in onEventAsync(RequestDataEvent) off the main thread; firstTimeLoadFlag
     * decides whether a paging cursor is sent.
     */
    private void requestData(boolean firstTimeLoadFlag) {
        eventBus.post(new RequestDataEvent(firstTimeLoadFlag));
    }

    /**
     * On a first load, paging state is reset before the async query: the cursor and end flag are
     * cleared and all three lists are emptied. The async query then reads from offset 0. Later
     * pages keep the state and read from recordList.size().
     */
    private void queryLocalData(boolean firstTimeLoadFlag, boolean showToast) {
        if (firstTimeLoadFlag) {
            lastSyncFindIndex = null;
            listEnd = false;
            list.clear();
            topList.clear();
            recordList.clear();
        }
        eventBus.post(new LoadLocalDataEvent(firstTimeLoadFlag, showToast));
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Handles the header buttons and the buttons inside the clip and comment-operation
        // dialogs; those dialogs set this activity as their click listener when they are created.
        switch (v.getId()) {
            case R.id.head_btn_left:// 左边的按钮
                finish();
                break;
            case R.id.head_btn_right:// 右边的按钮
                if (NetworkUtil.isNetworkAvailable(parentActivity)) {
                    Intent intent = new Intent(parentActivity, AlbumAddAndModifyActivity.class);
                    startActivityForResult(intent, ADD_RECORD);
                }
                break;
            case R.id.btn_clip_board:
                hideClipDialog();
                Utils.setClipboard(parentActivity.getApplicationContext(), clipBoardContent);
                break;
            // Operation codes sent to commentOperate: 2 blocks, 3 unblocks, 1 deletes; 0 (add)
            // comes only from sendComment.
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

            default:
                break;
        }
    }


    /**
     * 评论操作：0增加，1删除，2屏蔽，3取消屏蔽
     *
     * @param commentOperateType
     */
    private void commentOperate(int commentOperateType) {
        // The menu closes first in every case; the request is sent only when online and a comment
        // was picked by the long-press listener.
        hideCommentOperateDialog();
        if (NetworkUtil.isNetworkAvailable(parentActivity.getApplicationContext()) && operatorComment != null) {
            eventBus.post(new CommentSynEvent(operatorComment, commentOperateType, commentIndexRecord));
        }
    }

    /**
     * Builds a new Comment for commentIndexRecord and sends it with operation 0. The server result
     * fills in its id and creation time. Nothing is sent offline, for empty text or when no record
     * is selected.
     */
    private void sendComment(String content) {
        if (NetworkUtil.isNetworkAvailable(parentActivity.getApplicationContext()) &&
                StringUtil.hasLength(content) && commentIndexRecord != null) {
            FindIndexRecord fir = commentIndexRecord;
            // sourceId, sourceType, targetId（被评论人）, targetType, targetName, targetSex, targetHeadUrl,
            // recordId, recordType, content, createAt
            // recordId,recordType两个字段为归属记录的objectId和objectType
            Comment comment = new Comment();
            // The record being commented on is both the source and the owning record; its index
            // type is converted to the source type the server expects.
            comment.setSourceId(commentIndexRecord.getObjectId());//出处
            comment.setSourceType(GrowBookUtils.convertIndexTypeToSourceType(commentIndexRecord.getObjectType()));//出处类型
            // In this model the "target" fields hold the author of the comment, which is the
            // current viewer.
            comment.setTargetType(roleType);
            comment.setTargetId(roleId);
            comment.setRecordId(commentIndexRecord.getObjectId());
            comment.setRecordType(commentIndexRecord.getObjectType());
            comment.setContent(content);

            // New comments start unblocked, with blocker fields zeroed and an empty block text.
            comment.setBlockerId(0l);
            comment.setBlockerType(0);
            comment.setBlockStatus(0);
            comment.setBlockContent("");

            // The displayed author name is the identity name plus a suffix: the child's relation,
            // a teacher string, or the principal's role name. Only principals and children's
            // records carry a head URL of their own; other role types leave name and sex unset.
            switch (roleType) {
                case 3:
                    Child child = (Child) identity;
                    comment.setTargetName(child.getName() + child.getRelation());
                    comment.setTargetSex(child.getSex());
                    comment.setTargetHeadUrl(child.getHeadUrl());

                    break;
                case 1:
                    TeacherClassRelation tcr = (TeacherClassRelation) identity;
                    comment.setTargetName(tcr.getName() + getString(R.string.teacher_str));
                    comment.setTargetSex(0);
                    comment.setTargetHeadUrl(tcr.getHeadUrl());

                    break;
                case 2:
                    Principal principal = (Principal) identity;
                    comment.setTargetName(principal.getName() + GrowBookUtils.getPrincipalRoleName(parentActivity
                            .getApplicationContext(), principal.getRoleName()));
                    comment.setTargetSex(0);
                    comment.setTargetHeadUrl(principal.getHeadUrl());

                    break;

                default:
                    break;
            }

            // A reply is recorded only when the target is someone else; replying to one's own
            // comment is sent as a plain comment.
            if (mCommentReplyTarget != null &&
                    (mCommentReplyTarget.getRoleId() != roleId || mCommentReplyTarget.getRoleType() != roleType)) {//回复
                comment.setDesTargetId(mCommentReplyTarget.getRoleId());//被评者ID
                comment.setDesTargetName(mCommentReplyTarget.getRoleName());//被评者名称
                comment.setDesTargetType(mCommentReplyTarget.getRoleType());//被评者角色
            }
            eventBus.post(new CommentSynEvent(comment, 0, fir));
        }
    }

    /**
     * Applies results of screens started for a result. Only RESULT_OK results are used, and each
     * branch checks for its own extra before acting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ADD_RECORD:
                    // New-record result: the async handler loads the saved album and puts it at
                    // the top of the feed.
                    if (data.hasExtra("create")) {// 新建成功
                        long objectId = data.getLongExtra("objectId", -1);
                        int objectType = data.getIntExtra("objectType", -1);
                        int picNum = data.getIntExtra("picNum", 0);
                        eventBus.post(new CreateFIREvent(objectId, objectType, picNum));
                    }
                    break;
                // Returning from the resource detail screen reloads that entry, since its pictures
                // may have changed.
                case RESOURCE_DETAIL:// 点击图片详情返回
                    if (data.hasExtra("resourceDetail")) {
                        long objectId = data.getLongExtra("objectId", -1);
                        int objectType = data.getIntExtra("objectType", -1);
                        int picNum = data.getIntExtra("picNum", 0);
                        eventBus.post(new ResourceDetailUpdateCirEvent(objectId, objectType, picNum));
                    }
                    break;
                // Cover picker result: the first row with object type -1, the cover row, gets the
                // new URL. If that row is on screen, its image is set directly instead of
                // redrawing the whole list.
                case RESOURCE_COVER:
                    if (data.hasExtra("coverUrl")) {
                        int clickPosition = -1;
                        coverUrl = data.getStringExtra("coverUrl");
                        for (int i = 0; i < list.size(); i++) {// 重新对list集合中的封面类型数据进行赋值
                            if (list.get(i) != null && list.get(i).getObjectType() != null
                                    && list.get(i).getObjectType().intValue() == -1) {
                                list.get(i).setContent(coverUrl);
                                clickPosition = i;
                                break;
                            }
                        }
                        if (clickPosition != -1) {// 点击封面返回后，对封面图片数据进行设置
                            ListView listView = refreshListView.getRefreshableView();
                            int firstPo = listView.getFirstVisiblePosition();
                            int lastPo = listView.getLastVisiblePosition();
                            // +1 converts the list index into a ListView position, then
                            // subtracting the first visible position gives the child index; an
                            // off-screen row yields null and is skipped.
                            int relativePo = clickPosition - firstPo + 1;
                            View view = listView.getChildAt(relativePo);
                            if (view != null) {
                                ImageView imageView;
                                // Child accounts use a cover layout whose image view has a
                                // different id.
                                if (roleType == 3) {
                                    imageView = (ImageView) view.findViewById(R.id.image_view);
                                } else {
                                    imageView = (ImageView) view.findViewById(R.id.imageview);
                                }
                                if (coverUrl != null && StringUtil.hasLength(coverUrl)) {
                                    mImageLoader.displayImage(GrowBookUtils.getCoverImageUrl(parentActivity, coverUrl, "m", 0), imageView, coverOptions);
                                } else {
                                    imageView.setBackgroundResource(R.drawable.list_item_none_pic);
                                }
                            }
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Empties all three lists and puts the cover row back as topList's only member. The cover is a
     * FindIndexRecord with object type -1 that carries the identity's name, cover URL and, for
     * children only, head URL.
     */
    private void clearList() {
        list.clear();
        topList.clear();
        recordList.clear();
        // Object type -1 marks the cover row; other code finds it by this value and the row tap
        // ignores it.
        FindIndexRecord fir = new FindIndexRecord();
        fir.setObjectType(-1);
        if (identity instanceof Child) {
            coverUrl = identity.getBgPicUrl();
            fir.setName(identity.getName());
            fir.setContent(coverUrl);
            fir.setSenderHeadUrl(identity.getHeadUrl());
        } else if (identity instanceof TeacherClassRelation) {
            coverUrl = identity.getBgPicUrl();
            fir.setName(identity.getName());
            fir.setContent(coverUrl);
            fir.setSenderHeadUrl("");
        } else if (identity instanceof Principal) {
            coverUrl = identity.getBgPicUrl();
            fir.setName(identity.getName());
            fir.setContent(coverUrl);
            fir.setSenderHeadUrl("");
        }
        // A like count of 0 is set on the cover row; it is never liked.
        fir.setLikeCount(0);
        topList.add(fir);
    }

    /**
     * 将topList和recordList依次导入到list
     */
    private void resetList() {
        // Cover row(s) first, then records in the order they were added; the caller must call
        // setList on the adapter for the change to show.
        list.clear();
        if (!topList.isEmpty()) {
            list.addAll(topList);
        }
        if (!recordList.isEmpty()) {
            list.addAll(recordList);
        }
    }

    /**
     * Redraws the list on the main thread. Type 0 only redraws, optionally jumping to the top;
     * type 1 appends a freshly queried page to recordList first.
     */
    public void onEventMainThread(FreshMainEvent event) {
        switch (event.type) {
            case 0:
                findListAdapter.setList(list);
                if (event.returnTop) {
                    refreshListView.getRefreshableView().setSelection(0);
                }
                break;
            case 1:
                List<FindIndexRecord> firList = event.firList;
                // The local query asks for 21 rows to tell a full page from the last one. Example:
                // 21 rows keep 20 and more may follow; 7 rows are all kept and listEnd is set; no
                // rows also set listEnd.
                if (firList != null && !firList.isEmpty()) {// 每次请求20条记录
                    if (firList.size() <= 20) {// 加载完成
                        listEnd = true;
                        if (event.showToast) {
                            ToastUtil.showToast(parentActivity, R.string.load_complete_tip, 0);
                        }
                    } else {
                        firList = firList.subList(0, 20);
                    }
                    // The last kept row becomes the cursor: its createAt and indexId are sent with
                    // the next server page request.
                    lastSyncFindIndex = firList.get(firList.size() - 1);
                    recordList.addAll(firList);
                } else {
                    listEnd = true;
                    if (event.showToast) {
                        ToastUtil.showToast(parentActivity, R.string.load_complete_tip, 0);
                    }
                }
                resetList();
                // A list holding only the cover row gets a null entry, which the adapter draws as
                // the empty layout; other code skips null entries.
                if (list.size() <= 1) {
                    list.add(null);// 添加空数据，转入第三种布局
                }
                findListAdapter.setList(list);
                refreshListView.onRefreshComplete();
                // Loading is over, so upload progress animation may run again.
                flashIng = false;
                break;

            default:
                break;
        }
    }

    /**
     * Fetches one page from the server on a background thread. Principals use the school endpoint
     * with their school id; other roles use the class endpoint. Every request asks for comments
     * and likes to be included.
     */
    public void onEventAsync(final RequestDataEvent event) {
        String url = GrowBookUtils.getBaseUrl(parentActivity);
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        if (roleType == 2) {
            url += "school/findIndex";
            values.add(new BasicNameValuePair("schoolId", "" + ((Principal) identity).getSchoolId()));
            values.add(new BasicNameValuePair("teacherId", "" + roleId));
            values.add(new BasicNameValuePair("showCommentsAndLikes", Boolean.TRUE.toString()));
        } else {
            url += "spaceindex/discover";
            if (sc != null) {
                values.add(new BasicNameValuePair("schoolClassId", String.valueOf(sc.getId())));
            }
            values.add(new BasicNameValuePair("targetType", String.valueOf(roleType)));
            values.add(new BasicNameValuePair("targetId", String.valueOf(roleId)));
            values.add(new BasicNameValuePair("showCommentsAndLikes", Boolean.TRUE.toString()));
        }
        // Paging requests send the last shown row's createAt in milliseconds and, when present,
        // its indexId; first loads send no cursor, so the newest page comes back.
        if (!event.firstTimeLoadFlag) {
            if (lastSyncFindIndex != null) {
                values.add(new BasicNameValuePair("createAt", String.valueOf(lastSyncFindIndex.getCreateAt().getTime())));
                if (lastSyncFindIndex.getIndexId() != null) {
                    values.add(new BasicNameValuePair("indexId", String.valueOf(lastSyncFindIndex.getIndexId())));
                }
            }
        }

        // postRequest blocks this background thread. parseData stores the page locally before the
        // UI reload below reads it back, so the reload sees the new rows.
        String response = BaseRequest.postRequest(url, values);
        parseData(response, event.firstTimeLoadFlag);
        System.out.println("result==" + response);
        // Whether or not the request succeeded, the page is reloaded from the local database on
        // the main thread, with a toast at the end of the data.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                queryLocalData(event.firstTimeLoadFlag, true);
            }
        });
    }

    /**
     * Reads one page of the viewer's records, newest first, and attaches resources, comments,
     * likes and pending upload counts while still off the main thread. It hands the result to the
     * main thread as FreshMainEvent type 1.
     */
    public void onEventAsync(final LoadLocalDataEvent event) {
        final List<FindIndexRecord> firList = FindIndexRecordDBService.getInstance()
                .findByPageAndOwnerIdAndOwnerTypeAndSchoolClassIdOrderByCreateAtDesc(roleId, roleType,
                        event.firstTimeLoadFlag ? 0 : recordList.size(), 21);// 分页，每页显示20条，多查一条保证不是刚好为20条
        // Comments are loaded with isShowComment so that hidden-comment settings take effect on
        // the loaded rows.
        for (FindIndexRecord fir : firList) {
            fir.setIndexRecordResource();
            fir.setIndexRecordCommentList(roleId, roleType, isShowComment);
            fir.setIndexRecordLikeList();
            fir.setIndexRecordUnUploadCount();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A first load resets the lists to just the cover row before the page is appended,
                // so a refresh replaces the list instead of adding to it.
                firstTimeLoadData(event.firstTimeLoadFlag);// 第一次加载数据时，先对数据进行清空
                eventBus.post(new FreshMainEvent(1, firList, false, event.showToast));
            }
        });
    }

    /**
     * Stores a successful server page locally. A result of 0 with non-null data saves the refresh
     * time from "requestDate", deletes the local rows of the page being replaced and saves the
     * parsed records. Other responses leave the database alone.
     */
    private void parseData(String response, boolean firstTimeLoadFlag) {
        try {
            if (StringUtil.hasLength(response)) {
                JSONObject obj = new JSONObject(response);
                int res = obj.getInt("result");// 返回结果：0成功
                if (res == 0 && !obj.isNull("data")) {
                    GrowBookUtils.updateRefreshHistoryRefreshAt(parentActivity, JsonUtil.getLong(obj, "requestDate"),
                            1);
                    List<FindIndexRecord> firList = JsonParseUtil.parseFindIndexRecords(obj.getJSONArray("data"),
                            roleId, roleType);
                    // The same offset and 21-row window as the local query are deleted, so stale
                    // rows in that range do not survive alongside the new ones.
                    FindIndexRecordDBService.getInstance().deleteByPageAndOwnerIdAndOwnerTypeAndSchoolClassId(roleId,
                            roleType, firstTimeLoadFlag ? 0 : recordList.size(), 21);
                    FindIndexRecordDBService.getInstance().saveFindIndexRecords(firList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the main thread just before a page is appended; a first load drops everything
     * except a fresh cover row.
     */
    private void firstTimeLoadData(boolean firstTimeLoadFlag) {
        if (firstTimeLoadFlag) {// 第一次加载数据时，先对数据进行清空
            clearList();
        }
    }

    /**
     * Builds and saves an index record for a just-created item so that it shows without a server
     * round trip. Only albums (type 1) created under a Child identity are handled; the record
     * takes its name, text, counts and dates from the stored album and the child's name, relation
     * and head URL.
     */
    public void onEventAsync(CreateFIREvent event) {
        long objectId = event.objectId;
        int objectType = event.objectType;
        int picNum = event.picNum;
        FindIndexRecord fir = null;
        if (objectType == 1 && identity instanceof Child) {
            Album album = AlbumDBService.getInstance().findById(objectId);
            if (album != null) {
                Child child = (Child) identity;
                fir = new FindIndexRecord(null, Long.valueOf(roleId), Integer.valueOf(roleType), Long.valueOf
                        (objectId), Integer.valueOf(objectType), album.getName(), album.getContent(), album
                        .getCommentCount(), album.getLikeCount(), album.getILike(), album.getStartAt(), album
                        .getStartAt(), null, Long.valueOf(childId), child.getName(), child.getRelation(), child
                        .getHeadUrl(), Integer.valueOf(1), null, null, null, null, picNum);
                List<AlbumResource> arList = AlbumResourceDBService.getInstance().findLimitByAlbumIdOrderByIdx(fir
                        .getObjectId());
                fir.setResourceList(arList);
                // Sync actions with status 0 for this record count the resources still to upload;
                // nothing is uploaded yet, so the progress row starts at 0 of that count.
                int saList = (int) SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType
                        (0, fir.getObjectId(), fir.getObjectType());
                fir.setUnUplodCount(saList);
                fir.setIsUplodCount(0);
            }
        }
        if (fir != null) {
            // The database id is copied back so that later edits can find this row in recordList
            // by id.
            long id = FindIndexRecordDBService.getInstance().saveOrUpdate(fir);
            fir.setId(id);
            final FindIndexRecord newFir = fir;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cursor moves to the new record only when there was none, or when the
                    // list had reached its end and the cursor was newer than this record.
                    if (lastSyncFindIndex == null || (listEnd && lastSyncFindIndex.getStartAt().after(newFir.getStartAt()))) {
                        lastSyncFindIndex = newFir;
                    }
                    // Placed first in recordList, newest first; the event with returnTop true
                    // scrolls the list up to show it.
                    recordList.add(0, newFir);// 将发布的内容数据添加到同步--最新的最前面
                    resetList();
                    eventBus.post(new FreshMainEvent(0, null, true));
                }
            });
        }
    }

    /**
     * Removes the record from the database off the main thread, then removes matching rows from
     * recordList on the main thread. If that leaves only the cover row, the empty placeholder is
     * added back.
     */
    public void onEventAsync(final DeleteFIREvent event) {
        FindIndexRecordDBService.getInstance().deleteByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(roleId,
                roleType, event.objectId, event.objectType);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < recordList.size(); i++) {
                    FindIndexRecord fir = recordList.get(i);
                    if (fir.getObjectType() == event.objectType && fir.getObjectId().longValue() == event.objectId) {
                        recordList.remove(i);
                    }
                }
                resetList();
                if (list.size() <= 1) {
                    list.add(null);
                }
                eventBus.post(new FreshMainEvent(0, null, false));
            }
        });
    }

    /**
     * Reloads the edited record from its source entity. The redraw is queued with runOnUiThread
     * after the replacement queued inside updateIndexRecordData, so it runs after recordList has
     * the new data.
     */
    public void onEventAsync(EditFIREvent event) {
        long objectId = event.objectId;
        int objectType = event.objectType;
        int picNum = event.picNum;
        FindIndexRecord fir = updateIndexRecordData(objectId, objectType, picNum);
        if (fir != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    eventBus.post(new FreshMainEvent(0, null, false));
                }
            });
        }
    }

    /**
     * Same reload as an edit, but only the entry's comment area is redrawn, through
     * CommentAndLikeMainEvent type 1, instead of the whole list.
     */
    public void onEventAsync(ResourceDetailUpdateCirEvent event) {
        final FindIndexRecord mir = updateIndexRecordData(event.objectId, event.objectType, event.picNum);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eventBus.post(new CommentAndLikeMainEvent(1, mir));
            }
        });
    }

    /**
     * Reloads one record for the viewer from its source entity, chosen by object type: album,
     * activity, notice (types 3 and 4) or blog. Name, text, counts, like state, date and resources
     * are copied in, the row is saved, and the pending upload count is reset. It returns the
     * database row, or null when none exists.
     */
    private FindIndexRecord updateIndexRecordData(long objectId, int objectType, int picNum) {
        FindIndexRecord fir = FindIndexRecordDBService.getInstance().findByOwnerIdAndOwnerTypeAndObjectIdAndObjectType
                (roleId, roleType, objectId, objectType);
        if (fir != null) {
            switch (objectType) {
                case 1:
                    Album album = AlbumDBService.getInstance().findById(objectId);
                    if (album != null) {
                        // refresh rereads the entity from the database so that values changed by
                        // the editing screen are seen.
                        album.refresh();
                        fir.setName(album.getName());
                        fir.setContent(album.getContent());
                        fir.setCommentCount(album.getCommentCount());
                        fir.setLikeCount(album.getLikeCount());
                        fir.setILike(album.getILike());
                        fir.setStartAt(album.getStartAt());
                        List<AlbumResource> arList = AlbumResourceDBService.getInstance().findLimitByAlbumIdOrderByIdx
                                (objectId);
                        fir.setResourceList(arList);
                        fir.setPicNum(picNum);
                        // The index row is saved before the upload counts are set, so these counts
                        // stay in memory only.
                        fir.update();
                        int saList = (int) SynchronizeActionDBService.getInstance()
                                .findCountByStatusAndRecordIdAndRecordType
                                        (0, fir.getObjectId(), objectType);
                        fir.setUnUplodCount(saList);
                        fir.setIsUplodCount(0);
                    }
                    break;
                case 2:
                    Activiti act = ActivityDBService.getInstance().findById(objectId);
                    if (act != null) {
                        act.refresh();
                        fir.setName(act.getName());
                        fir.setContent(act.getContent());
                        fir.setActivityTypeName(act.getActivityTypeName());
                        fir.setSubjectName(act.getSubjectName());
                        fir.setCommentCount(act.getCommentCount());
                        fir.setLikeCount(act.getLikeCount());
                        fir.setILike(act.getILike());
                        fir.setStartAt(act.getStartAt());
                        List<ActivityResource> arList = ActivityResourceDBService.getInstance()
                                .findLimitByActivityIdOrderByIdx(objectId);
                        fir.setResourceList(arList);
                        fir.setPicNum(picNum);
                        fir.update();
                        int saList = (int) SynchronizeActionDBService.getInstance()
                                .findCountByStatusAndRecordIdAndRecordType
                                        (0, fir.getObjectId(), objectType);
                        fir.setUnUplodCount(saList);
                        fir.setIsUplodCount(0);
                    }
                    break;
                case 3:
                case 4:
                    Notice notice = NoticeDBService.getInstance().findById(objectId);
                    if (notice != null) {
                        notice.refresh();
                        fir.setName(notice.getName());
                        fir.setContent(notice.getContent());
                        fir.setCommentCount(notice.getCommentCount());
                        fir.setLikeCount(notice.getLikeCount());
                        fir.setILike(notice.getILike());
                        fir.setStartAt(notice.getStartAt());
                        List<NoticeResource> nrList = NoticeResourceDBService.getInstance()
                                .findLimitByNoticeIdOrderByIdx(objectId);
                        fir.setResourceList(nrList);
                        fir.setPicNum(picNum);
                        fir.update();
                        int saList = (int) SynchronizeActionDBService.getInstance()
                                .findCountByStatusAndRecordIdAndRecordType
                                        (0, fir.getObjectId(), objectType);
                        fir.setUnUplodCount(saList);
                        fir.setIsUplodCount(0);
                    }
                    break;
                case 5:
                    Blog blog = BlogDBService.getInstance().findById(objectId);
                    if (blog != null) {
                        blog.refresh();
                        fir.setName(blog.getName());
                        fir.setContent(blog.getContent());
                        fir.setCommentCount(blog.getCommentCount());
                        fir.setLikeCount(blog.getLikeCount());
                        fir.setILike(blog.getILike());
                        fir.setStartAt(blog.getStartAt());
                        List<BlogResource> brList = BlogResourceDBService.getInstance().findLimitByBlogIdOrderByIdx(
                                objectId);
                        fir.setResourceList(brList);
                        fir.setPicNum(picNum);
                        fir.update();
                        int saList = (int) SynchronizeActionDBService.getInstance()
                                .findCountByStatusAndRecordIdAndRecordType
                                        (0, fir.getObjectId(), objectType);
                        fir.setUnUplodCount(saList);
                        fir.setIsUplodCount(0);
                    }
                    break;

                default:
                    break;
            }
            // Comments and likes are attached for every type, including ones whose entity was not
            // found.
            fir.setIndexRecordCommentList(roleId, roleType, isShowComment);
            fir.setIndexRecordLikeList();
            final FindIndexRecord newFir = fir;
            // The swap happens on the main thread because recordList and list are read by the
            // adapter; rows are matched by database id, and only the first match is replaced.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < recordList.size(); i++) {
                        if (newFir.getId().equals(recordList.get(i).getId())) {
                            recordList.set(i, newFir);
                            break;
                        }
                    }
                    resetList();
                }
            });
        }
        return fir;
    }

    /**
     * Toggles the viewer's like on a record. The count and like flag are changed and saved before
     * the request, so the UI can show the new state at once. Example: liked with 3 likes sends
     * like/delete and stores 2 and false; the count never goes below 0.
     */
    public void onEventAsync(ZanSynEvent event) {
        FindIndexRecord fir = event.fir;
        boolean iLike = fir.getILike();

        String url = GrowBookUtils.getBaseUrl(parentActivity);
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("sourceId", "" + fir.getObjectId()));
        values.add(new BasicNameValuePair("sourceType", "" +
                GrowBookUtils.convertIndexTypeToSourceType(fir.getObjectType())));
        values.add(new BasicNameValuePair("targetId", "" + roleId));
        values.add(new BasicNameValuePair("targetType", "" + roleType));
        if (iLike) {
            url += "like/delete";
            fir.setLikeCount(fir.getLikeCount() > 0 ? fir.getLikeCount() - 1 : 0);
        } else {
            url += "like/add";
            fir.setLikeCount(fir.getLikeCount() + 1);
        }
        fir.setILike(!iLike);
        fir.update();
        // The linked Record, if any, gets the same like flag.
        updateRecordILike(fir);

        // iLike is the state before the toggle, so updateLikeData knows whether this was an add or
        // a removal.
        String response = BaseRequest.postRequest(url, values);
        updateLikeData(fir, iLike, response);
    }

    /**
     * Applies a like response. On result 0, the viewer's Like is removed from the record; for a
     * new like a fresh Like is then added and saved. The entry is then redrawn. Result 9 shows the
     * record-deleted message; other results and JSON errors leave the list as it is.
     */
    private void updateLikeData(FindIndexRecord fir, boolean iLike, String response) {
        boolean hasLength = StringUtil.hasLength(response);
        try {
            if (hasLength) {
                JSONObject obj = new JSONObject(response);
                int res = obj.getInt("result");
                // 返回结果：0成功，9记录已被删除
                if (res == 0) {
                    if (iLike) {
                        removeIlike(fir);
                    } else {
                        removeIlike(fir);
                        // The new Like carries the viewer's head URL and a display name made of
                        // the identity name and its relation text; the current time in
                        // milliseconds is its first argument.
                        Like like = new Like(System.currentTimeMillis(), fir.getObjectId(), Integer.valueOf(GrowBookUtils
                                .convertIndexTypeToSourceType(fir.getObjectType())), fir.getOwnerId(), fir.getOwnerType(),
                                identity.getHeadUrl(), Integer.valueOf(0), new Date(),
                                identity.getName() + GrowBookUtils.getIdentityRelation(parentActivity, identity));
                        fir.getLikeList().add(like);
                        LikeDBService.getInstance().saveOrUpdate(like);
                    }
                    eventBus.post(new CommentAndLikeMainEvent(1, fir));
                } else if (res == COMMENT_RECORD_HAS_DELETED) {// 9
                    eventBus.post(new CommentAndLikeMainEvent(COMMENT_RECORD_HAS_DELETED, null));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Removes and deletes every Like whose liker matches the record's owner fields. Records are
     * stored per owner, and the queries fill the owner from roleId and roleType, so this removes
     * the viewer's own like.
     */
    private void removeIlike(FindIndexRecord fir) {
        Iterator<Like> likeListIterator = fir.getLikeList().iterator();
        while (likeListIterator.hasNext()) {
            Like like = likeListIterator.next();
            if (like.getLikerId().longValue() == fir.getOwnerId().longValue()
                    && like.getLikerType().intValue() == fir.getOwnerType().intValue()) {
                likeListIterator.remove();
                like.delete();
            }
        }
    }

    /**
     * Records without a linked Record are skipped.
     */
    private void updateRecordILike(FindIndexRecord fir) {
        Record record = fir.getRecord();
        if (record != null) {
            record.setILike(fir.getILike());
            record.update();
        }
    }

    /**
     * Sends one comment operation and, on result 0, mirrors it in the local data: add appends the
     * saved comment and raises the count; delete removes it and lowers the count, never below 0;
     * block and unblock rewrite the block fields. Afterwards the entry's comment area is redrawn.
     */
    public void onEventAsync(CommentSynEvent event) {
        Comment comment = event.comment;
        List<Comment> commentList = event.fir.getCommentList();

        List<NameValuePair> values = new ArrayList<NameValuePair>();
        String url = GrowBookUtils.getBaseUrl(parentActivity.getApplicationContext());
        switch (event.operateType) {
            // The author goes as sTarget and the replied-to person, when set, as dTarget; plain
            // comments send no dTarget fields.
            case 0:// 添加评论
                url += "comment/add";
                values.add(new BasicNameValuePair("sourceId", "" + comment.getSourceId()));
                values.add(new BasicNameValuePair("sourceType", "" + comment.getSourceType()));
                values.add(new BasicNameValuePair("sTargetId", "" + comment.getTargetId()));
                values.add(new BasicNameValuePair("sTargetType", "" + comment.getTargetType()));
                values.add(new BasicNameValuePair("contents", comment.getContent()));
                if (comment.getDesTargetId() != null) {
                    values.add(new BasicNameValuePair("dTargetId", "" + comment.getDesTargetId()));
                }
                if (comment.getDesTargetType() != null) {
                    values.add(new BasicNameValuePair("dTargetType", "" + comment.getDesTargetType()));
                }
                break;
            case 1:// 删除评论
                url += "comment/delete";
                values.add(new BasicNameValuePair("commentId", "" + comment.getId()));

                break;
            // Block and unblock share one endpoint; shieldOrNot is "true" for 2 and "false" for 3,
            // and the viewer is sent as the one acting.
            case 2:// 屏蔽评论
            case 3:// 取消屏蔽评论
                url += "comment/shield";
                values.add(new BasicNameValuePair("commentId", "" + comment.getId()));
                values.add(new BasicNameValuePair("targetId", "" + roleId));
                values.add(new BasicNameValuePair("targetType", "" + roleType));
                values.add(new BasicNameValuePair("shieldOrNot", event.operateType == 2 ? "true" : "false"));
                break;

            default:
                break;
        }

        // A null or empty response skips all local changes.
        String response = BaseRequest.postRequest(url, values);
        if (StringUtil.hasLength(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                int res = obj.getInt("result");
                // 返回结果：0成功，9记录已被删除
                if (res == 0) {
                    // Local changes happen only after the server accepted the operation, unlike
                    // likes, which change first.
                    switch (event.operateType) {
                        case 0:// 添加评论
                            event.fir.setCommentCount(event.fir.getCommentCount() + 1);
                            event.fir.update();

                            JSONObject data = obj.getJSONObject("data");
                            // The server-given id and time complete the comment before it is
                            // saved; saveOrUpdate returns the stored instance, which is what goes
                            // into the list.
                            comment.setId(JsonUtil.getLongObject(data, "id"));
                            comment.setCreateAt(JsonUtil.getDate(data, "createAt"));
                            comment.setBlockStatus(0);
                            comment = CommentDBService.getInstance().saveOrUpdate(comment);
                            commentList.add(comment);

                            break;
                        case 1:// 删除评论
                            // remove matches by equals on the comment taken from the list by the
                            // long press.
                            event.fir.setCommentCount(event.fir.getCommentCount() > 0 ? event.fir
                                    .getCommentCount() - 1 : 0);
                            event.fir.update();
                            comment.delete();
                            commentList.remove(comment);

                            break;
                        case 2:// 屏蔽评论
                            // Blocked comments keep their row but carry blocker info and a fixed
                            // block text in place of the content.
                            comment.setBlockStatus(1);
                            comment.setBlockerId(roleId);
                            comment.setBlockerType(roleType);
                            comment.setBlockContent("该条评论已被屏蔽");
                            CommentDBService.getInstance().saveOrUpdate(comment);
                            break;
                        case 3:// 取消屏蔽评论
                            comment.setBlockStatus(0);
                            comment.setBlockerId(0l);
                            comment.setBlockerType(0);
                            comment.setBlockContent("");
                            CommentDBService.getInstance().saveOrUpdate(comment);
                            break;

                        default:
                            break;
                    }
                    // Posted from this background thread; the main-thread handler redraws only the
                    // affected row.
                    eventBus.post(new CommentAndLikeMainEvent(1, event.fir));
                } else if (res == COMMENT_RECORD_HAS_DELETED) {// 9
                    eventBus.post(new CommentAndLikeMainEvent(COMMENT_RECORD_HAS_DELETED, null));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Main-thread follow-up for comment and like changes: type 1 redraws one entry's comment area
     * if it is on screen; type 9 reports that the record was deleted.
     */
    public void onEventMainThread(CommentAndLikeMainEvent event) {
        switch (event.type) {
            case 1:// 更新列表指定位置item的评论列表
                int index = list.indexOf(event.fir);
                int firstPo = mListView.getFirstVisiblePosition();
                int lastPo = mListView.getLastVisiblePosition();
                // Example: an entry at list index 4 is ListView position 5; with positions 3 to 8
                // visible it is child 2, so only that view is updated.
                int relativePo = index - firstPo + 1;
                if (firstPo <= index + 1 && index + 1 <= lastPo) {// item在可见范围内
                    View view = mListView.getChildAt(relativePo);
                    findListAdapter.updateCommentListView(view, event.fir, index);
                }

                break;
            case COMMENT_RECORD_HAS_DELETED:// 9 评论列表中的记录已被删除
                showMsg(getString(R.string.record_has_deleted));
                break;

            default:
                break;
        }
    }

    /**
     * 分享
     *
     * @param event
     */
    public void onEventMainThread(ShareMainEvent event) {
        // Prepares and opens the share dialog for a record. Before the dialog opens, the "weixin"
        // preferences are cleared and filled with this record's source and the viewer's ids, and
        // "weixin_success" is emptied, so both hold only what this share wrote.
        FindIndexRecord fir = event.fir;
        if (shareDialog == null)
            shareDialog = new ShareDialog(parentActivity);
        Bitmap bitmap = null;
        // Types 7 and 8 share grow data drawn as a picture; every other type shares a web page for
        // the record.
        if (fir.getObjectType() != 7 && fir.getObjectType() != 8) {
            String url = GrowBookUtils.getWxShareAlbumUrl(parentActivity, fir.getObjectId(), fir.getObjectType());
            List<RecordResource> arList = (List<RecordResource>) fir.getResourceList();
            RecordResource ar = null;
            if (arList != null && !arList.isEmpty()) {
                ar = arList.get(0);
            }
            //微信授权分享与朋友圈分享
            SharedPreferences mySharedPreferences = parentActivity.getSharedPreferences("weixin",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.clear();
            editor.putString("sourceId", "" + fir.getObjectId());
            editor.putString("sourceType",
                    "" + GrowBookUtils.convertIndexTypeToSourceType(fir.getObjectType()));
            editor.putString("targetType", "" + roleType);
            editor.putString("targetId", "" + roleId);
            editor.commit();

            SharedPreferences mySharedSuccessPreferences = getSharedPreferences("weixin_success",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editorSuccess = mySharedSuccessPreferences.edit();
            editorSuccess.clear();
            editorSuccess.commit();
            // Share text is the name followed by the content in corner brackets, each part only
            // when it has text.
            String content = "";
            if (StringUtil.hasLength(fir.getName())) {
                content += fir.getName();
            }
            if (StringUtil.hasLength(fir.getContent())) {
                content += "【" + fir.getContent() + "】";
            }
            if (ar != null) {
                // The thumbnail is loaded in the background; the dialog opens once it arrives, or
                // without it if it cannot be loaded.
                shareDialog.showWithWebPageOnceLoaded(url, GrowBookUtils.getImageUrl(parentActivity, ar.getResourceUrl(), "s", ar.getRotate()), content, ar.getDataType(), ar.getDataTime());
            } else {
                shareDialog.showWithWebPage(url, bitmap, content, 0, 0L);
            }
        } else if (fir.getObjectType() == 7 || fir.getObjectType() == 8) {
            // Grow-data shares cast the identity to Child and use the child's name and head
            // picture.
            Child child = (Child) identity;

            GrowData gd = fir.getGrowData();
            SharedPreferences mySharedPreferences = parentActivity.getSharedPreferences("weixin",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.clear();
            editor.putString("sourceId", "" + fir.getObjectId());
            editor.putString("sourceType",
                    "" + GrowBookUtils.convertIndexTypeToSourceType(fir.getObjectType()));
            editor.putString("targetType", "" + roleType);
            editor.putString("targetId", "" + roleId);
            editor.commit();

            SharedPreferences mySharedSuccessPreferences = getSharedPreferences("weixin_success",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editorSuccess = mySharedSuccessPreferences.edit();
            editorSuccess.clear();
            editorSuccess.commit();
            if (gd != null) {
                // The head picture is loaded in the background, and the picture is drawn and shared
                // once it arrives, or without the head if it cannot be loaded. Grow data of type 1
                // is drawn as height and any other type as weight. Nothing is shown when there is
                // no grow data or the image could not be drawn.
                shareDialog.showGrowDataOnceLoaded(parentActivity, GrowBookUtils.getHeadUrl(parentActivity, identity.getHeadUrl()), options, gd, child.getName(), fir.getStartAt());
            }
        }
    }

    /**
     * 异步方法--WebService交互
     *
     * @param event
     */
    public void onEventAsync(AsyncRequestEvent event) {
        // Server calls for principals only; other identities post nothing, so the tapped view
        // stays disabled.
        if (identity instanceof Principal) {
            Principal pri = (Principal) identity;
            String url = GrowBookUtils.getBaseUrl(parentActivity);
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            if (event.type == SET_AUTO_AUDIT) {
                url += "school/changeAutoAudit";
                values.add(new BasicNameValuePair("schoolId", "" + pri.getSchoolId()));
                // The request asks for the opposite of the current setting: autoAudit 1 sends
                // "false", anything else sends "true". The local value changes only in
                // resetAutoAudit after success.
                values.add(new BasicNameValuePair("isAutoAudit", Boolean.toString(pri.getAutoAudit() != 1)));
                // The outcome of GrowBookUtils.zan is passed on as the success flag, with the
                // tapped view, so that the main thread can re-enable and restyle it.
                eventBus.post(new RefreshMainEvent(event.type, event.view, GrowBookUtils.zan(url, values), pri, null));
            } else if (event.type == AUDIT_RESOURCE && event.fir != null) {
                // The audit endpoint is chosen by object type: 2 activity, 3 notice, 5 blog.
                switch (event.fir.getObjectType()) {
                    case 2:
                        url += "activity/audit";
                        break;
                    case 3:
                        url += "notice/audit";
                        break;
                    case 5:
                        url += "blog/audit";
                        break;

                    default:
                        break;
                }
                values.add(new BasicNameValuePair("id", "" + event.fir.getObjectId()));

                eventBus.post(new RefreshMainEvent(event.type, event.view, GrowBookUtils.zan(url, values), null, event.fir));
            }
        }
    }

    /**
     * Main-thread end of AsyncRequestEvent: routes the outcome back to the view that started it.
     */
    public void onEventMainThread(RefreshMainEvent event) {
        switch (event.type) {
            case SET_AUTO_AUDIT:
                resetAutoAudit(event.view, event.flag, event.pri);
                break;
            case AUDIT_RESOURCE:
                setAuditStatus(event.view, event.flag, event.fir);
                break;

            default:
                break;
        }
    }

    /**
     * 重置自动审核按钮
     *
     * @param v
     * @param pri
     */
    private void resetAutoAudit(View v, boolean flag, Principal pri) {
        // Re-enables the switch whatever the outcome; only on success the principal's value flips
        // between 0 and 1 and the matching drawable is shown.
        if (v != null) {
            v.setEnabled(true);
            if (flag) {
                if (pri.getAutoAudit() == 1) {
                    pri.setAutoAudit(0);
                    v.setBackgroundResource(R.drawable.put_down);
                } else {
                    pri.setAutoAudit(1);
                    v.setBackgroundResource(R.drawable.put_up);
                }
            }
        }
    }

    /**
     * 设置审核状态
     *
     * @param v
     * @param flag
     * @param fir
     */
    private void setAuditStatus(View v, boolean flag, FindIndexRecord fir) {
        // On success the audit button is hidden, the index record is marked audited (1), and the
        // source entity of type 2, 3 or 5 is marked too; the list is then redrawn. On failure only
        // the button is re-enabled.
        if (v != null) {
            v.setEnabled(true);
            if (flag) {
                v.setVisibility(View.GONE);
                fir.setAuditStatus(1);
                fir.update();

                switch (fir.getObjectType()) {
                    case 2:
                        Activiti act = ActivityDBService.getInstance().findById(fir.getObjectId());
                        if (act != null) {
                            act.setAuditStatus(1);
                            act.update();
                        }
                        break;
                    case 3:
                        Notice notice = NoticeDBService.getInstance().findById(fir.getObjectId());
                        if (notice != null) {
                            notice.setAuditStatus(1);
                            notice.update();
                        }
                        break;
                    case 5:
                        Blog blog = BlogDBService.getInstance().findById(fir.getObjectId());
                        if (blog != null) {
                            blog.setAuditStatus(1);
                            blog.update();
                        }
                        break;

                    default:
                        break;
                }
                findListAdapter.setList(list);
            }
        }
    }

    /**
     * Marks the first matching record as audited (1) in memory only and redraws. The placeholder
     * is re-added when only the cover row is left.
     */
    public void onEventMainThread(UpdateFIRAuditEvent event) {
        for (int i = 0; i < recordList.size(); i++) {
            FindIndexRecord fir = recordList.get(i);
            if (fir.getObjectType() == event.objectType && fir.getObjectId().longValue() == event.objectId) {
                recordList.get(i).setAuditStatus(1);
                break;
            }
        }
        resetList();
        if (list.size() <= 1) {
            list.add(null);
        }
        eventBus.post(new FreshMainEvent(0, null, false));
    }

    /**
     * 回调方法，点击指定的评论内容（仅“回复”内容）
     *
     * @param crt
     */
    @Override
    public void textUrlOnClick(CommentReplyTarget crt, int indexPosition, int itemPosition) {
        // Opens the reply box for the person named by a reply link, but only while comments are
        // shown. Example: indexPosition 3 and itemPosition 2 make the keyboard scroll target the
        // bottom of the second comment's row in entry 3.
        if (isShowComment) {
            commentIndexRecord = list.get(indexPosition);
            mCommentReplyTarget = crt;
            scrollItemBottomPosition = getScrollItemBottomPosition(indexPosition, itemPosition);
            showCommentEditDialog();
        }
    }

    /**
     * Popup positions follow the menu built in MyPopupBtnClickListener: 0 like or unlike, then
     * comment when comments are shown, then share. With comments hidden, share is at 1, so
     * position 1 shares.
     */
    @Override
    public void onItemClick(ActionItem item, int position, View img_like) {
        if (position == 1) {// 评论
            if (isShowComment) {
                comment();
            } else {
                share();
            }
        } else if (position == 0) {// 赞
            zan();
        } else if (position == 2) {// 分享
            share();
        }
    }

    /**
     * 评论
     */
    private void comment() {
        // A plain comment has no reply target; -1 makes the scroll aim at the bottom of the whole
        // entry instead of one comment.
        mCommentReplyTarget = null;
        scrollItemBottomPosition = getScrollItemBottomPosition(list.indexOf(commentIndexRecord), -1);
        showCommentEditDialog();
    }

    /**
     * Shares the entry picked by the last tap; ShareMainEvent runs on the main thread.
     */
    private void share() {
        eventBus.post(new ShareMainEvent(commentIndexRecord));
    }

    /**
     * Needs a network and a picked record; the toggle itself runs in onEventAsync(ZanSynEvent).
     */
    private void zan() {
        if (NetworkUtil.isNetworkAvailable(parentActivity.getApplicationContext()) && commentIndexRecord != null) {
            eventBus.post(new ZanSynEvent(commentIndexRecord));
        }
    }

    /**
     * 滚动列表到适应键盘输入高度进行一次滑动......
     *
     * @param scrollItemPosition
     * @param softKeyboardHeight
     */
    private void listViewScrollHeight(int scrollItemPosition, int softKeyboardHeight) {
        // Scrolls so that the target row's bottom sits just above the comment box. Example: a 1920
        // px screen minus a status bar of 60, a head bar of 135, a box of 150 and a keyboard of
        // 720 leaves 855 px; a row bottom at 1200 scrolls by 345. A target of -1, meaning the row
        // was not on screen, is skipped.
        if (scrollItemPosition >= 0) {
            int scrollHeight = scrollItemPosition - (screenHeight - statusBarHeight - headLayoutHeight -
                    commentEditDialogHeight - softKeyboardHeight);

            // Moves of 10 px or less in either direction are skipped, so an almost aligned row
            // does not jitter.
            if (Math.abs(scrollHeight) > 10) {// 距离太小时忽略
                mListView.smoothScrollBy(scrollHeight, 500);
            }
        }
    }

    /**
     * Opens the shared comment box with the right hint and arms the one-time keyboard scroll. The
     * dialog is created once and reused; it resizes with the keyboard and forwards emotion-panel
     * events to this activity.
     */
    private void showCommentEditDialog() {
        scrollableFlag = true;
        // Back in the dialog closes it along with the keyboard; returning false lets the dialog
        // handle the key as well.
        if (commentEditDialog == null) {
            commentEditDialog = new CommentEditDialog(parentActivity, R.style.dialog);
            commentEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            commentEditDialog.setCanceledOnTouchOutside(true);
            commentEditDialog.setOnEmotionLayoutListener(this);
            commentEditDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        hideCommentEditDialog();
                    }
                    return false;
                }
            });
        }

        String hintStr = "";
        // Replying to someone else shows "reply to <name>:" as the hint; plain comments and
        // replies to oneself get the plain comment hint. The emotion panel shows the same hint.
        if (mCommentReplyTarget != null && (mCommentReplyTarget.getRoleId() != roleId ||
                mCommentReplyTarget.getRoleType() != roleType)) {
            hintStr = "回复" + mCommentReplyTarget.getRoleName() + "：";
        } else {
            hintStr = "评论：";
        }
        commentEditDialog.setContentHint(hintStr);
        mEmotionLayout.setContentHint(hintStr);

        showSoftKeyboard();
        // An open emotion panel is closed so that only the keyboard and the comment box are shown.
        if (mEmotionLayout.getVisibility() == View.VISIBLE) {
            mEmotionLayout.hideEmotionView();
        }
        commentEditDialog.show();
    }

    //------表情布局

    @Override
    public void sendMessage(String content) {
        // Double taps are dropped and text over 500 characters is refused with a message. Custom
        // emotion codes are turned into system strings before sending, and the box and panel close
        // before the request starts.
        if (!LastClickTime.isFastDoubleClick() && validateComment(content)) {
            content = EmotionUtil.getInstace().getExpressionSystemString(content);//转换自定义表情为系统字符
            hideCommentEditDialog();
            mEmotionLayout.hideEmotionView();
            sendComment(content);
        }
    }

    /**
     * 验证回复内容格式
     *
     * @return
     */
    private boolean validateComment(String content) {
        // Only length is checked here; empty text is dropped later by sendComment.
        boolean valid = true;
        if (content.length() > 500) {
            showMsg(getString(R.string.validate_comment_lenght_tip));
            valid = false;
        }
        return valid;
    }

    @Override
    public void smileyBtnClick(boolean showEmotion) {
        // Swaps between keyboard and emotion panel, carrying the draft text across so that nothing
        // typed is lost: opening the panel copies the box text into it, closing copies it back.
        if (showEmotion) {
            hideSoftKeyboard(parentActivity);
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

    /**
     * The dialog is hidden, not dismissed, so its text and setup remain for the next comment.
     */
    private void hideCommentEditDialog() {
        if (commentEditDialog != null) {
            hideSoftKeyboard(parentActivity);
            commentEditDialog.hide();
        }
    }

    /**
     * Works through the dialog's soft input mode, so the keyboard appears when the dialog window
     * shows.
     */
    private void showSoftKeyboard() {
        if (commentEditDialog != null) {
            commentEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * 隐藏软键盘
     *
     * @param activity
     */
    private void hideSoftKeyboard(Activity activity) {
        // Both the dialog window and the activity window are told to hide the keyboard, since
        // either may hold focus.
        if (commentEditDialog != null) {
            commentEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Shows only the operations the viewer may perform on the pressed comment. The dialog and its
     * buttons are built once, with this activity as click listener, and reused with new visibility
     * each time.
     */
    private void showCommentOperateDialog(boolean blockPermission, boolean cancelBlockPermission, boolean deletePermission) {
        if (commentOperateDialog == null) {
            commentOperateDialog = new MyConfirmDialog(parentActivity);
            // showDialog inflates the layout, so the buttons can be found right after it.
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

        btnCommentBlock.setVisibility(blockPermission ? View.VISIBLE : View.GONE);
        btnCommentCancelBlog.setVisibility(cancelBlockPermission ? View.VISIBLE : View.GONE);
        btnCommentDelete.setVisibility(deletePermission ? View.VISIBLE : View.GONE);

        commentOperateDialog.show();
    }

    /**
     * 隐藏屏蔽、取消、删除评论列表
     */
    private void hideCommentOperateDialog() {
        if (commentOperateDialog != null) {
            commentOperateDialog.hide();
        }
    }

    /**
     * Offers to copy the pressed text. The dialog is built once at 80% of the screen width,
     * centred, and reused; the content is stored for the copy button's click.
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
     * 跳转到详细信息界面
     *
     * @param fir
     */
    private void startToActInfoDetailActivity(FindIndexRecord fir) {
        // Opens the detail screen for a record. The "from" code depends on the role: 8 for
        // children (3), 4 for principals (2) and 6 for everyone else.
        Intent intent = new Intent(parentActivity, ActInfoDetailActivity.class);
        intent.putExtra("objectId", fir.getObjectId());
        intent.putExtra("objectType", fir.getObjectType());
        intent.putExtra("picNum", fir.getPicNum());
        int from;
        if (roleType == 3) {
            from = 8;
        } else if (roleType == 2) {
            from = 4;
        } else {
            from = 6;
        }
        intent.putExtra("from", from);
        startActivity(intent);
    }

    /**
     * 跳转到资源详情界面
     *
     * @param fir
     * @param resourceId
     */
    private void startToResourceDetailActivity(FindIndexRecord fir, long resourceId, boolean flag, RecordResource rr) {
        // Opens the picture viewer for one resource and tells it what the viewer may do. Comment
        // images send their own resource as a one-item list; grid and single-image taps send none.
        // The result returns under RESOURCE_DETAIL.
        if (fir != null) {
            Intent intent = new Intent(parentActivity, ResourceDetailActivity.class);
            intent.putExtra("objectId", fir.getObjectId());
            intent.putExtra("objectType", fir.getObjectType());
            intent.putExtra("resourceId", resourceId);
            intent.putExtra("picNum", fir.getPicNum());
            intent.putExtra("fromComment", flag);
            if (rr != null) {
                List<RecordResource> tempList = new ArrayList<RecordResource>();
                tempList.add(rr);
                intent.putExtra("resourceList", (Serializable) tempList);
            }
            boolean canclick = false;
            boolean createByMySelf = false;
            int objectType = fir.getObjectType();
            long ownId = fir.getSenderId();
            // A record counts as the viewer's own when the sender id matches and, for principals
            // and teachers, the sender relation equals the fixed string for that role; children
            // need only the matching child id.
            if (roleType == 3 && ownId == app.getChildId()
                    || (roleType == 2 && ownId == app.getIdentityId()
                    && "特殊岗位".equals(fir.getSenderRelation()))
                    || (roleType == 1 && ownId == app.getIdentityId()
                    && "老师".equals(fir.getSenderRelation()))) {
                createByMySelf = true;
            }

            // Principals may act on any record, teachers on activities, notices and blogs (types
            // 2, 3, 5), and anyone on their own records.
            if (roleType == 2
                    || (roleType == 1 && (objectType == 2 || objectType == 3 || objectType == 5))
                    || createByMySelf) {
                canclick = true;
            }

            // Only a status of 1 counts as audited; albums are always passed as audited.
            boolean auditStatus = fir.getAuditStatus() == 1;
            if (fir.getObjectType() == 1) {//相册自动审核
                auditStatus = true;
            }
            intent.putExtra("ownId", ownId);
            intent.putExtra("canclick", canclick);
            intent.putExtra("auditStatus", auditStatus);
            intent.putExtra("createByMySelf", createByMySelf);
            startActivityForResult(intent, RESOURCE_DETAIL);
        }
    }

    /**
     * 获取指定列表项的下边框距离父容器顶部的距离
     *
     * @param indexPosition
     * @return
     */
    private int getScrollItemBottomPosition(int indexPosition, int itemPosition) {
        // Returns the y of the bottom edge of an entry, or of one comment inside it, relative to
        // the list, for listViewScrollHeight. -1 means the entry is not on screen.
        int firstPo = mListView.getFirstVisiblePosition();
        int relativePo = indexPosition - firstPo + 1;
        View view = mListView.getChildAt(relativePo);
        int yBottom = -1;
        if (view != null) {
            if (itemPosition >= 0) {// 评论item
                yBottom = getCommentItemBottomPosition(view, itemPosition, view.getTop());
            } else {// 其它项
                yBottom = view.getBottom();
            }
        }
        return yBottom;
    }

    /**
     * 获取评论指定项的下边框距离父容器顶部的距离
     *
     * @param parent
     * @param itemPosition
     * @param parentTop
     * @return
     */
    private int getCommentItemBottomPosition(View parent, int itemPosition, int parentTop) {
        // Adds up the comment list's top inside the entry, the entry's top, the comment's bottom
        // inside its list and the row padding. Example: 80 + 400 + 120 + 24 = 624. -1 when the
        // list or item view is missing.
        ListView commentListView = (ListView) parent.findViewById(R.id.lv_comment_noscroll);
        if (commentListView != null) {
            int firstPo = commentListView.getFirstVisiblePosition();
            int relativePo = itemPosition - firstPo;
            View itemView = commentListView.getChildAt(relativePo);
            if (itemView != null) {
                return commentListView.getTop() + parentTop + itemView.getBottom() + listItemPaddingTop;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the emotion panel and only otherwise leaves the screen.
        if (mEmotionLayout.getVisibility() == View.VISIBLE) {
            mEmotionLayout.hideEmotionView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void commentImageClick(int indexPosition, long resourceId, RecordResource rr) {
        // A tap on an image inside a comment opens that image alone in the viewer.
        startToResourceDetailActivity(list.get(indexPosition), resourceId, true, rr);
    }

    /**
     * 获取点赞、评论弹出菜单
     *
     * @return
     */
    private TitlePopup getTitlePopup() {
        // Builds the like/comment popup once. Its width is fixed at creation, 165 dp when comments
        // are shown and 82 dp otherwise. Its items are cleared and rebuilt on every open by
        // MyPopupBtnClickListener.
        if (titlePopup == null) {
            if (isShowComment) {
                titlePopup = new TitlePopup(parentActivity.getApplicationContext(),
                        ScreenUtil.dip2px(parentActivity.getApplicationContext(), 165),
                        ScreenUtil.dip2px(parentActivity.getApplicationContext(), 40), isShowComment);
                titlePopup.addAction(new ActionItem(parentActivity.getApplicationContext(), "点赞",
                        R.drawable.my_recorde_wh_heart));
                titlePopup.addAction(new ActionItem(parentActivity.getApplicationContext(), "评论",
                        R.drawable.my_recorde_wh_msg));
            } else {
                titlePopup = new TitlePopup(parentActivity.getApplicationContext(),
                        ScreenUtil.dip2px(parentActivity.getApplicationContext(), 82),
                        ScreenUtil.dip2px(parentActivity.getApplicationContext(), 40), isShowComment);
                titlePopup.addAction(new ActionItem(parentActivity.getApplicationContext(), "点赞",
                        R.drawable.my_recorde_wh_heart));
            }

            titlePopup.setItemOnClickListener(this);
        }
        return titlePopup;
    }

    /**
     * Works out which comment operations the viewer may run. An unblocked comment offers delete if
     * allowed, otherwise block for teachers or holders of the block permission. A blocked comment
     * offers only unblock. With no allowed operation, no menu is shown.
     */
    private void checkCommentOperatePermission(Comment comment) {
        boolean blockPermission = false;
        boolean cancelBlockPermission = false;
        boolean deletePermission = false;


        if (comment != null) {
            if (comment.getBlockStatus() == 0) {
                deletePermission = comment.getDeletePermission(roleId, roleType);
                if (!deletePermission) {
                    blockPermission = identity instanceof TeacherClassRelation //教师可屏蔽评论
                            || PermissionUtil.getPermission(identity, PermissionUtil.Permission.PERMISSION_COMMENT_BLOCK);
                }
            } else {
                cancelBlockPermission = comment.getCancelBlockPermission(roleId, roleType);
            }

            if (deletePermission || blockPermission || cancelBlockPermission) {
                showCommentOperateDialog(blockPermission, cancelBlockPermission, deletePermission);
            }
        }
    }

    /**
     * Carries whether a server fetch is a first load (no cursor) or a later page.
     */
    private class RequestDataEvent {
        boolean firstTimeLoadFlag;

        public RequestDataEvent(boolean firstTimeLoadFlag) {
            this.firstTimeLoadFlag = firstTimeLoadFlag;
        }

    }

    /**
     * Carries the paging mode and whether reaching the end should show a toast.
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
     * Main-thread redraw request: type 0 only redraws, type 1 appends firList as a page; returnTop
     * scrolls to the top.
     */
    private class FreshMainEvent {
        public int type;
        public List<FindIndexRecord> firList;
        public boolean returnTop;
        public boolean showToast;

        /**
         * The three-argument form shows a toast when the data ends.
         */
        public FreshMainEvent(int type, List<FindIndexRecord> firList, boolean returnTop) {
            this(type, firList, returnTop, true);
        }

        public FreshMainEvent(int type, List<FindIndexRecord> firList, boolean returnTop, boolean showToast) {
            this.type = type;
            this.firList = firList;
            this.returnTop = returnTop;
            this.showToast = showToast;
        }

    }

    /**
     * Created record as returned by the add screen; picNum is stored on the new index row.
     */
    private class CreateFIREvent {
        public long objectId;
        public int objectType;
        public int picNum;

        public CreateFIREvent(long objectId, int objectType, int picNum) {
            this.objectId = objectId;
            this.objectType = objectType;
            this.picNum = picNum;
        }

    }

    private class DeleteFIREvent {
        public long objectId;
        public int objectType;

        public DeleteFIREvent(long objectId, int objectType) {
            this.objectId = objectId;
            this.objectType = objectType;
        }

    }

    private class EditFIREvent {
        public long objectId;
        public int objectType;
        public int picNum;

        public EditFIREvent(long objectId, int objectType, int picNum) {
            this.objectId = objectId;
            this.objectType = objectType;
            this.picNum = picNum;
        }

    }

    /**
     * Carries the record whose like should be toggled; the record itself is changed by the
     * handler.
     */
    private class ZanSynEvent {
        public FindIndexRecord fir;

        public ZanSynEvent(FindIndexRecord fir) {
            this.fir = fir;
        }

    }

    /**
     * A comment and what to do with it (0 add, 1 delete, 2 block, 3 unblock) along with the record
     * that owns it.
     */
    private class CommentSynEvent {
        private Comment comment;
        private int operateType;
        private FindIndexRecord fir;

        public CommentSynEvent(Comment comment, int type, FindIndexRecord fir) {
            this.comment = comment;
            operateType = type;
            this.fir = fir;
        }
    }

    /**
     * Main-thread result of a comment or like change: type 1 with the record to redraw, or 9 when
     * the record was deleted.
     */
    private class CommentAndLikeMainEvent {
        private int type;
        private FindIndexRecord fir;

        public CommentAndLikeMainEvent(int type, FindIndexRecord fir) {
            this.type = type;
            this.fir = fir;
        }
    }

    private class ResourceDetailUpdateCirEvent {
        private long objectId;
        private int objectType;
        private int picNum;

        public ResourceDetailUpdateCirEvent(long objectId, int objectType, int picNum) {
            this.objectId = objectId;
            this.objectType = objectType;
            this.picNum = picNum;
        }
    }

    private class ShareMainEvent {
        public FindIndexRecord fir;

        public ShareMainEvent(FindIndexRecord fir) {
            this.fir = fir;
        }
    }

    /**
     * A principal's audit request; view is the button to re-enable and fir is the record for
     * AUDIT_RESOURCE.
     */
    private class AsyncRequestEvent {
        private int type;
        private View view;
        private FindIndexRecord fir;

        public AsyncRequestEvent(int type, View v, FindIndexRecord fir) {
            this.type = type;
            this.view = v;
            this.fir = fir;
        }
    }

    /**
     * Outcome of an AsyncRequestEvent; flag is the success result, pri and fir are filled for the
     * matching type.
     */
    private class RefreshMainEvent {
        private int type;
        private View view;
        private boolean flag;
        private Principal pri;
        private FindIndexRecord fir;

        public RefreshMainEvent(int type, View v, boolean flag, Principal pri, FindIndexRecord fir) {
            this.type = type;
            this.view = v;
            this.flag = flag;
            this.pri = pri;
            this.fir = fir;
        }
    }

    private class UpdateFIRAuditEvent {
        public long objectId;
        public int objectType;

        public UpdateFIRAuditEvent(long objectId, int objectType) {
            this.objectId = objectId;
            this.objectType = objectType;
        }

    }

    /**
     * 查看封面
     */
    public class MyPageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the cover picker with the current cover. Teachers get an extra flag, and the
            // chosen URL comes back under RESOURCE_COVER.
            if (NetworkUtil.isNetworkAvailable(parentActivity)) {
                Intent coverIntent = new Intent(parentActivity, CoverListSelcectActivity.class);
                if (roleType == 1) {
                    coverIntent.putExtra("isFromFindIndexOrMyTeacher", true);
                }
                coverIntent.putExtra("coverUrl", coverUrl);
                startActivityForResult(coverIntent, RESOURCE_COVER);
            }
        }

    }

    /**
     * 自动审核设置
     */
    public class MyAutoAuditClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (NetworkUtil.isNetworkAvailable(parentActivity)) {
                // The button stays disabled until the RefreshMainEvent handler re-enables it,
                // which prevents a second request while one is running.
                v.setEnabled(false);
                eventBus.post(new AsyncRequestEvent(SET_AUTO_AUDIT, v, null));
            }
        }

    }

    /**
     * 审核按钮
     */
    public class MyAuditClickListener implements View.OnClickListener {
        /**
         * Each row listener keeps the list index of its row; setPosition must be called with that
         * index before a click or the listener points at entry 0.
         */
        private int indexPosition;

        public void setPosition(int indexPosition) {
            this.indexPosition = indexPosition;
        }

        @Override
        public void onClick(View v) {
            if (NetworkUtil.isNetworkAvailable(parentActivity)) {
                v.setEnabled(false);
                // The record is read from list at click time, so the index must still match the
                // row when it is pressed.
                eventBus.post(new AsyncRequestEvent(AUDIT_RESOURCE, v, list.get(indexPosition)));
            }
        }

    }

    /**
     * 多图时点击图片的响应事件
     */
    public class MyGridViewItemOnclickListener implements AdapterView.OnItemClickListener {
        private int indexPosition;

        public void setPosition(int indexPosition) {
            this.indexPosition = indexPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FindIndexRecord fir = list.get(indexPosition);
            // The grid position indexes the record's resource list directly; the resource's id
            // tells the viewer which picture to open first.
            if (fir != null && !fir.getResourceList().isEmpty() && fir.getResourceList().get(position) != null) {
                startToResourceDetailActivity(fir, ((RecordResource) fir.getResourceList().get(position)).getId(), false, null);
            }
        }

    }

    public class MyNoScrollGridViewBlankClickListener implements NoScrollGridView.OnNoItemClickListener {
        private int indexPosition;

        public void setPosition(int indexPosition) {
            this.indexPosition = indexPosition;
        }

        @Override
        public void onNoItemClick() {
            // A tap on the grid's empty area opens the record's detail, as long as it is not a
            // fast double tap.
            if (!BtnClickUtils.isFastDoubleClick()) {
                FindIndexRecord fir = list.get(indexPosition);
                if (fir != null) {
                    startToActInfoDetailActivity(fir);
                }
            }
        }

    }

    /**
     * 单图的点击事件
     */
    public class MySingleResourceClickListener implements View.OnClickListener {
        private int indexPosition;

        public void setPosition(int indexPosition) {
            this.indexPosition = indexPosition;
        }

        @Override
        public void onClick(View v) {
            if (!BtnClickUtils.isFastDoubleClick()) {
                FindIndexRecord fir = list.get(indexPosition);
                // Single-image rows always open the first resource.
                if (fir != null && !fir.getResourceList().isEmpty() && fir.getResourceList().get(0) != null) {
                    startToResourceDetailActivity(fir, ((RecordResource) fir.getResourceList().get(0)).getId(), false, null);
                }
            }
        }

    }

    /**
     * 多图时，点击图片数量图标，查看详情
     */
    public class MyImageCountClickListener implements View.OnClickListener {
        private int indexPosition;

        public void setPosition(int indexPosition) {
            this.indexPosition = indexPosition;
        }

        @Override
        public void onClick(View v) {
            DebugUtils.d(TAG, "imageCount----------indexPosition:" + indexPosition);
            if (list.get(indexPosition) != null && !BtnClickUtils.isFastDoubleClick()) {
                startToActInfoDetailActivity(list.get(indexPosition));
            }
        }

    }

    /**
     * 评论
     */
    public class MyCommentBtnClickListener implements View.OnClickListener {
        private int indexPosition;

        public void setPosition(int indexPosition) {
            this.indexPosition = indexPosition;
        }

        @Override
        public void onClick(View v) {
            if (!BtnClickUtils.isFastDoubleClick() && list.get(indexPosition) != null) {
                // The tapped entry becomes commentIndexRecord so that sendComment attaches the
                // comment to it.
                commentIndexRecord = list.get(indexPosition);
                comment();
            }
        }

    }

    /**
     * 赞
     */
    public class MyLikeBtnClickListener implements View.OnClickListener {
        private int indexPosition;

        public void setPosition(int indexPosition) {
            this.indexPosition = indexPosition;
        }

        @Override
        public void onClick(View v) {
            if (!BtnClickUtils.isFastDoubleClick() && list.get(indexPosition) != null) {
                commentIndexRecord = list.get(indexPosition);
                zan();
            }
        }

    }

    /**
     * 分享按钮
     */
    public class MyShareBtnClickListener implements View.OnClickListener {
        private int indexPosition;

        public void setPosition(int indexPosition) {
            this.indexPosition = indexPosition;
        }

        @Override
        public void onClick(View v) {
            if (!BtnClickUtils.isFastDoubleClick() && list.get(indexPosition) != null) {
                commentIndexRecord = list.get(indexPosition);
                share();
            }
        }

    }

    /**
     * 点击“赞”与”评论“图标
     */
    public class MyPopupBtnClickListener implements View.OnClickListener {
        private int indexPosition;

        /**
         * 第几项的View
         *
         * @param indexPosition
         */
        public void setPosition(int indexPosition) {
            this.indexPosition = indexPosition;
        }

        @Override
        public void onClick(View v) {
            DebugUtils.d(TAG, "comment----------indexPosition:" + indexPosition);
            // The popup acts on commentIndexRecord, so the entry is recorded before the menu is
            // built.
            commentIndexRecord = list.get(indexPosition);
            titlePopup = getTitlePopup();
            // Items are rebuilt on each open so that the like item reflects the entry's current
            // like state.
            titlePopup.cleanAction();
            //根据是否已经赞过动态添加菜单项
            if (null != commentIndexRecord) {
                // An entry already liked offers the unlike item with a full heart; otherwise the
                // like item with an empty heart.
                if (commentIndexRecord.getILike()) {
                    titlePopup.addAction(new ActionItem(parentActivity.getApplicationContext(), "取消",
                            R.drawable.my_recorde_wh_heart));
                } else {
                    titlePopup.addAction(new ActionItem(parentActivity.getApplicationContext(), "点赞",
                            R.drawable.my_recorde_empty_heart));
                }

                if (isShowComment)
                    titlePopup.addAction(new ActionItem(parentActivity.getApplicationContext(), "评论",
                            R.drawable.my_recorde_wh_msg));
                // Share is always the last item, so its position is 2 with comments shown and 1
                // without.
                titlePopup.addAction(new ActionItem(parentActivity.getApplicationContext(), "分享",
                        R.drawable.my_recorde_wh_msg));
                titlePopup.show(v);
            }
        }

    }

    /**
     * 长按评论列表
     */
    public class MyCommentItemOnLongClickListener implements AdapterView.OnItemLongClickListener {
        private int indexPosition;

        public void setPosition(int indexPosition) {
            this.indexPosition = indexPosition;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            commentIndexRecord = list.get(indexPosition);
            if (commentIndexRecord != null && !commentIndexRecord.getCommentList().isEmpty()) {
                // Comment list positions are one ahead of commentList indexes, hence the -1.
                operatorComment = commentIndexRecord.getCommentList().get(position - 1);
                checkCommentOperatePermission(operatorComment);
            }
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }

    }

    /**
     * 回复（自评/给他人评）
     */
    public class MyCommentItemOnclickListener implements AdapterView.OnItemClickListener {
        private int indexPosition;

        public void setPosition(int indexPosition) {
            this.indexPosition = indexPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            commentIndexRecord = list.get(indexPosition);
            if (commentIndexRecord != null && !commentIndexRecord.getCommentList().isEmpty()) {
                Comment replyComment = commentIndexRecord.getCommentList().get(position - 1);
                // Blocked comments cannot be replied to; the author of the pressed comment becomes
                // the reply target.
                if (replyComment != null && replyComment.getBlockStatus() == 0) {
                    mCommentReplyTarget = CommentReplyTarget.getInstance(replyComment.getTargetId(),
                            replyComment.getTargetType(), replyComment.getTargetName());

                    // The raw position is passed on, as getCommentItemBottomPosition measures in
                    // ListView positions.
                    scrollItemBottomPosition = getScrollItemBottomPosition(indexPosition, position);
                    showCommentEditDialog();
                }
            }
        }

    }

    /**
     * 点击文字详情（全部查看）---全部查看
     */
    public class MyContentClickListener implements View.OnClickListener {
        private int indexPosition;

        public void setPosition(int indexPosition) {
            this.indexPosition = indexPosition;
        }

        @Override
        public void onClick(View v) {
            if (list.get(indexPosition) != null) {
                startToActInfoDetailActivity(list.get(indexPosition));
            }
        }

    }

    /**
     * 长按复制粘贴
     */
    public class MyClipBoardLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // Long presses on views other than text views are consumed without a menu.
            if (v instanceof TextView) {
                showClipDialog(((TextView) v).getText().toString());
            }
            return true;
        }

    }

    /**
     * Upload progress from the broadcast receiver: count resources still pending for record
     * objectId.
     */
    private class UplodCIREvent {
        public int count;
        public long objectId;
        public int objectType;

        public UplodCIREvent(int count, long objectId, int objectType) {
            this.count = count;
            this.objectId = objectId;
            this.objectType = objectType;
        }
    }

    /**
     * The same progress data sent on to the main thread, where the list and progress thread are
     * updated.
     */
    private class UplodMainFindIndex {
        public int count;
        public long objectId;
        public int objectType;

        public UplodMainFindIndex(int count, long objectId, int objectType) {
            this.count = count;
            this.objectId = objectId;
            this.objectType = objectType;
        }
    }

    /**
     * Forwards at once to the main thread; posting from here makes EventBus deliver the next event
     * on the main thread.
     */
    public void onEventAsync(UplodCIREvent event) {
        eventBus.post(new UplodMainFindIndex(event.count, event.objectId, event.objectType));
    }

    public void onEventMainThread(UplodMainFindIndex event) {
        initData(event.count, event.objectId, event.objectType);
    }

    /**
     * Converts a pending count into an uploaded count for the matching entry and starts or feeds
     * the progress animation. Example: 5 resources in total with 3 pending gives 2 uploaded, so a
     * new thread animates 0 to 200 hundredths. Only the first matching entry is handled.
     */
    private void initData(int count, long recordId, int objectType) {


        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && list.get(i).getObjectId() != null && list.get(i).getObjectId() == recordId) {//根据recordId校验是哪个item
                // unUplodCount holds the total to upload, so total minus pending is the number
                // done.
                list.get(i).setIsUplodCount(list.get(i).getUnUplodCount() - count);//设置已上传数量
                // Progress events also clear the loading flag so that the new thread's loop can
                // run.
                flashIng = false;
                // A different record than last time always gets a new thread, whether or not one
                // ran before.
                if (list.get(i).getObjectId() != upThreadObjectId) {
                    if (upThreadObjectId == -1) {
                        upThreadObjectId = list.get(i).getObjectId();
                        myUplodThread = new MyUplodThread(0, list.get(i).getIsUplodCount() * 100,
                                list.get(i).getObjectId(), list.get(i).getUnUplodCount() * 100);
                        myUplodThread.start();
                    } else {
                        upThreadObjectId = list.get(i).getObjectId();
                        myUplodThread = new MyUplodThread(0, list.get(i).getIsUplodCount() * 100,
                                list.get(i).getObjectId(), list.get(i).getUnUplodCount() * 100);
                        myUplodThread.start();
                    }
                } else {
                    // A running thread for the same record is retargeted: it restarts its ten
                    // ticks, animating from one resource below the new uploaded count up to it.
                    if (myUplodThread.isAlive()) {
                        myUplodThread.setIndex(list.get(i).getIsUplodCount() * 100,
                                list.get(i).getUnUplodCount() * 100);
                    } else {
                        // A finished thread for the same record is replaced; setIndex sets its
                        // range to the last resource before it starts.
                        myUplodThread = new MyUplodThread(list.get(i).getIsUplodCount() * 100,
                                list.get(i).getIsUplodCount() * 100,
                                list.get(i).getObjectId(),
                                list.get(i).getUnUplodCount() * 100);
                        myUplodThread.setIndex(list.get(i).getIsUplodCount() * 100,
                                list.get(i).getUnUplodCount() * 100);
                        myUplodThread.start();
                    }
                }
                break;
            }

        }
    }

    //上传进度线程，每100毫秒刷新一次进度
    public class MyUplodThread extends Thread {
        /**
         * Progress values are hundredths of a resource: isEndIndex is where the current animation
         * starts, isEndIndexNew where it ends, isEndIndexOld the last value sent. threadCount
         * counts ticks up to 10.
         */
        int sum;
        int isEndIndex = 0;
        int isEndIndexOld = 0;
        int isEndIndexNew = 100;
        boolean threadFlag;
        long threadObjectId;
        int threadCount = 0;

        /**
         * The first animation starts at 0, the field default for isEndIndex, and runs to
         * isEndIndexNew.
         */
        public MyUplodThread(int isEndIndexOld, int isEndIndexNew, long threadObjectId, int sum) {
            this.threadObjectId = threadObjectId;
            this.threadFlag = true;
            this.isEndIndexOld = isEndIndexOld;//上次结束值
            this.isEndIndexNew = isEndIndexNew;//本次结束值
            this.sum = sum;
        }

        /**
         * Called from the main thread to restart the ten ticks over the last resource: for
         * isEndIndexNew 300 the animation covers 200 to 300.
         */
        public void setIndex(int isEndIndexNew, int sum) {//设置结束索引,开始索引是上一个结束索引
            this.threadCount = 0;
            this.threadFlag = true;
            this.isEndIndexNew = isEndIndexNew;
            this.isEndIndex = isEndIndexNew - 100;
            this.sum = sum;
        }

        @Override
        public void run() {
            // Sends one tick every 100 ms, ten in all, and ends early when a refresh sets
            // flashIng. Exceptions from sleep or posting are swallowed so the loop keeps going.
            while (threadFlag && !flashIng) {
                try {
                    Message message = handler.obtainMessage();
                    // Ticks one to nine use what 1; the tenth clears threadFlag, so the loop ends
                    // after it, and uses what 2.
                    if (threadCount < 9) {
                        threadCount++;
                        message.what = 1;
                        Thread.sleep(100);
                    } else {
                        if (flashIng) return;
                        threadFlag = false;
                        Thread.sleep(100);
                        message.what = 2;
                        threadCount++;
                    }
                    if (!flashIng) {
                        // Linear steps in tenths: from isEndIndex 0 to 200, tick 1 sends 20, tick
                        // 5 sends 100 and tick 10 sends 200.
                        isEndIndexOld = isEndIndex + (threadCount * (isEndIndexNew - isEndIndex)) / 10;
                        message.arg1 = isEndIndexOld;//索引
                        message.obj = threadObjectId;//记录ID
                        handler.sendMessage(message);
                    } else {
                        return;
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 根据每个item在listView当前显示的坐标来更新上传进度
     *
     * @param listViewItemPosition
     * @param isUplodCount
     * @param percent
     */
    private void updateProgress(int listViewItemPosition, int isUplodCount, int percent) {
        // Draws progress into an entry's row if it is on screen; off-screen rows are skipped and
        // are drawn from the record when they are bound again.
        ListView listView = refreshListView.getRefreshableView();
        int firstPo = listView.getFirstVisiblePosition();
        int lastPo = listView.getLastVisiblePosition();
        // List index plus 1 minus the first visible position gives the child index of this entry's
        // row.
        int relativePo = listViewItemPosition - firstPo + 1;
        View view = listView.getChildAt(relativePo);
        if (view != null) {
            ll_uplod = (LinearLayout) view.findViewById(R.id.ll_uplod);
            tv_uplod_percent = (TextView) view.findViewById(R.id.tv_uplod_percent);
            tv_uplod_count = (TextView) view.findViewById(R.id.tv_uplod_count);
            uplod_progress_bar = (ProgressBar) view.findViewById(R.id.uplod_progress_bar);
            uplod_progress_bar.setMax(100);
            // Below 100% the progress bar, the percentage and "uploaded/total" are shown; at 100%
            // the progress area is hidden.
            if (percent < 100) {
                ll_uplod.setVisibility(View.VISIBLE);
                tv_uplod_percent.setText(percent + "%");
                tv_uplod_count.setText(isUplodCount + "/" + list.get(listViewItemPosition).getUnUplodCount());
                uplod_progress_bar.setProgress(percent);
            } else {
                ll_uplod.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 计算count占sum的百分比，按第一位小数进位或舍去取整
     *
     * @param count
     * @param sum
     * @return
     */
    private static int toScale(int count, int sum) {
        // Equal values are 100 at once; otherwise the ratio is rounded to two decimals with US
        // symbols, then rounded to a whole percent by its first decimal. Example: 200/300 gives
        // 66.67, first decimal 6, so 67; 350/600 gives 58.33, so 58. Any exception while
        // formatting or parsing returns 100.
        if (count == sum) return 100;
        try {
            // Locale.US makes the decimal separator a dot, so parseDouble can read the formatted
            // text back on any device locale.
            DecimalFormat df = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));
            double d = (count / (double) sum) * 100;

            d = Double.parseDouble(df.format(d));

            BigDecimal b2 = new BigDecimal(d);

            String string = b2.setScale(1, BigDecimal.ROUND_DOWN).toString();
            // The last character of the one-decimal string is the first decimal digit, which
            // decides between rounding up and down.
            Integer last = Integer.valueOf(string.substring(string.length() - 1, string.length()));
            float value;
            if (last >= 5) {
                value = Float.parseFloat(b2.setScale(0, BigDecimal.ROUND_CEILING).toString());
            } else {
                value = Float.parseFloat(b2.setScale(0, BigDecimal.ROUND_DOWN).toString());
            }
            // The float prints as, for example, "67.0"; the part before the dot is the whole
            // percent returned.
            return Integer.parseInt((value + "").split("\\.")[0]);
        } catch (Exception e) {
            return 100;
        }
    }

}
