/*
 * Shows the pictures of one record (an album, activity, notice, blog or cookbook, chosen by
 * objectType) full screen in a swipeable pager, with each picture's text and its like, comment,
 * collect, mark, save and share controls. onCreate binds the views and reads the intent. The
 * record is then fetched from the server through onEventAsync(ObjectReqAsyncEvent) and stored in
 * the local DB, or read from the DB when offline. Both paths end in initResourceAndFlag, which
 * picks the picture list, works out the permission flags and starting page, and posts
 * FreshMainEvent so onEventMainThread redraws the controls for the current position. Comments,
 * saves and read counts go out as events handled by onEventAsync methods, and like results come
 * back through likeListener.
 */
package com.quatetix.grow.android.activity.act;

import android.app.Activity;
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
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.Toast;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.LikeAndCollectActivity;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.ActivityResource;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.db.entity.Blog;
import com.quatetix.grow.android.db.entity.BlogResource;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Comment;
import com.quatetix.grow.android.db.entity.CookBook;
import com.quatetix.grow.android.db.entity.CookBookResource;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Like;
import com.quatetix.grow.android.db.entity.Notice;
import com.quatetix.grow.android.db.entity.NoticeResource;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.dbservice.ActivityDBService;
import com.quatetix.grow.android.dbservice.ActivityResourceDBService;
import com.quatetix.grow.android.dbservice.AlbumDBService;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;
import com.quatetix.grow.android.dbservice.BlogDBService;
import com.quatetix.grow.android.dbservice.BlogResourceDBService;
import com.quatetix.grow.android.dbservice.CommentDBService;
import com.quatetix.grow.android.dbservice.CookBookDBService;
import com.quatetix.grow.android.dbservice.CookBookResourceDBService;
import com.quatetix.grow.android.dbservice.LikeDBService;
import com.quatetix.grow.android.dbservice.NoticeDBService;
import com.quatetix.grow.android.dbservice.NoticeResourceDBService;
import com.quatetix.grow.android.util.BaseRequest;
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
import com.quatetix.grow.android.widget.PercentProgressBar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 记录的详情页面
 */
public class ResourceDetailActivityOld extends LikeAndCollectActivity implements EmotionLinearLayout.OnEmotionLayoutListener {

    private static final String TAG = ResourceDetailActivityOld.class.getSimpleName();
    /**
     * Request code for the text edit screen. It shares the value 1 with FRESH_CONTENT and
     * SHOW_PROGRESS, but those are used as an event bit and a Handler message code, so the three
     * never meet.
     */
    private static final int EDIT_RESOURCE = 1;
    /**
     * FRESH_CONTENT and FRESH_SAVE_TOAST are bit flags tested with & in onEventMainThread. A type
     * of 3 would run both branches, so new flags must be distinct powers of two.
     */
    private static final int FRESH_CONTENT = 1;
    private static final int FRESH_SAVE_TOAST = 2;
    /**
     * Message code for mHandler. loadingListener posts it with a delay, and it is removed when a
     * load completes and in onDestroy.
     */
    private static final int SHOW_PROGRESS = 1;
    /**
     * Swiping is switched off through setNoScroll when the screen is opened from a comment.
     */
    private HackyViewPager viewPager;

    private TextView textView;
    private LinearLayout likeLayout;
    private ImageView likeImg;
    private TextView likeText;
    private LinearLayout commentLayout;
    private TextView commentText;
    private LinearLayout collectLayout;
    private ImageView collectImg;
    private LinearLayout saveBLayout;
    private LinearLayout shareLayout;
    private LinearLayout markLayout;
    private ImageView markImg;
    private View grayView;
    private Button topBtnLeft;
    private TextView imagNumText;
    private RelativeLayout topLayout;
    private LinearLayout btnLayout;
    private EmotionLinearLayout mEmotionLayout;

    private ShareDialog shareDialog;
    private MyAdapter adapter;
    private PercentProgressBar progressBar;

    /**
     * Index into resourceList of the page on screen. onClick, the comment event, onActivityResult
     * and the refresh all read resourceList.get(position), so it must stay between 0 and size - 1.
     * onPageSelected clamps it to that range.
     */
    private int position = 0;
    /**
     * True while the top bar and the button bar are visible. A tap on the picture toggles it, any
     * page scroll clears it, and the refresh applies it.
     */
    private boolean show = false;
    /**
     * Set in initResourceAndFlag from the role and record type. Together with the network check,
     * it gates opening the text editor from a tap on the text.
     */
    private boolean canclick = true;
    /**
     * Cleared when the record reports audit status 0. When it is false and the viewer is not the
     * author, the refresh hides the like and comment buttons.
     */
    private boolean auditStatus = true;
    /**
     * Set in initResourceAndFlag when the current identity wrote the record. It keeps like and
     * comment visible on unaudited records.
     */
    private boolean createByMySelf = false;
    private boolean hasEditAuth = false;
    private boolean hasMasterNoticeAuth = false;
    private boolean hasCookBookAuth;

    private ImageView saveImg = null;
    private ImgSaveAnimator saveAnim = null;

    private List<? extends RecordResource> resourceList;
    private List<Comment> commentList = new ArrayList<>();
    private int resCommentCount = 0;
    /**
     * Set by loadingListener when a picture fails. On the next page change it makes the progress
     * bar reappear at 0.
     */
    private boolean imageLoadFailed = false;
    /**
     * From the "fromComment" extra. When true, swiping is locked and the counter reads "1/1".
     */
    private boolean fromComment;
    // 专辑的图片展示状态，从相册里面跳转而来，显示第一张，其他为滑动而来
    private int positionSelected = 0;
    /**
     * Compared with getId() of each resource in initResourceAndFlag to choose the first page. When
     * no resource matches, the pager opens at index 0.
     */
    private long resourceId;// 下标资源ID，用于展示，而非objectId，仅展示数据使用
    /**
     * Derived from objectType by GrowBookUtils. It is sent as the comment sourceType and selects
     * the collect controls (5) and the mark controls (4).
     */
    private int resourceType;// 资源类型
    /**
     * objectId and objectType identify the whole record. By the switches below, types 1 to 6 are
     * album, activity, notice (3 and 4), blog and cookbook.
     */
    private long objectId;
    private int objectType;
    /**
     * Only set for albums, to the album's childId. The refresh compares it with app.getChildId()
     * to decide whether mark and share apply.
     */
    private long objectOwnId;// 记录归属child ID,当是相册内容的时候有用
    /**
     * Starts as the "picNum" extra, is replaced by the loaded list's size, and is handed back to
     * the caller as "picNum" on exit.
     */
    private int imageNum = 0;
    private long roleId;
    private int roleType;// 1 老师，2 校长，3 家长

