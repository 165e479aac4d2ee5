/*
 * Shows one record (an album, activity, notice, blog or cookbook, chosen by the objectType extra)
 * as a list of its pictures or videos followed by a row with the record's own text. requestData
 * first loads the record from the local database, then, when the network is up, fetches its detail
 * from the server, saves it locally and loads again; each load ends in FreshActMainEvent, which
 * sets the title, the edit and audit buttons and the adapter's rows. Background work and UI
 * updates are split into events posted on eventBus, following the onEventAsync and
 * onEventMainThread naming. The handlers share the five entity fields, resourceList, editEnabled,
 * auditStatus and createByMySelf. The edit button first asks the server whether the record may
 * still be edited and only then opens the matching editor. The audit button sends an audit request
 * and updates the local copies afterwards.
 */
package com.quatetix.grow.android.activity.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.LikeAndCollectActivity;
import com.quatetix.grow.android.activity.album.AlbumAddAndModifyActivity;
import com.quatetix.grow.android.activity.blog.BlogAddAndModifyActivity;
import com.quatetix.grow.android.activity.cookbook.CookBookAddAndModifyActivity;
import com.quatetix.grow.android.activity.my.SubjectDetailsActivity;
import com.quatetix.grow.android.activity.notice.NoticeAddAndModifyActivity;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.ActivityResource;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.db.entity.Blog;
import com.quatetix.grow.android.db.entity.BlogResource;
import com.quatetix.grow.android.db.entity.CookBook;
import com.quatetix.grow.android.db.entity.CookBookResource;
import com.quatetix.grow.android.db.entity.FindIndexRecord;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Notice;
import com.quatetix.grow.android.db.entity.NoticeResource;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.dbservice.ActivityDBService;
import com.quatetix.grow.android.dbservice.ActivityResourceDBService;
import com.quatetix.grow.android.dbservice.AlbumDBService;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;
import com.quatetix.grow.android.dbservice.BlogDBService;
import com.quatetix.grow.android.dbservice.BlogResourceDBService;
import com.quatetix.grow.android.dbservice.CookBookDBService;
import com.quatetix.grow.android.dbservice.CookBookResourceDBService;
import com.quatetix.grow.android.dbservice.FindIndexRecordDBService;
import com.quatetix.grow.android.dbservice.NoticeDBService;
import com.quatetix.grow.android.dbservice.NoticeResourceDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.activity.Flag;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.LastClickTime;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PermissionUtil;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.weixin.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one record. onClick is the click listener for the header buttons, the audit
 * button and the child views of every list row, and it tells them apart by view id. The like,
 * collect and mark events it posts, and eventBus itself, come from LikeAndCollectActivity. The
 * lint suppression covers the inflate calls with a null parent in the adapter.
 */
@SuppressLint("InflateParams")
public class ActInfoActivity extends LikeAndCollectActivity{
    private static final String LOG_TAG = ActInfoActivity.class.getName();

    /**
     * 编辑班级记录请求
     */
    private static final int EDIT_RECORD = 1;
    /**
     * 编辑班级记录关联图片或视频图片请求
     */
    private static final int EDIT_RESOURCE = 2;
    /**
     * 查看大图请求
     */
    private static final int SHOW_DETAIL = 3;
    /**
     * 编辑评论请求
     */
    private static final int EDIT_COMMENT = 4;
    /**
     * 查看主题
     */
    private static final int SHOW_SUBJECT = 5;
    private BaseApplication app;
    private ActivityDBService activityDBService;
    /**
     * Only the entity field that matches objectType is ever filled: act, album, blog, cookBook or
     * notice. Each stays null until it is found in the database or parsed from the detail
     * response. FreshActMainEvent treats all five being null as "no content".
     */
    private Activiti act;
    private AlbumDBService albumDBService;
    private Album album;
    private Blog blog;
    private Identity identity;
    /**
     * These three flags are read from PermissionUtil for the current identity in initData. The
     * same checks then gate the edit button, the empty-text tap target and content editing in
     * onClick.
     */
    private boolean hasEditAuth=false;
    private boolean hasCookBookAuth=false;
    private boolean hasMasterNoticeAuth=false;
    private CookBookDBService cookBookDBService;
    private CookBook cookBook;
    /**
     * headBtnRight is the edit button. Its visibility is set in initData and again in
     * FreshActMainEvent. Its enabled state follows editEnabled and the result of the server check
     * in PassToMainThread.
     */
    private Button headBtnLeft,headBtnRight;
    private TextView headTitle;
    private ListView listView;
    /**
     * Filled in place by onEvent(LoadDBAsyncEvent) and copied into the adapter by setList, so the
     * adapter only sees changes after setList runs. The whole list is also passed to
     * ResourceDetailActivity.
     */
    private List<RecordResource> resourceList = new ArrayList<RecordResource>();
    private MyAdapter adapter;
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    /**
     * Screen width in pixels. getView uses it to size each image row so the picture keeps its
     * aspect ratio.
     */
    private int screenWidth;
    /**
     * Comes from the intent and defaults to 0. The server requests are only sent when it is
     * non-null and non-zero.
     */
    private Long objectId;
    /**
     * 1 album, 2 activity, 3 and 4 notice, 5 blog, 6 cookbook, following the switch comments in
     * initData. Type 4 shares the notice code but is gated by the notice permission instead of the
     * role checks.
     */
    private int objectType;
    /**
     * Both come from the current identity. The code's own comments treat roleType 1 as a teacher
     * and 3 as a parent. Role 2 is the one that audits, and it needs hasEditAuth to edit
     * activities, notices and blogs.
     */
    private long roleId;
    private int roleType;
    /**
     * Set when a row's text or image is tapped. The EDIT_RESOURCE result reads them to update that
     * row's text in place, without a reload.
     */
    private ViewHolder selectHolder;
    private RecordResource selectResource;
    /**
     * Starts true. The detail request sets it false on an empty body or a non-zero result, and
     * FreshActMainEvent then greys out and disables the edit button.
     */
    private boolean editEnabled = true;
    private LinearLayout noContentLayout;
    private LinearLayout auditBtn;
    private ShareDialog shareDialog;
    private Notice notice;
    private NoticeDBService noticeDBService;
    /**
     * 页面的来源，删除记录时随结果返回
     */
    private int from = 1;

