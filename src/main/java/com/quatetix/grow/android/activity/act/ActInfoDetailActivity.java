/*
 * Shows one shared record (album, activity, notice, blog or cookbook, chosen by objectType 1, 2, 3
 * or 4, 5 and 6) with its resources, likes and comments in one ListView, and handles liking,
 * commenting, blocking, deleting, sharing, auditing, editing and flowers. requestData posts a
 * database load and, when online, an HTTP load whose background handler saves the server copy and
 * then posts another database load. That load refills resourceList, tempLikeList and commentList,
 * makeComentList flattens them into comments, and FreshActMainEvent draws the header. Comment
 * writes run through CommentSynEvent and return as FreshActMainEventComment, while a layout
 * listener measures the keyboard to scroll the tapped row into view.
 */
package com.quatetix.grow.android.activity.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.LikeAndCollectActivity;
import com.quatetix.grow.android.activity.adapter.ActInfoAdapter;
import com.quatetix.grow.android.activity.album.AlbumAddAndModifyActivity;
import com.quatetix.grow.android.activity.blog.BlogAddAndModifyActivity;
import com.quatetix.grow.android.activity.cookbook.CookBookAddAndModifyActivity;
import com.quatetix.grow.android.activity.my.SubjectDetailsActivity;
import com.quatetix.grow.android.activity.notice.NoticeAddAndModifyActivity;
import com.quatetix.grow.android.activity.readinfo.ReadActivity;
import com.quatetix.grow.android.activity.shop.Shop_MyRecordDetailActivity;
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
import com.quatetix.grow.android.db.entity.FindIndexRecord;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Like;
import com.quatetix.grow.android.db.entity.MyIndexRecord;
import com.quatetix.grow.android.db.entity.Notice;
import com.quatetix.grow.android.db.entity.NoticeResource;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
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
import com.quatetix.grow.android.dbservice.FindIndexRecordDBService;
import com.quatetix.grow.android.dbservice.LikeDBService;
import com.quatetix.grow.android.dbservice.MyIndexRecordDBService;
import com.quatetix.grow.android.dbservice.NoticeDBService;
import com.quatetix.grow.android.dbservice.NoticeResourceDBService;
import com.quatetix.grow.android.myentity.ActionItem;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.EmotionUtil;
import com.quatetix.grow.android.activity.Flag;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.LastClickTime;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PermissionUtil;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.weixin.ShareDialog;
import com.quatetix.grow.android.widget.BlockDialog;
import com.quatetix.grow.android.widget.CommentEditDialog;
import com.quatetix.grow.android.widget.DeleteDialog;
import com.quatetix.grow.android.widget.EmotionLinearLayout;
import com.quatetix.grow.android.widget.FlowerDialog;
import com.quatetix.grow.android.widget.TitlePopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends LikeAndCollectActivity, whose eventBus field carries every event here. By that event
 * library's naming, onEventAsync handlers run on a background thread and onEventMainThread
 * handlers on the UI thread, so network requests and database writes live in the former and view
 * changes in the latter. The activity is also its own click listener, popup item listener and
 * emotion-panel listener.
 */