    /**
     * Only the field that matches objectType gets filled, either from the server response or from
     * the local DB. The others stay null.
     */
    private Album album;
    private Blog blog;
    private Activiti act;
    private Notice notice;
    private Identity identity;
    private CookBook cookBook;
    private LikeDBService likeDBService;
    private AlbumDBService albumDBService;
    private BlogDBService blogDBService;
    private ActivityDBService activityDBService;
    private NoticeDBService noticeDBService;
    private CommentDBService commentDBService;
    private CookBookDBService cookBookDBService;
    private BaseApplication app;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private CommentEditDialog commentEditDialog;

    /**
     * Last measured gap between the window's root height and the bottom of its visible frame.
     */
    private int previousHeightDiffrence = 0;
    private View rootView;

    /**
     * The title feature and the full-screen flag are set before setContentView, which the platform
     * requires for requestWindowFeature. initViews must run before initData, because initData
     * changes collectLayout's visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_resource_detail);
        initViews();
        initData();
    }

    /**
     * Looks up every view, hooks the listeners and hides the text and the bars until the data has
     * been loaded.
     */
    private void initViews() {
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        textView = (TextView) findViewById(R.id.textview);
        likeLayout = (LinearLayout) findViewById(R.id.like_layout);
        likeImg = (ImageView) findViewById(R.id.like_img);
        likeText = (TextView) findViewById(R.id.like_text);
        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
        commentText = (TextView) findViewById(R.id.comment_text);
        collectLayout = (LinearLayout) findViewById(R.id.collect_layout);
        collectImg = (ImageView) findViewById(R.id.collect_img);
        saveBLayout = (LinearLayout) findViewById(R.id.save_layout);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        markLayout = (LinearLayout) findViewById(R.id.mark_layout);
        markImg = (ImageView) findViewById(R.id.mark_img);
        grayView = findViewById(R.id.gray_line);
        topBtnLeft = (Button) findViewById(R.id.top_btn_left);
        imagNumText = (TextView) findViewById(R.id.image_num);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        btnLayout = (LinearLayout) findViewById(R.id.btn_layout);

        // This activity is the click listener for all these layouts, so every tap goes to onClick,
        // which switches on the view id.
        commentLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        topBtnLeft.setOnClickListener(this);
        saveBLayout.setOnClickListener(this);
        markLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        saveImg = (ImageView) findViewById(R.id.save_img);
        saveAnim = (ImgSaveAnimator) findViewById(R.id.save_anim);
        progressBar = (PercentProgressBar) findViewById(R.id.id_pprogressbar);
        mEmotionLayout = (EmotionLinearLayout) findViewById(R.id.emotion_layout);
        // Lets long picture text scroll inside the TextView. The refresh scrolls it back to the
        // top for each new page.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setLongClickable(true);

        // INVISIBLE keeps the text's space in the layout, while the two bars are GONE and take no
        // room until shown.
        textView.setVisibility(View.INVISIBLE);
        topLayout.setVisibility(View.GONE);
        btnLayout.setVisibility(View.GONE);

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int index, float offset, int offsetPixels) {
                // Any drag hides the bars again, so a newly selected page starts without them.
                if (show) {
                    topLayout.setVisibility(View.GONE);
                    btnLayout.setVisibility(View.GONE);
                    show = !show;
                }

            }