    /**
     * Set false when a loaded activity, notice or blog has audit status 0. Only updateRecord sets
     * it back to true, after a successful audit. It controls the audit button and the like/comment
     * bar.
     */
    private boolean auditStatus = true;//默认是审核通过的
    /**
     * Set true when role 1's id matches the record's teacher id (for notices, only type 3). It
     * lets that user see the like/comment bar of their own unaudited record.
     */
    private boolean createByMySelf = false;//不是我自己创建的

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // initview must run before initData, because initData changes headBtnRight and attaches
        // the adapter to listView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail_info);
        initview();
        initData();

    }

    private void initData() {
        screenWidth = ScreenUtil.screenWidthPixels(this);
        app = (BaseApplication) getApplication();
        activityDBService = ActivityDBService.getInstance();
        noticeDBService = NoticeDBService.getInstance();
        albumDBService = AlbumDBService.getInstance();
        // A missing extra gives 0, which makes both server handlers skip their request.
        objectId = getIntent().getLongExtra("objectId",0);
        objectType = getIntent().getIntExtra("objectType",0);
        roleId = app.getIdentityId();
        roleType=app.getIdentityType();
        cookBookDBService = CookBookDBService.getInstance();
        from = getIntent().getIntExtra("from",from);

        identity = app.getCurrentIdentity();
        // The three permission flags must be set before the switch below and before any row is
        // bound, since both read them.
        hasEditAuth = PermissionUtil.getPermission(identity, PermissionUtil.Permission.PERMISSION_SCHOOL_DATA_EDIT);
        hasCookBookAuth = PermissionUtil.getPermission(identity, PermissionUtil.Permission.PERMISSION_COOK_BOOK);
        hasMasterNoticeAuth = PermissionUtil.getPermission(identity, PermissionUtil.Permission.PERMISSION_NOTICE);

        // Sets the first visibility of the edit button from role and permission. Album records
        // start hidden, but FreshActMainEvent shows the button when the album belongs to the app's
        // current child. Types 4 and 6 are checked again there once the record is loaded. Any
        // other objectType keeps the layout's default.
        switch (objectType) {
            case 1://相册
                headBtnRight.setVisibility(View.GONE);
                break;
            case 2://活动
            case 3://通知
            case 5://博客
            if (roleType ==1||(roleType==2&&hasEditAuth)) {//园长和老师具有修改的权限 家长没有修改的权限
                headBtnRight.setVisibility(View.VISIBLE);
            } else {
                headBtnRight.setVisibility(View.GONE);
            }
            break;
            case 4:
              if (hasMasterNoticeAuth){
                  headBtnRight.setVisibility(View.VISIBLE);
              }else {
                  headBtnRight.setVisibility(View.GONE);

              }
                break;
            case 6://食谱
                if (hasCookBookAuth){
                    headBtnRight.setVisibility(View.VISIBLE);
                }else {
                    headBtnRight.setVisibility(View.GONE);
                }
                break;
        }
        mImageLoader = app.getImageLoader();
        options = app.getViewPageImageOptions();
        // With the Universal Image Loader arguments (pauseOnScroll false, pauseOnFling true),
        // image loading pauses only while the list is flinging.
        listView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, false, true));
        // The adapter must exist before requestData, because the event chain ends in
        // adapter.setList.
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        requestData();
    }

    private void initview() {
        headTitle = (TextView) findViewById(R.id.head_title);
        headBtnLeft = (Button) findViewById(R.id.head_btn_left);
        headBtnRight = (Button) findViewById(R.id.head_btn_right);
        listView = (ListView) findViewById(R.id.list_view);
        // Default edit icon. Handlers that disable editing swap it for the grey variant.
        headBtnRight.setBackgroundResource(R.drawable.edit_record);
        noContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);
        auditBtn = (LinearLayout) findViewById(R.id.audit_btn);
        headBtnLeft.setOnClickListener(this);
        headBtnRight.setOnClickListener(this);
        auditBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Back button. It reads the like state of whichever entity is loaded, or false and 0
            // if none is. It broadcasts an "update" for this record to the find-index listeners
            // and returns iLike and likeNum to the caller.
            case R.id.head_btn_left:
                boolean iLike = false;
                int likeNum = 0;
                Intent intent = new Intent();
                switch (objectType) {
                    case 1:
                        if (album != null) {
                            iLike = album.getILike();
                            likeNum = album.getLikeCount();
                        }
                        break;
                    case 2:
                        if (act != null) {
                            iLike = act.getILike();
                            likeNum = act.getLikeCount();
                        }
                        break;
                    case 3:
                    case 4:
                        if (notice != null) {
                            iLike = notice.getILike();
                            likeNum = notice.getLikeCount();
                        }
                        break;
                    case 5:
                        if (blog != null) {
                            iLike = blog.getILike();
                            likeNum = blog.getLikeCount();
                        }
                        break;
                    case 6:
                        if (cookBook != null) {
                            iLike = cookBook.getILike();
                            likeNum = cookBook.getLikeCount();
                        }
                        break;
                }
                intent.setAction("com.quatetix.grow.android.activity.classspace.findIndex");
                intent.putExtra("update", "update");
                intent.putExtra("objectId", objectId);
                intent.putExtra("objectType", objectType);
                this.sendBroadcast(intent);
                Intent intent1 = new Intent();
                intent1.putExtra("iLike", iLike);
                intent1.putExtra("likeNum", likeNum);
                this.setResult(RESULT_OK, intent1);
                // Sets the shared static flag before finishing.
                Flag.hasShow=true;
                finish();
                break;
            // Editing needs the network. The fast double-click guard lets only one server check
            // start at a time. The button stays disabled until PassToMainThread or
            // ResetHeadBtnRigth enables it again.
            case R.id.head_btn_right:
                if (!NetworkUtil.isNetworkAvailable(this))
                    return;
                //判断日志是否修改或删除
                if (!LastClickTime.isFastDoubleClick()) {//防止快速点击
                    headBtnRight.setEnabled(false);
                    eventBus.post(new JudgeAsyncEvent());
                }

                break;

            // Only role 2 can start an audit. The button is disabled until RefreshMainEvent
            // arrives.
            case R.id.audit_btn://审核
                if (!NetworkUtil.isNetworkAvailable(this))
                    return;
                if (roleType==2){
                    auditBtn.setEnabled(false);
                    eventBus.post(new AsyncRequestEvent());
                }
                break;
            // A tapped row text opens the text editor. The permission gate below uses the same
            // per-type rules as initData: the cookbook permission for 6, the notice permission for
            // 4, and for the rest role 2 needs hasEditAuth.
            case R.id.content_text_view:
                Log.d(LOG_TAG, "v====" + v);
                if (objectType == 6) {
                  if (!hasCookBookAuth){
                      return;
                  }
                }else if (objectType==4){
                    if (!hasMasterNoticeAuth){
                        return;
                    }
                } else {
                    if (roleType == 2 && !hasEditAuth) {
                        return;
                    }
                }
                // The tag is the row's ViewHolder, set in getView. Keeping it lets the
                // EDIT_RESOURCE result write the new text straight into this row.
                selectHolder = (ViewHolder) v.getTag();
                selectResource = selectHolder.resource;
                intent = new Intent(ActInfoActivity.this, EditActResourceContentActivity.class);
                intent.putExtra("content", selectResource.getContent());
                intent.putExtra("resourceId", selectResource.getId());
                // The editor and the comment screen expect a source type, so objectType is
                // converted through GrowBookUtils.
                intent.putExtra("resourceType", GrowBookUtils.convertResourceIndexTypeToSourceType(objectType));
                intent.putExtra("dataType", selectResource.getDataType());
                startActivityForResult(intent, EDIT_RESOURCE);

                Utils.enterBottomAnim(ActInfoActivity.this);
                break;
            // The tag is the row's RecordResource. Resources whose id Utils.isLocalData reports as
            // local get no comment screen.
            case R.id.comment_item_layout:
                RecordResource r = (RecordResource) v.getTag();
                if (!Utils.isLocalData(r.getId())) {
                    intent = new Intent(this, CommentActivity.class);
                    intent.putExtra("objectId", r.getId());
                    intent.putExtra("objectType", GrowBookUtils.convertResourceIndexTypeToSourceType(objectType));
                    intent.putExtra("likeNum", r.getLikeCount());
                    intent.putExtra("iLike", r.getILike());
                    intent.putExtra("url", GrowBookUtils.getImageUrl(this, r.getResourceUrl(), "m", r.getRotate()));
                    intent.putExtra("from", 2);
                    startActivityForResult(intent, EDIT_COMMENT);
                }

                break;
            // The like icon and count views are passed along with the event so the
            // LikeAndCollectActivity handler can update them after the request.
            case R.id.like_item_layout:
                if (!NetworkUtil.isNetworkAvailable(this))
                    return;
                ImageView img = (ImageView) v.findViewById(R.id.like_item_img);
                TextView tv = (TextView) v.findViewById(R.id.like_item_text);
                eventBus.post(new LikeAndCollectActivity.ZanSynEvent(GrowBookUtils.convertResourceIndexTypeToSourceType(objectType), v.getTag(), v, img, tv, roleId, roleType, this, objectType));
                break;
            case R.id.collect_item_layout:
                if (!NetworkUtil.isNetworkAvailable(this))
                    return;
                // Flag.canClick is a static gate, cleared here so further collect taps are ignored
                // while it stays false. The tag can be cast to ActivityResource because the
                // collect button is only shown for parents viewing activities.
                if (Flag.canClick) {
                    ActivityResource ar = (ActivityResource) v.getTag();
                    img = (ImageView) v.findViewById(R.id.collect_item_img);
                    eventBus.post(new LikeAndCollectActivity.CollectSynEvent(ar, v, img, app.getChildId(), roleId, this));
                    Flag.canClick = false;
                }
                break;
            case R.id.mark_item_layout:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    return;
                }
                // The mark button is only shown on album rows, so its tag is an AlbumResource.
                AlbumResource arc = (AlbumResource) v.getTag();
                img = (ImageView) v.findViewById(R.id.mark_item_img);
                eventBus.post(new LikeAndCollectActivity.MarkSynEvent(arc, v, img, this));
                break;
            case R.id.subject_text_view:
                // The subject link sits in the text row and only appears when the activity has a
                // subject name.
                intent = new Intent(this, SubjectDetailsActivity.class);
                intent.putExtra("subjectId",act.getSubjectId());
                startActivityForResult(intent, SHOW_SUBJECT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing here.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case EDIT_RECORD:
                // The editor reports a deletion. The record is announced as deleted to the
                // find-index listeners, and "from" plus "delete" go back to the caller before this
                // screen closes.
                if (data.hasExtra("delete")) {
                    adapter.setList(resourceList);
                    Intent intent = new Intent();
                    intent.putExtra("delete", "delete");
                    intent.putExtra("objectId", objectId);
                    intent.putExtra("objectType", objectType);
                    intent.setAction("com.quatetix.grow.android.activity.classspace.findIndex");
                    this.sendBroadcast(intent);

                    Intent intent1 = new Intent();
                    intent1.putExtra("from", from);
                    intent1.putExtra("delete", "delete");
                    setResult(RESULT_OK, intent1);
                    finish();
                } else if (data.hasExtra("update")) {
                    // The editor saved changes, so the record is reloaded from the database. A
                    // false flag means the empty layout is shown only when offline.
                    eventBus.post(new LoadDBAsyncEvent(false));
                } else {
                    // No extra means nothing was deleted or updated, so only the loaded entity is
                    // refreshed, without rebuilding the rows.
                    switch (objectType) {
                        case 1:
                            if (album != null) {
                                album.refresh();
                            }
                            break;
                        case 2:
                            if (act != null) {
                                act.refresh();
                            }
                            break;
                        case 3:
                        case 4:
                            if (notice != null) {
                                notice.refresh();
                            }
                            break;
                        case 5:
                            if (blog != null) {
                                blog.refresh();
                            }
                            break;
                        case 6:
                            if (cookBook!=null){
                                cookBook.refresh();
                            }
                            break;
                    }
                }
                break;
            case EDIT_RESOURCE:
                // selectResource and selectHolder still point at the row tapped in onClick, so
                // only that row's text changes.
                String content = data.getStringExtra("content");
                selectResource.setContent(content);
                selectHolder.contentTextView.setText(content);
                break;
            case SHOW_DETAIL:
            // Viewing details or comments can change like and comment counts, so the rows are
            // reloaded from the database.
            case EDIT_COMMENT:
                eventBus.post(new LoadDBAsyncEvent(false));
                break;
        }

    }

    /**
     * The local load runs first so cached data appears at once. The server load, flagged true,
     * follows only when the network is up, and itself ends with a database load carrying that
     * flag.
     */
    public void requestData() {
        eventBus.post(new LoadDBAsyncEvent(false));
        if (NetworkUtil.isNetworkAvailable(this)) {
            eventBus.post(new LoadHttpAsyncEvent(true));
        }
    }

    /**
     * Posts to the same detail endpoint as the server load, only to get its "result" code, and
     * passes that code to PassToMainThread. For example, objectType 2 posts id, targetId and
     * targetType to the base URL plus "activity/detail". An empty response re-enables the edit
     * button.
     */
    public void onEventAsync(JudgeAsyncEvent event) {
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
        }
        if (objectId != null && objectId != 0) {
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("id", "" + objectId));
            values.add(new BasicNameValuePair("targetId", "" + roleId));
            values.add(new BasicNameValuePair("targetType", "" + roleType));
            Log.d("ceshi", "url" + url + "id" + objectId + "targetId" + roleId + "targetType" + roleType);
            String str = BaseRequest.postRequest(url, values);
            if (StringUtil.hasLength(str))
                try {
                    int res = new JSONObject(str).getInt("result");
                    Log.d("ceshi", "state : " + res);
                    eventBus.post(new PassToMainThread(res));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            else {
                eventBus.post(new ResetHeadBtnRigth());
            }

        }
    }
    public void onEventMainThread(ResetHeadBtnRigth event){
        headBtnRight.setEnabled(true);
    }

    /**
     * Acts on the server's answer to the edit check. Codes -1 and 9 grey out and disable the
     * button. Code 0 opens the editor for the record's type with its id under a type-specific
     * extra key, then enables the button again. Any other code leaves the button as it is, which
     * is still disabled from the click.
     */
    public void onEventMainThread(PassToMainThread event) {
        int res = event.result;
        switch (res) {
            //失败
            case -1:
                headBtnRight.setBackgroundResource(R.drawable.edit_record_grey);
                headBtnRight.setEnabled(false);
                break;
            //成功
            case 0:
                if (objectType == 2) {
                    Intent intent1 = new Intent(ActInfoActivity.this, ActAddAndModifyActivity.class);
                    intent1.putExtra("activityId", objectId);
                    startActivityForResult(intent1, EDIT_RECORD);
                } else if (objectType == 3||objectType==4) {
                    Intent intent1 = new Intent(ActInfoActivity.this, NoticeAddAndModifyActivity.class);
                    intent1.putExtra("noticeId", objectId);
                    startActivityForResult(intent1, EDIT_RECORD);
                }else if (objectType==1){
                    Intent intent1 = new Intent(ActInfoActivity.this, AlbumAddAndModifyActivity.class);
                    intent1.putExtra("albumId", objectId);
                    startActivityForResult(intent1, EDIT_RECORD);
                }else if (objectType==5){
                    Intent intent1 = new Intent(ActInfoActivity.this, BlogAddAndModifyActivity.class);
                    intent1.putExtra("blogId", objectId);
                    startActivityForResult(intent1, EDIT_RECORD);
                }else if (objectType==6){
                    Intent intent1 = new Intent(ActInfoActivity.this, CookBookAddAndModifyActivity.class);
                    intent1.putExtra("cookBookId", objectId);
                    startActivityForResult(intent1, EDIT_RECORD);
                }
                headBtnRight.setEnabled(true);
                break;
            case 9:
                headBtnRight.setBackgroundResource(R.drawable.edit_record_grey);
                headBtnRight.setEnabled(false);
                break;
        }
    }

    /**
     * Fetches the record's detail. On result 0, the "data" object is parsed into the entity for
     * objectType, saved, and its resources are saved against the saved instance. An empty body or
     * a non-zero result sets editEnabled false, and a JSON error is only logged. A database load
     * with the same flag is posted in every case.
     */
    public void onEventAsync(LoadHttpAsyncEvent event) {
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
        }
        if (objectId != null && objectId != 0) {
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("id", "" + objectId));
            values.add(new BasicNameValuePair("targetId", "" + roleId+""));
            values.add(new BasicNameValuePair("targetType", ""+roleType));
            Log.d("ceshi","url"+url+"id"+objectId+"targetId"+roleId+"targetType"+roleType);
            String str = BaseRequest.postRequest(url, values);
            if (StringUtil.hasLength(str)) {
                try {
                    JSONObject obj = new JSONObject(str);

                    int res = obj.getInt("result");
                    if (res == 0) {
                        JSONObject dataObj = obj.getJSONObject("data");
                        switch (objectType) {
                            case 1:
                                Album httpAlbum =  JsonParseUtil.parseAlbum(dataObj);
                                if (httpAlbum !=null){
                                    // The instance returned by saveOrUpdate replaces the field, so
                                    // the later database load refreshes and reads that stored
                                    // record and its resources.
                                    album = albumDBService.saveOrUpdate(httpAlbum);

                                    AlbumResourceDBService.getInstance().saveOrUpdate(album, httpAlbum.getAlbumResourceList());
                                }

                                break;
                            case 2:
                                Activiti httpAct = JsonParseUtil.parseActiviti(dataObj);
                                if (httpAct != null) {
                                    Log.d("TAG",httpAct.toString());
                                    act = activityDBService.saveOrUpdate(httpAct);

                                    ActivityResourceDBService.getInstance().saveOrUpdate(act, httpAct.getActivityResourceList());
                                }
                                break;
                            case 3:
                            case 4:
                                Notice httpNotice = JsonParseUtil.parseNotice(dataObj);
                                if (httpNotice!=null){
                                    notice = noticeDBService.saveOrUpdate(httpNotice);

                                    NoticeResourceDBService.getInstance().saveOrUpdate(notice,httpNotice.getNoticeResourceList());
                                }
                                break;
                            case 5:
                                Blog httpBlog = JsonParseUtil.parseBlog(dataObj);
                                if (httpBlog !=null){
                                    blog = BlogDBService.getInstance().saveOrUpdate(httpBlog);

                                    BlogResourceDBService.getInstance().saveOrUpdate(blog,httpBlog.getBlogResourceList());
                                }

                                break;
                            case 6:
                                CookBook httpCookBook = JsonParseUtil.parseCookBook(dataObj);
                                if (httpCookBook !=null){
                                    cookBook = cookBookDBService.saveOrUpdate(httpCookBook);

                                    CookBookResourceDBService.getInstance().saveOrUpdate(cookBook,httpCookBook.getCookBookResourceList());
                                }
                                break;
                        }
                    } else {
                        editEnabled = false;
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "error:", e);
                }
            } else {
                editEnabled = false;
            }

        }
        // Posted even when objectId is 0 or the request failed, so FreshActMainEvent can still
        // show the empty layout.
        eventBus.post(new LoadDBAsyncEvent(event.flag));
    }

    /**
     * Reloads the record for objectType. The entity is looked up by id only if the field is still
     * null. It is then refreshed, its resource list is reset and read, and resourceList is
     * replaced with the result. For activities, notices and blogs it also updates auditStatus and
     * createByMySelf. It ends by posting FreshActMainEvent with the incoming flag.
     */
    public void onEvent(LoadDBAsyncEvent event) {
        switch (objectType) {
            case 1:
                if (album == null) {
                    album = albumDBService.findById(objectId);
                }
                if (album != null) {
                    album.refresh();
                    album.resetAlbumResourceList();
                    List<AlbumResource> tempRList = album.getAlbumResourceList();
                    // Clearing before addAll replaces the rows instead of appending to them on
                    // every reload.
                    resourceList.clear();
                    resourceList.addAll(tempRList);
                }
                break;
            case 2:
                if (act == null) {
                    act = activityDBService.findById(objectId);
                }
                if (act != null) {
                    act.refresh();
                    act.resetActivityResourceList();
                    List<ActivityResource> tempRList = act.getActivityResourceList();
                    resourceList.clear();
                    resourceList.addAll(tempRList);
                    //判断活动是否审核
                    if (act.getAuditStatus()==0){
                        auditStatus = false;
                    }
                    //如果是老师查看自己的活动记录
                    if (roleType==1&&roleId==act.getTeacherId()){
                        createByMySelf = true;
                    }


                }
                break;
            case 3:
            case 4:
                if (notice == null) {
                    notice = noticeDBService.findById(objectId);
                }
                if (notice != null) {
                    notice.refresh();
                    notice.resetNoticeResourceList();
                    List<NoticeResource> tempRList = notice.getNoticeResourceList();
                    resourceList.clear();
                    resourceList.addAll(tempRList);
                    if (notice.getAuditStatus()==0){
                        auditStatus = false;
                    }
                    // 如果是老师查看自己的通知记录
                    if (roleType ==1&&roleId==notice.getTeacherId()&& objectType== 3){
                        createByMySelf = true;
                    }

                }
                break;
            case 5:
                if (blog == null) {
                    blog = BlogDBService.getInstance().findById(objectId);
                }
                if (blog != null) {
                    blog.refresh();
                    blog.resetBlogResourceList();
                    List<BlogResource> tempRList = blog.getBlogResourceList();
                    resourceList.clear();
                    resourceList.addAll(tempRList);
                    if (blog.getAuditStatus()==0){
                        auditStatus = false;
                    }
                    // 如果是老师查看自己的博客
                    if (roleType ==1&&roleId==blog.getTeacherId()){
                        createByMySelf = true;
                    }

                }
                break;
            case 6:
                if (cookBook == null) {
                    cookBook = cookBookDBService.findById(objectId);
                }
                if (cookBook != null) {
                    cookBook.refresh();
                    cookBook.resetCookBookResourceList();
                    List<CookBookResource> tempRList = cookBook.getCookBookResourceList();
                    resourceList.clear();
                    resourceList.addAll(tempRList);
                }
                break;
        }
        eventBus.post(new FreshActMainEvent(event.flag));
    }

    /**
     * Called at the start of each FreshActMainEvent, so the audit button follows the latest
     * auditStatus.
     */
    private void setAuditBtnView(){
        // roleType 为 2 且记录未审核时显示审核按钮，否则不显示
        if (roleType==2){
            if (!auditStatus){
                auditBtn.setVisibility(View.VISIBLE);
            }else {
                auditBtn.setVisibility(View.GONE);
            }
        }else {
            auditBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the loaded record to the screen. When the flag is true (the chain began with the
     * server request) and nothing is loaded, the empty layout is shown. When it is false and
     * nothing is loaded, the empty layout is shown only if there is no network, because the server
     * load may still supply the record. Otherwise it sets the title and edit button and hands
     * resourceList to the adapter.
     */
    public void onEventMainThread(FreshActMainEvent event) {

        setAuditBtnView();
        if (event.flag) {
            if (act == null && notice == null&&album==null&&blog==null&&cookBook == null) {
                noContentLayout.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            if (act == null && notice == null&&album==null&&blog==null&&cookBook == null) {
                if (!NetworkUtil.isNetworkAvailableNoTip(this)) {
                    noContentLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        String titleName = "";

        switch (objectType) {
            case 1:
                if (album != null) {
                    // An album's edit button is shown when the album's child is the app's current
                    // child.
                    if (album.getChildId() == app.getChildId()) {
                        headBtnRight.setVisibility(View.VISIBLE);
                    }
                    titleName = album.getName();
                }
                break;
            case 2:
                if (act != null) {
                    if (StringUtil.hasLength(act.getActivityTypeName())) {
                        // An activity type name is put in brackets before the name. For example,
                        // type "Outing" and name "Park" give "【Outing】Park".
                        titleName = "【" + act.getActivityTypeName() + "】" + act.getName();
                    } else {
                        titleName = act.getName();
                    }
                }
                break;
            // Type 4 has no break: it falls through to the type 3 case, which sets the notice
            // title.
            case 4:
                if (notice != null) {
                    if (hasMasterNoticeAuth){
                        headBtnRight.setVisibility(View.VISIBLE);
                    }
                }
                // 继续设置通知标题
            case 3:
                if (notice != null) {
                    titleName = notice.getName();
                }
                break;
            case 5:
                if (blog != null) {
                    titleName = blog.getName();
                }
                break;
            case 6:
                if (cookBook != null) {
                    titleName=cookBook.getName();
                    if (hasCookBookAuth){
                        headBtnRight.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        Log.d("tag","editEnabled"+editEnabled);
        // The grey icon is only applied here, never taken away. The enabled state always follows
        // editEnabled.
        if(!editEnabled){
            headBtnRight.setBackgroundResource(R.drawable.edit_record_grey);
        }
        headBtnRight.setEnabled(editEnabled);
        headTitle.setText(titleName);
        // Runs last so the rows are built with the title, flags and entity already set.
        adapter.setList(resourceList);
    }

    /**
     * Holds the views of one picture row. resource is the RecordResource bound to the row; the
     * image and text click handlers read it back through the view tags.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView contentTextView;
        RelativeLayout btnLayout;
        LinearLayout collectLayout;
        ImageView collectImg;
        LinearLayout shareLayout;
        LinearLayout markLayout;
        ImageView markImg;
        LinearLayout likeLayout;
        ImageView likeImg;
        TextView likeText;
        LinearLayout commentLayout;
        TextView commentText;
        RecordResource resource;
        View line;
    }

    /**
     * Holds the views of the record's own text row: the content text and the optional subject
     * link.
     */
    private class ViewHolder1 {
        TextView actContentTextView,subjectTextView;
    }

    /**
     * Shows one row per resource, followed by a single text row for the record itself. For
     * example, 3 resources give getCount 4: positions 0 to 2 are picture rows and position 3 is
     * the text row, for which getItem returns null.
     */
    private class MyAdapter extends BaseAdapter {
        private static final int CONTENT_LAYOUT = 0;
        private static final int IMAGE_LAYOUT = 1;
        /**
         * Must equal the number of view types, because ListView requires every getItemViewType
         * value to be below getViewTypeCount.
         */
        private int LAYOUT_COUNT = 2;
        private List<RecordResource> rList = new ArrayList<RecordResource>();
        private LayoutInflater inflater;
        /**
         * Set on each bind of a picture row from the text-edit rule. The value from the last bound
         * row is what the image click passes to ResourceDetailActivity.
         */
        private boolean canclick;

        public MyAdapter() {
            inflater = getLayoutInflater();
        }

        /**
         * Copies the list, so later changes to the caller's list do not reach the rows until
         * setList is called again.
         */
        public void setList(List<RecordResource> rList) {
            this.rList.clear();
            this.rList.addAll(rList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rList.size() + 1;
        }

        @Override
        public RecordResource getItem(int position) {
            // Positions before the last map to resources, and the last position gives null.
            // getItemViewType uses that null to choose the text layout.
            return position < getCount() - 1?rList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            RecordResource r = getItem(position);
            return r == null?CONTENT_LAYOUT:IMAGE_LAYOUT;
        }

        @Override
        public int getViewTypeCount() {
            return LAYOUT_COUNT;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final RecordResource r = getItem(position);
            ViewHolder vh = null;
            ViewHolder1 vh1 = null;
            int type = getItemViewType(position);
            // New views are inflated by type. Recycled views reuse the holder stored in their tag;
            // ListView only hands back a view of the same type.
            if (convertView == null) {
                switch (type) {
                    case CONTENT_LAYOUT:
                        vh1 = new ViewHolder1();
                        convertView = inflater.inflate(R.layout.activity_record_info_list_item_content, null);
                        vh1.actContentTextView = (TextView) convertView.findViewById(R.id.act_content_text_view);
                        vh1.subjectTextView = (TextView) convertView.findViewById(R.id.subject_text_view);
                        vh1.subjectTextView.setOnClickListener(ActInfoActivity.this);

                        convertView.setTag(vh1);
                        break;
                    case IMAGE_LAYOUT:
                        vh = new ViewHolder();
                        convertView = inflater.inflate(R.layout.activity_record_info_list_item, null);
                        vh.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                        vh.contentTextView = (TextView) convertView.findViewById(R.id.content_text_view);
                        vh.btnLayout = (RelativeLayout) convertView.findViewById(R.id.btn_layout);
                        vh.collectLayout = (LinearLayout) convertView.findViewById(R.id.collect_item_layout);
                        vh.collectImg = (ImageView) convertView.findViewById(R.id.collect_item_img);
                        vh.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_item_layout);
                        vh.markLayout = (LinearLayout) convertView.findViewById(R.id.mark_item_layout);
                        vh.markImg = (ImageView) convertView.findViewById(R.id.mark_item_img);
                        vh.likeLayout = (LinearLayout) convertView.findViewById(R.id.like_item_layout);
                        vh.likeImg = (ImageView) convertView.findViewById(R.id.like_item_img);
                        vh.likeText = (TextView) convertView.findViewById(R.id.like_item_text);
                        vh.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_item_layout);
                        vh.commentText = (TextView) convertView.findViewById(R.id.comment_item_text);

                        vh.line = convertView.findViewById(R.id.gray_line);
                        convertView.setTag(vh);
                        break;
                }
            } else {
                switch (type) {
                    case CONTENT_LAYOUT:
                        vh1 = (ViewHolder1) convertView.getTag();
                        break;
                    case IMAGE_LAYOUT:
                        vh = (ViewHolder) convertView.getTag();
                        break;
                }
            }
            switch (type) {
                case CONTENT_LAYOUT:
                    String content = "";
                    String subjectName="";
                    // The text row shows the loaded entity's content. Only activities supply a
                    // subject name, so the subject link is hidden for every other type.
                    switch (objectType) {
                        case 1:
                            if (album != null) {
                                content = album.getContent();
                            }
                            break;
                        case 2:
                            if (act != null) {
                                content = act.getContent();
                                if (StringUtil.hasLength(act.getSubjectName())){
                                    subjectName = act.getSubjectName();
                                }
                            }
                            break;
                        case 3:
                        case 4:
                            if (notice != null) {
                                content = notice.getContent();
                            }
                            break;
                        case 5:
                            if (blog != null) {
                                content = blog.getContent();
                            }
                            break;
                        case 6:
                            if (cookBook!=null){
                                content = cookBook.getContent();
                            }
                            break;

                    }
                    vh1.actContentTextView.setText(content);
                    if (StringUtil.hasLength(subjectName)){
                        vh1.subjectTextView.setVisibility(View.VISIBLE);
                        vh1.subjectTextView.setText("来自 "+subjectName+" 主题");
                    }else {
                        vh1.subjectTextView.setVisibility(View.GONE);
                    }
                    break;
                case IMAGE_LAYOUT:
                    vh.resource = r;
                    int rWidth = r.getWidth();
                    int rHeight = r.getHeight();
                    int rRotate = r.getRotate();

                    // Hidden when the record is unaudited and not the viewer's own.
                    hideLikeCommentLayout(vh.btnLayout);//未审核且不是自己创建的记录隐藏点赞评论

                    //自己孩子的相册显示分享和标记
                    if (objectType == 1
                            && roleType == 3
                            && album.getChildId() == app.getChildId()) {
                        vh.shareLayout.setVisibility(View.VISIBLE);
                        vh.markLayout.setVisibility(View.VISIBLE);
                        if (((AlbumResource) r).getIMark()) {
                            vh.markImg.setBackgroundResource(R.drawable.mark_solid);
                        } else {
                            vh.markImg.setBackgroundResource(R.drawable.mark_btn);
                        }
                    }
                    vh.likeImg.setBackgroundResource(r.getILike() ? R.drawable.heart_solid : R.drawable.zan_num_btn);
                    vh.likeText.setText("" + r.getLikeCount());
                    vh.commentText.setText("" + r.getCommentCount());
                    //收藏,家长查看活动时显示
                    if (roleType == 3
                            && objectType == 2) {
                        vh.collectLayout.setVisibility(View.VISIBLE);
                        ActivityResource ar = (ActivityResource) r;
                        if (ar.getIStore()) {
                            vh.collectImg.setBackgroundResource(R.drawable.add_favorite_active_btn);
                        } else {
                            vh.collectImg.setBackgroundResource(R.drawable.collect_btn);
                        }
                    } else {
                        vh.collectLayout.setVisibility(View.GONE);
                    }
                    // An empty resource text stays visible only as a tap target for users who
                    // could add text, following the same per-type rules as the edit button. For
                    // everyone else it is hidden.
                    if (TextUtils.isEmpty(r.getContent())) {
                        vh.contentTextView.setText("");
                        switch (objectType) {
                            case 1:
                                if (roleType == 3
                                        && album.getChildId() == app.getChildId()) {
                                    vh.contentTextView.setVisibility(View.VISIBLE);
                                } else {
                                    vh.contentTextView.setVisibility(View.GONE);
                                }
                                break;
                            case 2:
                            case 3:
                            case 5:
                                if (roleType == 1 || (roleType == 2 && hasEditAuth)) {
                                    vh.contentTextView.setVisibility(View.VISIBLE);//添加文本信息
                                } else {
                                    vh.contentTextView.setVisibility(View.GONE);
                                }
                                break;
                            case 4:
                                if (hasMasterNoticeAuth){
                                    vh.contentTextView.setVisibility(View.VISIBLE);//添加文本信息
                                }else {
                                    vh.contentTextView.setVisibility(View.GONE);
                                }
                                break;
                            case 6:
                             if (hasCookBookAuth){
                                 vh.contentTextView.setVisibility(View.VISIBLE);//添加文本信息
                             }else {
                                 vh.contentTextView.setVisibility(View.GONE);
                             }
                                break;
                        }
                    } else {
                        vh.contentTextView.setVisibility(View.VISIBLE);
                        vh.contentTextView.setText(r.getContent());
                    }
                    // The second-to-last position is the last picture row, since the text row
                    // comes after it. For example, with 4 rows the divider is hidden at position
                    // 2.
                    if (position == getCount() - 2)
                        vh.line.setVisibility(View.GONE);
                    else
                        vh.line.setVisibility(View.VISIBLE);
                    // Sets the image height before loading so the row keeps the picture's aspect
                    // ratio. Width is the screen width minus 36dp. A rotation that is a multiple
                    // of 180 keeps the ratio; otherwise width and height swap. For example, on a
                    // 1080-pixel screen where 36dp is 108 pixels, width is 972: an 800x600 picture
                    // gets height 729 at rotation 0, and 1296 at rotation 90.
                    if (rWidth != 0 && rHeight != 0) {
                        int width = screenWidth - ScreenUtil.dip2px(ActInfoActivity.this, 36);
                        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) vh.imageView.getLayoutParams();
                        if (rRotate % 180 == 0) {
                            imageParams.height = width * rHeight / rWidth;
                        } else {
                            imageParams.height = width * rWidth / rHeight;
                        }
                        vh.imageView.setLayoutParams(imageParams);
                    }
                    // Loads the "m" size variant of the image URL with the resource's rotation,
                    // using the application's shared loader and options.
                    mImageLoader.displayImage(GrowBookUtils.getImageUrl(ActInfoActivity.this, r.getResourceUrl(), "m", rRotate), vh.imageView, options);
                    vh.shareLayout.setTag(r);
                    // Before opening the share dialog, the source and target ids are written to
                    // the "weixin" preferences and the "weixin_success" preferences are cleared.
                    // The dialog is created once and reused. The share button is only made visible
                    // on album rows, so the tag is cast to AlbumResource.
                    vh.shareLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(LOG_TAG, "r==sourceId=" + r.getId() + " sourceType=" + GrowBookUtils.convertResourceIndexTypeToSourceType(objectType)
                                    + " targetId=" + roleId + " targetType=" + roleType);
                            SharedPreferences mySharedPreferences = getSharedPreferences("weixin",
                                    MODE_PRIVATE);
                            // 实例化SharedPreferences.Editor对象
                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                            editor.clear();
                            editor.putString("sourceId", "" + r.getId());
                            editor.putString("sourceType", "" + GrowBookUtils.convertResourceIndexTypeToSourceType(objectType));

                            editor.putString("targetType", "" + roleType);
                            editor.putString("targetId", "" + roleId);
                            editor.commit();
                            SharedPreferences mySharedSuccessPreferences = getSharedPreferences("weixin_success",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor editorSuccess = mySharedSuccessPreferences.edit();
                            editorSuccess.clear();
                            editorSuccess.commit();
                            if (shareDialog == null) {
                                shareDialog = new ShareDialog(ActInfoActivity.this);
                            }
                            AlbumResource arc = (AlbumResource) v.getTag();
                            Log.d(LOG_TAG, "mImageLoader==arc==" + arc + "  arc==" + arc.getResourceId());
                            // The picture is loaded in the background; the dialog opens once it
                            // arrives, or without it if it cannot be loaded.
                            shareDialog.showWithImgOnceLoaded(GrowBookUtils.getImageUrl(ActInfoActivity.this, arc.getResourceUrl(), "m", arc.getRotate()));
                        }
                    });
                    // Listeners and tags are set again on every bind because rows are recycled.
                    // Each tag must point at the resource now shown in the row.
                    vh.markLayout.setOnClickListener(ActInfoActivity.this);
                    vh.markLayout.setTag(r);
                    vh.collectLayout.setOnClickListener(ActInfoActivity.this);
                    vh.collectLayout.setTag(r);
                    vh.likeLayout.setOnClickListener(ActInfoActivity.this);
                    vh.likeLayout.setTag(r);
                    vh.commentLayout.setOnClickListener(ActInfoActivity.this);
                    vh.commentLayout.setTag(r);
                    // The image's tag is the holder, not the resource, so the click reads
                    // holder.resource, which always matches the current binding.
                    vh.imageView.setTag(vh);
                    vh.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectHolder = (ViewHolder) v.getTag();
                            RecordResource r = selectHolder.resource;
                            selectResource = r;
                            Intent intent = new Intent(ActInfoActivity.this, ResourceDetailActivity.class);
                            intent.putExtra("resourceId", r.getId());
                            intent.putExtra("objectType", objectType);
                            if (objectType == 1)
                                intent.putExtra("ownId", album.getChildId());
                            intent.putExtra("canclick", canclick);
                            // The whole resource list is passed to the detail screen, along with
                            // the audit flags that decide whether like and comment controls appear
                            // there.
                            intent.putExtra("resourceList", (Serializable) resourceList);
                            intent.putExtra("auditStatus",auditStatus);
                            intent.putExtra("createByMySelf",createByMySelf);
                            startActivityForResult(intent, SHOW_DETAIL);
                            Utils.enterAnim(ActInfoActivity.this);
                        }
                    });
                    // 有编辑权限时允许点击文字编辑
                    if ((roleType == 1
                                    && (objectType == 2
                                    || objectType == 3
                                    || objectType == 5))
                            || (roleType == 3
                                    && objectType == 1
                                    && album.getChildId() == app.getChildId())
                            || (roleType == 2
                                    && (objectType == 4
                                    || objectType == 6
                                    || objectType == 5
                                    || objectType == 2
                                    || objectType == 3))) {

                        vh.contentTextView.setTag(vh);
                        vh.contentTextView.setOnClickListener(ActInfoActivity.this);
                        canclick = true;
                    } else {
                        canclick = false;

                    }
                    break;
            }
            return convertView;
        }
    }
    /**
     * The same rule as auditStatus: the like/comment bar shows for audited records and for the
     * viewer's own unaudited ones.
     */
    private void hideLikeCommentLayout(View v){
        if (!auditStatus&&!createByMySelf){
            v.setVisibility(View.GONE);
        }else {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag is true when the chain began with the server request. FreshActMainEvent then shows
     * the empty layout without checking the network.
     */
    private class LoadHttpAsyncEvent {
        boolean flag = false;

        public LoadHttpAsyncEvent(boolean b) {
            this.flag = b;
        }
    }

    private class LoadDBAsyncEvent {
        boolean flag = false;

        public LoadDBAsyncEvent(boolean b) {
            this.flag = b;
        }
    }

    private class FreshActMainEvent {
        boolean flag = false;

        public FreshActMainEvent(boolean b) {
            flag = b;
        }
    }

    /**
     * No payload. Its handler runs the edit-permission check against the server.
     */
    private class JudgeAsyncEvent {
    }
    private class ResetHeadBtnRigth {
    }
    /**
     * Carries the server's "result" code from the edit check to the UI handler.
     */
    private class PassToMainThread {
        public int result;

        public PassToMainThread(int res) {
            this.result = res;
        }
    }
    //审核
    private class AsyncRequestEvent{

    }
    /**
     * Carries whether the audit request succeeded, so the UI can re-enable or hide the audit
     * button.
     */
    private class RefreshMainEvent{
        boolean flag;
        public RefreshMainEvent(boolean flag){
            this.flag = flag;
        }
    }

    /**
     * Only types 5, 2 and 3 append an audit path to the base URL. The record id is posted through
     * GrowBookUtils.zan, whose boolean result decides whether the local copies are marked as
     * audited. The result is then passed to the UI.
     */
    public void onEventAsync(AsyncRequestEvent event){
        if (roleType==2) {
            String url = GrowBookUtils.getBaseUrl(this);

            List<NameValuePair> values = new ArrayList<NameValuePair>();
            switch (objectType) {
                case 5:
                    url += "blog/audit";
                    break;
                case 2:
                    url += "activity/audit";
                    break;
                case 3:
                    url += "notice/audit";
                    break;
            }
            values.add(new BasicNameValuePair("id", objectId + ""));
            boolean flag = GrowBookUtils.zan(url,values);
            updateRecord(flag);
            eventBus.post(new RefreshMainEvent(flag));
        }
    }
   /**
    * The audit button is re-enabled in every case, but hidden only after a successful audit.
    */
   public void onEventMainThread(RefreshMainEvent event){
       auditBtn.setEnabled(true);
        boolean flag = event.flag;
        if (flag){
            auditBtn.setVisibility(View.GONE);
        }

    }

    /**
     * 修改记录的审核状态
     * @param boo 审核请求是否成功
     */
    private void updateRecord(boolean boo){
        // Runs in the audit handler before RefreshMainEvent is posted. It marks the in-memory
        // state and the stored entity as audited (status 1).
        if (boo){
            auditStatus = true;
            switch (objectType){
                case 5:
                    blog.setAuditStatus(1);
                    blog.update();
                    break;
                case 2:
                    act.setAuditStatus(1);
                    act.update();
                    break;
                case 3:
                    notice.setAuditStatus(1);
                    notice.update();
                    break;
            }
            //更新对应的首页记录并通知刷新
            FindIndexRecord fir = FindIndexRecordDBService.getInstance().findByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(roleId, roleType, objectId, objectType);

            if (fir!=null){
                fir.setAuditStatus(1);
                fir.update();

                Intent intent = new Intent();
                intent.setAction("com.quatetix.grow.android.activity.classspace.findIndex");
                intent.putExtra("auditRecord", "auditRecord");
                intent.putExtra("objectId", objectId);
                intent.putExtra("objectType", objectType);
                this.sendBroadcast(intent);
            }
        }
    }
}