public class ActInfoDetailActivity extends LikeAndCollectActivity implements
		View.OnClickListener, TitlePopup.OnItemOnClickListener, EmotionLinearLayout.OnEmotionLayoutListener {

	private static final String LOG_TAG = ActInfoDetailActivity.class.getName();

	/**
	 * Static, so its value is shared by every instance of this activity. showCommentEditDialog
	 * raises it to say the next keyboard opening should scroll the list; the layout listener
	 * clears it after scheduling that scroll, or when the keyboard closes.
	 */
	private static boolean scrollableFlag = false;

	/**
	 * Values of the from extra; from is sent to the server as fromType on each detail load and
	 * handed back to the caller in the result intent when the record is deleted.
	 */
	public static final int FROM_INDEX = 1;
	public static final int FROM_INFO = 2;
	
	public static final int FROM_MYMESSAGE = 3;

	/**
	 * Operation codes carried by CommentSynEvent: for a comment without an id the add endpoint is
	 * used, and for one with an id this code chooses delete, block or unblock.
	 */
	public static final int OPERATE_STATUS_ADD = 0;
	public static final int OPERATE_STATUS_DELETE = 1;
	public static final int OPERATE_STATUS_BLOCK = 2;
	public static final int OPERATE_STATUS_UNBLOCK = 3;

	/**
	 * Request codes for startActivityForResult; onActivityResult reloads the record for each
	 * handled code, and EDIT_RECORD also handles a delete or update reported by the editor.
	 * SHOW_SUBJECT is sent but has no case there.
	 */
	private final static int EDIT_RECORD = 1;
	private final static int EDIT_RESOURCE = 2;
	private final static int EDIT_COMMENT = 4;
	private final static int SHOW_DETAIL = 3;
	private final static int SHOW_SUBJECT = 5;
	/**
	 * Bit flags for FreshActMainEventComment.type, each tested with a bitwise and: a type of 2
	 * runs only the comment rebuild, 8 only the in-place block update, 1 only the adapter reset.
	 * MESSAGE_DELETE is a Handler what-code, not one of these flags.
	 */
	private static final int FRESH_ALL = 1;
	private static final int FRESH_COMMENT = 2;
	private static final int FRESH_COMMENT_BLOCK = 8;
	private static final int MESSAGE_DELETE = 9;

	/**
	 * Handler what-codes: SCROLL_LIST_VIEW is sent delayed from the layout listener, WRITE_BTN
	 * from sendWriteBtnStatus so background threads can toggle the send buttons on the UI thread.
	 */
	private static final int SCROLL_LIST_VIEW = 0;
	private static final int WRITE_BTN = 1;
	private BaseApplication app;
	private View headView, rootView, fooderView;
	private LinearLayout noContentLayout, ll_bottom, auditBtn;
	private Button headBtnLeft, headBtnRight, writeBtn, writeDialogView,btnClipBoard;
	private TextView headTitle, sender_name, time, record_name, record_content;
	private ImageView head_image,head_image_title;
	private DisplayImageOptions options;
	private ViewTreeObserver vto;
	private boolean hasInit = false;
	private View view_line, view_fooder, fooderViewLine;
	private View clickView;
	private int headLayoutHeight;
	private int screenHeight;
	private int statusBarHeight;
	/**
	 * likeCount and readNum are copied from the loaded entity; picNum starts from the launch extra
	 * and is reset to the resource count on each database load; commentCount is set by
	 * makeComentList and written back to the activity entity in onFinish.
	 */
	private int likeCount = 0, picNum = 0, readNum = 0,commentCount = 0;
	private int noticeRangeType = 0;
	private Long objectId;
	private Long teacherId;
	private long roleId = 0;
	/**
	 * indexType falls back to objectType when the intent gives none; sourceType is objectType
	 * mapped by GrowBookUtils and is the key used for likes, new comments and comment-count
	 * updates.
	 */
	private int roleType, objectType, sourceType,indexType = 0;
	/**
	 * Bottom y of the row the comment box belongs to, or -1 when that row is off screen;
	 * listViewScrollHeight scrolls only for values of zero or more.
	 */
	private int scrollItemBottomPosition = 0;
	private String operatorName = "";
	/**
	 * Cleared when the detail request returns a non-zero result or an empty body; nothing here
	 * sets it back to true, and while it is false the edit button is drawn grey and disabled.
	 */
	private boolean editEnabled = true;
	private ActInfoAdapter actInfoAdapter;

	private int from = FROM_INDEX;
	/**
	 * Starts true and becomes false when a loaded activity, notice or blog has audit status 0;
	 * updateRecord sets it true after a successful audit. While it is false only the creator sees
	 * the like and comment rows.
	 */
	private boolean auditStatus = true;
	private boolean createByMySelf = false;
	private boolean hasEditAuth = false,hasCookBookAuth = false,hasMasterNoticeAuth = false;
	private boolean beforeIsLike = true;
	/**
	 * Indexes into comments, already shifted by one for the list header: clickPosition is the row
	 * last tapped, longClickPosition the row last long-pressed, which the block and delete actions
	 * read later when their dialog buttons are pressed.
	 */
	private int longClickPosition = 0,clickPosition = 0;
	private Comment clickComment = null;
	/**
	 * Flattened rows shown by the adapter; the same list object is given to ActInfoAdapter and
	 * cleared and refilled in place, so the adapter keeps seeing it. Kind 0 is a group of up to
	 * four resources, 1 the counts row, 2 the likes row; the list's item click and long-press
	 * handlers act only on kind 3 rows.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	/**
	 * Source lists refilled by each database load and reused by every row rebuild; tempLikeList
	 * and commentList are also set on the loaded entity, so like and comment changes made here are
	 * seen through both.
	 */
	private List<RecordResource> resourceList = new ArrayList<RecordResource>();
	private List<Like> tempLikeList = new ArrayList<Like>();
	private List<Comment> commentList = new ArrayList<Comment>();
	private ListView listView;
	private LikeObject likeObject;
	private Activiti act;
	private Album album;
	private Blog blog;
	private CookBook cookBook;
	private Notice notice;
	private EditText writeDialogText;
	private BlockDialog dialog;
	private CommentEditDialog commentEditDialog;
	private DeleteDialog deleteDialog;
	private Identity identity;
	private String recordName = "", recordContent = "";
	private SchoolClass sc;
	/**
	 * isCommentLast is true when the footer is visible, which MyThread waits for before opening
	 * the comment box; isShowComment follows the class's or principal's comment setting and, when
	 * false, hides comment rows and the popup's comment entry.
	 */
	private boolean isCommentLast = true,isShowComment = true;
	private TitlePopup titlePopup;
	private Dialog editDialog;
	private EditText writeText;
	private ImageLoader mImageLoader;
	private EmotionLinearLayout mEmotionLayout;
	private FrameLayout resizeLayout;
	private ShareDialog shareDialog;
	private FlowerDialog flowerDialog;
	
	private Dialog clipDialog;
	
	private String clipBoardContent;
	
	/**
	 * Receives the result of a like toggle posted as ZanSynEvent; created in initData.
	 */
	LikeListener likeListener;
	/**
	 * Set from a tapped resource text's tag before opening EditActResourceContentActivity, and by
	 * MyImageViewItemOnclickListener before opening ResourceDetailActivity.
	 */
	protected ViewHolder selectHolder;
	protected RecordResource selectResource;
	
	/**
	 * Runs on the main thread, so the delayed scroll, button toggles requested from background
	 * threads and the delete result can all touch views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
					case SCROLL_LIST_VIEW:
						Bundle b = msg.getData();
						if(b != null){
							listViewScrollHeight(b.getInt("scrollItemPosition"),b.getInt("softKeyboardHeight"));
						}
						break;
					case WRITE_BTN:
						writeBtn.setEnabled(msg.getData().getBoolean("flag"));
						writeDialogView.setEnabled(msg.getData().getBoolean("flag"));
						break; 
					// Used when the editor reports the record deleted: a broadcast tells the index
					// screens to drop it, then this screen closes with a delete result carrying
					// from.
					case MESSAGE_DELETE:
						Intent intent = new Intent();
						intent.putExtra("delete", "delete");
						intent.putExtra("objectId", objectId);
						intent.putExtra("objectType", objectType);
						intent.setAction("com.quatetix.grow.android.activity.classspace.findIndex");
						sendBroadcast(intent);
						
						Intent resultIntent = new Intent();
						resultIntent.putExtra("from", from);
						resultIntent.putExtra("delete", "delete");
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
						break;
			}
		}
	};
	
	/**
	 * Keyboard height seen on the previous layout pass; a change of more than 50 px against it
	 * marks the keyboard opening or closing.
	 */
	private int previousHeightDiffrence = 0;
	/**
	 * Height given to the spacer under the comment bar. onCreate starts it at the stored keyboard
	 * height minus 50, so with nothing stored it is -50 and setViewHight leaves the spacer size
	 * alone until the layout listener measures a real height.
	 */
	private int keyBordHeightAll=0;
	private int commentEditDialogHeight = 0;
	/**
	 * Raised while switching from the emoji panel back to the keyboard; it stops
	 * showCommentEditDialog and the layout listener from scheduling a scroll or removing the
	 * spacer during that switch, and is cleared when the dialog hides or the keyboard closes.
	 */
	boolean smileyscrollableFlag = false;

	/**
	 * initview must run before initData, which writes to the views it finds and ends by requesting
	 * the data.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail_info);
		SharedPreferences sharedPreferences  = getSharedPreferences("keyBordHeight", Activity.MODE_PRIVATE);
		keyBordHeightAll = sharedPreferences.getInt("keyBordHeight", 0) - 50;
		initview();
		initData();
	}

	/**
	 * Re-enables both send buttons in case a comment request disabled them before the screen was
	 * left.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(writeBtn != null){
			writeBtn.setEnabled(true);
		}
		if(writeDialogView != null){
			writeDialogView.setEnabled(true);
		}
	}

	/**
	 * Back closes layers in order: the emoji panel first, then the comment bar, and only then
	 * leaves through onFinish, which sets the result and finishes.
	 */
	public void onBackPressed() {
		if(mEmotionLayout != null && mEmotionLayout.getVisibility() == View.VISIBLE){
			mEmotionLayout.hideEmotionView();
			ll_bottom.setVisibility(View.GONE);
		}else if(ll_bottom.getVisibility() == View.VISIBLE){
			ll_bottom.setVisibility(View.GONE);
		}else{
			onFinish();
			super.onBackPressed();
		}
	}

	/**
	 * Dismisses every dialog this screen may have created so none stays attached to the finished
	 * window.
	 */
	protected void onDestroy() {
		if(shareDialog != null){
			shareDialog.dismiss();
		}
		if(editDialog != null){
			editDialog.dismiss();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		if (deleteDialog != null) {
			deleteDialog.dismiss();
		}
		if (commentEditDialog != null) {
			commentEditDialog.dismiss();
		}
		if (clipDialog != null) {
			clipDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Builds the comment edit dialog once, on first focus, without showing it; the comment-refresh
	 * and block handlers use editDialog and writeDialogText directly, so both must exist before
	 * such an event arrives.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus && !hasInit) {
			hasInit = true;
			showEditDialog(false);
		}
	}

	/**
	 * Reads the launch extras and current identity, derives permissions, wires the list listeners
	 * and adapter, and ends with requestData. The 48 dp and 44 dp sizes are the heights subtracted
	 * in listViewScrollHeight.
	 */
	private void initData() {
		screenHeight = ScreenUtil.screenHeightPixels(this);
		statusBarHeight = ScreenUtil.getStatusHeight(this);
		headLayoutHeight = ScreenUtil.dip2px(this, 48);
		commentEditDialogHeight = ScreenUtil.dip2px(this, 44);

		headTitle.setText("详情");
		sender_name.setText("");
		time.setText("");
		record_name.setText("");
		record_content.setText("");
		
		// The list stays hidden until FreshActMainEvent has rows to show.
		listView.setVisibility(View.GONE);
		
		headBtnRight.setVisibility(View.GONE);
		
		app = (BaseApplication) getApplication();
		
		picNum = getIntent().getIntExtra("picNum", 0);
		objectId = getIntent().getLongExtra("objectId", 0);
		objectType = getIntent().getIntExtra("objectType", 0);
		indexType = getIntent().getIntExtra("indexType", 0);
		if(indexType==0){
			indexType = objectType;
		}
		sourceType = GrowBookUtils.convertIndexTypeToSourceType(objectType);
		roleId = app.getIdentityId();
		roleType = app.getIdentityType();
		from = getIntent().getIntExtra("from", from);
		sc = app.getSchoolClass();
		
		identity = app.getCurrentIdentity();

		// Builds the name stored on a new like and picks the comment setting: teachers and
		// children follow the class, principals their own identity; with no class loaded,
		// isShowComment keeps its default true.
		if (identity instanceof TeacherClassRelation) {
			operatorName = ((TeacherClassRelation) identity).getName()
					+ getString(R.string.teacher_str);
			if (sc != null) {
				isShowComment = sc.getCommentStatus() == 1;
			}
		} else if (identity instanceof Child) {
			Child child = (Child) identity;
			operatorName = child.getName() + child.getRelation();
			if (sc != null) {
				isShowComment = sc.getCommentStatus() == 1;
			}
		} else if (identity instanceof Principal) {
			operatorName = identity.getName()+GrowBookUtils.getPrincipalRoleName(this, ((Principal) identity).getRoleName());
			isShowComment = identity.getCommentStatus() == 1;
		}
		
		// Three separate permissions: general school data editing, cookbooks (objectType 6) and
		// school notices (objectType 4); they decide edit-button visibility and who may edit a
		// resource's text.
		hasEditAuth = PermissionUtil.getPermission(identity,PermissionUtil.Permission.PERMISSION_SCHOOL_DATA_EDIT);
		hasCookBookAuth = PermissionUtil.getPermission(identity,PermissionUtil.Permission.PERMISSION_COOK_BOOK);
		hasMasterNoticeAuth = PermissionUtil.getPermission(identity,PermissionUtil.Permission.PERMISSION_NOTICE);
		
		mImageLoader = app.getImageLoader();
		options = app.getViewPageImageOptions();
		
		// Row positions count the header as 0, so position - 1 indexes comments. A tap opens the
		// comment box only on a kind-3 row that is not blocked and while no block or delete dialog
		// shows. Tapping one's own comment starts a new top-level comment (clickComment null);
		// tapping someone else's replies to it, but only when its block status is exactly 0.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0 && position - 1 < comments.size() && (dialog == null || !dialog.isShowing()) && (deleteDialog == null || !deleteDialog.isShowing())) {
                    clickPosition = position - 1;
                    if (comments.get(clickPosition).getKind() == 3) {
                        Comment comment = comments.get(clickPosition);
                        if (comment.getBlockStatus() == null || comment.getBlockStatus() != 1) {
                            if (comment.getTargetType() == roleType && comment.getTargetId() == roleId) {
                                clickComment = null;
                                // The last comment waits in MyThread until the footer shows; the
                                // row whose position is one above the last visible one (the
                                // footer, when it shows) waits 200 ms in MyThread2; any other row
                                // is on screen and the box opens at once. Example: with 5 rows in
                                // comments the footer sits at position 6, so tapping position 5
                                // waits on MyThread2.
                                if (clickPosition == comments.size() - 1) {
                                    isCommentLast = true;
                                    MyThread myThread = new MyThread();
                                    myThread.start();
                                } else {
                                    if (position == listView.getLastVisiblePosition() - 1) {
                                        isCommentLast = true;
                                        MyThread2 myThread = new MyThread2();
                                        myThread.start();
                                    } else {
                                        ll_bottom.setVisibility(View.VISIBLE);
                                        setViewHight(true);
                                        comment(clickPosition);
                                    }
                                }
                            } else {
                                if (comment.getBlockStatus() != null && comment.getBlockStatus() == 0) {
                                    clickComment = comment;
                                    if (clickPosition == comments.size() - 1) {
                                        isCommentLast = true;
                                        MyThread myThread = new MyThread();
                                        myThread.start();
                                    } else {
                                        if (position == listView.getLastVisiblePosition() - 1) {
                                            isCommentLast = true;
                                            MyThread2 myThread = new MyThread2();
                                            myThread.start();
                                        } else {
                                            ll_bottom.setVisibility(View.VISIBLE);
                                            setViewHight(true);
                                            comment(clickPosition);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
		
		// Long press on a kind-3 row: one's own comment offers deletion. Nothing is offered to
		// children, to principals without the block permission, or on a comment someone else has
		// blocked; otherwise the nested checks compare this role with the comment's author and
		// blocker and open the block dialog where toggling is allowed. Returning false reports the
		// press as not consumed.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (position != 0 && position - 1 < comments.size()) {
                    longClickPosition = position - 1;
                    Comment comment = comments.get(longClickPosition);
                    if (comments.get(longClickPosition).getKind() == 3) {
                        if (roleId == comments.get(longClickPosition).getTargetId() && roleType == comments.get(longClickPosition).getTargetType()) {
                            showDeleteDialog();
                        } else if ((identity instanceof Principal && !PermissionUtil.getPermission(identity, PermissionUtil.Permission.PERMISSION_COMMENT_BLOCK)) || roleType == 3 || (comments.get(longClickPosition).getBlockStatus() == 1 && roleId != comments.get(longClickPosition).getBlockerId())) {

                        } else {
                            if (roleId == comments.get(longClickPosition).getTargetId() && roleType != comments.get(longClickPosition).getTargetType()) {
                                showBlockDialog(comment);
                            } else {
                                if (roleId == comments.get(longClickPosition).getBlockerId()) {
                                    showBlockDialog(comment);
                                } else if (comments.get(longClickPosition).getBlockStatus() != 1 && roleId != comments.get(longClickPosition).getBlockerId()) {
                                    if (comments.get(longClickPosition).getBlockerType() == 0) {
                                        showBlockDialog(comment);
                                    }
                                } else if (roleId == comments.get(longClickPosition).getBlockerId() && comments.get(longClickPosition).getTargetType() != app.getIdentityType()) {
                                    showBlockDialog(comment);
                                } else {
                                    if (roleId == comments.get(longClickPosition).getTargetId() && comments.get(longClickPosition).getTargetType() != app.getIdentityType() && (roleId == comments.get(longClickPosition).getBlockerId() || comments.get(longClickPosition).getBlockStatus() != 1)) {
                                        showBlockDialog(comment);
                                    }
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
		
		// Dragging the list hides the comment bar. onScroll keeps isCommentLast true only while
		// the footer is the last visible row: with 5 rows in comments the footer sits at position
		// 6, and 6 - 1 == 5.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
        		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
        			ll_bottom.setVisibility(View.GONE);
        			break;
        		default :
        			break;
        		}
            }
            
            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                if (listView.getLastVisiblePosition() - 1 == comments.size()) {
                    isCommentLast = true;
                } else {
                    isCommentLast = false;
                }            
            }
        });
		
		// Called when a like toggle finishes: beforeIsLike keeps the state before the toggle,
		// resetILikeInfo adds or removes this user's like in tempLikeList and the database, and
		// FreshZanMainEvent rebuilds the rows so the likes row and counts follow.
		likeListener = new LikeListener(){

			@Override
			public void callback(Object object,boolean isCollect) {
				if(object instanceof LikeObject){
					LikeObject likeObject = (LikeObject)object;
					DebugUtils.d(LOG_TAG, "回调likeObject=="+likeObject +" likeObject.iLike=="+likeObject.iLike+" beforeIsLike="+beforeIsLike);
					if(likeObject != null){
						beforeIsLike = !likeObject.iLike;
						resetILikeInfo(likeObject);
						eventBus.post(new FreshZanMainEvent(false));
					}
				}
			}
			
		};
		
		// The adapter gets the comments list object itself plus identity data; auditStatus is
		// still its initial true here, and later values reach the adapter through setList.
		actInfoAdapter = new ActInfoAdapter(ActInfoDetailActivity.this,comments,
				identity, objectType,app.getChildId(),roleId,roleType,auditStatus,getIsShowReadNum(),isShowComment);
        listView.setAdapter(actInfoAdapter);
        
		requestData();
	}

	/**
	 * Finds the views, attaches the record header and the footer to the list, routes every tap on
	 * the bottom comment bar to clickBottom, and installs the keyboard-measuring layout listener.
	 */
	private void initview() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		headBtnRight = (Button) findViewById(R.id.head_btn_right);
		listView = (ListView) findViewById(R.id.list_view);

		headBtnRight.setBackgroundResource(R.drawable.edit_record);
		noContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		findViewById(R.id.write_text).setFocusable(false);
		findViewById(R.id.write_btn).setFocusable(false);
		auditBtn = (LinearLayout) findViewById(R.id.audit_btn);
		view_line = findViewById(R.id.view_line);
		
		// writeText and writeBtn come from a copy of the comment layout that is never shown; the
		// edit dialog's own text field mirrors into writeText through a TextWatcher in
		// showEditDialog.
		resizeLayout = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_detail_comment_edit, null);
		writeText = (EditText) resizeLayout.findViewById(R.id.write_text);
		writeBtn = (Button) resizeLayout.findViewById(R.id.write_btn);
		
		mEmotionLayout = (EmotionLinearLayout) findViewById(R.id.emotion_layout);
		
		// head view
		headView = LayoutInflater.from(getBaseContext()).inflate(R.layout.head_actdetail_new, null);
		head_image = (ImageView) headView.findViewById(R.id.head_image);
		head_image_title = (ImageView)headView.findViewById(R.id.head_image_title);
		sender_name = (TextView) headView.findViewById(R.id.sender_name);
		time = (TextView) headView.findViewById(R.id.time);
		
		record_name = (TextView) headView.findViewById(R.id.record_name);
		record_content = (TextView) headView.findViewById(R.id.record_content);
		
		resizeLayout.setVisibility(View.GONE);
		// The header takes list position 0 and shifts every row by one, which is why the list
		// handlers subtract 1 and the child lookups add 1.
		listView.addHeaderView(headView);
		
		fooderView = LayoutInflater.from(getBaseContext()).inflate(R.layout.fooder_view, null);
		fooderViewLine = fooderView.findViewById(R.id.fooder_view_line);
		fooderViewLine.setVisibility(View.GONE);
		// The footer's position is comments.size() + 1; onScroll uses it to tell when the last
		// comment is on screen.
		listView.addFooterView(fooderView);
		
		// The bar's text field and button are made unfocusable so a tap reaches the click
		// listeners instead of focusing the bar; the typed input lives in commentEditDialog.
		ll_bottom.findViewById(R.id.write_text).setFocusable(false);
		ll_bottom.findViewById(R.id.write_btn).setFocusable(false);
		ll_bottom.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				clickBottom();
			}
			
		});
		ll_bottom.findViewById(R.id.write_text).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				clickBottom();
			}
			
		});
		ll_bottom.findViewById(R.id.write_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				clickBottom();
			}
			
		});
		
		ll_bottom.findViewById(R.id.btn_smiley).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				clickBottom();
			}
			
		});
		
		ll_bottom.findViewById(R.id.id_divider).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				clickBottom();
			}
			
		});
		
		view_fooder = ll_bottom.findViewById(R.id.view_fooder);
		
		// Long-pressing the record title or text offers to copy it.
		clipBoardLongClickListener = new MyClipBoardLongClickListener();
		record_name.setOnLongClickListener(clipBoardLongClickListener);
		record_content.setOnLongClickListener(clipBoardLongClickListener);
		
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		writeText.setOnClickListener(this);
		writeBtn.setOnClickListener(this);
		auditBtn.setOnClickListener(this);
		
		rootView = getWindow().getDecorView();
		vto = rootView.getViewTreeObserver();
		
		// Runs on every layout pass. heightDiff is the root view height below the visible frame,
		// which is the soft keyboard's height when it is open and 0 when closed. Example: a 1920
		// px root whose visible frame ends at 1120 gives 800.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				// r will be populated with the coordinates of your view that area still visible.
				rootView.getWindowVisibleDisplayFrame(r);

				int heightDiff = rootView.getRootView().getHeight() - r.bottom;
				// Keyboard gone, no emoji panel, no pending scroll and no emoji switch in
				// progress: the spacer is removed.
				if (!scrollableFlag && mEmotionLayout != null && mEmotionLayout.getVisibility() == View.GONE && heightDiff == 0&&!smileyscrollableFlag) {
					setViewHight(false);
				}
				// Keyboard grew by over 50 px while a scroll is pending: the scroll is sent 200 ms
				// later with the measured height, giving the layout time to settle. When
				// keyBordHeightAll is still 0 this first measurement also sizes and shows the
				// spacer.
				if (heightDiff - previousHeightDiffrence> 50&&scrollableFlag) {
					scrollableFlag = false;
					Message msg = mHandler.obtainMessage(SCROLL_LIST_VIEW);
					Bundle b = new Bundle();
					b.putInt("scrollItemPosition", scrollItemBottomPosition);
					b.putInt("softKeyboardHeight", heightDiff);
					msg.setData(b);  
					if(keyBordHeightAll==0){
						keyBordHeightAll = heightDiff;
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view_fooder.getLayoutParams();
						linearParams.height = keyBordHeightAll;
						view_fooder.setLayoutParams(linearParams);
						ll_bottom.setVisibility(View.VISIBLE);
						setViewHight(true);
					}
					// Each later opening stores the latest height, so a keyboard that changes size
					// is followed.
					keyBordHeightAll = heightDiff;
					mHandler.sendMessageDelayed(msg, 200);
				} else if(!scrollableFlag){
				}

				// Keyboard shrank by over 50 px with no emoji panel open: it was closed, so the
				// bar, spacer and comment dialog are put away and the emoji-switch flag is
				// cleared.
				if (previousHeightDiffrence - heightDiff > 50&&mEmotionLayout.getVisibility() == View.GONE) {
					scrollableFlag = false;
					ll_bottom.setVisibility(View.GONE);
					setViewHight(false);
					if(commentEditDialog!=null){
						commentEditDialog.hide();
					}
					smileyscrollableFlag = false;
				}
				previousHeightDiffrence = heightDiff;
				
				// Heights above 100 px are treated as a real keyboard and copied to the emoji
				// panel, so the panel opens at the height of the keyboard it replaces.
				if(heightDiff>100){
					mEmotionLayout.setEmotionLayoutHeight(heightDiff);
				}
			}
		});
		
		mEmotionLayout.setOnEmotionLayoutListener(this);
	}
	
	//点击输入框
	private void clickBottom(){
		// Scrolls to the last comment row and lets MyThread open the comment box once the footer
		// is visible.
		listView.setSelection(comments.size());
		MyThread myThread = new MyThread();
		myThread.start();
	}
	
	/**
	 * Reports the record's latest like and read state: a broadcast to the index screens carries
	 * id, type, picture count and read count, and the result intent carries iLike, likeNum and
	 * readNum. When the entity never loaded, iLike and likeNum stay false and 0 and readNum keeps
	 * its last value.
	 */
	private void onFinish(){
		isCommentLast = true;
		boolean iLike = false;
		int likeNum=0;
		Intent intent = new Intent();
		switch (objectType) {
		case 1:
			if(album != null){
				iLike = album.getILike();
				likeNum = album.getLikeCount();
				readNum = album.getReadNum();
			}
			break;
		case 2:
			if(act != null){
				iLike = act.getILike();
				likeNum = act.getLikeCount();
				readNum = act.getReadNum();
				// Only the activity entity takes the comment count from the last row rebuild.
				act.setCommentCount(commentCount);
			}
			break;
		case 3:
		case 4:
			if(notice != null){
				iLike = notice.getILike();
				likeNum = notice.getLikeCount();
				readNum = notice.getReadNum();
				noticeRangeType = notice.getRangeType();
			}
			break;
		case 5:
			if(blog != null){
				iLike = blog.getILike();
				likeNum = blog.getLikeCount();
				readNum = blog.getReadNum();
			}
			break;
		case 6:
			if(cookBook != null){
				iLike = cookBook.getILike();
				likeNum = cookBook.getLikeCount();
				readNum = cookBook.getReadNum();
			}
			break;
		default:
			break;
		}
		
		intent.setAction("com.quatetix.grow.android.activity.classspace.findIndex");
		intent.putExtra("update", "update");
		intent.putExtra("objectId", objectId);
		intent.putExtra("objectType", objectType);
		intent.putExtra("picNum", picNum);
		intent.putExtra("readNum", readNum);
		sendBroadcast(intent);
		
		Intent resultIntent = new Intent();
		resultIntent.putExtra("iLike", iLike);
		resultIntent.putExtra("likeNum", likeNum);
		resultIntent.putExtra("readNum", readNum);
		setResult(Activity.RESULT_OK, resultIntent);
		Flag.hasShow = true;
		finish();
	}

	/**
	 * All taps share one fast-double-click guard. Views tagged with their data, such as a
	 * resource's text and its collect or mark buttons, also arrive here.
	 */
	@Override
	public void onClick(View v) {
		if(!BtnClickUtils.isFastDoubleClick()){
			switch (v.getId()) {
				case R.id.head_btn_left:{
					onFinish();
					break;
				}
				case R.id.head_btn_right:{
					// Editing first asks the server whether the record may still be edited; the
					// button stays disabled while JudgeAsyncEvent runs in the background.
					if(NetworkUtil.isNetworkAvailable(ActInfoDetailActivity.this)){
						if(!LastClickTime.isFastDoubleClick()){
							headBtnRight.setEnabled(false);
							eventBus.post(new JudgeAsyncEvent());
						}
					}
					break;
				}
				case R.id.audit_btn:
					// Only principals (roleType 2) can audit; RefreshMainEvent re-enables the
					// button once the request returns.
					if(NetworkUtil.isNetworkAvailable(ActInfoDetailActivity.this) && roleType == 2){
						auditBtn.setEnabled(false);
						eventBus.post(new AsyncRequestEvent());
					}
					break;
				case R.id.content_text_view:{
					//判断编辑权限
					DebugUtils.d(LOG_TAG, "v===="+v);
					// Permission gate for editing a resource's text: cookbooks need the cookbook
					// permission, school notices (type 4) the notice permission, and for other
					// types only principals are checked, against the data-edit permission;
					// teachers and children pass.
					if(objectType == 6 ? !hasCookBookAuth : objectType == 4 ? !hasMasterNoticeAuth : roleType == 2 && !hasEditAuth){
						break;
					}
					selectHolder = (ViewHolder)v.getTag();
					selectResource = selectHolder.resource;
					Intent intent = new Intent(ActInfoDetailActivity.this, EditActResourceContentActivity.class);
					intent.putExtra("content", selectResource.getContent());
					intent.putExtra("resourceId", selectResource.getId());
					intent.putExtra("resourceType", ""+sourceType);
					intent.putExtra("dataType", selectResource.getDataType());
					startActivityForResult(intent, EDIT_RESOURCE);
					Utils.enterBottomAnim(ActInfoDetailActivity.this);
					break;
				}
				case R.id.collect_item_layout:
					// Flag.canClick is cleared here, so further collect taps are ignored until it
					// is set true again.
					if (NetworkUtil.isNetworkAvailable(ActInfoDetailActivity.this) && Flag.canClick) {
						ActivityResource ar = (ActivityResource)v.getTag();
						ImageView collectImg = (ImageView) v.findViewById(R.id.collect_item_img);
						eventBus.post(new CollectSynEvent(ar, v, collectImg,app.getChildId(),roleId, this));
						Flag.canClick = false;
					}
					break;
				case R.id.mark_item_layout:
					if (NetworkUtil.isNetworkAvailable(ActInfoDetailActivity.this)) {
						AlbumResource arc= (AlbumResource)v.getTag();
						ImageView markImg = (ImageView) v.findViewById(R.id.mark_item_img);
						eventBus.post(new MarkSynEvent(arc, v, markImg, this));
					}
					break;
				case R.id.subject_text_view:{
					Intent intent = new Intent(ActInfoDetailActivity.this, SubjectDetailsActivity.class);
	                intent.putExtra("subjectId", act.getSubjectId());
	                startActivityForResult(intent, SHOW_SUBJECT);
					break;
				}
				case R.id.btn_clip_board:
					// The clip dialog closes and the text saved by showClipDialog goes to the
					// system clipboard.
					hideClipDialog();
					Utils.setClipboard(getApplicationContext(),clipBoardContent);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Every handled result reloads the record; the HTTP load is posted only when online, and its
	 * handler then posts the database load that redraws.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case EDIT_RECORD:{
					//判断动态是否已经被删除
					if(data.hasExtra("delete")){
						Message message = mHandler.obtainMessage(MESSAGE_DELETE);
						mHandler.sendMessage(message);
						break;
					}else if(data.hasExtra("update")){
						// An update from the editor reloads from the server, or from the local
						// database when offline.
						if(NetworkUtil.isNetworkAvailable(ActInfoDetailActivity.this)){
							eventBus.post(new LoadHttpAsyncEvent(true));
						} else {
							eventBus.post(new LoadDBAsyncEvent(false));
						}
						break;
					}
					
					// With neither a delete nor an update flag, the cached entity is refreshed
					// first, so the next draw uses its current stored values.
					switch (objectType) {
					case 1:
						if(album != null){
							album.refresh();
						}
						break;
					case 2:
						if(act != null){
							act.refresh();
						}
						break;
					case 3:
					case 4:
						if(notice != null){
							notice.refresh();
						}
						break;
					case 5:
						if(blog!= null){
							blog.refresh();
						}
						break;
					case 6:
						if(cookBook!= null){
							cookBook.refresh();
						}
						break;
					default:
						break;
					}
					if(NetworkUtil.isNetworkAvailable(ActInfoDetailActivity.this)){
						eventBus.post(new LoadHttpAsyncEvent(true));
					}
					break;
				}
				case EDIT_RESOURCE:{
					if(NetworkUtil.isNetworkAvailable(ActInfoDetailActivity.this)){
						eventBus.post(new LoadHttpAsyncEvent(true));
					}
					break;
				}
				case SHOW_DETAIL:
				// Returning from resource detail or a comment edit redraws at once from the
				// database, then refreshes from the server when online.
				case EDIT_COMMENT:{
					eventBus.post(new LoadDBAsyncEvent(false));
					if(NetworkUtil.isNetworkAvailable(ActInfoDetailActivity.this)){
						eventBus.post(new LoadHttpAsyncEvent(true));
					}
					break;
				}
				default:
					break;
			}
		}
	}
	
	/**
	 * The database load posted first draws cached data at once; the HTTP load then fetches the
	 * server copy and triggers a second draw. A flag of false marks a cache draw, for which a
	 * missing record shows the no-content view only when offline.
	 */
	public void requestData() {
		eventBus.post(new LoadDBAsyncEvent(false));
		if(NetworkUtil.isNetworkAvailable(ActInfoDetailActivity.this)){
			eventBus.post(new LoadHttpAsyncEvent(true));
		}
	}
	
	//判断编辑权限
	public void onEventAsync(JudgeAsyncEvent event){
		 // Background check before editing: the same detail request the loader uses, without
		 // comments and likes, whose numeric result is passed to the main thread. An empty
		 // response re-enables the button; when objectId is null or 0 nothing is sent.
		 String url =  GrowBookUtils.getBaseUrl(ActInfoDetailActivity.this);
		 // objectType picks the endpoint; types 3 and 4 share the notice endpoint.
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
				url +="cookBook/detail";
				break;
		}
		 
		if(objectId != null && objectId != 0 ){
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", ""+objectId));
			values.add(new BasicNameValuePair("targetId", ""+roleId));
			values.add(new BasicNameValuePair("targetType", ""+roleType));
			DebugUtils.d("ceshi","url=="+url+" id=="+objectId+" targetId=="+roleId+" targetType=="+roleType);
            String str = BaseRequest.postRequest(url, values);
            if (StringUtil.hasLength(str)) {
                try {
                    JSONObject obj = new JSONObject(str);
                    int res = obj.getInt("result");
                    DebugUtils.d("ceshi", "state : "+res);
                    eventBus.post(new PassToMainThread(res));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
            	eventBus.post(new ResetHeadBtnRigth());
            }
		}
	}
	
	public void onEventMainThread(ResetHeadBtnRigth event){
		headBtnRight.setEnabled(true);
	}
	
	/**
	 * Results -1 and 9 grey out and disable the edit button; 0 opens the editor matching
	 * objectType under EDIT_RECORD, whose result onActivityResult handles, and re-enables the
	 * button.
	 */
	public void onEventMainThread(PassToMainThread event){
		int res = event.result;
		switch (res) {
		case -1:
			headBtnRight.setBackgroundResource(R.drawable.edit_record_grey);
			headBtnRight.setEnabled(false);
			break;
		case 9:
			headBtnRight.setBackgroundResource(R.drawable.edit_record_grey);
			headBtnRight.setEnabled(false);
			break;
		case 0:
			if(objectType == 2){
				Intent intent1 = new Intent(ActInfoDetailActivity.this,ActAddAndModifyActivity.class);
				intent1.putExtra("activityId",objectId);
				startActivityForResult(intent1, EDIT_RECORD);
			}else if(objectType == 3 || objectType == 4){
				Intent intent1 = new Intent(ActInfoDetailActivity.this,NoticeAddAndModifyActivity.class);
				intent1.putExtra("noticeId",objectId);
				startActivityForResult(intent1, EDIT_RECORD);
			}else if(objectType == 1){
				Intent intent2 = new Intent(ActInfoDetailActivity.this,AlbumAddAndModifyActivity.class);
				intent2.putExtra("albumId",objectId);
				startActivityForResult(intent2, EDIT_RECORD);
			}else if(objectType == 5){
				Intent intent3 = new Intent(ActInfoDetailActivity.this,BlogAddAndModifyActivity.class);
				intent3.putExtra("blogId",objectId);
				startActivityForResult(intent3, EDIT_RECORD);
			} else if(objectType == 6){
				Intent intent3 = new Intent(ActInfoDetailActivity.this,CookBookAddAndModifyActivity.class);
				intent3.putExtra("cookBookId",objectId);
				startActivityForResult(intent3, EDIT_RECORD);
			}
			headBtnRight.setEnabled(true);
			break;
		}
	}
	
	/**
	 * Runs on a background thread. On result 0 the server record is parsed, saved through its DB
	 * service and kept in the matching field, and its resources, likes and comments are saved
	 * under objectId; when objectId is null or 0 no request is made and the fields stay as they
	 * were.
	 */
	public void onEventAsync(LoadHttpAsyncEvent event) {
		String url = GrowBookUtils.getBaseUrl(ActInfoDetailActivity.this);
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
			url +="cookBook/detail";
			break;
		}
		
		if(objectId != null && objectId != 0){
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", ""+objectId));
			values.add(new BasicNameValuePair("targetId", roleId+""));
			values.add(new BasicNameValuePair("targetType", ""+roleType));
			values.add(new BasicNameValuePair("showCommentsAndLikes", "true"));
			values.add(new BasicNameValuePair("fromType", ""+from));
			
			String str = BaseRequest.postRequest(url, values);
			if(StringUtil.hasLength(str)){ 
				try {
					JSONObject obj = new JSONObject(str);
					int res = obj.getInt("result");
					
					if(res ==0){
						JSONObject dataObj = obj.getJSONObject("data");
						switch (objectType) {
						case 1:
							Album httpAlbum = JsonParseUtil.parseAlbum(dataObj);
							if(httpAlbum != null){
								// saveOrUpdate returns the stored entity, which replaces the
								// field, so the field holds the stored copy rather than the parsed
								// one.
								album = AlbumDBService.getInstance().saveOrUpdate(httpAlbum);
								readNum = album.getReadNum();
								AlbumResourceDBService.getInstance().saveOrUpdate(album, httpAlbum.getAlbumResourceList());
								LikeDBService.getInstance().saveOrUpdate(objectId, sourceType, httpAlbum.getLikeList());
								CommentDBService.getInstance().saveOrUpdateByRecordId(objectId,objectType, httpAlbum.getCommentList());
							}
							break;
						case 2:
							Activiti httpAct = JsonParseUtil.parseActiviti(dataObj);
							if(httpAct != null){
								DebugUtils.d("TAG", httpAct.toString());
								act = ActivityDBService.getInstance().saveOrUpdate(httpAct);
								readNum = act.getReadNum();
								ActivityResourceDBService.getInstance().saveOrUpdate(act, httpAct.getActivityResourceList());
								LikeDBService.getInstance().saveOrUpdate(objectId, sourceType, httpAct.getLikeList());
								CommentDBService.getInstance().saveOrUpdateByRecordId(objectId,objectType, httpAct.getCommentList());
							}
							break;
						case 3:
						case 4:
							Notice httpNotice = JsonParseUtil.parseNotice(dataObj);
							if(httpNotice != null){
								notice = NoticeDBService.getInstance().saveOrUpdate(httpNotice);
								readNum = notice.getReadNum();
								noticeRangeType = notice.getRangeType();
								NoticeResourceDBService.getInstance().saveOrUpdate(notice, httpNotice.getNoticeResourceList());
								LikeDBService.getInstance().saveOrUpdate(objectId, sourceType, httpNotice.getLikeList());
								CommentDBService.getInstance().saveOrUpdateByRecordId(objectId,objectType, httpNotice.getCommentList());
							}
							break;
						case 5:
							Blog httpBlog = JsonParseUtil.parseBlog(dataObj);
							if(httpBlog != null){
								blog = BlogDBService.getInstance().saveOrUpdate(httpBlog);
								readNum = blog.getReadNum();
								BlogResourceDBService.getInstance().saveOrUpdate(blog, httpBlog.getBlogResourceList());
								LikeDBService.getInstance().saveOrUpdate(objectId, sourceType, httpBlog.getLikeList());
								CommentDBService.getInstance().saveOrUpdateByRecordId(objectId,objectType, httpBlog.getCommentList());
							}
							break;
						case 6:
							CookBook httpCookBook = JsonParseUtil.parseCookBook(dataObj);
							if(httpCookBook != null){
								cookBook = CookBookDBService.getInstance().saveOrUpdate(httpCookBook);
								readNum = cookBook.getReadNum();
								CookBookResourceDBService.getInstance().saveOrUpdate(cookBook, httpCookBook.getCookBookResourceList());
								LikeDBService.getInstance().saveOrUpdate(objectId, sourceType, httpCookBook.getLikeList());
								CommentDBService.getInstance().saveOrUpdateByRecordId(objectId,objectType, httpCookBook.getCommentList());
							}
							break;
						default:
							break;
						}
					}else{
						// Any non-zero result marks the record as not editable; with editEnabled
						// false no database load follows and the no-content view is shown instead.
						editEnabled = false;
					}
				} catch (JSONException e) {
					Log.e(LOG_TAG, "error:", e);
				}

			}else{
				editEnabled = false;
			}
		}
		// The follow-up database load carries this event's flag, so a draw that follows a server
		// load is marked true.
		if(editEnabled){
			eventBus.post(new LoadDBAsyncEvent(event.flag));
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					headTitle.setText("详情");
					noContentLayout.setVisibility(View.VISIBLE);
                    headBtnRight.setVisibility(View.GONE);
				}
			});
		}
	}
	
	
	/**
	 * This runs on the main thread: at once when posted from requestData and onActivityResult, and
	 * once the HTTP load has finished on its background thread.
	 */
	public void onEventMainThread(final LoadDBAsyncEvent event) {

		// likeObject is rebuilt on every load, so the popup and like row read the state from this
		// pass; it keeps its defaults when the entity cannot be found.
		likeObject = new LikeObject();
		
		// The shared lists are cleared and refilled rather than replaced, because the adapter and
		// the loaded entity hold references to these same list objects.
		if(comments != null){
			comments.clear();
		}
		List<Like> likeList = LikeDBService.getInstance()
				.findAllBySourceIdAndSourceType(objectId, sourceType);
		
		if(tempLikeList != null){
			tempLikeList.clear();
		}
		
		if(likeList != null){
			tempLikeList.addAll(likeList);
		}
		
		List<Comment> tcommentLists = CommentDBService.getInstance()
					.findAllByRecordIdAndRecordType(objectId,objectType,roleId,roleType);
		
		if(commentList != null){
			commentList.clear();
		}
		
		if(tcommentLists != null){
			commentList.addAll(tcommentLists);
		}

		// Each case keeps an already loaded entity or looks it up by id, refreshes it, reloads its
		// resource list, copies its like state into likeObject and attaches the shared like and
		// comment lists.
		switch (objectType) {
		case 1:
			if(album == null){
				album = AlbumDBService.getInstance().findById(objectId);
			}
			if (album != null) {
				album.refresh();
				album.resetAlbumResourceList();
				likeObject.likeNum = album.getLikeCount();
				likeObject.iLike = album.getILike();
				likeObject.id = objectId;
				likeCount = likeObject.likeNum;
				List<AlbumResource> tempRList = album.getAlbumResourceList();
				resourceList.clear();
				resourceList.addAll(tempRList);
				album.setLikeList(tempLikeList);
				album.setCommentList(commentList);
			}
			
			// For albums, GrowBookUtils.isShowShareBtn decides ownership from the role, the
			// viewer's child, the album's child and the permissions.
			if(album != null && GrowBookUtils.isShowShareBtn(roleType,
							app.getChildId(), album.getChildId(),
							objectType, hasEditAuth, hasCookBookAuth, hasMasterNoticeAuth)){
				createByMySelf = true;
			}
			
			break;
		case 2:
			if(act == null){
				act = ActivityDBService.getInstance().findById(objectId);
			}
			if (act != null) {
				act.refresh() ;
				act.resetActivityResourceList();
				teacherId = act.getTeacherId();
				likeObject.likeNum = act.getLikeCount();
				likeObject.iLike = act.getILike();
				likeObject.id = objectId;
				likeCount = likeObject.likeNum;
				List<ActivityResource> tempRList = act.getActivityResourceList();
				resourceList.clear();
				resourceList.addAll(tempRList);
				act.setLikeList(tempLikeList);
				act.setCommentList(commentList);

				// Audit status 0 hides likes and comments from non-creators in makeComentList;
				// createByMySelf keeps them visible to the teacher who posted the record.
				if (act.getAuditStatus() == 0) {
					auditStatus = false;
				}
				
				if (roleType == 1 && roleId == act.getTeacherId()) {
					createByMySelf = true;
				}
			}
			break;
		case 3:
		case 4:
			if(notice == null){
				notice = NoticeDBService.getInstance().findById(objectId);
			}
			if (notice != null) {
				notice.refresh();
				notice.resetNoticeResourceList();
				teacherId = notice.getTeacherId();
				likeObject.likeNum = notice.getLikeCount();
				likeObject.iLike = notice.getILike();
				likeObject.id = objectId;
				likeCount = likeObject.likeNum;
				List<NoticeResource> tempRList = notice.getNoticeResourceList();
				resourceList.clear();
				resourceList.addAll(tempRList);
				notice.setLikeList(tempLikeList);
				notice.setCommentList(commentList);

				if (notice.getAuditStatus() == 0) {
					auditStatus = false;
				}
				
				// Class notices (type 3) count as one's own for the posting teacher, school
				// notices (type 4) for the posting principal.
				if (roleType == 1 && roleId == notice.getTeacherId()&&objectType==3) {
					createByMySelf = true;
				}
				if (objectType == 4 && roleId == notice.getTeacherId()&&roleType ==2) {
					createByMySelf = true;
				}
			}
			break; 
		case 5:
			if(blog == null){
				blog = BlogDBService.getInstance().findById(objectId);
			}
			if (blog != null) {
				blog.refresh();
				blog.resetBlogResourceList();
				teacherId = blog.getTeacherId();
				likeObject.likeNum = blog.getLikeCount();
				likeObject.iLike = blog.getILike();
				likeObject.id = objectId;
				likeCount = likeObject.likeNum;
				List<BlogResource> tempRList = blog.getBlogResourceList();
				resourceList.clear();
				resourceList.addAll(tempRList);
				blog.setLikeList(tempLikeList);
				blog.setCommentList(commentList);
				
				if (blog.getAuditStatus() == 0) {
					auditStatus = false;
				}
				
				if (roleType == 1 && roleId == blog.getTeacherId()) {
					createByMySelf = true;
				}
			}
			break;
		case 6:
			if(cookBook== null){
				cookBook = CookBookDBService.getInstance().findById(objectId);
			}
			if (cookBook!= null) {
				cookBook.refresh();
				cookBook.resetCookBookResourceList();
				likeObject.likeNum = cookBook.getLikeCount();
				likeObject.iLike = cookBook.getILike();
				likeObject.id = objectId;
				likeCount = likeObject.likeNum;
				List<CookBookResource> tempRList = cookBook.getCookBookResourceList();
				resourceList.clear();
				resourceList.addAll(tempRList);
				cookBook.setLikeList(tempLikeList);
				cookBook.setCommentList(commentList);
				// Cookbooks count as one's own when a principal's id matches the record's teacher
				// id.
				if(roleId == cookBook.getTeacherId() && roleType == 2) {
					createByMySelf = true; 
				}
			}
			break;
		default:
			break;
		}

		// picNum now follows the resources actually loaded, overriding the launch extra, and is
		// what onFinish reports.
		picNum = resourceList.size();
		beforeIsLike = likeObject.iLike;
		makeComentList(resourceList, tempLikeList,commentList);
		eventBus.post(new FreshActMainEvent(event.flag));
	}
	
	
	/**
	 * Appends rows to comments in display order: resources in groups of four, one counts row, then
	 * the likes row and the comments when the record is audited or one's own. Example with 10
	 * resources: i = 4 and i = 8 close groups of four, and i = 10 equals the size, closing a last
	 * group of two. It also sets commentCount.
	 */
	private void makeComentList(final List<? extends RecordResource> resourceLists, final List<Like> tempLikeList,final List<Comment> commentList) {

		Comment c;

		int i = 0;
		
		if(resourceLists != null && !resourceLists.isEmpty()){
			List<RecordResource> list = new ArrayList<RecordResource>();
			for(i = 1 ;i<=resourceLists.size();i++) {
				list.add(resourceLists.get(i-1));
				if(i == resourceLists.size()) {
					
					c = new Comment();
					c.setKind(0);
					c.setResourceList(list);
					comments.add(c);
					
					list = new ArrayList<RecordResource>();
					break;
				}
				
				// The size check above runs first and breaks, so a list of 8 closes its second
				// group there rather than here and no empty group is added.
				if(i != 1 && i%4 == 0) {
					c = new Comment();
					c.setKind(0);
					c.setResourceList(list);
					comments.add(c);
					
					list = new ArrayList<RecordResource>();
				}
			}
		}

		// The counts row is added on every call, so comments is never empty afterwards;
		// showViewLine reads its last element relying on that.
		c = new Comment();
		c.setKind(1);
		if(resourceLists != null){
			c.setPicCount(resourceLists.size());
		}else{
			c.setPicCount(0);
		}
		
		if(tempLikeList != null && !tempLikeList.isEmpty()){
			c.setLikeCount(tempLikeList.size());
		}
		
		if(commentList != null && !commentList.isEmpty()) {
			commentCount = commentList.size();
		}else{
			commentCount =0;
		}
		c.setCommentCount(commentCount);
		c.setRecordType(objectType);
		c.setScanCount(readNum);
		c.setNoticeRangeType(noticeRangeType);
		c.setIlike(likeObject.iLike);
		comments.add(c);
		Comment comment;
		
		// Likes and comments are hidden from everyone but the creator until the record is audited;
		// comments also need isShowComment.
		if (auditStatus || createByMySelf) {
			if(tempLikeList != null && !tempLikeList.isEmpty()) {
				comment = new Comment();
				comment.setKind(2);
				comment.setLikeList(tempLikeList);
				comments.add(comment);
			}
			if (isShowComment && commentList != null && !commentList.isEmpty()) {
			    DebugUtils.d(LOG_TAG, "组装评论=="+commentList.size());
				
				//点赞，评论
				for(i = 0 ;i<commentList.size();i++){
					comments.add(commentList.get(i));
				}
			}
			
		}
	}
	
	/**
	 * The audit bar appears only for principals viewing an unaudited record.
	 */
	private void setAuditBtnView() {
		if (roleType == 2 && !auditStatus) {
			view_line.setVisibility(View.VISIBLE);
			auditBtn.setVisibility(View.VISIBLE);
		} else {
			view_line.setVisibility(View.GONE);
			auditBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Draws the record: edit-button visibility by type and role, the audit bar, then the header
	 * fields from the loaded entity, and finally hands the rows to the adapter and shows the list.
	 */
	public void onEventMainThread(FreshActMainEvent event) {
		
		switch (objectType) {
		case 1:
			headBtnRight.setVisibility(View.GONE);
			break;
		case 2:
		case 3:
		case 5:
			// Activities, class notices and blogs are editable by teachers and by principals
			// holding the data-edit permission.
			if(roleType != 1 && (roleType != 2 || !hasEditAuth)){
				headBtnRight.setVisibility(View.GONE);
			}else{
				headBtnRight.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			if(hasMasterNoticeAuth){
				headBtnRight.setVisibility(View.VISIBLE);
			}else{
				headBtnRight.setVisibility(View.GONE);
			}
			break;
		case 6:
			if(hasCookBookAuth){
				headBtnRight.setVisibility(View.VISIBLE);
			}else{
				headBtnRight.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		
		setAuditBtnView();
			
		// After a server load (flag true) a missing record shows the no-content view; after a
		// cache load it does so only when offline, since the server load may still supply the
		// record.
		if(event.flag){
			if (act == null && notice == null && album == null && blog == null && cookBook == null){
				noContentLayout.setVisibility(View.VISIBLE);
				return;
			}
		}else if (act == null && notice == null && album == null && blog == null && cookBook == null && !NetworkUtil.isNetworkAvailableNoTip(this)) {
			noContentLayout.setVisibility(View.VISIBLE);
			return;
		}
		
		switch (objectType) {
		case 1:
				if (album != null) {
					// The header takes the sender's avatar, name plus relation, the start date as
					// month and day, and the record's title and text; an empty title or text hides
					// its view, and recordName and recordContent feed the share text.
					mImageLoader.displayImage(GrowBookUtils.getHeadUrl(this, album.getSenderHeadUrl()), head_image, options);
					sender_name.setText(album.getSenderName() + album.getSenderRelation());
					time.setText(DateUtil.parseDateToString(album.getStartAt(), "MM月dd日"));
					
					head_image_title.setVisibility(View.GONE);
					
					if(StringUtil.hasLength(album.getName())){
						recordName = album.getName();
						record_name.setVisibility(View.VISIBLE);
						record_name.setText(album.getName());
					}else{
						record_name.setVisibility(View.GONE);
					}
					if (StringUtil.hasLength(album.getContent())) {
						recordContent = album.getContent();
						DebugUtils.d(LOG_TAG, "recordContent=="+recordContent);
						record_content.setVisibility(View.VISIBLE);
						record_content.setText(album.getContent());
					} else {
						record_content.setVisibility(View.GONE);
					}
					
					// An album shows the edit button when it belongs to the current child,
					// overriding the hidden state set above.
					if (album.getChildId() == app.getChildId()) {
						headBtnRight.setVisibility(View.VISIBLE);
					}
				}
			break;
		case 2:{
				if (act != null) {
					
					mImageLoader.displayImage(GrowBookUtils.getHeadUrl(this, act.getSenderHeadUrl()), head_image, options);
					sender_name.setText(act.getSenderName() + act.getSenderRelation());
					time.setText(DateUtil.parseDateToString(act.getStartAt(), "MM月dd日"));
					
					
					head_image_title.setImageResource(R.drawable.index_tag_activity_icon);
					
					if(StringUtil.hasLength(act.getName())){
						if(StringUtil.hasLength(act.getActivityTypeName())){
							// A named activity type is shown in brackets before the title, while
							// recordName keeps the bare title for sharing.
							record_name.setText("【" + act.getActivityTypeName()+"】"+act.getName());
						}else{
							record_name.setText(act.getName());
						}
						recordName = act.getName();
						record_name.setVisibility(View.VISIBLE);
					}else{
						record_name.setVisibility(View.GONE);
					}
					
					if (StringUtil.hasLength(act.getContent())) {
						recordContent = act.getContent();
						record_content.setVisibility(View.VISIBLE);
						record_content.setText(act.getContent());
					} else {
						record_content.setVisibility(View.GONE);
					}
				}
				break;
			}
		case 4:{
			if (notice != null) {
				
				mImageLoader.displayImage(GrowBookUtils.getHeadUrl(this, notice.getSenderHeadUrl()), head_image, options);
				sender_name.setText(notice.getSenderName() + notice.getSenderRelation());
				time.setText(DateUtil.parseDateToString(notice.getStartAt(), "MM月dd日"));
				
				head_image_title.setImageResource(R.drawable.index_tag_notice_icon);
				
				if(StringUtil.hasLength(notice.getName())){
					recordName = notice.getName();
					record_name.setVisibility(View.VISIBLE);
					record_name.setText(notice.getName());
				}else{
					record_name.setVisibility(View.GONE);
				}
				
				if (StringUtil.hasLength(notice.getContent())) {
					recordContent = notice.getContent();
					record_content.setVisibility(View.VISIBLE);
					record_content.setText(notice.getContent());
				} else {
					record_content.setVisibility(View.GONE);
				}
			}
			//判断编辑权限
			if(notice != null && hasMasterNoticeAuth){
				headBtnRight.setVisibility(View.VISIBLE);
			}
		}
	   case 3:{
				if (notice != null) {
					
					mImageLoader.displayImage(GrowBookUtils.getHeadUrl(this, notice.getSenderHeadUrl()), head_image, options);
					sender_name.setText(notice.getSenderName() + notice.getSenderRelation());
					time.setText(DateUtil.parseDateToString(notice.getStartAt(), "MM月dd日"));
					
					head_image_title.setImageResource(R.drawable.index_tag_notice_icon);
					
					if(StringUtil.hasLength(notice.getName())){
						recordName = notice.getName();
						record_name.setVisibility(View.VISIBLE);
						record_name.setText(notice.getName());
					}else{
						record_name.setVisibility(View.GONE);
					}
					
					if (StringUtil.hasLength(notice.getContent())) {
						recordContent = notice.getContent();
						record_content.setVisibility(View.VISIBLE);
						record_content.setText(notice.getContent());
					} else {
						record_content.setVisibility(View.GONE);
					}
				}
			break;
		   }
		case 5:
				if (blog != null) {
					
					mImageLoader.displayImage(GrowBookUtils.getHeadUrl(this, blog.getSenderHeadUrl()), head_image, options);
					sender_name.setText(blog.getSenderName() + blog.getSenderRelation());
					time.setText(DateUtil.parseDateToString(blog.getStartAt(), "MM月dd日"));
					
					head_image_title.setImageResource(R.drawable.index_tag_blog_icon);
					
					if(StringUtil.hasLength(blog.getName())){
						recordName = blog.getName();
						record_name.setVisibility(View.VISIBLE);
						record_name.setText(blog.getName());
					}else{
						record_name.setVisibility(View.GONE);
					}
					
					if (StringUtil.hasLength(blog.getContent())) {
						recordContent = blog.getContent();
						record_content.setVisibility(View.VISIBLE);
						record_content.setText(blog.getContent());
					} else {
						record_content.setVisibility(View.GONE);
					}
				}
			break;
		case 6:
			if (cookBook != null) {
				mImageLoader.displayImage(GrowBookUtils.getHeadUrl(this, cookBook.getSenderHeadUrl()), head_image, options);
				sender_name.setText(cookBook.getSenderName() + cookBook.getSenderRelation());
				time.setText(DateUtil.parseDateToString(cookBook.getStartAt(), "MM月dd日"));
				head_image_title.setImageResource(R.drawable.index_tag_cookbook_icon);
				if(StringUtil.hasLength(cookBook.getName())){
					recordName = cookBook.getName();
					record_name.setVisibility(View.VISIBLE);
					record_name.setText(cookBook.getName());
				}else{
					record_name.setVisibility(View.GONE);
				}
				if (StringUtil.hasLength(cookBook.getContent())) {
					recordContent = cookBook.getContent();
					record_content.setVisibility(View.VISIBLE);
					record_content.setText(cookBook.getContent());
				} else {
					record_content.setVisibility(View.GONE);
				}
			}
			  //判断编辑权限
			if(cookBook != null && hasCookBookAuth){
				headBtnRight.setVisibility(View.VISIBLE);
			}
		default:
				break;
		}
		DebugUtils.d("tag", "editEnabled"+editEnabled);
		// A grey, disabled edit button marks a record the server refused; otherwise the button is
		// enabled.
		if(!editEnabled){
			headBtnRight.setBackgroundResource(R.drawable.edit_record_grey);
		}
		headBtnRight.setEnabled(editEnabled);
		
		// setList also passes the current auditStatus and ownership, matching the rows just built.
		actInfoAdapter.setList(comments,auditStatus,createByMySelf);

		showViewLine();
		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The footer divider shows only when the last row is the likes row or a comment row; comments
	 * always holds at least the counts row, so the last element exists.
	 */
	private void showViewLine(){
		if (comments.get(comments.size() - 1).getKind() == 2 || comments.get(comments.size() - 1).getKind() == 3) {
			fooderViewLine.setVisibility(View.VISIBLE);
		} else {
			fooderViewLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Background audit request for activities, class notices and blogs; GrowBookUtils.zan posts it
	 * and reports success as a boolean, which updateRecord applies to the local copies before
	 * RefreshMainEvent redraws.
	 */
	public void onEventAsync(AsyncRequestEvent event) {
		if (roleType == 2) {
			String url = GrowBookUtils.getBaseUrl(ActInfoDetailActivity.this);
			List<NameValuePair> values = new ArrayList<NameValuePair>();

			switch (objectType) {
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

			values.add(new BasicNameValuePair("id", ""+objectId));
			
			boolean flag = GrowBookUtils.zan(url, values);

			updateRecord(flag);
			eventBus.post(new RefreshMainEvent(flag));
		}
	}

	/**
	 * Re-enables the audit button, hides the bar after success and reloads, so the like and
	 * comment rows hidden while unaudited appear.
	 */
	public void onEventMainThread(RefreshMainEvent event) {
		auditBtn.setEnabled(true);
		if (event.flag) {
			view_line.setVisibility(View.GONE);
			auditBtn.setVisibility(View.GONE);
		}
		if(NetworkUtil.isNetworkAvailable(this)){
			eventBus.post(new LoadHttpAsyncEvent(true));
		}else{
			eventBus.post(new LoadDBAsyncEvent(false));
		}
	}

	/**
	 * On success marks the record and this user's find-index row as audited locally and tells the
	 * index screens by broadcast; a failure changes nothing.
	 */
	private void updateRecord(boolean flag) {

		if (flag) {

			auditStatus = true;

			switch (objectType) {
			case 2:
				act.setAuditStatus(1);
				act.update();
				break;
			case 3:
				notice.setAuditStatus(1);
				notice.update();
				break;
			case 5:
				blog.setAuditStatus(1);
				blog.update();
				break;
			default:
				break;
			}

			FindIndexRecord fir = FindIndexRecordDBService.getInstance().findByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(roleId, roleType, objectId, objectType);

			if (fir != null) {
				fir.setAuditStatus(1);
				fir.update();

				Intent intent = new Intent();
				intent.setAction("com.quatetix.grow.android.activity.classspace.findIndex");
				intent.putExtra("auditRecord", "auditRecord");
				intent.putExtra("objectId", objectId);
				intent.putExtra("objectType", objectType);
				sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Checks the sender because every subscribed instance receives the event. The bits are tested
	 * separately: a comment add or delete (2) rebuilds all rows and scrolls to the end; a block
	 * change (8) edits the one affected row in place.
	 */
	public void onEventMainThread(FreshActMainEventComment event) {
		if(event.activity.equals(this)){
			if ((event.type & FRESH_COMMENT) == FRESH_COMMENT) {
				hideCommentEditDialog();
				comments.clear();
				makeComentList(resourceList, tempLikeList, commentList);
				actInfoAdapter.setList(comments,auditStatus,createByMySelf);
				showViewLine();
				listView.setVisibility(View.VISIBLE);
				listView.setSelection(comments.size());
				editDialog.dismiss();
				
				if (deleteDialog != null) {
					deleteDialog.dismiss();
				}
			}
			if ((event.type & FRESH_COMMENT_BLOCK) == FRESH_COMMENT_BLOCK) {

				writeDialogText.getText().clear();
				clickComment = null;

				// Toggles the local copy to match the shield request just confirmed: blocking
				// records this user as blocker and sets the placeholder text, unblocking clears
				// the blocker and text.
				if (comments.get(longClickPosition).getBlockStatus() == 0) {
					comments.get(longClickPosition).setBlockStatus(1);
					comments.get(longClickPosition).setBlockerId(roleId);
					comments.get(longClickPosition).setBlockerType(roleType);
					comments.get(longClickPosition).setBlockContent("该条评论已被屏蔽");
				} else if (comments.get(longClickPosition).getBlockStatus() == 1) {
					comments.get(longClickPosition).setBlockStatus(0);
					comments.get(longClickPosition).setBlockerId((long) 0);
					comments.get(longClickPosition).setBlockerType(0);
					comments.get(longClickPosition).setBlockContent("");
				}

				showEditDialog(false);
				if (editDialog != null) {
					editDialog.dismiss();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				
				// Instead of rebuilding the adapter, the visible row is updated: its child index
				// is the comment index minus the first visible position plus one for the header.
				// Example: longClickPosition 7 with first visible position 3 gives child 5. A row
				// not on screen gets no view update here.
				int firstPo = listView.getFirstVisiblePosition();
	        	listView.getLastVisiblePosition();
	        	int relativePo = longClickPosition-firstPo+1;
	            final View convertView = listView.getChildAt(relativePo);
	            Comment comment = comments.get(longClickPosition);
	            if (convertView != null) {
	            	ImageView head_image_cover = (ImageView)convertView.findViewById(R.id.head_image_cover); 
	            	LinearLayout ll_background = (LinearLayout)convertView.findViewById(R.id.ll_background); 
	            	LinearLayout ll_comment_block = (LinearLayout)convertView.findViewById(R.id.ll_comment_block); 
	            	TextView contentView = (TextView)convertView.findViewById(R.id.record_content); 
                    TextView nameView = (TextView)convertView.findViewById(R.id.sender_name);
                    TextView tv_block_content = (TextView)convertView.findViewById(R.id.tv_block_content); 
	                  
	                // Blocked comments are drawn grey with the block backgrounds; unblocked ones
	                // go back to the normal colours and text. The block note shows only on blocked
	                // comments and never for children.
	                if (comment.getBlockStatus() != null && comment.getBlockerId() != null) {
	                    if (comment.getBlockStatus() == 1) {
	                        if (comment.getDesTargetName() != null) {
	                            contentView.setText(" 回复 " + comment.getDesTargetName() + ": " + EmotionUtil.getInstace().getExpressionString(this, comment.getContent()));
	                        } else {
	                            contentView.setText(getCommentContent(comment,longClickPosition,true));
	                        }
	                        nameView.setTextColor(Color.parseColor("#888888"));
	                        contentView.setTextColor(Color.parseColor("#888888"));
	                        ll_background.setBackgroundResource(R.drawable.selector_comment_block_background);
	                        head_image_cover.setBackgroundResource(R.drawable.selector_comment_block_headbackground);
	                    } else {
	                        nameView.setTextColor(Color.parseColor("#31b1ed"));
	                        contentView.setTextColor(Color.parseColor("#555555"));
	                        contentView.setText(getCommentContent(comment,longClickPosition,false));
	                        ll_background.setBackgroundResource(R.drawable.selector_comment_background);
	                        head_image_cover.setBackgroundResource(R.drawable.selector_comment_headbackground);
	                    }
	                    
	                    if (roleType == 3 || comment.getBlockStatus() != 1) {
	                        ll_comment_block.setVisibility(View.GONE);
	                    } else {
	                        ll_comment_block.setVisibility(View.VISIBLE);
	                        if (roleId == comment.getTargetId()) {
	                            tv_block_content.setText(comment.getBlockContent());
	                        } else {
	                            tv_block_content.setText(comment.getBlockContent());
	                        }
	                    }
	                }
	            }
			}
			// FRESH_ALL only re-hands the current rows to the adapter without rebuilding them.
			if ((event.type & FRESH_ALL) == FRESH_ALL) {
				actInfoAdapter.setList(comments,auditStatus,createByMySelf);
				showViewLine();
				listView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * After a like toggle the rows are rebuilt from the updated tempLikeList so the counts row and
	 * likes row follow.
	 */
	public void onEventMainThread(FreshZanMainEvent event) {
		comments.clear();
		makeComentList(resourceList, tempLikeList, commentList);
		actInfoAdapter.setList(comments,auditStatus,createByMySelf);
		showViewLine();
		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds the comment text: an optional reply prefix with the reply target's name, then the
	 * content with emoticon codes turned into images by EmotionUtil. With isBlock true the name
	 * becomes a TextViewLikeURLSpan, so tapping it starts a reply to that person.
	 */
	private CharSequence getCommentContent(Comment comment,int position,boolean isBlock){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if(isBlock){
			if(!TextUtils.isEmpty(comment.getDesTargetName())){
				ssb.append(" 回复 ");
				
				SpannableString dss = new SpannableString(comment.getDesTargetName());
				ClickableSpan dTargetName = new TextViewLikeURLSpan(position,comment.getDesTargetId(),comment.getDesTargetType(),comment.getDesTargetName());
				dss.setSpan(dTargetName, 0, comment.getDesTargetName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(dss);
				ssb.append(":");
			}
			ssb.append(EmotionUtil.getInstace().getExpressionString(this, comment.getContent()));
		}else{
			if(!TextUtils.isEmpty(comment.getDesTargetName())){
				ssb.append(" 回复 ");
				ssb.append(comment.getDesTargetName());
				ssb.append(":");
			}
			ssb.append(EmotionUtil.getInstace().getExpressionString(this, comment.getContent()));
		}
		return ssb;
	}
	
	/**
	 * textView 回调方法,设置多重点击事件
	 * 
	 */
	private class TextViewLikeURLSpan extends ClickableSpan {

		private long operatorId;
		private int operatorType;
		private String operatorName;
		private int position;
		
		
		
		public TextViewLikeURLSpan(int position,long operatorId, int operatorType, String operatorName){
			this.operatorId = operatorId;
			this.operatorType = operatorType;
			this.operatorName = operatorName;
			this.position = position;
		}

		/**
		 * Colours the name like other comment names and removes the underline ClickableSpan draws
		 * by default.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.comment_name_text_color));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// Debounced; the reply is aimed at the stored person, and position lets the handler
			// check the row is not blocked.
			if(!BtnClickUtils.isFastDoubleClick()){
				replyCommentNameOnClick(position,operatorId, operatorType, operatorName);
			}
		}

	}
	
	private void hideLikeCommentLayout(View v) {
		if (!auditStatus && !createByMySelf) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens ResourceDetailActivity for a tapped picture. setRecordInfo decides canclick from role
	 * and type, then passes either the whole resource list (grid view) or only the resource
	 * matching the tapped comment row.
	 */
	public class MyImageViewItemOnclickListener {
		
		private boolean canclick;
		
		public void MyImageViewItemOnclickListener() {
			
		}
		
		private RecordResource resource;

		public void setRecordInfo(final int picPosition,RecordResource resource,boolean isGrewView) {
			this.resource = resource;
			// canclick is true for teachers on activities, class notices and blogs, for children
			// on their own albums, and for principals on school notices, cookbooks, blogs,
			// activities and class notices.
			if ((roleType == 1
					&& (objectType == 2
							|| objectType == 3
							|| objectType == 5))
					
					|| (roleType == 3
							&& objectType == 1 && album.getChildId() == app.getChildId())
					
					|| (roleType == 2
							&&( objectType == 4
							|| objectType == 6
							|| objectType == 5
							|| objectType == 2
							|| objectType == 3))
				) {
				canclick = true;
			} else {
				canclick = false;
			}
			
			List<RecordResource> resourceListOne = new ArrayList<RecordResource>();
			
			if(!isGrewView){
				int i;
				for(i=0;i<resourceList.size();i++){
					DebugUtils.d(LOG_TAG, "comments.get(picPosition).getSourceId()"+comments.get(picPosition).getSourceId()+" resourceList.getId()=="+resourceList.get(i).getId());
					// Ids are compared as strings, so boxed and primitive ids of equal value
					// match; the first match becomes the only resource passed.
					if((""+comments.get(picPosition).getSourceId()).equals(""+resourceList.get(i).getId())){
						DebugUtils.d(LOG_TAG, "comments.get(picPosition).getSourceId()== invork");
						resourceListOne.add(resourceList.get(i));
						this.resource = resourceList.get(i);
						break;
					}
				}
			}
			
			RecordResource r = this.resource;
			selectResource = r;
			Intent intent = new Intent(ActInfoDetailActivity.this, ResourceDetailActivity.class);
			intent.putExtra("objectId", objectId);
			intent.putExtra("resourceId", r.getId());
			intent.putExtra("objectType", objectType);

			// 如果是相册传ownId
			if (objectType == 1) {
				// Albums also pass the owning child's id as ownId.
				intent.putExtra("ownId", album.getChildId());
			}

			intent.putExtra("canclick", canclick);
			if(isGrewView){
				// The list items must be serializable too for this extra to be written into the
				// intent.
				intent.putExtra("resourceList", (Serializable) resourceList);
			}else{
				intent.putExtra("fromComment", true);
				intent.putExtra("resourceList", (Serializable) resourceListOne);
			}
			intent.putExtra("auditStatus", auditStatus);
			intent.putExtra("createByMySelf", createByMySelf);
			intent.putExtra("pageFrom", 2);
			DebugUtils.d(LOG_TAG, "createByMySelf=="+createByMySelf);

			startActivityForResult(intent, SHOW_DETAIL);
			Utils.enterAnim(ActInfoDetailActivity.this);
		}

	}
	
	/**
	 * Row view references; a ViewHolder set as a view's tag lets onClick read the tapped row's
	 * resource.
	 */
	private class ViewHolder {
			ImageView likeImg,collectImg,markImg,imageView;
			LinearLayout commentLayout,likeLayout,collectLayout,shareLayout,markLayout;
			TextView likeText,commentText,contentTextView;
			RelativeLayout  btnLayout;
			RecordResource resource;
			View line;
	}

	/**
	 * Polls every 200 ms off the main thread until isCommentLast turns true (set by onScroll when
	 * the footer shows, or by the caller), then on the main thread shows the bar and spacer and
	 * opens the comment box anchored on the last row.
	 */
	class MyThread extends Thread {
		public MyThread() {

		}

		@Override
		public void run() {
			boolean runFlag = true;
			while (runFlag) {
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					Log.e(LOG_TAG, "==滑动===线程异常");
				}
				DebugUtils.d(LOG_TAG, "===线程isCommentLast==" + isCommentLast);
				// 等待列表滚动到最后一条后再弹出评论框
				if (isCommentLast) {
					runFlag = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ll_bottom.setVisibility(View.VISIBLE);
							setViewHight(true);
							comment(comments.size() - 1);
						}
					});
				}
			}
		}
	}

	/**
	 * Waits a single 200 ms, giving a pending scroll time to land, then opens the comment box at
	 * clickPosition on the main thread.
	 */
	class MyThread2 extends Thread {
		public MyThread2() {

		}

		@Override
		public void run() {
			boolean runFlag = true;
			while (runFlag) {
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					Log.e(LOG_TAG, "==滑动===线程异常");
				}
				DebugUtils.d(LOG_TAG, "===线程isCommentLast==" + isCommentLast);
				runFlag = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (clickPosition == comments.size() - 1) {
							ll_bottom.setVisibility(View.VISIBLE);
						}
						ll_bottom.setVisibility(View.VISIBLE);
						setViewHight(true);
						comment(clickPosition);
					}
				});
			}
		}
	}
	
	public class MyGridViewItemOnclickListener implements AdapterView.OnItemClickListener {

		private long objectId;
		private int objectType;

		public void setRecordInfo(long objectId,int objectType) {
			this.objectId = objectId;
			this.objectType = objectType;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
		
	}
	
	public class MyCommentItemOnclickListener {
		
		public void MyCommentItemOnclickListener() {
			
		}

		/**
		 * Same decision as the list's item click, for a comment tapped inside a row: blocked
		 * comments are ignored; one's own starts a new comment, another's becomes the reply
		 * target; the last row waits for MyThread, others open at once. Replies are skipped while
		 * a block or delete dialog is showing.
		 */
		public void setRecordInfo(final int position) {
			
			if(comments.get(position).getBlockStatus() != 1){
				clickComment = comments.get(position);
				if (comments.get(position).getTargetId() == roleId&& comments.get(position).getTargetType() == roleType) {
					clickComment = null;
					if (position == comments.size()-1) {
						DebugUtils.d(LOG_TAG, "setOnItemClickListener invork comments.size()=="+comments.size()+" clickPosition=="+clickPosition);
						isCommentLast = true;
						MyThread myThread = new MyThread();
						myThread.start();
					} else {
						ll_bottom.setVisibility(View.VISIBLE);
						setViewHight(true);
						comment(position);
					}
				}else if(dialog == null || !dialog.isShowing()){
					if (deleteDialog == null || !deleteDialog.isShowing()) {
						if (position == comments.size()-1) {
							DebugUtils.d(LOG_TAG, "setOnItemClickListener invork comments.size()=="+comments.size()+" clickPosition=="+clickPosition);
							isCommentLast = true;
							MyThread myThread = new MyThread();
							myThread.start();
						} else {
							ll_bottom.setVisibility(View.VISIBLE);
							setViewHight(true);
							comment(position);
						}
					}
				}
			}
		}
	}
	
	public class MyCommentOnclickListener {
		
		private boolean canclick;
		
		public void MyCommentOnclickListener() {
			
		}

		/**
		 * Called from a row's like, comment or share button with its views, which the like request
		 * updates directly.
		 */
		public void setRecordInfoNew(View view,int position,ImageView likeImg,TextView likeText) {
			comentOrLikeAndShare(position, view, likeImg, likeText);
		}
		
		
		/**
		 * Builds or refreshes the popup with like (labelled by the current iLike), comment only
		 * when comments are shown, and share. The tapped item's index reaches onItemClick, and
		 * comentOrLikeAndShare maps 1 to comment or, with two items, to share. The width is 165 dp
		 * for three items and 82 dp for two.
		 */
		public void setRecordInfo(View view,int position) {
			showEditDialog(false);
			if (titlePopup == null) {
				if(isShowComment){
					titlePopup = new TitlePopup(ActInfoDetailActivity.this,
							Utils.dip2px(ActInfoDetailActivity.this, 165),
							Utils.dip2px(ActInfoDetailActivity.this, 40),isShowComment);
					titlePopup.addAction(new ActionItem(ActInfoDetailActivity.this, likeObject.iLike ? "取消":"点赞",
							!likeObject.iLike ? R.drawable.my_recorde_empty_heart: R.drawable.my_recorde_wh_heart));
					titlePopup.addAction(new ActionItem(ActInfoDetailActivity.this, "评论",
							R.drawable.my_recorde_wh_msg));
				}else{
					titlePopup = new TitlePopup(ActInfoDetailActivity.this,
							Utils.dip2px(ActInfoDetailActivity.this, 82),
							Utils.dip2px(ActInfoDetailActivity.this, 40),isShowComment);
					titlePopup.addAction(new ActionItem(ActInfoDetailActivity.this, likeObject.iLike ? "取消":"点赞",
							!likeObject.iLike ? R.drawable.my_recorde_empty_heart: R.drawable.my_recorde_wh_heart));
				}
				
				titlePopup.addAction(new ActionItem(ActInfoDetailActivity.this, "分享",
						R.drawable.my_recorde_wh_share));
				titlePopup.setItemOnClickListener(ActInfoDetailActivity.this);
			} else {
				titlePopup.cleanAction();
				titlePopup.addAction(new ActionItem(ActInfoDetailActivity.this, likeObject.iLike ? "取消":"点赞",
						!likeObject.iLike ? R.drawable.my_recorde_empty_heart: R.drawable.my_recorde_wh_heart));
				if(isShowComment){
					titlePopup.addAction(new ActionItem(ActInfoDetailActivity.this, "评论",
							R.drawable.my_recorde_wh_msg));
				}
				titlePopup.addAction(new ActionItem(ActInfoDetailActivity.this, "分享",
						R.drawable.my_recorde_wh_share));
				titlePopup.setItemOnClickListener(ActInfoDetailActivity.this);
			}
			showComment(view);
		}
	}
	
	/**
	 * Bottom sheet for blocking or unblocking a comment, built once and reused with setComment.
	 * Either choice posts CommentSynEvent, whose shield request targets the row at
	 * longClickPosition.
	 */
	private void showBlockDialog(final Comment comment) {
		showEditDialog(false);
		if(dialog == null){
			dialog = new BlockDialog(this, R.style.myBlockDialog,comment,new BlockDialog.LeaveMyDialogListener() {
				
                @Override
                public void onClick(View view) {
                	if(!BtnClickUtils.isFastDoubleClick()){
	                    switch (view.getId()) {
	                    case R.id.cancel:
	                        dialog.dismiss();
	                        break;
	                    case R.id.block_comment:
	                        DebugUtils.d(LOG_TAG, "invork==block_comment");
	                        //屏蔽评论 网络请求
	                        eventBus.post(new CommentSynEvent(comment,ActInfoDetailActivity.this, OPERATE_STATUS_BLOCK));
	                        break;
	                    case R.id.cancel_block:
	                        DebugUtils.d(LOG_TAG, "invork==cancel_block");
	                        //取消屏蔽 网络请求
	                        eventBus.post(new CommentSynEvent(comment,ActInfoDetailActivity.this, OPERATE_STATUS_UNBLOCK));
	                        break;
	                    default:
	                        break;
	                    }
                	}
                }
            });
			dialog.setCanceledOnTouchOutside(true);
	        Window window = dialog.getWindow(); 
	        window.setGravity(Gravity.BOTTOM|Gravity.LEFT|Gravity.RIGHT); 
	        window.setWindowAnimations(R.style.dateDialogStyle); 
	        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); 
	        dialog.show();
		}else{
			dialog.setComment(comment);
	        dialog.show();
		}
	}
	
	/**
	 * Bottom sheet built once and reused; delete reads the comment at longClickPosition when
	 * tapped and sends the request only when that comment is not blocked and the device is online.
	 */
	private void showDeleteDialog() {
		if(deleteDialog == null){
			deleteDialog = new DeleteDialog(this, R.style.myBlockDialog,comments.get(clickPosition),new DeleteDialog.LeaveMyDialogListener() {
				
				@Override
				public void onClick(View view) {
					if(!BtnClickUtils.isFastDoubleClick()){
						switch (view.getId()) {
						case R.id.delete_comment:
							Comment comment = comments.get(longClickPosition);
	                        if (comment != null && (comment.getBlockStatus() == null || comment.getBlockStatus() != 1)) {
	                            if (NetworkUtil.isNetworkAvailable(ActInfoDetailActivity.this)) {
	                                eventBus.post(new CommentSynEvent(comment,ActInfoDetailActivity.this, OPERATE_STATUS_DELETE));
	                            }
	                        }
							break;
						case R.id.delete_cancel:
							deleteDialog.dismiss();
							break;
						default:
							break;
						}
					}
				}
			});
			
			deleteDialog.setCanceledOnTouchOutside(true);
	        Window window = deleteDialog.getWindow(); 
	        window.setGravity(Gravity.BOTTOM|Gravity.LEFT|Gravity.RIGHT); 
	        window.setWindowAnimations(R.style.dateDialogStyle); 
	        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); 
	        deleteDialog.show();
		}else{
	        deleteDialog.show();
		}
		
	}

	/**
	 * Goes through mHandler so it can be called from the background comment request; both send
	 * buttons take the given state.
	 */
	private void sendWriteBtnStatus(boolean flag){
		Message msg = Message.obtain(mHandler);
		Bundle b = new Bundle();
		b.putBoolean("flag", flag);
		msg.what = WRITE_BTN;
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 
	 * @param position
	 *            要评论的item
	 */
	private void comment(int position) {
		// Records where the target row's bottom is before the keyboard opens, for the scroll the
		// layout listener schedules, then opens the comment box.
		scrollItemBottomPosition = getScrollItemBottomPosition(position,-1);
		DebugUtils.d(LOG_TAG, "position=="+position+" scrollItemBottomPosition=="+scrollItemBottomPosition);
		showCommentEditDialog();
	}
	
	/**
	 * Converts a comments index to a visible child, adding one for the header, and returns that
	 * child's bottom edge, or -1 when it is not on screen.
	 */
	private int getScrollItemBottomPosition(int indexPosition,int itemPosition){
		
		int firstPo = listView.getFirstVisiblePosition();
        int relativePo = indexPosition-firstPo+1;
        int yBottom = -1;
        View view = listView.getChildAt(relativePo);
        if(view != null){
        	yBottom = view.getBottom();
        }
        return yBottom;
	}
	
	/**
	 * Scrolls so the row's bottom lines up with the space above the comment box: screen height
	 * minus status bar, title bar, comment box and keyboard. Example: 1920 - 72 - 144 - 132 - 800
	 * = 772, so a row bottom of 1000 scrolls 228 px; moves of 10 px or less and a position of -1
	 * cause no scroll.
	 */
	private void listViewScrollHeight(int scrollItemPosition,int softKeyboardHeight){
		
		if(scrollItemPosition>=0){
			int scrollHeight = scrollItemPosition-(screenHeight-statusBarHeight-headLayoutHeight-commentEditDialogHeight-softKeyboardHeight);
			if(Math.abs(scrollHeight)>10){
				listView.smoothScrollBy(scrollHeight, 500);
			}
		}
	}
	
	/**
	 * Each call builds a new CommentEditDialog with resize mode and back, cancel and dismiss
	 * handling, sets the hint by reply target, asks for the keyboard and hides the emoji panel.
	 * scrollableFlag is raised so the coming keyboard opening triggers the scroll, except when
	 * returning from the emoji panel.
	 */
	private void showCommentEditDialog() {
		if(!smileyscrollableFlag){
			scrollableFlag = true;
		}
		commentEditDialog = null;
		if (commentEditDialog == null) {
		commentEditDialog = new CommentEditDialog(this, R.style.dialog);
		commentEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		commentEditDialog.setCanceledOnTouchOutside(true);
		commentEditDialog.setOnEmotionLayoutListener(this);

		commentEditDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setViewHight(false);
			}
		});
		
		commentEditDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back on the dialog removes the spacer and hides the dialog and keyboard;
				// returning false leaves the key to default handling too.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					setViewHight(false);
					hideCommentEditDialog();
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					setViewHight(false);
					return false; 
				}
				return false;
			}
		});
		
		// However the dialog is dismissed, the bottom bar goes with it.
		commentEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			

			@Override
			public void onDismiss(DialogInterface dialog) {
				DebugUtils.d(LOG_TAG, "onDismiss=====");
				ll_bottom.setVisibility(View.GONE);
			}
		});
		
		}
		
		// A reply to someone else gets a hint naming them; one's own comment and a new comment get
		// the plain hint, on both the dialog and the emoji panel.
		if(clickComment != null&&(clickComment.getTargetId()!=roleId || clickComment.getTargetType()!=roleType)){
			mEmotionLayout.setContentHint("回复" + clickComment.getTargetName()+":");
			commentEditDialog.setContentHint("回复" + clickComment.getTargetName()+":");
		}else{
			mEmotionLayout.setContentHint("评论:");
			commentEditDialog.setContentHint("评论:");
		}
		showSoftKeyboard();
		
		if(mEmotionLayout.getVisibility() == View.VISIBLE){
			mEmotionLayout.hideEmotionView();
		}
		commentEditDialog.show();
		DebugUtils.d(LOG_TAG, "commentEditDialog.show====="+commentEditDialog.isShowing());
	}
	
	/**
     * 发送文字消息
     *
     * @param str 文字
     */
	@Override
	public void sendMessage(String str) {
		// Called from the dialog or emoji panel with the typed text, which passes through
		// EmotionUtil.getExpressionSystemString before sending; both inputs are hidden first.
		if(!BtnClickUtils.isFastDoubleClick()){
		String text = EmotionUtil.getInstace().getExpressionSystemString(str);
		hideCommentEditDialog();
		mEmotionLayout.hideEmotionView();
		sendCommentMessage(text);
		}
	}

	/**
	 * Switches between keyboard and emoji panel, carrying the draft text across. Opening the panel
	 * hides keyboard and dialog; closing it restores the dialog and keyboard with
	 * smileyscrollableFlag raised so the layout listener neither scrolls nor removes the spacer
	 * during the switch.
	 */
	@Override
	public void smileyBtnClick(boolean showEmotion) {
		if(showEmotion){
			hideSoftKeyboard(this);
			mEmotionLayout.setContent(commentEditDialog.getContent());
			commentEditDialog.hide();
			mEmotionLayout.showEmotionView();
		}else{
			commentEditDialog.setContent(mEmotionLayout.getContent());
			mEmotionLayout.hideEmotionView();
			smileyscrollableFlag = true;
			scrollableFlag = false;
			
			setViewHight(true);
			commentEditDialog.show();
			showSoftKeyboard();
		}
	}

	@Override
	public void emotionOutsideClick() {
		mEmotionLayout.hideEmotionView();
	}
	
	/**
	 * Drops the comment without a message when offline or empty. Otherwise the send buttons are
	 * disabled, the comment is filled with this user's identity and name by roleType, given a
	 * reply target when clickComment is set, and posted for the background add request, which
	 * re-enables the buttons.
	 */
	private void sendCommentMessage(String str) {
		if(!NetworkUtil.isNetworkAvailable(ActInfoDetailActivity.this)){
			return;
		}
		
		if(!StringUtil.hasLength(str)){
			return;
		}
		
		sendWriteBtnStatus(false);
		
		Comment newComment = new Comment();
		DebugUtils.d(LOG_TAG, "SourceId=="+objectId+" SourceType=="+objectType);
		newComment.setSourceId(objectId);
		newComment.setSourceType(sourceType);
		newComment.setTargetType(roleType);
		newComment.setTargetId(roleId);
		newComment.setBlockerId((long) 0);
		newComment.setBlockerType(0);
		newComment.setBlockStatus(0);
		newComment.setBlockContent("");
		DebugUtils.d(LOG_TAG, "comment1 roleId=="+roleId+" roleType=="+roleType);
		Identity identity = app.getCurrentIdentity();
		// Each case casts the current identity to the class for that roleType, so roleType must
		// match the identity's class.
		switch (roleType) {
		case 1:{
			TeacherClassRelation tcr = (TeacherClassRelation) identity;
			newComment.setTargetName(tcr.getName()+getString(R.string.teacher_str));
			newComment.setTargetSex(0);
			newComment.setTargetHeadUrl(tcr.getHeadUrl());
			break;
		}
		case 2:{
			Principal principal = (Principal) identity;
			newComment.setTargetName(principal.getName()+GrowBookUtils.getPrincipalRoleName(this, principal.getRoleName()));
			newComment.setTargetSex(0);
			newComment.setTargetHeadUrl(principal.getHeadUrl());
			break;
		}
		case 3:{
			Child child = (Child) identity;
			newComment.setTargetName(child.getName()+child.getRelation());
			newComment.setTargetSex(child.getSex());
			newComment.setTargetHeadUrl(child.getHeadUrl());
			break;
		}
		default:
			break;
		}
		if (clickComment != null) {
			newComment.setDesTargetId(clickComment.getTargetId());
			newComment.setDesTargetName(clickComment.getTargetName());
			newComment.setDesTargetType(clickComment.getTargetType());
		}
		newComment.setContent(str);
		eventBus.post(new CommentSynEvent(newComment, this, OPERATE_STATUS_ADD));
	}
	
	/**
	 * 隐藏评论对话框
	 */
	private void hideCommentEditDialog() {
		
		// Hides rather than dismisses, so the dismiss listener does not run; the bar is hidden
		// directly instead.
		if (commentEditDialog != null) {
			hideSoftKeyboard(this);
			ll_bottom.setVisibility(View.GONE);
			commentEditDialog.hide();
			smileyscrollableFlag = false;
		}
	}
	
	/**
	 * 显示键盘
	 */
	private void showSoftKeyboard() {
		// Only changes the dialog window's soft-input state, so the keyboard follows when the
		// dialog has focus.
		if (commentEditDialog != null) {
			commentEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Hides the keyboard for both the dialog window and the given activity's window.
	 */
	private void hideSoftKeyboard(Activity activity) {
		if (commentEditDialog != null) {
			commentEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Creates the bottom edit dialog on the first call and shows it only when flag is true. Its
	 * text mirrors into writeText, and back posts a FRESH_COMMENT refresh, which rebuilds the rows
	 * and dismisses the dialog.
	 */
	private void showEditDialog(boolean flag) {
		
		if (editDialog == null) {
			editDialog = new Dialog(this, R.style.dialog);
			// resizeLayout is replaced by a new copy that this dialog displays, so from here on it
			// refers to the dialog's layout.
			resizeLayout = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_detail_comment_edit, null);
			editDialog.setContentView(resizeLayout);
			editDialog.setOwnerActivity(this);
			editDialog.setCanceledOnTouchOutside(true);
			
			Window dialogWindow = editDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM|Gravity.LEFT|Gravity.RIGHT);
			 
			dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	        dialogWindow.getAttributes();

			clickView = editDialog.findViewById(R.id.blank_view);
			writeDialogText = (EditText) editDialog.findViewById(R.id.write_text);
			writeDialogView = (Button) editDialog.findViewById(R.id.write_btn);
			editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	        
			clickView.setOnClickListener(this);
			writeDialogView.setOnClickListener(this);
			
			writeDialogText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					writeText.setText(s);
				}
				
			});
			
			editDialog.setOnKeyListener(new Dialog.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						eventBus.post(new FreshActMainEventComment(FRESH_COMMENT,ActInfoDetailActivity.this));
					}
					return false;
				}
			});
		}
		
		if(flag){
			editDialog.show();
		}
		
	}

	/**
	 * Brings tempLikeList and the like table in line with the toggle result: when no longer liked,
	 * this user's like is deleted; when liked and none exists, one is built from the current
	 * identity's name, sex and avatar and saved. A second like for this user is never added, and
	 * an unlike with no existing like changes nothing.
	 */
	private void resetILikeInfo(LikeObject likeObject) {
		Like myLike = null;

		if (!likeObject.iLike) {
			for (Like like : tempLikeList) {
				if (like.getLikerId() == roleId && like.getLikerType() == roleType) {
					myLike = like;
				}
			}

			if (myLike != null) {
				myLike.delete();
				LikeDBService.getInstance().deleteBySourceIdAndSourceTypeAndLikeIdAndLikeType(objectId,GrowBookUtils.convertIndexTypeToSourceType(objectType),roleId,roleType);
				tempLikeList.remove(myLike);
			}

		} else {
			for (Like like : tempLikeList) {
				if (like.getLikerId() == roleId && like.getLikerType() == roleType) {
					myLike = like;
				}
			}

			if (myLike == null) {
				Like like = new Like();
				like.setLikerId(roleId);
				like.setLikerType(roleType);
				like.setSourceId(objectId);
				like.setSourceType(sourceType);
				like.setOperatorName(operatorName);
				like.setCreateAt(new Date());
				Identity identity = app.getCurrentIdentity();
				if (roleType == 3) {
					Child child = (Child) identity;
					like.setSex(child.getSex());
					like.setLikerHeadUrl(child.getHeadUrl());
				} else if (roleType == 1) {
					TeacherClassRelation tcr = (TeacherClassRelation) identity;
					like.setSex(0);
					like.setLikerHeadUrl(tcr.getHeadUrl());
				} else if (roleType == 2) {
					Principal principal = (Principal) identity;
					like.setSex(0);
					like.setLikerHeadUrl(principal.getHeadUrl());
				}
				like = LikeDBService.getInstance().saveOrUpdate(like);
				tempLikeList.add(like);
			}
		}
	}
	
	/**
	 * The popup opens only while neither the block nor the delete dialog is showing.
	 */
	private void showComment(View v){
		if ((dialog == null || !dialog.isShowing()) && (deleteDialog ==null || !deleteDialog.isShowing())) {
			titlePopup.show(v);
		}
	}

	/**
	 * Small event types for the bus: each handler is chosen by the event's class, and the events
	 * carrying an activity let handlers ignore those posted by another instance.
	 */
	private class RefreshMainEvent {
		boolean flag;

		public RefreshMainEvent(boolean flag) {
			this.flag = flag;
		}
	}

	private class CommentSynEvent {
		public Comment comment;
		public Activity activity;
		public int operateStatus = 0;
		public CommentSynEvent(Comment comment, Activity activity,int operateStatus) {
			this.comment = comment;
			this.activity = activity;
			this.operateStatus = operateStatus;
		}

	}
	
	private class FreshActMainEventComment {
		public int type;
		public Activity activity;

		public FreshActMainEventComment(int type,Activity activity) {
			this.type = type;
			this.activity = activity;
		}
	}
	
	private class FreshZanMainEvent {
		public boolean isLike;

		public FreshZanMainEvent(boolean likeResult) {
			this.isLike = likeResult;
		}
	}
	
	private class AsyncRequestEvent {}

	private class ResetHeadBtnRigth {}

	private class PassToMainThread {
		public int result;

		public PassToMainThread(int result) {
			this.result = result;
		}
	}

	private class JudgeAsyncEvent {}

	private class FreshActMainEvent {
		boolean flag = false;

		public FreshActMainEvent(boolean b) {
			flag = b;
		}
	}

	private class LoadDBAsyncEvent {
		boolean flag = false;

		public LoadDBAsyncEvent(boolean b) {
			flag = b;
		}
	}

	private class LoadHttpAsyncEvent {
		boolean flag = false;

		public LoadHttpAsyncEvent(boolean b) {
			flag = b;
		}
	}
	
	/**
	 * Shows or removes the spacer below the comment bar; when shown it takes keyBordHeightAll as
	 * its height if that is positive, otherwise it keeps its current size.
	 */
	private void setViewHight(boolean flag){
		if(flag){
			view_fooder.setVisibility(View.VISIBLE);
			if(keyBordHeightAll>0){
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view_fooder.getLayoutParams();
				linearParams.height = keyBordHeightAll;
				view_fooder.setLayoutParams(linearParams);
			}
		}else{
			view_fooder.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Stores the record's ids and this user's role in one preference file and clears a second one
	 * before sharing. The share text is the title followed by the text in brackets, so title A and
	 * text B give A【B】; with no resources the dialog opens at once without a thumbnail.
	 */
	private void showShareDialog() {
		if(shareDialog == null){
			shareDialog = new ShareDialog(this);
		}
		
		Bitmap bitmap = null;
		String url = GrowBookUtils.getWxShareAlbumUrl(this, objectId, objectType);
		RecordResource ar = null;
		List<? extends RecordResource> arList = resourceList;
		
		// The first resource's small image is loaded in the background as the share thumbnail, and
		// the dialog opens once it arrives (without a thumbnail if it cannot be loaded).
		if (arList != null && !arList.isEmpty()) {
			ar = arList.get(0);
		}
		
		SharedPreferences mySharedPreferences = getSharedPreferences("weixin",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.clear();
		editor.putString("sourceId", objectId+"");
		editor.putString("sourceType", GrowBookUtils.convertIndexTypeToSourceType(objectType)+"");
		editor.putString("targetType", roleType+"");
		editor.putString("targetId", roleId+"");
		editor.commit();
		
		SharedPreferences mySharedSuccessPreferences = getSharedPreferences("weixin_success",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editorSuccess = mySharedSuccessPreferences.edit();
		editorSuccess.clear();
		editorSuccess.commit();
		
		String content = "";
		if(StringUtil.hasLength(recordName)){
			content += recordName;
		}
		if(StringUtil.hasLength(recordContent)){
			content += "【" + recordContent + "】";
		}
		
		if (ar != null) {
			shareDialog.showWithWebPageOnceLoaded(url, GrowBookUtils.getImageUrl(this, ar.getResourceUrl(), "s", ar.getRotate()), content, ar.getDataType(), ar.getDataTime());
		} else {
			shareDialog.showWithWebPage(url, bitmap, content,
					0, 0L);
		}
	}
	
	@Override
	public void onItemClick(ActionItem item, int position, View view) {
		comentOrLikeAndShare( position, view, null, null);
	}
	
	/**
	 * Maps the popup or row index: 0 posts a like toggle whose callback is likeListener, 1 opens a
	 * new comment at the end of the list or shares when comments are hidden, 2 shares. Nothing
	 * happens offline.
	 */
	public void comentOrLikeAndShare(int position,View view,ImageView img,TextView likeText) {
		if(!NetworkUtil.isNetworkAvailable(ActInfoDetailActivity.this)){
			return;
		}
		DebugUtils.d(LOG_TAG, "点击position=="+position);
		if(position == 1){
			if(isShowComment){
				clickComment = null;
				if(commentEditDialog != null){
				}
				listView.setSelection(comments.size());
				MyThread myThread = new MyThread();
				myThread.start();
			}else{
				showShareDialog();
			}
		}else if(position == 0){
			eventBus.post(new ZanSynEvent(sourceType, likeObject, view,
					img, likeText, roleId, roleType, likeListener,this,indexType));
		}else if(position == 2){
			showShareDialog();
		}
	}
	
	/**
	 * Starts a reply to a name tapped inside a comment. For another person a stub Comment holding
	 * only the source type and that person's id, type and name becomes clickComment, so
	 * sendCommentMessage fills the reply fields from it.
	 */
	public void replyCommentNameOnClick(int position,long operatorId, int operatorType, String operatorName) {
    	if(comments.get(position).getBlockStatus() != 1){
    		if (operatorType == roleType && operatorId == roleId) {
                clickComment = null;
                if (position == comments.size()-1) {
                    DebugUtils.d(LOG_TAG, "setOnItemClickListener invork comments.size()=="+comments.size()+" clickPosition=="+clickPosition);
                    isCommentLast = true;
                    MyThread myThread = new MyThread();
                    myThread.start();
                } else {
                    ll_bottom.setVisibility(View.VISIBLE);
                    setViewHight(true);
                    comment(position);
                }
            }else{
            	clickComment = new Comment(null, null, sourceType, operatorId, operatorType, operatorName
        				, null, null, null, null, null, null, null, null, null, null, null,
        				null, null, null, null, 0, (long)0);
            	if (position == comments.size()-1) {
                    DebugUtils.d(LOG_TAG, "setOnItemClickListener invork comments.size()=="+comments.size()+" clickPosition=="+clickPosition);
                    isCommentLast = true;
                    MyThread myThread = new MyThread();
                    myThread.start();
                } else {
                    ll_bottom.setVisibility(View.VISIBLE);
                    setViewHight(true);
                    comment(position);
                }
            }
    	} 
	}
	
	/**
	 * Same as above for a name tapped elsewhere on the page, but it always scrolls to the last row
	 * and opens the box once MyThread sees the footer.
	 */
	public void replyNameOnClick(int position,long operatorId, int operatorType, String operatorName) {
		if(isShowComment && position-1<comments.size()){
        	if (operatorType == roleType && operatorId == roleId) {
                clickComment = null;
                listView.setSelection(comments.size());
                MyThread myThread = new MyThread();
                myThread.start();
            }else {
            	clickComment = new Comment(null, null, sourceType, operatorId, operatorType, operatorName
        				, null, null, null, null, null, null, null, null, null, null, null,
        				null, null, null, null, 0, (long)0);
            	listView.setSelection(comments.size());
                MyThread myThread = new MyThread();
                myThread.start();
            }
        }
	}
	
	/**
	 * Runs on a background thread. A comment with an id is deleted, blocked or unblocked by
	 * operateStatus; one without an id is added, with reply fields sent only when set. The send
	 * buttons are re-enabled as soon as the request returns, whatever its result.
	 */
	public void onEventAsync(CommentSynEvent event) {

		if (event.activity.equals(this)) {
			Comment comment = event.comment;
			List<NameValuePair> values = new ArrayList<NameValuePair>();

			String url = GrowBookUtils.getBaseUrl(this);
			DebugUtils.d(LOG_TAG, "event.comment.getId()=="+event.comment.getId());
			if (event.comment.getId() != null) {
				if (event.operateStatus == OPERATE_STATUS_DELETE ) {
					url += "comment/delete";
					values.add(new BasicNameValuePair("commentId", ""+comment.getId()));
				}else if(event.operateStatus == OPERATE_STATUS_BLOCK){
					url += "comment/shield";
					// Block and unblock use the id of the row at longClickPosition rather than
					// event.comment.
					values.add(new BasicNameValuePair("commentId", ""+comments.get(longClickPosition).getId()));
					values.add(new BasicNameValuePair("targetId", "" + roleId));
					values.add(new BasicNameValuePair("targetType", "" + roleType));
					values.add(new BasicNameValuePair("shieldOrNot", "" + "true"));
					DebugUtils.d(LOG_TAG,"commentId=="+comments.get(longClickPosition).getId()+" targetId=="+roleId+" targetType=="+roleType);
				}else if (event.operateStatus == OPERATE_STATUS_UNBLOCK) {
					url += "comment/shield";
					DebugUtils.d(LOG_TAG,"commentId=="+comments.get(longClickPosition).getId()+" targetId=="+roleId+" targetType=="+roleType + " shieldOrNot==");
					values.add(new BasicNameValuePair("commentId", ""+comments.get(longClickPosition).getId()));
					values.add(new BasicNameValuePair("targetId", "" + roleId));
					values.add(new BasicNameValuePair("targetType", "" + roleType));
					values.add(new BasicNameValuePair("shieldOrNot", "" + "false"));
				}
			} else {
				url += "comment/add";
				values.add(new BasicNameValuePair("sourceId", comment.getSourceId()+""));
				values.add(new BasicNameValuePair("sourceType", comment.getSourceType()+""));
				values.add(new BasicNameValuePair("sTargetId", roleId+""));
				values.add(new BasicNameValuePair("sTargetType", roleType+""));
				//评论回复目标者时，目标者可能无效
				if(comment.getDesTargetId() != null){
					values.add(new BasicNameValuePair("dTargetId", comment.getDesTargetId()+""));
				}
				if(comment.getDesTargetType() != null){
					values.add(new BasicNameValuePair("dTargetType", comment.getDesTargetType()+""));
				}
				values.add(new BasicNameValuePair("contents", comment.getContent()));
			}
			String str = BaseRequest.postRequest(url, values);
			sendWriteBtnStatus(true);

			DebugUtils.d(LOG_TAG, "评论接口=="+str);
			if (StringUtil.hasLength(str)) {
				try {
					JSONObject obj = new JSONObject(str);
					int res = obj.getInt("result");
					
					// Result 0: a delete removes the comment locally; an add saves the server id
					// and time with the record id and type and appends it to commentList; a
					// refresh event follows. Result 9 means the record is gone: the box closes and
					// a message shows.
					if (res == 0) {
						if (event.comment.getId() != null) {
							//删除
							if (event.operateStatus == OPERATE_STATUS_DELETE) {
								comment.delete();
								commentList.remove(comment);
							}
						} else {
							JSONObject data = obj.getJSONObject("data");
							comment.setId(JsonUtil.getLongObject(data, "id"));
							comment.setCreateAt(JsonUtil.getDate(data, "createAt"));
							comment.setRecordId(objectId);
							comment.setRecordType(objectType);
							DebugUtils.d(LOG_TAG, "请求后数据 comment.getTargetId()=="+comment.getTargetId());
							comment.setBlockStatus(0);
							comment = CommentDBService.getInstance().saveOrUpdate(comment);
							//新增
							commentList.add(comment);
						}


                        if (event.operateStatus == OPERATE_STATUS_BLOCK || event.operateStatus == OPERATE_STATUS_UNBLOCK) {
                            eventBus.post(new FreshActMainEventComment(FRESH_COMMENT_BLOCK,ActInfoDetailActivity.this));
                        } else {
                            eventBus.post(new FreshActMainEventComment(FRESH_COMMENT,ActInfoDetailActivity.this));
                        }
						
					}else if(res == 9){
						runOnUiThread(new Runnable() {
			                @Override
			                public void run() {
			                	hideCommentEditDialog();
			               	 	showMsg(getString(R.string.record_has_deleted));
			                }
			            });
                    }
				} catch (JSONException e) {
					Log.e(LOG_TAG, "", e);
				}
			}
			// The comment count written back is commentList's size after this request, whatever
			// its result.
			int num = 0;
			
			if (commentList != null) {
				num = commentList.size();
				Log.i(LOG_TAG, "评论数量=="+num);
			}
			
			// Writes the count to the entity for this source type: 1 album, 2 activity, 3 notice,
			// 10 blog and 12 cookbook also update the index records; 4, 5, 6, 11 and 13 update
			// resource rows; 7 and 8 update only the index records.
			switch (GrowBookUtils.convertIndexTypeToSourceType(objectType)) {
			case 1:
				Album album = AlbumDBService.getInstance().findById(objectId);
				if(album != null){
					album.setCommentCount(num);
					album.update();
				}
				updateIndexRecordsAndMyGrowRecords(roleId,roleType,getIndexSchoolClassId(),objectId,indexType,num);
				break;
			case 2:
				Activiti act = ActivityDBService.getInstance().findById(objectId);
				if(act != null){
					act.setCommentCount(num);
					act.update();
				}
				updateIndexRecordsAndMyGrowRecords(roleId,roleType,getIndexSchoolClassId(),objectId,indexType,num);
				break;
			case 3:
				Notice notice = NoticeDBService.getInstance().findById(objectId);
				if(notice != null){
					notice.setCommentCount(num);
					notice.update();
				}
				updateIndexRecordsAndMyGrowRecords(roleId,roleType,getIndexSchoolClassId(),objectId,indexType,num);
				break;
			case 4:
				AlbumResource albumResource = AlbumResourceDBService.getInstance().findById(objectId);
				if(albumResource != null){
					albumResource.setCommentCount(num);
					albumResource.update();
				}
				break;
			case 5:
				ActivityResource actResource = ActivityResourceDBService.getInstance().findById(objectId);
				if(actResource != null){
					actResource.setCommentCount(num);
					actResource.update();
				}
				break;
			case 6:
				NoticeResource noticeResource = NoticeResourceDBService.getInstance().findById(objectId);
				if(noticeResource != null){
					noticeResource.setCommentCount(num);
					noticeResource.update();
				}
				break;
			case 7:
			case 8:
				updateIndexRecordsAndMyGrowRecords(roleId,roleType,getIndexSchoolClassId(),objectId,indexType,num);
				break;
			case 10:
				Blog blog = BlogDBService.getInstance().findById(objectId);
				if(blog != null){
					blog.setCommentCount(num);
					blog.update();
				}
				updateIndexRecordsAndMyGrowRecords(roleId,roleType,getIndexSchoolClassId(),objectId,indexType,num);
				break;
			case 11:
				BlogResource blogResource = BlogResourceDBService.getInstance().findById(objectId);
				if(blogResource != null){
					blogResource.setCommentCount(num);
					blogResource.update();
				}
				break;
			case 12:
				CookBook cookBook = CookBookDBService.getInstance().findById(objectId);
				if(cookBook != null) {
					cookBook.setCommentCount(num);
					cookBook.update();
				}
				updateIndexRecordsAndMyGrowRecords(roleId, roleType, getIndexSchoolClassId(), objectId, indexType, num);
				break;
			case 13:
				CookBookResource cookBookResource = CookBookResourceDBService.getInstance().findById(objectId);
				if(cookBookResource != null) {
					cookBookResource.setCommentCount(num);
					cookBookResource.update();
				}
				break;
			default:
				break;
			}
		}
	}
	
	//更新索引，我的成长数据
	private void updateIndexRecordsAndMyGrowRecords(long roleId,int roleType,long schoolClassId,long objectId,int indexType,int commentCount){
		// Copies the comment count to this user's class-index and find-index rows for the record
		// and, for index types 1, 7 and 8, to the my-index row of the child being viewed. Missing
		// rows are skipped.
		ClassIndexRecord ciRecord = ClassIndexRecordDBService.getInstance().findByOwnerIdAndOwnerTypeAndSchoolClassIdAndObjectIdAndObjectType(roleId,roleType,schoolClassId,objectId,indexType);
		if(ciRecord != null){
			ciRecord.setCommentCount(commentCount);
			ciRecord.update();
		}
		
		FindIndexRecord fiRecord = FindIndexRecordDBService.getInstance().findByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(roleId,roleType,objectId,indexType);
		if(fiRecord != null){
			fiRecord.setCommentCount(commentCount);
			fiRecord.update();
		}
		
		switch (indexType) {
		case 1:
		case 7:
		case 8:
			MyIndexRecord miRecord = MyIndexRecordDBService.getInstance().findByOwnerIdAndOwnerTypeAndChildIdAndObjectIdAndObjectType(roleId, roleType,app.getViewChildId(),objectId,indexType);
			if(miRecord != null){
				miRecord.setCommentCount(commentCount);
				miRecord.update();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Class id used for index lookups and for the read list, derived from identity and class by
	 * GrowBookUtils.
	 */
	private long getIndexSchoolClassId(){
		return GrowBookUtils.getIndexSchoolClassId(identity, sc);
	}
	
	// 获取小红花数量
    private int flowerCount = 0;
    
    /**
     * Fetches this user's flower count in the background, stores it on the child row found by
     * roleId, then always opens the flower dialog on the main thread; the dialog reads the count
     * from that row.
     */
    class GetFlowerCountTask extends AsyncTask<Void, String, String> {
        public View view;
        public TextView tv;
        public GetFlowerCountTask(View views,TextView tvs) {
            this.view = views;
            this.tv = tvs;
        }
        @Override
        protected String doInBackground(Void... params) {
            String url = GrowBookUtils.getBaseUrl(ActInfoDetailActivity.this);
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
            if (str != null && StringUtil.hasLength(str)){
                try {
                    JSONObject obj = new JSONObject(str);
                    int res = Integer.parseInt(obj.getString("result"));

                    if (res == 0) {
                        JSONObject dataObj = obj.getJSONObject("data");
                        flowerCount = dataObj.getInt("flowerNum");
                        //宝贝红花数量更新
                        Child child = ChildDBService.getInstance().findByChildId(roleId);
                        child.setFlowers(flowerCount);
                        ChildDBService.getInstance().saveOrUpdate(child);
                        child.refresh();
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "error:", e);
                }
            }
            //展示选花窗口
            getFlowerDialog(view,tv).show();
        }
    }

    /**
     * Request to give flowerNum flowers; view and tv_animation are the row views animated on
     * success.
     */
    private class FlowerSynEvent {
        public Activity activity;
        public TextView tv_animation;
        public View view;
        public String flowerNum;
        
        public FlowerSynEvent(Activity activity,View view,TextView tv_animation,String flowerNum) {
            this.activity = activity;
            this.view = view;
            this.tv_animation = tv_animation;
            this.flowerNum = flowerNum;
        }

    }
    
    /**
     * Outcome of a flower gift: SUCCESS 0 and NOFLOWERS 1 come from the server's inner result,
     * FAIL -1 covers other results, empty replies and parse errors.
     */
    private class FreshActMainEventFlower {
        public static final int FAIL = -1;
        public static final int NOFLOWERS = 1;
        public static final int SUCCESS = 0;
        public int type;
        public FlowerSynEvent flowerSynEvent;
        public Activity activity;

        public FreshActMainEventFlower(int type, FlowerSynEvent flowerSynEvent, Activity activity) {
            this.type = type;
            this.flowerSynEvent = flowerSynEvent;
            this.activity = activity;
        }
    }
    
    private Animation animationFlower;
    private Animation animationAdd;

    /**
     * Shows the plus label and the flower image, starts their animations and hides each when its
     * animation ends.
     */
    public void setAnimations(View view,final TextView tv_animation) {
        tv_animation.setVisibility(View.VISIBLE);
        animationAdd = AnimationUtils.loadAnimation(this, R.anim.flower_animation_add);
        tv_animation.startAnimation(animationAdd);
        animationAdd.setAnimationListener(new Animation.AnimationListener() {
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

        final ImageView iv_bottom = (ImageView) view.findViewById(R.id.flower_count_bottom);
        iv_bottom.setVisibility(View.VISIBLE);
        animationFlower = AnimationUtils.loadAnimation(this, R.anim.flower_animation);
        iv_bottom.startAnimation(animationFlower);
        animationFlower.setAnimationListener(new Animation.AnimationListener() {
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
     * 赠送小红花
     * @param event
     */
    public void onEventAsync(FlowerSynEvent event) {
        // Background gift request naming the record's teacher; on result 0 the remaining flower
        // count is saved to the child row, and an outcome event is posted for the main thread in
        // every case.
        if (event.activity.equals(this)) {
            String url = GrowBookUtils.getBaseUrl(ActInfoDetailActivity.this);
            url += "garden/presentFlower";
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("num",""+event.flowerNum));
            values.add(new BasicNameValuePair("teacherId",""+teacherId));
            values.add(new BasicNameValuePair("targetId",""+roleId));
            values.add(new BasicNameValuePair("targetType",""+roleType));
            Log.i(LOG_TAG,"url=="+url+" num=="+event.flowerNum+" teacherId=="+teacherId+" targetId=="+roleId+" targetType=="+roleType);
            String str = BaseRequest.postRequest(url, values);
            Log.i(LOG_TAG,"str=="+str);
            int type = -1;
            if (str != null && StringUtil.hasLength(str)) {
                try {
                    JSONObject obj = new JSONObject(str);
                    int res = obj.getInt("result");
                    if (res == 0) {
                        JSONObject dataObj = obj.getJSONObject("data");
                        //0：赠送成功  1：花不足
                        type = Integer.parseInt(dataObj.getString("result"));
                        flowerCount = dataObj.getInt("flowerNum");
                        //宝贝红花数量更新
                        Child child = ChildDBService.getInstance().findByChildId(roleId);
                        child.setFlowers(flowerCount);
                        ChildDBService.getInstance().saveOrUpdate(child);
                        child.refresh();
                    }else{
                        type = FreshActMainEventFlower.FAIL;
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "error:", e);
                }
                eventBus.post(new FreshActMainEventFlower(type, event, this));
            }else{
                eventBus.post(new FreshActMainEventFlower(type, event, this));
            }

        }
    }

    /**
     * Only a successful gift animates, showing a plus sign and the number given; no flowers and
     * failure do nothing here.
     */
    public void onEventMainThread(FreshActMainEventFlower event){
        if (event.activity.equals(this)) {
            switch (event.type) {
                case FreshActMainEventFlower.NOFLOWERS:
                    break;
                case FreshActMainEventFlower.SUCCESS:{
                    TextView tv_animation = event.flowerSynEvent.tv_animation;
                    tv_animation.setText("+"+event.flowerSynEvent.flowerNum);
                    setAnimations(event.flowerSynEvent.view,tv_animation);
                    break;
                }
                case FreshActMainEventFlower.FAIL:
                    break;
            }
        }
    }
    
    /**
     * Reads the stored flower count and builds the dialog once (type 1 with flowers, 0 without),
     * or updates the existing one. Every button clears flowerDialog, so the next open builds a new
     * dialog; setCancelable(false) leaves the buttons as the only way to close it.
     */
    private FlowerDialog getFlowerDialog(final View view,final TextView tv_animation){
        flowerCount = ChildDBService.getInstance().findByChildId(roleId).getFlowers();
        Log.i(LOG_TAG, "flowerCount=="+flowerCount);
        int type = flowerCount > 0 ? 1 : 0;
        if(flowerDialog == null){
            flowerDialog = new FlowerDialog(this,type,flowerCount) {
                @Override
                public void positiveBtnClick(View v, int type, final String flowerNum) {
                    if (!BtnClickUtils.isFastDoubleClick()) {
                        eventBus.post(new FlowerSynEvent(ActInfoDetailActivity.this,view,tv_animation, flowerNum)); // 网络请求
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
                        Intent intent = new Intent(ActInfoDetailActivity.this, Shop_MyRecordDetailActivity.class);
                        intent.putExtra("url", GrowBookUtils.getFlowerUrl(ActInfoDetailActivity.this));
                        intent.putExtra("isRefreash",false);
                        startActivity(intent);
                    }
                }
            };
            flowerDialog.setCancelable(false);
        }else{
            flowerDialog.setItem(type,flowerCount);
        }
        return flowerDialog;
    }
    
	/**
	 * Offline taps do nothing; otherwise the count is fetched before the dialog opens.
	 */
	public class MyViewFlowerClickListener{
		
		public void onClick(View view, TextView tv_animation) {
			DebugUtils.print("====MyViewFlowerClickListener====");
            if (!NetworkUtil.isNetworkAvailable(ActInfoDetailActivity.this))
                return;
			new GetFlowerCountTask(view,tv_animation).execute();
		}

	}
	
	//判断是否老师
	private boolean getIsShowReadNum() {
	    // Read counts are shown only to teachers.
	    return identity instanceof TeacherClassRelation;
	}
    
	private MyClipBoardLongClickListener clipBoardLongClickListener = null;
	
	/**
	 * Opens the read list for this record in the current class.
	 */
	public class MyViewCountClickListener{
		
		public void onClick() {
			Intent intent = new Intent(ActInfoDetailActivity.this, ReadActivity.class);
			intent.putExtra("schoolClassId",getIndexSchoolClassId());
			intent.putExtra("objectId",objectId);
			intent.putExtra("objectType",objectType);
			startActivity(intent);
		}
	}
	
	/**
	 * Returning true consumes the long press so no click follows; the view's text is offered for
	 * copying.
	 */
	public class MyClipBoardLongClickListener implements View.OnLongClickListener {
		
		@Override
		public boolean onLongClick(View v) {
			if(v instanceof TextView){
				showClipDialog(((TextView)v).getText().toString());
			}
			return true;
		}

	}
	
	/**
	 * Builds the dialog once, centred at 80% of the screen width (a 1080 px screen gives 864 px),
	 * and stores the text so the copy button, handled in onClick, copies what was long-pressed
	 * last.
	 */
	private void showClipDialog(String content) {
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
	 * Does nothing when the dialog was never built.
	 */
	private void hideClipDialog() {
		if (clipDialog != null) {
			clipDialog.dismiss();
		}
	}
}