            @Override
            public void onPageSelected(int index) {
                // Clamps the page index to the last resource. For example, with 3 resources an
                // index of 5 gives position 2, while positionSelected keeps the raw 5.
                if (index < resourceList.size()) {
                    position = index;
                } else {
                    position = resourceList.size() - 1;
                }
                positionSelected = index;
                RecordResource r = resourceList.get(position);
                // Finding the page by id works because instantiateItem gives each PhotoView its
                // index as id. It returns null when that page has not been built yet, and then no
                // download starts here.
                PhotoView pv = (PhotoView) viewPager.findViewById(position);
                if (pv != null) {
                    // Resets the zoom, then loads the "m" size picture for the new page, because
                    // the adapter only loaded the page that matched positionSelected.
                    pv.setScale(pv.getMinimumScale());//图片滑动过程中，缩小
                    mImageLoader.displayImage(GrowBookUtils.getImageUrl(ResourceDetailActivityOld.this,
                            r.getResourceUrl(), "m", r.getRotate()),
                            pv, options, loadingListener, loadingProgressListener);
                }
                // If the previous load failed, the bar is shown again at 0 so the user sees a
                // fresh attempt.
                if (imageLoadFailed) {
                    showProgress();
                }
                // Redraws the text, counts and icons for the new position on the main thread.
                eventBus.post(new FreshMainEvent(FRESH_CONTENT));
            }
        });

        // Measures the on-screen keyboard on each layout pass. For example, a root height of 1920
        // with a visible bottom of 1180 gives 740, which is above 100, so the emotion panel is
        // sized to 740 px and matches the keyboard.
        rootView = getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                int keyboardHeight = screenHeight - r.bottom;
                previousHeightDiffrence = keyboardHeight;
                if (keyboardHeight > 100) { // 说明键盘是弹出状态
                    mEmotionLayout.setEmotionLayoutHeight(keyboardHeight);
                }
            }
        });
        // The emotion panel reports back through sendMessage, smileyBtnClick and
        // emotionOutsideClick.
        mEmotionLayout.setOnEmotionLayoutListener(this);
    }

    private void initData() {
        // Reads the shared image loader and pager display options from the application, and the
        // current identity with its id and role type.
        app = (BaseApplication) getApplication();
        mImageLoader = app.getImageLoader();
        options = app.getViewPageImageOptions();

        identity = app.getCurrentIdentity();
        roleId = app.getIdentityId();
        roleType = app.getIdentityType();
        // These three permission flags feed the edit gate in the text touch listener and the text
        // visibility rule in the refresh.
        hasEditAuth = PermissionUtil.getPermission(identity, PermissionUtil.Permission.PERMISSION_SCHOOL_DATA_EDIT);
        hasCookBookAuth = PermissionUtil.getPermission(identity, PermissionUtil.Permission.PERMISSION_COOK_BOOK);
        hasMasterNoticeAuth = PermissionUtil.getPermission(identity, PermissionUtil.Permission.PERMISSION_NOTICE);

        Intent intent = getIntent();
        // Missing extras fall back to 0, which matches no case in the type switches.
        objectId = intent.getLongExtra("objectId", 0);
        objectType = intent.getIntExtra("objectType", 0);
        resourceId = intent.getLongExtra("resourceId", 0);
        resourceType = GrowBookUtils.convertResourceIndexTypeToSourceType(objectType);
        // Unchecked cast of the list passed in. It stays in use when no record object is found,
        // because initResourceAndFlag replaces it only from a non-null record.
        resourceList = (List<? extends RecordResource>) intent.getSerializableExtra("resourceList");
        fromComment = intent.getBooleanExtra("fromComment", false);
        imageNum = intent.getIntExtra("picNum", 0);

        // The collect button exists only for a parent (role 3) viewing resources of type 5.
        if (resourceType == 5 && roleType == 3) {
            collectLayout.setVisibility(View.VISIBLE);
        } else {
            collectLayout.setVisibility(View.GONE);
        }

        // Records a view of this record. The handler ignores the server's reply.
        eventBus.post(new ViewCountAsyncEvent());

        initRecordObject();// 初始化资源
    }

    /**
     * Gets the DB service singletons and then loads the record.
     */
    private void initRecordObject() {
        // 对相应资源进行操作
        activityDBService = ActivityDBService.getInstance();
        noticeDBService = NoticeDBService.getInstance();
        blogDBService = BlogDBService.getInstance();
        albumDBService = AlbumDBService.getInstance();
        cookBookDBService = CookBookDBService.getInstance();
        likeDBService = LikeDBService.getInstance();
        commentDBService = CommentDBService.getInstance();

        // Online, the async handler saves the server copy and calls initResourceAndFlag itself.
        // Offline, the local copy is read and initResourceAndFlag runs right away on the UI
        // thread.
        if (NetworkUtil.isNetworkAvailableNoTip(this)) {
            eventBus.post(new ObjectReqAsyncEvent());
        } else {
            getLocalRecordObject();
            initResourceAndFlag();
        }
    }

    /**
     * Fills the record field for objectType from the local DB. An unknown type leaves every field
     * null.
     */
    private void getLocalRecordObject() {
        switch (objectType) {
            case 1:
                album = albumDBService.findById(objectId);
                break;

            case 2:
                act = activityDBService.findById(objectId);
                break;

            case 3:
            case 4:
                notice = noticeDBService.findById(objectId);
                break;

            case 5:
                blog = blogDBService.findById(objectId);
                break;

            case 6:
                cookBook = cookBookDBService.findById(objectId);
                break;

            default:
                break;
        }
    }

    /**
     * May run on an async event thread through onEventAsync(ObjectReqAsyncEvent), so every view
     * change in it goes through runOnUiThread.
     */
    private void initResourceAndFlag() {
        switch (objectType) {
            case 1:
                // For albums, authorship is decided by GrowBookUtils.isShowShareBtn, and no audit
                // status is read, so auditStatus stays true.
                if (album != null) {
                    resourceList = album.getResourceList();

                    if (GrowBookUtils.isShowShareBtn(
                            roleType,
                            app.getChildId(),
                            album.getChildId(),
                            objectType,
                            hasEditAuth,
                            hasCookBookAuth,
                            hasMasterNoticeAuth)) {
                        createByMySelf = true;// 记录归属人，用于分享时判断
                    }
                }
                break;

            case 2:
                if (act != null) {
                    resourceList = act.getResourceList();
                    // An audit status of 0 marks the record as unaudited. This branch, and the
                    // notice and blog branches below, all use this rule.
                    if (act.getAuditStatus() == 0) {
                        auditStatus = false;
                    }
                    // Only a teacher (role 1) whose id equals the activity's teacherId counts as
                    // the author.
                    if (roleType == 1 &&
                            roleId == act.getTeacherId()) {//自己登录，且是自己写的（不是管理身份）
                        createByMySelf = true;//记录归属人，用于分享时判断
                    }
                }
                break;

            case 3:
            case 4:
                if (notice != null) {
                    resourceList = notice.getResourceList();
                    if (notice.getAuditStatus() == 0) {
                        auditStatus = false;
                    }
                    // Type 3 notices are written by teachers and type 4 notices by principals, so
                    // each type checks its own role against teacherId.
                    if ((objectType == 3)
                            && (roleId == notice.getTeacherId() && roleType == 1)) {
                        //老师,创建者是自己
                        createByMySelf = true;//记录归属人，用于分享时判断
                    }
                    if (objectType == 4 &&
                            (roleId == notice.getTeacherId() && roleType == 2)) {
                        //校长,创建者是自己
                        createByMySelf = true;//记录归属人，用于分享时判断
                    }
                }
                break;

            case 5:
                if (blog != null) {
                    resourceList = blog.getResourceList();
                    if (blog.getAuditStatus() == 0) {
                        auditStatus = false;
                    }
                    if (roleType == 1 &&
                            roleId == blog.getTeacherId()) {// 自己登录，且是自己写的（不是管理身份）
                        createByMySelf = true;// 记录归属人，用于分享时判断
                    }
                }
                break;

            case 6:
                if (cookBook != null) {
                    resourceList = cookBook.getResourceList();
                    // Cookbooks count as authored only by a principal (role 2) whose id equals
                    // teacherId.
                    if (roleId == cookBook.getTeacherId() &&
                            roleType == 2) {
                        //  校长,创建者是自己
                        createByMySelf = true;//记录归属人，用于分享时判断
                    }
                }
                break;

            default:
                break;
        }
        // A teacher may edit types 2, 3 and 5, a parent only the album of their own child, and a
        // principal types 2 to 6. For example, a parent viewing their own child's album gets true,
        // and a principal viewing an album gets false.
        if ((roleType == 1
                && (objectType == 5
                || objectType == 3
                || objectType == 2))
                || (roleType == 3
                && objectType == 1
                && album != null
                && album.getChildId().longValue() == app.getChildId())
                || (roleType == 2
                && (objectType == 2
                || objectType == 3
                || objectType == 4
                || objectType == 5
                || objectType == 6))) {
            canclick = true;
        } else {
            canclick = false;
        }

        // Remembers whose album this is, for the mark and share checks in the refresh.
        if (objectType == 1 && album != null) {
            objectOwnId = album.getChildId();
        }
        // With nothing to show, only the progress bar appears and no adapter is set. Returning
        // before the refresh event matters, because onEventMainThread reads
        // resourceList.get(position).
        if (resourceList == null || resourceList.size() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
            return;
        }

        // The picture count handed back to the caller follows the loaded list, not the "picNum"
        // extra.
        imageNum = resourceList.size();
        position = 0;
        if (fromComment) {
            viewPager.setNoScroll(true);
        } else {
            viewPager.setNoScroll(false);
        }
        // Finds the page to open. For example, with ids 11, 12 and 13 and resourceId 12, position
        // becomes 1. When nothing matches, it stays 0.
        for (int i = 0; i < resourceList.size(); i++) {
            RecordResource res = resourceList.get(i);
            if (res.getId().equals(resourceId)) {
                position = i;
                break;
            }
        }
        // The adapter is created and the start page set on the UI thread, after position has been
        // computed above.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adapter = new MyAdapter();
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(position);
            }
        });
        // Triggers the first redraw of the text and controls for the start page.
        eventBus.post(new FreshMainEvent(FRESH_CONTENT));
    }


    @Override
    public void onClick(View v) {
        // Until a picture list exists, only the back button responds. It returns RESULT_OK without
        // any extras.
        if (resourceList == null) {
            if (v.getId() == R.id.top_btn_left) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
            return;
        }
        RecordResource r = resourceList.get(position);//通过position来定位图片
        switch (v.getId()) {
            case R.id.top_btn_left:
                // Hands the record identity and the picture count back to the caller.
                // onBackPressed sends the same extras.
                Intent intent = new Intent();
                intent.putExtra("resourceDetail", "resourceDetail");
                intent.putExtra("objectId", objectId);
                intent.putExtra("objectType", objectType);
                intent.putExtra("picNum", imageNum);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.comment_layout:
                showEditDialog();
                break;
            case R.id.like_layout:
                // Like requests go out only when online. likeListener is passed along so the local
                // like rows and the record's liked flag can be updated from the result.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    eventBus.post(new ZanSynEvent(resourceType, r, v, likeImg, likeText,
                            roleId, roleType, likeListener, this, objectType));
                }
                break;
            case R.id.save_layout:// 保存图片功能
                // The bitmap is fetched on a thread of its own, and the MediaStore write runs in
                // onEventAsync. The 1500 ms animation runs on its own and does not wait for the
                // save to finish.
                final String imageUrl = GrowBookUtils.getImageUrl(this,
                        r.getResourceUrl(), "m", r.getRotate());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        eventBus.post(new SavePicSynEvent(mImageLoader.loadImageSync(imageUrl)));
                    }
                }).start();
                // The save icon is swapped for the progress animation. Both the end and the cancel
                // callbacks restore it.
                saveImg.setVisibility(View.GONE);
                saveAnim.setVisibility(View.VISIBLE);

                // ObjectAnimator finds the "progress" property by name, so ImgSaveAnimator needs a
                // matching setProgress(int) setter.
                ValueAnimator colorAnim = ObjectAnimator.ofInt(saveAnim, "progress", 0, 100);
                colorAnim.setDuration(1500);
                colorAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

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
                break;
            case R.id.share_layout:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    // Before opening the share dialog, the "weixin" preferences are cleared and
                    // refilled with this picture's source id and type and with the viewer's role
                    // type and id. Clearing first stops keys from an earlier share from remaining.
                    SharedPreferences mySharedPreferences = getSharedPreferences("weixin", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.clear();
                    Log.i(TAG, "ToSourceType(objectType)==" + GrowBookUtils.convertResourceIndexTypeToSourceType(objectType));
                    Log.i(TAG, "r.getId()==" + r.getId());
                    editor.putString("sourceId", "" + r.getId());
                    editor.putString("sourceType", "" + GrowBookUtils.convertResourceIndexTypeToSourceType(objectType));
                    editor.putString("targetType", "" + roleType);
                    editor.putString("targetId", "" + roleId);
                    editor.commit();

                    // The "weixin_success" preferences are emptied before each new share.
                    SharedPreferences mySharedSuccessPreferences = getSharedPreferences("weixin_success", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editorSuccess = mySharedSuccessPreferences.edit();
                    editorSuccess.clear();
                    editorSuccess.commit();

                    // Created once and reused for later shares.
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(this);
                    }
                    // The picture is loaded in the background; the dialog opens once it arrives,
                    // or without it if it cannot be loaded.
                    shareDialog.showWithImgOnceLoaded(
                            GrowBookUtils.getImageUrl(this, r.getResourceUrl(),
                                    "m", r.getRotate()));
                }
                break;
            case R.id.collect_layout:// 点击收藏
                // Flag.canClick is a shared static flag. It is cleared after posting, so further
                // collect taps do nothing while it stays false. The cast to ActivityResource
                // relies on the collect button appearing only for resource type 5.
                if (NetworkUtil.isNetworkAvailable(this) && Flag.canClick) {
                    eventBus.post(new CollectSynEvent(
                            (ActivityResource) r, v, collectImg, app.getChildId(),
                            roleId, this));
                    Flag.canClick = false;
                }
                break;
            case R.id.mark_layout:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    // The cast to AlbumResource relies on the mark button appearing only for a
                    // parent's own album resources (type 4).
                    eventBus.post(new MarkSynEvent((AlbumResource) r, v, markImg, this));
                }

            default:
                break;
        }
    }

    /**
     * Offline, the comment is dropped. Online, it is sent by onEventAsync(CommentSynEvent).
     */
    private void sendComment(String content) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            eventBus.post(new CommentSynEvent(content));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled edit, leaves the text as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case EDIT_RESOURCE:
                // Writes the edited text into the in-memory resource as well as the TextView, so a
                // later refresh of this page shows the new text.
                RecordResource s = resourceList.get(position);
                String content = data.getStringExtra("content");
                textView.setText(content);
                s.setContent(content);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the emotion panel if it is open. Only a second press leaves, with the
        // same result extras as the top back button.
        if (mEmotionLayout.getVisibility() == View.VISIBLE) {
            mEmotionLayout.hideEmotionView();
        } else {
            Intent intent = new Intent();
            intent.putExtra("resourceDetail", "resourceDetail");
            intent.putExtra("objectId", objectId);
            intent.putExtra("objectType", objectType);
            intent.putExtra("picNum", imageNum);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed SHOW_PROGRESS, so showProgress does not fire after the
        // activity is gone.
        if (mHandler != null) {
            mHandler.removeMessages(SHOW_PROGRESS);
        }
        super.onDestroy();
    }

    // 更新ui
    public void onEventMainThread(FreshMainEvent event) {

        // The touch listener is rebuilt on every refresh, because its field r takes the resource
        // at the current position when the listener is created. A tap therefore edits the page
        // that was current at the last refresh.
        textView.setOnTouchListener(new View.OnTouchListener() {

            RecordResource r = resourceList.get(position);

            // A tap is a press and release at the same raw screen point within 200 ms. Anything
            // else counts as a scroll or a long press.
            private static final int MAX_CLICK_DURATION = 200;
            private long startClickTime;
            private float x;
            private float y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        x = event.getRawX();
                        y = event.getRawY();
                        Log.i("tag", "x :" + x + "y :" + y);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("tag", "x :" + event.getRawX() + "y :" + event.getRawY());
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        boolean xis = x == event.getRawX();
                        boolean yis = y == event.getRawY();
                        Log.i("tag", "xis" + xis);
                        Log.i("tag", "yis" + yis);
                        // The raw coordinates must match exactly, so a move of even one pixel is
                        // treated as scrolling the text, not a tap.
                        if (xis && yis) {
                            if (clickDuration < MAX_CLICK_DURATION) {// 点击事件
                                Log.i("tag", "clickDuration" + clickDuration);
                                if (NetworkUtil.isNetworkAvailable(ResourceDetailActivityOld.this)
                                        && canclick) {
                                    // Cookbooks need the cookbook permission and type 4 notices
                                    // the notice permission. Any other type is allowed unless the
                                    // viewer is a principal without edit permission. For example,
                                    // a principal tapping a blog's text needs hasEditAuth.
                                    if (objectType == 6 ? hasCookBookAuth :
                                            objectType == 4 ? hasMasterNoticeAuth : roleType != 2 || hasEditAuth) {
                                        Intent intent1 = new Intent(ResourceDetailActivityOld.this, EditActResourceContentActivity.class);

                                        intent1.putExtra("content", r.getContent());
                                        intent1.putExtra("resourceId", r.getId());
                                        intent1.putExtra("resourceType", resourceType);
                                        intent1.putExtra("resourceUrl", r.getResourceUrl());
                                        intent1.putExtra("dataType", r.getDataType());
                                        // The new text comes back through onActivityResult under
                                        // EDIT_RESOURCE.
                                        startActivityForResult(intent1, EDIT_RESOURCE);
                                        Utils.enterBottomAnim(ResourceDetailActivityOld.this);
                                    }

                                }
                            }

                        }
                        break;
                }
                // Returning false lets the TextView still handle the event, so scrolling and long
                // click keep working.
                return false;
            }
        });
        // Redraws the controls for resourceList.get(position).
        if ((event.type & FRESH_CONTENT) == FRESH_CONTENT) {//显示赞和评论
            // Unaudited records hide like and comment unless the viewer wrote them. This method
            // never makes them visible again.
            if (!auditStatus && !createByMySelf) {
                likeLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
            }
            RecordResource r = resourceList.get(position);//通过position来定位图片
            // The comment count comes from the local DB for this resource only. The server's
            // comments were stored there by the record request, and new comments by the comment
            // handler.
            resCommentCount = 0;
            commentList = commentDBService.findAllByRecordIdAndRecordTypeAndSourceIdAndSourceType(
                    objectId, objectType, r.getId(), resourceType);
            resCommentCount = (commentList == null ? 0 : commentList.size());
            textView.scrollTo(0, 0);
            textView.setText(r.getContent());

            if (fromComment) {
                imagNumText.setText("1/1");
            } else {
                // The counter is 1-based. For example, position 0 of 4 resources shows "1/4".
                imagNumText.setText((position + 1) + "/" + resourceList.size());
            }
            //设置收藏，标记相关
            if (roleType == 3) {
                // For parents, type 5 resources show the collect icon from getIStore(). Type 4
                // resources show the mark icon only when the album belongs to the parent's own
                // child.
                if (resourceType == 5) {
                    ActivityResource ar = (ActivityResource) r;
                    if (ar.getIStore()) {
                        collectImg.setBackgroundResource(R.drawable.add_favorite_active_btn);
                    } else {
                        collectImg.setBackgroundResource(R.drawable.collect_btn);
                    }

                } else if (resourceType == 4) {
                    if (app.getChildId() == objectOwnId) {//是自己的记录才有标记功能
                        if (((AlbumResource) r).getIMark()) {
                            markImg.setBackgroundResource(R.drawable.mark_solid);
                        } else {
                            markImg.setBackgroundResource(R.drawable.mark_btn);
                        }
                    }
                }
            }

            // Text with content is always shown. Empty text keeps its gray area only for viewers
            // who may add text, following the same roles as canclick plus the principal's edit
            // permission and the notice and cookbook permissions.
            if (StringUtil.hasLength(r.getContent())) {
                textView.setVisibility(View.VISIBLE);
                grayView.setVisibility(View.VISIBLE);
            } else {//内容为空，老师端无编辑权限则不显示灰色编辑区
                if ((roleType == 1
                        && (objectType == 5
                        || objectType == 3
                        || objectType == 2))
                        || (roleType == 3
                        && objectType == 1 && objectOwnId == app.getChildId())
                        || (roleType == 2
                        && (objectType == 5
                        || objectType == 2
                        || objectType == 3)
                        && hasEditAuth)
                        || ((objectType == 4 && hasMasterNoticeAuth))
                        || ((objectType == 6) && hasCookBookAuth)) {
                    textView.setVisibility(View.VISIBLE);
                    grayView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                    grayView.setVisibility(View.GONE);
                }
            }

            // Applies the bar state, so a refresh keeps the bars as the user last set them.
            if (show) {
                topLayout.setVisibility(View.VISIBLE);
                btnLayout.setVisibility(View.VISIBLE);
            } else {
                topLayout.setVisibility(View.GONE);
                btnLayout.setVisibility(View.GONE);
            }

            // Share and mark are made visible only for a parent's own album resources. This method
            // does not hide them in the other cases.
            if (resourceType == 4 && roleType == 3
                    && app.getChildId() == objectOwnId) {//自己相册，其他几种不显示
                shareLayout.setVisibility(View.VISIBLE);
                markLayout.setVisibility(View.VISIBLE);
            }
            // The like icon and count come from the resource fields, so likeListener's DB updates
            // show up only after those fields change.
            if (r.getILike()) {
                likeImg.setBackgroundResource(R.drawable.heart_solid);
            } else {
                likeImg.setBackgroundResource(R.drawable.zan_num_btn);
            }
            likeText.setText(r.getLikeCount() + "");
            commentText.setText(resCommentCount + "");


        }
        // The save confirmation arrives here so that the toast is shown on the main thread.
        if ((event.type & FRESH_SAVE_TOAST) == FRESH_SAVE_TOAST) {
            ToastUtil.ImageToast(getApplicationContext(), R.drawable.add_success_right, "图片已保存本地", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Writes the fetched bitmap into the system image store. A null URI means the insert failed,
     * and then neither the toast nor the scan happens.
     */
    public void onEventAsync(SavePicSynEvent event) {
        Bitmap bitmap = event.bitmap;
        String uriString = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
        if (null != uriString) {
            Uri uri = Uri.parse(uriString);
            eventBus.post(new FreshMainEvent(FRESH_SAVE_TOAST));
            // Asks the media scanner to index the new file, using the path read back from the
            // image store's DATA column.
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + getFilePathByContentResolver(getApplicationContext(), uri))));
        }
    }

    /**
     * Runs on an async event thread, so the blocking POST is done here. The URL suffix follows
     * objectType, and an unknown type posts to the base URL alone.
     */
    public void onEventAsync(ObjectReqAsyncEvent event) {
        String url = GrowBookUtils.getBaseUrl(this);
        switch (objectType) {
        case 1:
            url += "album/detail";
            break;

        case 2:
            url += "activity/detail";
            break;

        case 3:
        case 4:
            url += "notice/detail";
            break;

        case 5:
            url += "blog/detail";
            break;

        case 6:
            url += "cookBook/detail";
            break;

        default:
            break;
        }

        List<NameValuePair> values = new ArrayList<NameValuePair>();
        // Asks for the record together with its comments and likes, on behalf of the current
        // identity.
        values.add(new BasicNameValuePair("id", objectId + ""));
        values.add(new BasicNameValuePair("targetId", roleId + ""));
        values.add(new BasicNameValuePair("targetType", roleType + ""));
        values.add(new BasicNameValuePair("showCommentsAndLikes", "true"));
        values.add(new BasicNameValuePair("fromType", "10"));
        String response = BaseRequest.postRequest(url, values);
        if (StringUtil.hasLength(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                int res = obj.getInt("result");
                // Result 0 carries the record. Each branch keeps the stored instance as the record
                // field, then saves its resources, its likes (under the record-level source type)
                // and its comments, so offline views see the same data.
                if (res == 0) {
                    JSONObject dataObj = obj.getJSONObject("data");
                    switch (objectType) {
                    case 1:
                        Album httpAlbum = JsonParseUtil.parseAlbum(dataObj);
                        if (httpAlbum != null) {
                            album = albumDBService.saveOrUpdate(httpAlbum);
                            AlbumResourceDBService.getInstance()
                                    .saveOrUpdate(album, httpAlbum.getAlbumResourceList());
                            likeDBService.saveOrUpdate(objectId,
                                    GrowBookUtils.convertIndexTypeToSourceType(objectType),
                                    httpAlbum.getLikeList());
                            commentDBService.saveOrUpdateByRecordId(objectId, objectType,
                                    httpAlbum.getCommentList());
                        }
                        break;

                    case 2:
                        Activiti httpAct = JsonParseUtil.parseActiviti(dataObj);
                        if (httpAct != null) {
                            act = activityDBService.saveOrUpdate(httpAct);
                            ActivityResourceDBService.getInstance()
                                    .saveOrUpdate(act, httpAct.getActivityResourceList());
                            likeDBService.saveOrUpdate(objectId,
                                    GrowBookUtils.convertIndexTypeToSourceType(objectType),
                                    httpAct.getLikeList());
                            commentDBService.saveOrUpdateByRecordId(objectId, objectType,
                                    httpAct.getCommentList());
                        }
                        break;

                    case 3:
                    case 4:
                        Notice httpNotice = JsonParseUtil.parseNotice(dataObj);
                        if (httpNotice != null) {
                            notice = noticeDBService.saveOrUpdate(httpNotice);
                            NoticeResourceDBService.getInstance()
                                    .saveOrUpdate(notice, httpNotice.getNoticeResourceList());
                            likeDBService.saveOrUpdate(objectId,
                                    GrowBookUtils.convertIndexTypeToSourceType(objectType),
                                    httpNotice.getLikeList());
                            commentDBService.saveOrUpdateByRecordId(objectId, objectType,
                                    httpNotice.getCommentList());
                        }
                        break;

                    case 5:
                        Blog httpBlog = JsonParseUtil.parseBlog(dataObj);
                        if (httpBlog != null) {
                            blog = blogDBService.saveOrUpdate(httpBlog);

                            BlogResourceDBService.getInstance()
                                    .saveOrUpdate(blog, httpBlog.getBlogResourceList());
                            likeDBService.saveOrUpdate(objectId,
                                    GrowBookUtils.convertIndexTypeToSourceType(objectType),
                                    httpBlog.getLikeList());
                            commentDBService.saveOrUpdateByRecordId(objectId, objectType,
                                    httpBlog.getCommentList());
                        }
                        break;

                    case 6:
                        CookBook httpCookBook = JsonParseUtil.parseCookBook(dataObj);
                        if (httpCookBook != null) {
                            cookBook = cookBookDBService.saveOrUpdate(httpCookBook);

                            CookBookResourceDBService.getInstance()
                                    .saveOrUpdate(cookBook, httpCookBook.getCookBookResourceList());
                            likeDBService.saveOrUpdate(objectId,
                                    GrowBookUtils.convertIndexTypeToSourceType(objectType),
                                    httpCookBook.getLikeList());
                            commentDBService.saveOrUpdateByRecordId(objectId, objectType,
                                    httpCookBook.getCommentList());
                        }
                        break;

                    default:
                        break;
                    }

                } else if (res == -1) {
                    getLocalRecordObject();
                }
                // Runs for every parsed response, including result codes other than 0 and -1,
                // where the record fields keep whatever they held. An empty response or a JSON
                // error skips it, so no adapter is set.
                initResourceAndFlag();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on an async event thread. Empty text is ignored, and the comment goes to the resource
     * at position at the moment this runs.
     */
    public void onEventAsync(CommentSynEvent event) {
        String content = event.getmContent();
        if (!StringUtil.hasLength(content)) {
            return;
        }
        RecordResource resource = resourceList.get(position);
        String url = GrowBookUtils.getBaseUrl(this) + "comment/add";

        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("sourceId", resource.getId() + ""));
        values.add(new BasicNameValuePair("sourceType", resourceType + ""));
        values.add(new BasicNameValuePair("sTargetId", roleId + ""));
        values.add(new BasicNameValuePair("sTargetType", roleType + ""));
        values.add(new BasicNameValuePair("contents", content));
        String response = BaseRequest.postRequest(url, values);

        if (StringUtil.hasLength(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                int result = obj.getInt("result");
                // On success, the comment is rebuilt locally with the server's id and createAt
                // time, then saved so the count updates without fetching the record again.
                if (result == 0) {
                    JSONObject data = obj.getJSONObject("data");

                    Comment comment = new Comment();
                    comment.setSourceId(resource.getId());
                    comment.setSourceType(resourceType);
                    comment.setTargetType(roleType);
                    comment.setTargetId(roleId);
                    comment.setId(JsonUtil.getLongObject(data, "id"));
                    comment.setCreateAt(JsonUtil.getDate(data, "createAt"));
                    comment.setRecordId(objectId);
                    comment.setRecordType(objectType);
                    comment.setContent(content);
                    comment.setSourceUrl(resource.getResourceUrl());
                    comment.setDataType(resource.getDataType());
                    comment.setDataTime(resource.getDataTime());

                    // The identity is cast to the class that matches the role, so roleType must
                    // agree with the identity's actual type. Teachers and principals get sex 0,
                    // and parents take the child's sex and name plus relation.
                    switch (roleType) {
                        case 1:
                            TeacherClassRelation tcr = (TeacherClassRelation) identity;
                            comment.setTargetName(tcr.getName() + getString(R.string.teacher_str));
                            comment.setTargetSex(0);
                            comment.setTargetHeadUrl(tcr.getHeadUrl());
                            break;

                        case 2:
                            Principal principal = (Principal) identity;
                            comment.setTargetName(principal.getName() + GrowBookUtils
                                    .getPrincipalRoleName(this, principal.getRoleName()));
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
                    comment.setBlockStatus(0);
                    commentDBService.saveOrUpdate(comment);
                    eventBus.post(new FreshMainEvent(FRESH_CONTENT));
                } else if (9 == result) {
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

    // 发送阅读请求
    public void onEventAsync(ViewCountAsyncEvent event) {
        // Posts a read for this record and identity. The reply is ignored.
        String url = GrowBookUtils.getBaseUrl(this) + "read/saveRead";

        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("objectId", objectId + ""));
        values.add(new BasicNameValuePair("objectType", objectType + ""));
        values.add(new BasicNameValuePair("targetId", roleId + ""));
        values.add(new BasicNameValuePair("targetType", roleType + ""));
        BaseRequest.postRequest(url, values);
    }

    /**
     * Returns the DATA column of the single row behind uri. It returns null for a null uri or when
     * the query gives anything but exactly one row, and throws IllegalArgumentException when the
     * query returns no cursor. The cursor is closed in every case.
     */
    private String getFilePathByContentResolver(Context context, Uri uri) {
        String filePath = null;
        if (null == uri) {
            return filePath;
        }
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c == null) {
            throw new IllegalArgumentException(
                    "Query on " + uri + " returns null result.");
        }
        try {
            if (c.getCount() == 1 && c.moveToFirst()) {
                filePath = c.getString(
                        c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            c.close();
        }
        return filePath;
    }

    /**
     * Creates the comment dialog on first use. The back key hides the dialog and returns false, so
     * default key handling still runs.
     */
    private void showEditDialog() {
        if (commentEditDialog == null) {
            commentEditDialog = new CommentEditDialog(this, R.style.dialog);
            commentEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            commentEditDialog.setCanceledOnTouchOutside(true);
            commentEditDialog.setOnEmotionLayoutListener(this);
            commentEditDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {//在输入框模式监听，主要是按退回键的处理
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        hideCommentEditDialog();
                    }
                    return false;
                }
            });
        }
        // The keyboard is asked for and the emotion panel closed before the dialog shows, so only
        // one input surface is open at a time.
        showSoftKeyboard();
        if (mEmotionLayout.getVisibility() == View.VISIBLE) {
            mEmotionLayout.hideEmotionView();
        }
        commentEditDialog.show();
    }

    @Override
    public void sendMessage(String content) {
        // A second send within the debounce window of LastClickTime is ignored. Otherwise the
        // dialog and the panel close and the text is sent.
        if (!LastClickTime.isFastDoubleClick()) {// 防重复点击
            hideCommentEditDialog();
            mEmotionLayout.hideEmotionView();
            sendComment(content);
        }
    }

    @Override
    public void smileyBtnClick(boolean showEmotion) {
        // Moves the draft text between the dialog and the emotion panel in each direction, so
        // switching between keyboard and emoticons keeps what was typed.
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
        // A tap outside the emotion panel only closes it. The draft stays in the panel.
        mEmotionLayout.hideEmotionView();
    }

    /**
     * Hides the keyboard through the window modes before hiding the dialog. The dialog object is
     * kept for reuse.
     */
    private void hideCommentEditDialog() {
        if (commentEditDialog != null) {
            hideSoftKeyboard(this);
            commentEditDialog.hide();
        }
    }

    private void showSoftKeyboard() {
        if (commentEditDialog != null) {
            commentEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sets the hidden keyboard mode on both the dialog window and the activity window, since
     * either one may own the keyboard.
     */
    private void hideSoftKeyboard(Activity activity) {
        if (commentEditDialog != null) {
            commentEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Shared by the adapter and onPageSelected for every picture load.
     */
    ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            imageLoadFailed = false;
            // The bar appears only if the load takes longer than 100 ms, so pictures that load
            // quickly don't flash it.
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 100);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Only sets the flag. The bar stays as it was until the next page change shows it
            // again at 0.
            imageLoadFailed = true;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            imageLoadFailed = false;
            mHandler.removeMessages(SHOW_PROGRESS);
            hideProgress();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            imageLoadFailed = false;
            hideProgress();
        }
    };

    ImageLoadingProgressListener loadingProgressListener = new ImageLoadingProgressListener() {
        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // Integer percent of the bytes received. For example, 30000 of 120000 gives 25.
            int precent = current * 100 / total;
            progressBar.setProgress(precent);
        }
    };

    // 赞或取消赞后同步本地数据
    LikeListener likeListener = new LikeListener() {
        // Receives the resource after the like request. getILike() already holds the new state,
        // true for liked and false for unliked. Likes are stored against the whole record
        // (objectId), not the single picture.
        @Override
        public void callback(Object object, boolean isCollect) {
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
            if (likeRes.getILike()) {
                boolean likedAlready = false;
                // Skips adding a row when this identity already has a like on the record, which
                // keeps repeated callbacks from duplicating it.
                List<Like> temp = likeDBService.findAllBySourceIdAndSourceType(objectId,
                        GrowBookUtils.convertIndexTypeToSourceType(objectType));
                for (Like like : temp) {
                    if (like.getLikerId() == roleId && like.getLikerType() == roleType) {
                        likedAlready = true;
                    }
                }
                if (!likedAlready) {
                    Like reclike = new Like();
                    reclike.setLikerId(roleId);
                    reclike.setLikerType(roleType);
                    reclike.setSourceId(objectId);
                    reclike.setSourceType(GrowBookUtils.convertIndexTypeToSourceType(objectType));
                    reclike.setSex(0);
                    reclike.setLikerHeadUrl(identity.getHeadUrl());
                    reclike.setOperatorName(identity.getName()
                            + GrowBookUtils.getIdentityRelation(ResourceDetailActivityOld.this, identity));
                    reclike.setCreateAt(new Date(System.currentTimeMillis()));
                    // The local like uses the current time in milliseconds as its id.
                    reclike.setId(System.currentTimeMillis());
                    likeDBService.saveOrUpdate(reclike);
                    // Marks the record itself as liked, loading it from the DB first if the field
                    // is still null.
                    switch (objectType) {
                        case 1:
                            if (album == null) {
                                album = albumDBService.findById(objectId);
                            }
                            if (album != null) {
                                album.setILike(true);
                                album.update();
                            }
                            break;

                        case 2:
                            if (act == null) {
                                act = activityDBService.findById(objectId);
                            }
                            if (act != null) {
                                act.setILike(true);
                                act.update();
                            }
                            break;

                        case 3:
                        case 4:
                            if (notice == null) {
                                notice = noticeDBService.findById(objectId);
                            }
                            if (notice != null) {
                                notice.setILike(true);
                                notice.update();
                            }
                            break;

                        case 5:
                            if (blog == null) {
                                blog = BlogDBService.getInstance().findById(objectId);
                            }
                            if (blog != null) {
                                blog.setILike(true);
                                blog.update();
                            }
                            break;

                        case 6:
                            if (cookBook == null) {
                                cookBook = cookBookDBService.findById(objectId);
                            }
                            if (cookBook != null) {
                                cookBook.setILike(true);
                                cookBook.update();
                            }
                            break;

                        default:
                            break;
                    }
                }
            } else {
                // Unliking deletes this identity's like rows for the record.
                likeDBService.deleteBySourceIdAndSourceTypeAndLikeIdAndLikeType(objectId,
                        GrowBookUtils.convertIndexTypeToSourceType(objectType), roleId, roleType);
            }
        }
    };

    private PhotoViewAttacher.OnViewTapListener viewTapListener = new PhotoViewAttacher.OnViewTapListener() {

        @Override
        public void onViewTap(View view, float x, float y) {
            // A tap on the picture shows the bars if they are hidden, or hides them if they are
            // shown.
            if (show) {//显示状体
                topLayout.setVisibility(View.GONE);
                btnLayout.setVisibility(View.GONE);

            } else {
                topLayout.setVisibility(View.VISIBLE);
                btnLayout.setVisibility(View.VISIBLE);
            }
            show = !show ? true : false;
        }
    };

    /**
     * Created as a field while the activity is constructed on the main thread, so SHOW_PROGRESS is
     * handled on the main thread.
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
     * One PhotoView per resource. Pages are created and removed by the pager, and each view is its
     * own key object.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return resourceList.size();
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
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnViewTapListener(viewTapListener);
            // The page index becomes the view id, so onPageSelected can find the page with
            // findViewById.
            photoView.setId(position);
            // Only the page matching positionSelected starts downloading here. Neighbour pages
            // stay empty until selected.
            if (position == positionSelected) {
                RecordResource r = resourceList.get(position);
                mImageLoader.displayImage(GrowBookUtils.getImageUrl(ResourceDetailActivityOld.this,
                        r.getResourceUrl(), "m", r.getRotate()),
                        photoView, options, loadingListener, loadingProgressListener);
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }
    }

    /**
     * Resets to 0 before showing, so a new load never starts from an old percentage.
     */
    private void showProgress() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
    }

    // 保存图片
    private class SavePicSynEvent {
        /**
         * May be null if loadImageSync could not load the picture.
         */
        public Bitmap bitmap;

        public SavePicSynEvent(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * Marker event for the record request, handled by onEventAsync(ObjectReqAsyncEvent). It has no
     * fields, because everything it needs is read from the activity's fields.
     */
    private class ObjectReqAsyncEvent {

    }

    /**
     * Marker event for the read count request, handled by onEventAsync(ViewCountAsyncEvent).
     */
    private class ViewCountAsyncEvent {

    }

    /**
     * Main thread redraw request. type holds FRESH_CONTENT, FRESH_SAVE_TOAST or both bits.
     */
    private class FreshMainEvent {
        public int type;

        public FreshMainEvent(int type) {
            this.type = type;
        }
    }

    /**
     * Carries the comment text to onEventAsync(CommentSynEvent), which drops it when empty.
     */
    private class CommentSynEvent {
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
}
