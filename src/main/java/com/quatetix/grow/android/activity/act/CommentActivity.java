/*
 * Shows one item's comments and likes, and lets the current identity like the item and add, reply
 * to, delete, block or unblock comments. initData reads the item from the launching Intent and
 * calls requestData. When online, that fetches the list from the server, stores it in the local
 * database and updates stored counts; otherwise it goes straight to the database. Either way the
 * rows are then loaded into the shared likes and comments lists, and a FreshActMainEvent redraws
 * both adapters. Comment operations travel as CommentSynEvent, which posts to the server, updates
 * the lists and local counts, and then triggers a redraw. Every handler ignores events posted by
 * another activity instance.
 */
package com.quatetix.grow.android.activity.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.quatetix.grow.android.myentity.MyGrowData;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.HealthPicUtil;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PermissionUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.widget.BlockDialog;
import com.quatetix.grow.android.widget.ResizeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * eventBus, LikeObject, LikeListener and the click-listener role come from LikeAndCollectActivity.
 * This class passes itself to setOnClickListener, so all its view clicks end up in onClick.
 */
public class CommentActivity extends LikeAndCollectActivity {

	private static final String LOG_TAG = CommentActivity.class.getName();

	/**
	 * Values of the "from" extra. FROM_INDEX makes initData treat objectType as an index type and
	 * makes finish send a broadcast. FROM_INFO makes finish return RESULT_OK. FROM_MYMESSAGE
	 * arriving in a detail result closes this screen.
	 */
	public static final int FROM_INDEX = 1;
	public static final int FROM_INFO = 2;
	public static final int FROM_MYMESSAGE = 3;

	// 评论操作状态
	public static final int OPERATE_STATUS_ADD = 0;
	public static final int OPERATE_STATUS_DELETE = 1;
	public static final int OPERATE_STATUS_BLOCK = 2;// 屏蔽
	public static final int OPERATE_STATUS_UNBLOCK = 3;// 取消屏蔽

	/**
	 * Request code for ActInfoActivity, checked in onActivityResult.
	 */
	private static final int DETAIL = 1;

	/**
	 * Set on the first window focus so that the edit dialog is built exactly once.
	 */
	private boolean hasInit = false;

	private Button headBtnLeft;
	private TextView headTitle;
	private EditText writeText;
	private Button writeBtn;
	private ImageView imgComment;
	private TextView textComment;
	private ImageView intoComment;
	private LinearLayout detailLayout;
	private TextView likeText;
	private ImageView likeImg;
	private GridView likeGrid;
	private LinearLayout likeItemLayout;
	private LinearLayout likeLayout;
	/**
	 * Like total shown next to the heart. It is set from the Intent, from the server's likeCount,
	 * or from a detail result.
	 */
	private int likeCount = 0;

	private LinearLayout topLayout;
	private ListView commentListView;

	/**
	 * Where the screen was opened from, one of the FROM_* values.
	 */
	private int from;
	/**
	 * roleId and roleType identify the current identity. Type 1 is cast to TeacherClassRelation, 2
	 * to Principal and 3 to Child.
	 */
	private long roleId;
	private int roleType;
	/**
	 * Id of the item being commented on; 0 means no item, and initData finishes at once.
	 */
	private Long objectId;
	/**
	 * Source type used for server calls and local lookups. indexType is the matching index-page
	 * type, used for index records and in the finish broadcast.
	 */
	private int sourceType;
	private int indexType;
	private String url;
	/**
	 * Picture shown by showBigPic. It is loaded from url on demand, or drawn for height and weight
	 * items.
	 */
	private Bitmap bitmap;
	private String content;
	/**
	 * Serializable extra; for source types 7 and 8 it is read as MyGrowData.
	 */
	private Object object;

	private BaseApplication app;
	/**
	 * Shared lists filled by onEvent(LoadDBAsyncEvent) and changed by the like and comment
	 * handlers. The adapters keep their own copies, so changes only show after setLikeList or
	 * setCommentList.
	 */
	private List<Like> likes = new ArrayList<Like>();
	private List<Comment> comments = new ArrayList<Comment>();
	private LikeAdapter likeAdapter;
	private CommentAdapter commentAdapter;
	private CommentDBService commentDBService;
	private LikeDBService likeDBService;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private LikeAndCollectActivity.LikeObject likeObject;

	/**
	 * Comment the user is replying to, or null for a top-level comment. The send handler copies
	 * its author into the des-target fields.
	 */
	private Comment clickComment = null;
	private BlockDialog dialog;
	private Identity identity;
	/**
	 * Index into comments, not a list row: the row position minus the two header rows. Block and
	 * unblock requests and their local toggle both read it.
	 */
	private int longClickPosition = 0;
	// LikeAndCollectActivity添加点赞或收藏的监听器
	LikeAndCollectActivity.LikeListener likeListener;

	/**
	 * Edit dialog and its views, created lazily by showEditDialog. Until then writeDialogText and
	 * writeDialogBtn are null.
	 */
	private Dialog editDialog;
	private View clickView;
	private ResizeLayout resizeLayout;
	private EditText writeDialogText;
	private Button writeDialogBtn;
	private Dialog showPicDialog;

	/**
	 * Bit flags tested with & in onEventMainThread. Because they are distinct powers of two, one
	 * event could combine several, e.g. 1|4 = 5 would refresh everything and the like grid.
	 */
	private static final int FRESH_ALL = 1;
	private static final int FRESH_COMMENT = 2;
	private static final int FRESH_LIKE = 4;
	private static final int FRESH_COMMENT_BLOCK = 8;

	/**
	 * Message code handled by mHandler.
	 */
	private static final int WRITE_BTN = 1;

	// 在主线程中切换发送按钮的可用状态
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WRITE_BTN:
				writeBtn.setEnabled(msg.getData().getBoolean("flag"));
				writeDialogBtn.setEnabled(msg.getData().getBoolean("flag"));
				break;
			}
		}
	};

	/**
	 * initview must run first: initData writes into likeText and attaches listeners to views that
	 * initview looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initview();
		initData();
	}

	/**
	 * Re-enables sending on return, in case a send disabled the buttons. writeDialogBtn stays null
	 * until the edit dialog is first built.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (writeBtn != null) {
			writeBtn.setEnabled(true);
		}
		if (writeDialogBtn != null) {
			writeDialogBtn.setEnabled(true);
		}
	}

	/**
	 * On the first focus gain, the edit dialog is built but not shown. This makes writeDialogText
	 * exist before the send button handler reads it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			return;
		}
		if (hasFocus && !hasInit) {
			hasInit = true;
			showEditDialog(false);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void initview() {
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		findViewById(R.id.head_btn_right).setVisibility(View.GONE);
		headTitle = (TextView) findViewById(R.id.head_title);
		writeText = (EditText) findViewById(R.id.write_text);
		writeBtn = (Button) findViewById(R.id.write_btn);

		// The bottom text field cannot take focus, so a tap reaches onClick(write_text) and opens
		// the edit dialog instead of a keyboard here.
		writeText.setFocusable(false);
		writeText.setFocusableInTouchMode(false);

		// Inflated without a parent because the adapter, not a layout, places it in the list.
		topLayout = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(
				R.layout.comment_top, null);
		detailLayout = (LinearLayout) topLayout.findViewById(R.id.comment_detail_layout);
		imgComment = (ImageView) topLayout.findViewById(R.id.img_comment);
		textComment = (TextView) topLayout.findViewById(R.id.text_comment);
		intoComment = (ImageView) topLayout.findViewById(R.id.img_into_detail);

		likeAdapter = new LikeAdapter(getBaseContext());

		commentListView = (ListView) findViewById(R.id.listview);
		commentAdapter = new CommentAdapter(getBaseContext());
		commentListView.setAdapter(commentAdapter);
		// Only the top row, position 0, reacts to taps. Comment rows handle their own clicks
		// inside CommentAdapter.
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {// 只有第0行响应---即：评论上面那一行
					// Types 1, 2, 3, 10 and 12 open the detail screen. Types 4, 5, 6, 11 and 13
					// show the picture full screen, fetching it from url on the first tap. Types 7
					// and 8 show the drawn health picture only once initData's loader has produced
					// it; before that the tap does nothing.
					switch (sourceType) {
					case 1:
					case 2:
					case 3:
					case 10:
					case 12:
						gotoActInfoActivity();
						break;
					case 4:
					case 5:
					case 6:
					case 11:
					case 13:
						// The picture is loaded in the background the first time and shown once it
						// arrives, or empty if it cannot be loaded.
						if (bitmap == null) {
							mImageLoader.loadImage(url, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									bitmap = loadedImage;
									showBigPic();
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									onLoadingComplete(imageUri, view, null);
								}
							});
						} else {
							showBigPic();
						}
						break;
					case 7:
					case 8:
						if (bitmap != null) {
							showBigPic();
						}
						break;
					}
				}
			}
		});
		// The like row must exist before initData sets likeText.
		initLikeItemView();
	}

	/**
	 * Builds list row 1: the heart and count, which reach onClick through like_layout, and a grid
	 * of liker heads backed by likeAdapter.
	 */
	private void initLikeItemView() {
		likeItemLayout = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(
				R.layout.comment_like, null);
		likeLayout = (LinearLayout) likeItemLayout.findViewById(R.id.like_layout);
		likeImg = (ImageView) likeItemLayout.findViewById(R.id.like_img);
		likeText = (TextView) likeItemLayout.findViewById(R.id.like_text);
		likeGrid = (GridView) likeItemLayout.findViewById(R.id.grid_like);

		likeGrid.setAdapter(likeAdapter);
		likeLayout.setOnClickListener(this);
	}

	/**
	 * Redraws the like row from likeObject.iLike and likeCount. It needs initData to have created
	 * likeObject, and it runs on every FRESH_ALL refresh.
	 */
	private void initLikeItemData() {
		if (likeObject.iLike) {
			likeImg.setBackgroundResource(R.drawable.heart_solid);// 爱心实体
		} else {
			likeImg.setBackgroundResource(R.drawable.zan_num_btn);// 爱心空心
		}
		likeText.setText(likeCount + "");
		likeAdapter.setLikeList(likes);
	}

	/**
	 * Reads the identity from the application and the item from the Intent, fills the top row by
	 * source type, builds the like listener, and starts loading.
	 */
	@SuppressLint("InlinedApi")
	private void initData() {
		app = ((BaseApplication) getApplication());
		identity = app.getCurrentIdentity();
		options = app.getViewPageImageOptions();
		mImageLoader = app.getImageLoader();
		likeDBService = LikeDBService.getInstance();
		commentDBService = CommentDBService.getInstance();
		roleId = app.getIdentityId();// 用户角色id
		Log.i(LOG_TAG, "身份roid==" + roleId);
		roleType = app.getIdentityType();// 用户角色Type
		Log.i(LOG_TAG, "身份roleType==" + roleType);

		// A missing objectId defaults to 0, which triggers finish() below.
		objectId = getIntent().getLongExtra("objectId", 0);
		sourceType = getIntent().getIntExtra("objectType", 0);// 评论源类型
		indexType = getIntent().getIntExtra("indexType", 0);
		url = getIntent().getStringExtra("url");
		content = getIntent().getStringExtra("content");
		// When from is absent it defaults to FROM_INDEX, so objectType is then read as an index
		// type.
		from = getIntent().getIntExtra("from", FROM_INDEX);// 页面来源
		object = getIntent().getSerializableExtra("object");
		// From the index page, the objectType extra is an index type. It is kept in indexType and
		// converted to a source type. From other pages, the separate indexType extra is used
		// unchanged.
		if (from == FROM_INDEX) {
			indexType = sourceType;
			sourceType = GrowBookUtils.convertIndexTypeToSourceType(indexType);
		}

		// Initial like state comes from the launcher's extras until the server or database load
		// replaces likeCount.
		likeObject = new LikeObject();
		likeObject.likeNum = getIntent().getIntExtra("likeNum", 0);
		likeObject.iLike = getIntent().getBooleanExtra("iLike", false);
		likeObject.id = objectId;

		likeCount = likeObject.likeNum;
		likeText.setText(likeObject.likeNum + "");

		headBtnLeft.setOnClickListener(this);
		writeText.setOnClickListener(this);
		writeBtn.setOnClickListener(this);
		// With no item, finish() runs before any loading. It still broadcasts if from is
		// FROM_INDEX.
		if (objectId == 0) {
			finish();
		} else {
			headTitle.setText(R.string.comment);
			// Picks the top picture by source type. Albums, activities and blogs fall back to a
			// default icon when url is empty. Notices and cookbooks always show an arrow icon.
			// Other types hide the picture when url is empty.
			switch (sourceType) {
			case 1:// 来自相册
			case 2:// 来自活动
			case 10:// 来自博文
				if (StringUtil.hasLength(url)) {
					mImageLoader.displayImage(url, imgComment, options);
				} else {
					imgComment.setBackgroundResource(R.drawable.comment_record_content_ico);
				}
				break;
			case 3:// 来自通知
			case 12:// 来自食谱
				imgComment.setBackgroundResource(R.drawable.comment_turn_left_horn);
				break;
			case 7:
			case 8:// 来自身高、体重
				// Height and weight entries draw their own picture from the passed MyGrowData once
				// the head image has loaded in the background (an empty url completes at once). A
				// missing or unloadable head image falls back to a default chosen by sex (null or
				// 0 uses the boy image).
				if (object != null) {
					final MyGrowData data = (MyGrowData) object;
					mImageLoader.loadImage(data.getHeadUrl(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap headBitmap) {
							if (headBitmap == null) {
								if (data.getSex() == null || data.getSex() == 0) {
									headBitmap = BitmapFactory.decodeResource(getResources(),
											R.drawable.head_default_boy);
								} else {
									headBitmap = BitmapFactory.decodeResource(getResources(),
											R.drawable.head_default_girl);
								}
							}
							if (data.getType() == 1) {// 身高
								bitmap = HealthPicUtil.drawHeight(CommentActivity.this, headBitmap, data.getName(),
										data.getStartAt(), data.getValue());
							} else {
								bitmap = HealthPicUtil.drawWeight(CommentActivity.this, headBitmap, data.getName(),
										data.getStartAt(), data.getValue());
							}
							imgComment.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							onLoadingComplete(imageUri, view, null);
						}
					});
				}
				break;
			default:
				if (StringUtil.hasLength(url)) {
					mImageLoader.displayImage(url, imgComment, options);
				} else {
					imgComment.setVisibility(View.GONE);
				}
				break;
			}
			// Text and the arrow into the detail show only for types 1, 2, 3, 10 and 12, and only
			// when content is non-empty; every other type hides both.
			switch (sourceType) {
			case 1:// 来自相册
			case 2:// 来自活动
			case 3:// 来自通知
			case 10:// 来自博文
			case 12:// 来自食谱
				if (!TextUtils.isEmpty(content)) {
					textComment.setText(content);
					textComment.setVisibility(View.VISIBLE);
					intoComment.setVisibility(View.VISIBLE);
				} else {
					textComment.setVisibility(View.GONE);
					intoComment.setVisibility(View.GONE);
				}
				break;
			default:
				textComment.setVisibility(View.GONE);
				intoComment.setVisibility(View.GONE);
				break;
			}

			// Called after a like change has been synced. It updates the local likes list and
			// database to match the new state, then refreshes only the grid. The parameter shadows
			// the likeObject field.
			likeListener = new LikeAndCollectActivity.LikeListener() {
				@Override
				public void callback(Object object, boolean isCollect) {
					if (object instanceof LikeObject) {
						LikeObject likeObject = (LikeObject) object;
						resetILikeInfo(likeObject);
						eventBus.post(new FreshActMainEvent(FRESH_LIKE, CommentActivity.this));
					}
				}
			};
			// Loading starts only when objectId is non-zero.
			requestData();
		}
	}

	// 重置点赞相关信息
	private void resetILikeInfo(LikeObject likeObject) {
		Like myLike = null;// 自己的点赞
		if (likeObject.iLike == false) {// 取消点赞
			for (Like like : likes) {
				if (like.getLikerId() == roleId && like.getLikerType() == roleType) {
					myLike = like;
				}
			}
			if (myLike != null) {
				myLike.delete();
				likes.remove(myLike);
			}
		} else {
			for (Like like : likes) {
				if (like.getLikerId() == roleId && like.getLikerType() == roleType) {
					myLike = like;
				}
			}
			if (myLike == null) {
				myLike = new Like();
				myLike.setLikerId(roleId);
				myLike.setLikerType(roleType);
				myLike.setSourceId(objectId);
				myLike.setSourceType(sourceType);

				Identity currentIdentity = app.getCurrentIdentity();
				// The identity is cast by roleType. For any other roleType, sex and head URL stay
				// unset.
				if (roleType == 3) {
					Child child = (Child) currentIdentity;
					myLike.setSex(child.getSex());
					myLike.setLikerHeadUrl(child.getHeadUrl());
				} else if (roleType == 1) {
					TeacherClassRelation tcr = (TeacherClassRelation) currentIdentity;
					myLike.setSex(0);
					myLike.setLikerHeadUrl(tcr.getHeadUrl());
				} else if (roleType == 2) {
					Principal principal = (Principal) currentIdentity;
					myLike.setSex(0);
					myLike.setLikerHeadUrl(principal.getHeadUrl());
				}
				// The instance returned by saveOrUpdate is the one kept in the list.
				myLike = likeDBService.saveOrUpdate(myLike);
				likes.add(0, myLike);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case DETAIL:
				if (data != null && data.getIntExtra("from", FROM_INDEX) == FROM_MYMESSAGE) {
					finish();
				} else {
					if (data != null && data.hasExtra("delete")) {
						finish();
					} else {
						if (data != null) {
							likeObject.iLike = data.getBooleanExtra("iLike", false);
							likeObject.likeNum = data.getIntExtra("likeNum", 0);
							likeCount = likeObject.likeNum;
							resetILikeInfo(likeObject);
						}
						eventBus.post(new LoadDBAsyncEvent(this));
					}
				}
				break;
			}
		}
	}

	@Override
	public void finish() {
		if (from == FROM_INDEX) {
			Intent intent = new Intent();
			intent.putExtra("update", "update");
			intent.putExtra("objectId", objectId);
			intent.putExtra("objectType", indexType);
			switch (indexType) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				intent.setAction("com.quatetix.grow.android.activity.classspace.findIndex");
				break;
			}
			sendBroadcast(intent);
		} else if (from == FROM_INFO) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_left:
			finish();
			break;
		case R.id.like_layout:
			// Like changes are only sent when online. The event carries the heart views and
			// likeListener so the result can update them.
			if (NetworkUtil.isNetworkAvailable(this)) {
				eventBus.post(new ZanSynEvent(sourceType, likeObject, v, likeImg, likeText,
						roleId, roleType, likeListener, this, indexType));
			}
			break;
		case R.id.comment_del_btn:
			// The delete button's tag is the comment bound to it in CommentAdapter.getView. A
			// comment with block status 1 is not deleted.
			Comment comment = (Comment) v.getTag();
			if (comment != null && comment.getBlockStatus().intValue() != 1) {
				if (NetworkUtil.isNetworkAvailable(this)) {
					eventBus.post(new CommentSynEvent(comment, this,
							CommentActivity.OPERATE_STATUS_DELETE));
				}
			}
			break;
		case R.id.write_text:
			showEditDialog(true);
			break;
		case R.id.write_btn:
			if (NetworkUtil.isNetworkAvailable(this)) {
				// The text comes from the dialog field; writeText only mirrors it through the
				// TextWatcher. An empty text does nothing and leaves the buttons enabled.
				String content = writeDialogText.getText().toString();
				if (StringUtil.hasLength(content)) {
					// Buttons are disabled before posting so a second tap cannot send twice.
					// onEventAsync re-enables them once the request returns, whatever the outcome.
					sendWriteBtnStatus(false);
					// The id is left null, which is how onEventAsync knows to call comment/add.
					Comment comment1 = new Comment();
					comment1.setSourceId(objectId);
					comment1.setSourceType(sourceType);
					comment1.setTargetType(roleType);
					comment1.setTargetId(roleId);

					// New comments start unblocked, with blocker 0 and empty block text.
					comment1.setBlockerId(0l);
					comment1.setBlockerType(0);
					// 屏蔽状态 缺省为0，1为屏蔽中
					comment1.setBlockStatus(0);
					comment1.setBlockContent("");
					Log.i(LOG_TAG, "comment1 roleId==" + roleId + " roleType==" + roleType);
					Identity currentIdentity = app.getCurrentIdentity();
					// The shown name adds a role suffix: a teacher string, the principal's role
					// name, or the child's relation.
					switch (roleType) {
					case 1:
						TeacherClassRelation tcr = (TeacherClassRelation) currentIdentity;
						comment1.setTargetName(tcr.getName() + getString(R.string.teacher_str));
						comment1.setTargetSex(0);
						comment1.setTargetHeadUrl(tcr.getHeadUrl());
						break;
					case 2:
						Principal principal = (Principal) currentIdentity;
						comment1.setTargetName(principal.getName()
								+ GrowBookUtils.getPrincipalRoleName(this, principal.getRoleName()));
						comment1.setTargetSex(0);
						comment1.setTargetHeadUrl(principal.getHeadUrl());
						break;
					case 3:
						Child child = (Child) currentIdentity;
						comment1.setTargetName(child.getName() + child.getRelation());
						comment1.setTargetSex(child.getSex());
						comment1.setTargetHeadUrl(child.getHeadUrl());
						break;
					}
					// When replying, the reply target is the author of the tapped comment.
					if (clickComment != null) {
						comment1.setDesTargetId(clickComment.getTargetId());
						comment1.setDesTargetName(clickComment.getTargetName());
						comment1.setDesTargetType(clickComment.getTargetType());
					}
					comment1.setContent(writeDialogText.getText().toString());
					eventBus.post(new CommentSynEvent(comment1, this,
							CommentActivity.OPERATE_STATUS_ADD));
				}
			}
			break;
		case R.id.blank_view:
			// Tapping outside the box while replying posts FRESH_COMMENT, which clears the draft
			// and reply target and dismisses the dialog. Without a reply target it only dismisses,
			// keeping the draft.
			if (clickComment != null) {
				eventBus.post(new FreshActMainEvent(FRESH_COMMENT, this));
			} else {
				editDialog.dismiss();
			}
			break;
		}
	}

	/**
	 * Coming from the info screen, closing returns there instead of opening a second copy.
	 * Otherwise the detail opens for a result under DETAIL.
	 */
	private void gotoActInfoActivity() {
		if (from == FROM_INFO) {
			finish();
		} else {
			Intent intent = new Intent(this, ActInfoActivity.class);
			intent.putExtra("objectId", objectId);
			intent.putExtra("from", from);
			intent.putExtra("objectType", indexType);
			startActivityForResult(intent, DETAIL);
		}
	}

	/**
	 * Routes the enabled state through mHandler so the async handler can call this.
	 */
	private void sendWriteBtnStatus(boolean flag) {
		Message msg = Message.obtain(mHandler);
		Bundle bundle = new Bundle();
		bundle.putBoolean("flag", flag);
		msg.what = WRITE_BTN;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Builds the full-screen picture dialog once and reuses it. Every call shows the current
	 * bitmap, which may be null. The back button hides the dialog rather than dismissing it. The
	 * tap listener's show flag lives in the listener, so toggling the top bar carries over between
	 * showings.
	 */
	private void showBigPic() {
		if (showPicDialog == null) {
			showPicDialog = new Dialog(this, R.style.dialog);
			showPicDialog.setContentView(R.layout.dialog_comment_big_pic);
			Window dialogWindow = showPicDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(lp);

			showPicDialog.findViewById(R.id.top_btn_left).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPicDialog.hide();
						}
					});
			PhotoView pv = (PhotoView) showPicDialog.findViewById(R.id.big_img);
			pv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				private boolean show = true;

				@Override
				public void onPhotoTap(View view, float x, float y) {
					if (show) {
						showPicDialog.findViewById(R.id.top_layout).setVisibility(View.GONE);
					} else {
						showPicDialog.findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
					}
					show = !show;
				}
			});
		}
		PhotoView pv = (PhotoView) showPicDialog.findViewById(R.id.big_img);
		pv.setImageBitmap(bitmap);
		showPicDialog.show();
	}

	/**
	 * Builds the edit dialog on first use; flag only decides whether to show it. Its blank area
	 * and send button route to onClick. Its text is mirrored into the bottom bar, so the bar shows
	 * the draft after the dialog closes. The window resizes for the soft keyboard.
	 */
	private void showEditDialog(boolean flag) {
		if (editDialog == null) {
			editDialog = new Dialog(this, R.style.dialog);
			resizeLayout = (ResizeLayout) LayoutInflater.from(getBaseContext()).inflate(
					R.layout.dialog_comment_edit, null);
			editDialog.setContentView(resizeLayout);
			editDialog.setOwnerActivity(this);
			Window dialogWindow = editDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(lp);
			clickView = editDialog.findViewById(R.id.blank_view);
			writeDialogText = (EditText) editDialog.findViewById(R.id.write_text);
			writeDialogBtn = (Button) editDialog.findViewById(R.id.write_btn);
			editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			clickView.setOnClickListener(this);
			writeDialogBtn.setOnClickListener(this);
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
			// Back posts FRESH_COMMENT to clear the draft and reply target. It returns false so
			// the dialog still handles the key itself, and a repeat count of 0 ignores auto-repeat
			// from a held key.
			editDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						eventBus.post(new FreshActMainEvent(FRESH_COMMENT, CommentActivity.this));
					}
					return false;
				}
			});
		}
		if (flag) {
			editDialog.show();
		}
	}

	/**
	 * Chooses between the server load, which itself ends with a database load, and a database-only
	 * load.
	 */
	public void requestData() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			eventBus.post(new LoadHttpAsyncEvent(this));
		} else {
			eventBus.post(new LoadDBAsyncEvent(this));
		}
	}

	/**
	 * Replaces both shared lists with the rows stored for this objectId and sourceType, then
	 * redraws the whole screen.
	 */
	public void onEvent(LoadDBAsyncEvent event) {
		if (event.activity.equals(this)) {// 确保是本次界面事件进入此方法
			List<Like> tempLikeList = likeDBService.findAll(objectId, sourceType);
			List<Comment> tempCommentList = commentDBService.findAll(objectId, sourceType);
			likes.clear();
			likes.addAll(tempLikeList);
			comments.clear();
			comments.addAll(tempCommentList);
			eventBus.post(new FreshActMainEvent(FRESH_ALL, this));
		}
	}

	/**
	 * Sends one comment operation to the server and then brings local state in line. A null id
	 * means add; otherwise operateStatus chooses delete, shield true or shield false. Block and
	 * unblock take the comment id from comments at longClickPosition, not from event.comment. The
	 * counts below are written after any response, using the list size at that point.
	 */
	public void onEventAsync(CommentSynEvent event) {
		if (event.activity.equals(this)) {// 确保是本次界面事件进入此方法
			Comment comment = event.comment;
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			String url = GrowBookUtils.getBaseUrl(this);
			if (event.comment.getId() != null) {
				// Delete sends the event's own comment id.
				if (event.operateStatus == OPERATE_STATUS_DELETE) {
					url = url + "comment/delete";
					values.add(new BasicNameValuePair("commentId", comment.getId() + ""));
				} else if (event.operateStatus == OPERATE_STATUS_BLOCK) {
					url = url + "comment/shield";
					values.add(new BasicNameValuePair("commentId", comments.get(longClickPosition)
							.getId() + ""));
					values.add(new BasicNameValuePair("targetId", roleId + ""));
					values.add(new BasicNameValuePair("targetType", roleType + ""));
					values.add(new BasicNameValuePair("shieldOrNot", "true"));
					Log.i(LOG_TAG, "commentId==" + comments.get(longClickPosition).getId()
							+ " targetId==" + roleId + " targetType==" + roleType);
				} else if (event.operateStatus == OPERATE_STATUS_UNBLOCK) {
					url = url + "comment/shield";
					Log.i(LOG_TAG, "commentId==" + comments.get(longClickPosition).getId()
							+ " targetId==" + roleId + " targetType==" + roleType
							+ " shieldOrNot==");
					values.add(new BasicNameValuePair("commentId", comments.get(longClickPosition)
							.getId() + ""));
					values.add(new BasicNameValuePair("targetId", roleId + ""));
					values.add(new BasicNameValuePair("targetType", roleType + ""));
					values.add(new BasicNameValuePair("shieldOrNot", "false"));
				}
			} else {
				// Add sends the author as sTarget and, when replying, the reply target as dTarget.
				url = url + "comment/add";
				values.add(new BasicNameValuePair("sourceId", comment.getSourceId() + ""));
				values.add(new BasicNameValuePair("sourceType", comment.getSourceType() + ""));
				values.add(new BasicNameValuePair("sTargetId", roleId + ""));
				values.add(new BasicNameValuePair("sTargetType", roleType + ""));
				if (comment.getDesTargetId() != null) {
					values.add(new BasicNameValuePair("dTargetId", comment.getDesTargetId() + ""));
				}
				if (comment.getDesTargetType() != null) {
					values.add(new BasicNameValuePair("dTargetType", comment.getDesTargetType()
							+ ""));
				}
				values.add(new BasicNameValuePair("contents", comment.getContent()));
			}
			// A null or empty response skips all list changes; the count update below still runs.
			String response = BaseRequest.postRequest(url, values);
			sendWriteBtnStatus(true);
			Log.i(LOG_TAG, "评论接口==" + response);
			if (StringUtil.hasLength(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					// Result 0 means success. Any other value leaves the lists unchanged.
					if (obj.getInt("result") == 0) {
						if (event.comment.getId() != null) {
							if (event.operateStatus == OPERATE_STATUS_DELETE) {
								comment.delete();
								comments.remove(comment);
							}
						} else {
							// A new comment gets its server id and time, is stored, and goes to
							// the front of the list, matching the newest-first order the adapter
							// shows.
							JSONObject data = obj.getJSONObject("data");
							comment.setId(JsonUtil.getLongObject(data, "id"));
							comment.setCreateAt(JsonUtil.getDate(data, "createAt"));
							Log.i(LOG_TAG, "请求后数据 comment.getTargetId()==" + comment.getTargetId());
							// 屏蔽状态 缺省为0，1为屏蔽中
							comment.setBlockStatus(0);
							comment = commentDBService.saveOrUpdate(comment);
							comments.add(0, comment);
						}
						// Block and unblock do not change the list here; FRESH_COMMENT_BLOCK makes
						// the main thread toggle the comment's block fields.
						if (event.operateStatus == OPERATE_STATUS_BLOCK
								|| event.operateStatus == OPERATE_STATUS_UNBLOCK) {
							eventBus.post(new FreshActMainEvent(FRESH_COMMENT_BLOCK, this));
						} else {
							eventBus.post(new FreshActMainEvent(FRESH_COMMENT, this));
						}
					}
				} catch (JSONException e) {
					Log.e(LOG_TAG, "", e);
				}
			}
			// For example, with 3 comments and a successful add, the list holds 4, and 4 is
			// written to the item's stored comment count.
			int num = comments.size();
			// Resource types 4, 5, 6, 11 and 13 update only their own row. Types 1, 2, 3, 10 and
			// 12 also update the index records. Types 7 and 8 have no item table and update only
			// the index records.
			switch (sourceType) {
			case 1:
				Album album = AlbumDBService.getInstance().findById(objectId);
				if (album != null) {
					album.setCommentCount(num);
					album.update();
				}
				updateIndexRecordsAndMyGrowRecords(roleId, roleType, getIndexSchoolClassId(),
						objectId, indexType, num);
				break;
			case 4:
				AlbumResource albumResource = AlbumResourceDBService.getInstance().findById(
						objectId);
				if (albumResource != null) {
					albumResource.setCommentCount(num);
					albumResource.update();
				}
				break;
			case 2:
				Activiti act = ActivityDBService.getInstance().findById(objectId);
				if (act != null) {
					act.setCommentCount(num);
					act.update();
				}
				updateIndexRecordsAndMyGrowRecords(roleId, roleType, getIndexSchoolClassId(),
						objectId, indexType, num);
				break;
			case 5:
				ActivityResource actResource = ActivityResourceDBService.getInstance().findById(
						objectId);
				if (actResource != null) {
					actResource.setCommentCount(num);
					actResource.update();
				}
				break;
			case 3:
				Notice notice = NoticeDBService.getInstance().findById(objectId);
				if (notice != null) {
					notice.setCommentCount(num);
					notice.update();
				}
				updateIndexRecordsAndMyGrowRecords(roleId, roleType, getIndexSchoolClassId(),
						objectId, indexType, num);
				break;
			case 6:
				NoticeResource noticeResource = NoticeResourceDBService.getInstance().findById(
						objectId);
				if (noticeResource != null) {
					noticeResource.setCommentCount(num);
					noticeResource.update();
				}
				break;
			case 10:
				Blog blog = BlogDBService.getInstance().findById(objectId);
				if (blog != null) {
					blog.setCommentCount(num);
					blog.update();
				}
				updateIndexRecordsAndMyGrowRecords(roleId, roleType, getIndexSchoolClassId(),
						objectId, indexType, num);
				break;
			case 11:
				BlogResource blogResource = BlogResourceDBService.getInstance().findById(objectId);
				if (blogResource != null) {
					blogResource.setCommentCount(num);
					blogResource.update();
				}
				break;
			case 12:
				CookBook cookBook = CookBookDBService.getInstance().findById(objectId);
				if (cookBook != null) {
					cookBook.setCommentCount(num);
					cookBook.update();
				}
				updateIndexRecordsAndMyGrowRecords(roleId, roleType, getIndexSchoolClassId(),
						objectId, indexType, num);
				break;
			case 13:
				CookBookResource cookBookResource = CookBookResourceDBService.getInstance()
						.findById(objectId);
				if (cookBookResource != null) {
					cookBookResource.setCommentCount(num);
					cookBookResource.update();
				}
				break;
			case 7:
			case 8:
				updateIndexRecordsAndMyGrowRecords(roleId, roleType, getIndexSchoolClassId(),
						objectId, indexType, num);
				break;
			}
		}
	}

	/**
	 * Copies a comment count into the local index tables for this owner identity and object.
	 * Class-index records are also keyed by class, and my-index records by the child being viewed.
	 * My-index records are touched only for index types 1, 7 and 8. Any record not found is
	 * skipped.
	 */
	private void updateIndexRecordsAndMyGrowRecords(long roleId, int roleType, long schoolClassId,
			long objectId, int indexType, int commentCount) {
		// 更新首页的记录
		ClassIndexRecord ciRecord = ClassIndexRecordDBService.getInstance()
				.findByOwnerIdAndOwnerTypeAndSchoolClassIdAndObjectIdAndObjectType(roleId,
						roleType, schoolClassId, objectId, indexType);
		if (ciRecord != null) {
			ciRecord.setCommentCount(commentCount);
			ciRecord.update();
		}
		// 发现页面的记录表
		FindIndexRecord fiRecord = FindIndexRecordDBService.getInstance()
				.findByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(roleId, roleType, objectId,
						indexType);
		if (fiRecord != null) {
			fiRecord.setCommentCount(commentCount);
			fiRecord.update();
		}
		// 我家长大了的记录
		switch (indexType) {
		case 1:
		case 7:
		case 8:
			MyIndexRecord miRecord = MyIndexRecordDBService.getInstance()
					.findByOwnerIdAndOwnerTypeAndChildIdAndObjectIdAndObjectType(roleId, roleType, app.getViewChildId(),
							objectId, indexType);
			if (miRecord != null) {
				miRecord.setCommentCount(commentCount);
				miRecord.update();
			}
			break;
		default:
			break;
		}
	}

	// 获取表示“索引入口页面(首页或班级圈)”的唯一标识班级
	private long getIndexSchoolClassId() {
		// The application's current index class is combined with the identity to pick the class
		// id.
		SchoolClass sc = ((BaseApplication) getApplication()).getIndexSchoolClass();
		return GrowBookUtils.getIndexSchoolClassId(identity, sc);// 确定生成记录唯一id的班级信息
	}

	/**
	 * Fetches the item's likes and comments from comment/list. On result 0 it stores them locally
	 * and refreshes stored counts. Whatever the outcome, it then posts a database load, so cached
	 * data is shown even when the request fails.
	 */
	public void onEventAsync(LoadHttpAsyncEvent event) {
		if (event.activity.equals(this)) {// 确保是本次界面事件进入此方法
			String url = GrowBookUtils.getBaseUrl(this) + "comment/list";
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("sourceId", objectId + ""));
			values.add(new BasicNameValuePair("sourceType", sourceType + ""));
			values.add(new BasicNameValuePair("targetId", roleId + ""));
			values.add(new BasicNameValuePair("targetType", roleType + ""));

			String response = BaseRequest.postRequest(url, values);
			Log.i(LOG_TAG, "初始获取str==" + response);
			if (StringUtil.hasLength(response)) {
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					int res = obj.getInt("result");
					if (res == 0) {
						JSONObject dataObj = obj.getJSONObject("data");
						// The shown like total comes from the server's likeCount field.
						// updataMainFragement stores the size of the likes list instead.
						likeCount = JsonUtil.getInt(dataObj, "likeCount");
						JSONArray jsonLikes = JsonUtil.getArray(dataObj, "likes");// 点赞用户列表
						List<Like> httpLikes = JsonParseUtil.parseLikes(jsonLikes, objectId,
								sourceType);
						JSONArray jsonComments = JsonUtil.getArray(dataObj, "comments");// 评论列表
						List<Comment> httpComments = JsonParseUtil.parseComments(jsonComments,
								objectId, indexType);

						// The parsed lists go to the database first, and onEvent(LoadDBAsyncEvent)
						// reads them back into the shared lists.
						likeDBService.saveOrUpdate(objectId, sourceType, httpLikes);
						commentDBService.saveOrUpdate(objectId, sourceType, httpComments);
						updataMainFragement(httpLikes, httpComments);
					}
				} catch (JSONException e) {
					Log.e(LOG_TAG, "", e);
				}
			}
			eventBus.post(new LoadDBAsyncEvent(this));
		}
	}

	/**
	 * Applies each flag in a fixed order. FRESH_COMMENT resets the draft, reply target and hints,
	 * redraws comments and closes the edit dialog. FRESH_COMMENT_BLOCK flips the block fields of
	 * the long-pressed comment and closes the block dialog. FRESH_LIKE redraws the grid. FRESH_ALL
	 * redraws the like row and the comments.
	 */
	public void onEventMainThread(FreshActMainEvent event) {
		if (event.activity.equals(this)) {// 确保是本次界面事件进入此方法
			if ((event.type & FRESH_COMMENT) == FRESH_COMMENT) {
				writeDialogText.getText().clear();
				clickComment = null;
				writeDialogText.setHint("评论");
				writeText.setHint("评论");
				commentAdapter.setCommentList(comments);
				editDialog.dismiss();
			}
			if ((event.type & FRESH_COMMENT_BLOCK) == FRESH_COMMENT_BLOCK) {
				writeDialogText.getText().clear();
				clickComment = null;
				// The toggle changes only the in-memory comment. Status 0 becomes 1, with the
				// current identity as blocker and a fixed notice; status 1 goes back to 0 with
				// blocker 0 and empty text.
				if (comments.get(longClickPosition).getBlockStatus() == 0) {
					comments.get(longClickPosition).setBlockStatus(1);
					comments.get(longClickPosition).setBlockerId(roleId);
					comments.get(longClickPosition).setBlockerType(roleType);
					comments.get(longClickPosition).setBlockContent("该条评论已被屏蔽");
				} else if (comments.get(longClickPosition).getBlockStatus() == 1) {
					comments.get(longClickPosition).setBlockStatus(0);
					comments.get(longClickPosition).setBlockerId(0l);
					comments.get(longClickPosition).setBlockerType(0);
					comments.get(longClickPosition).setBlockContent("");
				}
				commentAdapter.setCommentList(comments);
				dialog.dismiss();
			}
			if ((event.type & FRESH_LIKE) == FRESH_LIKE) {
				likeAdapter.setLikeList(likes);
			}
			if ((event.type & FRESH_ALL) == FRESH_ALL) {
				initLikeItemData();
				commentAdapter.setCommentList(comments);
			}
		}
	}

	// 弹出屏蔽/取消屏蔽的对话框
	private void showBlockDialog(final Comment comment) {
		if (dialog == null) {
			dialog = new BlockDialog(this, R.style.myBlockDialog, comment, new BlockDialog.LeaveMyDialogListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.cancel:
						dialog.dismiss();
						break;
					case R.id.block_comment:
						Log.i(LOG_TAG, "invork==block_comment");
						eventBus.post(new CommentSynEvent(comment, CommentActivity.this,
								CommentActivity.OPERATE_STATUS_BLOCK));
						break;
					case R.id.cancel_block:
						Log.i(LOG_TAG, "invork==cancel_block");
						eventBus.post(new CommentSynEvent(comment, CommentActivity.this,
								CommentActivity.OPERATE_STATUS_UNBLOCK));
						break;
					}
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.dateDialogStyle); // 添加动画效果
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width along the bottom, height
			// fitted to content.
			window.setLayout(-1, -2);
			dialog.show();
		} else {
			dialog.setComment(comment);
			dialog.show();
		}
	}

	/**
	 * Grid of liker heads. Child likers (type 3) fall back to the girl image when sex is 1 and the
	 * boy image otherwise. All other likers fall back to the general default head.
	 */
	public class LikeAdapter extends BaseAdapter {
		private List<Like> likeList = new ArrayList<Like>();
		private LayoutInflater inflater;
		private DisplayImageOptions options;
		private DisplayImageOptions girlOptions;
		private DisplayImageOptions teacherOptions;

		@SuppressWarnings("deprecation")
		public LikeAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_default_boy)
					.showImageForEmptyUri(R.drawable.head_default_boy)
					.showImageOnFail(R.drawable.head_default_boy).cacheInMemory(true)
					.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
			girlOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_default_girl)
					.showImageForEmptyUri(R.drawable.head_default_girl)
					.showImageOnFail(R.drawable.head_default_girl).cacheInMemory(true)
					.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
			teacherOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_default)
					.showImageForEmptyUri(R.drawable.head_default)
					.showImageOnFail(R.drawable.head_default).cacheInMemory(true)
					.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
		}

		/**
		 * Copies the given list, so later changes to likes show only after another call.
		 */
		public void setLikeList(List<Like> likeList) {
			this.likeList.clear();
			this.likeList.addAll(likeList);
			notifyDataSetChanged();
		}

		public int getCount() {
			return likeList.size();
		}

		public Like getItem(int position) {
			return likeList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Like like = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.comment_top_like_item, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.img_like_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (like.getLikerType() == 3) {
				mImageLoader.displayImage(GrowBookUtils.getHeadUrl(CommentActivity.this, like.getLikerHeadUrl()),
								holder.iv, like.getSex() == 1 ? girlOptions : options);
			} else {
				mImageLoader.displayImage(GrowBookUtils.getHeadUrl(CommentActivity.this, like.getLikerHeadUrl()),
								holder.iv, teacherOptions);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView iv;
		}

		/**
		 * A null observer is ignored rather than passed to BaseAdapter.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}

	/**
	 * Rows of the main list. Row 0 is the top item, row 1 the like row, and rows from 2 on are
	 * comments. For example, 3 comments give 5 rows, and row 4 shows commentList index 2.
	 */
	public class CommentAdapter extends BaseAdapter {

		private final static int TOP_LAYOUT = 0;
		private final static int LIKE_LAYOUT = 1;
		private final static int COMMENT_LAYOUT = 2;
		private List<Comment> commentList = new ArrayList<Comment>();
		private LayoutInflater inflater;
		private DisplayImageOptions boyOptions;
		private DisplayImageOptions girlOptions;
		private DisplayImageOptions teacherOptions;
		private int screenWidth;

		@SuppressWarnings("deprecation")
		public CommentAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			boyOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_default_boy)
					.showImageForEmptyUri(R.drawable.head_default_boy)
					.showImageOnFail(R.drawable.head_default_boy).cacheInMemory(true)
					.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
			girlOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_default_girl)
					.showImageForEmptyUri(R.drawable.head_default_girl)
					.showImageOnFail(R.drawable.head_default_girl).cacheInMemory(true)
					.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
			teacherOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_default)
					.showImageForEmptyUri(R.drawable.head_default)
					.showImageOnFail(R.drawable.head_default).cacheInMemory(true)
					.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			// Each comment's inner layout is set to this width inside a horizontal scroll view.
			// Anything else in the scroll content therefore starts off screen until the row is
			// scrolled right.
			screenWidth = display.getWidth();
		}

		public void setCommentList(List<Comment> commentList) {
			this.commentList.clear();
			this.commentList.addAll(commentList);
			notifyDataSetChanged();
		}

		public int getCount() {
			return commentList.size() + 2;
		}

		public Comment getItem(int position) {
			// Rows 0 and 1 have no Comment and return null.
			return position > 1 ? commentList.get(position - 2) : null;
		}

		@Override
		public int getItemViewType(int position) {
			int type = LIKE_LAYOUT;
			if (position == 0) {
				type = TOP_LAYOUT;
			} else if (position == 1) {
				type = LIKE_LAYOUT;
			} else {
				type = COMMENT_LAYOUT;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (type == TOP_LAYOUT) {
				// The single top and like views are returned for their rows; a recycled view of
				// the same type is already one of them.
				convertView = convertView == null ? topLayout : convertView;
			} else if (type == LIKE_LAYOUT) {
				convertView = convertView == null ? likeItemLayout : convertView;
			} else {
				final Comment comment = getItem(position);
				// A new comment row is built only when there is no recycled one to reuse.
				if (convertView == null || convertView.getTag() == null) {
					final ViewHolder vh = new ViewHolder();
					convertView = inflater.inflate(R.layout.comment_list_item, null);

					RelativeLayout lLayout = (RelativeLayout) convertView
							.findViewById(R.id.comment_item_layout);
					ViewGroup.LayoutParams param = lLayout.getLayoutParams();
					param.width = screenWidth;
					lLayout.setLayoutParams(param);

					// The inner layout holds the holder so its listeners read the comment and
					// position bound most recently, not the ones from when the row was built.
					lLayout.setTag(vh);
					vh.headUrlView = (ImageView) convertView.findViewById(R.id.head_image);
					vh.head_image_cover = (ImageView) convertView.findViewById(R.id.head_image_cover);
					vh.ll_background = (LinearLayout) convertView.findViewById(R.id.ll_background);
					vh.ll_comment_block = (LinearLayout) convertView.findViewById(R.id.ll_comment_block);
					vh.tv_block_content = (TextView) convertView.findViewById(R.id.tv_block_content);
					vh.nameView = (TextView) convertView.findViewById(R.id.sender_name);
					vh.timeView = (TextView) convertView.findViewById(R.id.time);
					vh.contentView = (TextView) convertView.findViewById(R.id.record_content);
					vh.delBtn = (ImageButton) convertView.findViewById(R.id.comment_del_btn);
					vh.scrollView = (HorizontalScrollView) convertView
							.findViewById(R.id.comment_scrollView);
					// Touches are consumed so the row cannot be dragged sideways; it moves only
					// through fullScroll.
					vh.scrollView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					// Tapping an unblocked comment (status 0) does one of two things. On one's own
					// comment it toggles between the two scroll ends to show or hide the rest of
					// the row, and clears any reply target. On anyone else's it makes that comment
					// the reply target and opens the edit dialog with a reply hint.
					lLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewHolder holder = (ViewHolder) v.getTag();
							Comment comment = holder.comment;
							if (comment.getBlockStatus().intValue() != 1) {// 没有被屏蔽
								if (comment.getBlockStatus().intValue() == 0) {// 正常，有回复和滑删除

									if (comment.getTargetType().intValue() == roleType
											&& comment.getTargetId() == roleId) {
										clickComment = null;
										writeDialogText.setHint("评论");
										writeText.setHint("评论");
										if (holder.scrollView.getScrollX() == 0) {
											holder.scrollView.fullScroll(
													View.FOCUS_RIGHT); // 点击时
										} else {
											holder.scrollView.fullScroll(
													View.FOCUS_LEFT); // 点击时
										}
									} else {
										clickComment = comment;
										writeDialogText.setHint("回复" + comment.getTargetName() + ":");
										showEditDialog(true);
										writeDialogText.requestFocus();
									}
								}
							}
						}
					});
					// A long press records the comment's list index and decides whether to offer
					// the block dialog. The empty branches skip principals without block
					// permission, parents, one's own comments, and comments blocked by someone
					// else. The later branches show the dialog when the ids match but the type
					// differs, when the current user is the blocker, or when the comment is
					// unblocked with blocker type 0. Returning false leaves the long press
					// unconsumed.
					lLayout.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							ViewHolder holder = (ViewHolder) v.getTag();
							longClickPosition = holder.position - 2;
							Log.i(LOG_TAG, "position点击==" + holder.position
									+ " longClickPosition点击==" + longClickPosition + " "
									+ comments.get(longClickPosition).getTargetId());

							Log.i(LOG_TAG, " roleType==" + roleType + " roleId==" + roleId
									+ " comment.getTargetId()==" + comment.getTargetId());
							// 家长、无屏蔽权限的校长、自己的评论、别人屏蔽的评论 不弹出屏蔽对话框

							if (identity instanceof Principal
									&& !PermissionUtil.getPermission(identity,
											PermissionUtil.Permission.PERMISSION_COMMENT_BLOCK)) {
								// 校长
							} else if (roleType == 3) {
								// 家长
							} else if (roleId == comments.get(longClickPosition).getTargetId()
									&& roleType == comments.get(longClickPosition).getTargetType()) {
								// 自己的评论
							} else if (comments.get(longClickPosition).getBlockStatus().intValue() == 1
									&& roleId != comments.get(longClickPosition).getBlockerId()) {
								// 别人屏蔽的
							} else {
								if (roleId == comments.get(longClickPosition).getTargetId()
										&& roleType != comments.get(longClickPosition)
												.getTargetType()) {
									showBlockDialog(holder.comment);
								} else if (roleId == comments.get(longClickPosition).getBlockerId()) {
									showBlockDialog(holder.comment);
								} else if (comments.get(longClickPosition).getBlockStatus()
										.intValue() != 1
										|| roleId == comments.get(longClickPosition).getBlockerId()) {
									if (comments.get(longClickPosition).getBlockerType().intValue() == 0) {
										showBlockDialog(holder.comment);
									}
								} else if (roleId == comments.get(longClickPosition).getBlockerId()
										&& comments.get(longClickPosition).getTargetType()
												.intValue() != app.getIdentityType()) {
									showBlockDialog(holder.comment);
								} else if (roleId == comments.get(longClickPosition).getTargetId()
										&& comments.get(longClickPosition).getTargetType()
												.intValue() != app.getIdentityType()
										&& (roleId == comments.get(longClickPosition)
												.getBlockerId() || comments
												.get(longClickPosition).getBlockStatus().intValue() != 1)) {
									showBlockDialog(holder.comment);
								}
							}
							return false;
						}
					});

					// Delete taps go to the activity's onClick, which reads the comment from the
					// button's tag.
					vh.delBtn.setOnClickListener(CommentActivity.this);
					convertView.setTag(vh);
				}
				// Rebinding updates the holder and the delete tag to this row's comment. The
				// scroll is reset to the left, so a recycled row never shows a previous row's
				// revealed area.
				final ViewHolder vh = (ViewHolder) convertView.getTag();
				vh.comment = comment;
				vh.position = position;
				vh.delBtn.setTag(comment);
				vh.scrollView.fullScroll(View.FOCUS_LEFT);

				final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				// Child authors (type 3) fall back to the girl image when sex is 1 and the boy
				// image otherwise; other authors fall back to the default head.
				if (comment.getTargetType() == 3) {
					mImageLoader.displayImage(
							GrowBookUtils.getHeadUrl(CommentActivity.this,
									comment.getTargetHeadUrl()), viewHolder.headUrlView,
							comment.getTargetSex() == 1 ? girlOptions : boyOptions);
				} else {
					mImageLoader.displayImage(
							GrowBookUtils.getHeadUrl(CommentActivity.this,
									comment.getTargetHeadUrl()), viewHolder.headUrlView,
							teacherOptions);
				}
				viewHolder.nameView.setText(comment.getTargetName());
				viewHolder.timeView.setText(DateUtil.convertToDate(comment.getCreateAt()));
				// A reply is shown as a reply prefix, the target's name, then the content.
				if (StringUtil.hasLength(comment.getDesTargetName())) {
					viewHolder.contentView.setText("回复了" + comment.getDesTargetName() + ":"
							+ comment.getContent());
				} else {
					viewHolder.contentView.setText(comment.getContent());
				}

				// Block styling is applied only when both block status and blocker id are set. A
				// blocked comment gets a grey background and a covered head. Parents (role type 3)
				// never see the block notice; other roles see the stored block text.
				if (comment.getBlockStatus() != null && comment.getBlockerId() != null) {
					if (comment.getBlockStatus().intValue() == 1) {
						viewHolder.ll_background.setBackgroundColor(getResources().getColor(
								R.color.grey_ll_background));
						viewHolder.head_image_cover
								.setBackgroundResource(R.drawable.block_cover_head_bg);
					} else {
						viewHolder.ll_background.setBackgroundColor(getResources().getColor(
								R.color.white));
						viewHolder.head_image_cover
								.setBackgroundResource(R.drawable.select_parent_head_mask);
					}

					if (roleType == 3) {
						viewHolder.ll_comment_block.setVisibility(View.GONE);
					} else {
						if (comment.getBlockStatus().intValue() == 1) {
							viewHolder.ll_comment_block.setVisibility(View.VISIBLE);
							if (roleId == comment.getTargetId()) {
								viewHolder.tv_block_content.setText(comment.getBlockContent());
							} else {
								viewHolder.tv_block_content.setText(comment.getBlockContent());
							}
						} else {
							viewHolder.ll_comment_block.setVisibility(View.GONE);
						}
					}
				}
			}
			return convertView;
		}

		/**
		 * Per-row views plus the bound comment and list position, read by the row's click and
		 * long-click listeners.
		 */
		private class ViewHolder {
			ImageView headUrlView;
			ImageView head_image_cover;
			TextView nameView;
			TextView timeView;
			TextView contentView;
			Comment comment;
			int position;
			HorizontalScrollView scrollView;
			ImageButton delBtn;
			LinearLayout ll_background;// 被屏蔽评论的背景
			LinearLayout ll_comment_block;// 屏蔽提示
			TextView tv_block_content;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}

	// 更新本地数据库中的评论数和点赞数
	public void updataMainFragement(List<Like> httpLikes, List<Comment> httpComments) {
		int num = httpComments.size();
		int likeNum = httpLikes.size();
		String key = roleId + "_" + roleType;
		Map<String, Long> map = new HashMap<String, Long>();
		for (Like like : httpLikes) {
			map.put(like.getLikerId() + "_" + like.getLikerType(), like.getId());
		}
		switch (sourceType) {
		case 1:
			Album album = AlbumDBService.getInstance().findById(objectId);
			if (album != null) {
				album.setCommentCount(num);
				album.setLikeCount(likeNum);
				album.setILike(map.containsKey(key) ? true : false);
				album.update();
			}
			updateIndexRecordsAndMyGrowRecords(roleId, roleType, getIndexSchoolClassId(), objectId,
					indexType, num);
			break;
		case 4:
			AlbumResource albumResource = AlbumResourceDBService.getInstance().findById(objectId);
			if (albumResource != null) {
				albumResource.setCommentCount(num);
				albumResource.setLikeCount(likeNum);
				albumResource.setILike(map.containsKey(key) ? true : false);
				albumResource.update();
			}
			break;
		case 2:
			Activiti act = ActivityDBService.getInstance().findById(objectId);
			if (act != null) {
				act.setCommentCount(num);
				act.setLikeCount(likeNum);
				act.setILike(map.containsKey(key) ? true : false);
				act.update();
			}
			updateIndexRecordsAndMyGrowRecords(roleId, roleType, getIndexSchoolClassId(), objectId,
					indexType, num);
			break;
		case 5:
			ActivityResource actResource = ActivityResourceDBService.getInstance().findById(
					objectId);
			if (actResource != null) {
				actResource.setCommentCount(num);
				actResource.setLikeCount(likeNum);
				actResource.setILike(map.containsKey(key) ? true : false);
				actResource.update();
			}
			break;
		case 3:
			Notice notice = NoticeDBService.getInstance().findById(objectId);
			if (notice != null) {
				notice.setCommentCount(num);
				notice.setLikeCount(likeNum);
				notice.setILike(map.containsKey(key) ? true : false);
				notice.update();
			}
			updateIndexRecordsAndMyGrowRecords(roleId, roleType, getIndexSchoolClassId(), objectId,
					indexType, num);
			break;
		case 6:
			NoticeResource noticeResource = NoticeResourceDBService.getInstance().findById(
					objectId);
			if (noticeResource != null) {
				noticeResource.setCommentCount(num);
				noticeResource.setLikeCount(likeNum);
				noticeResource.setILike(map.containsKey(key) ? true : false);
				noticeResource.update();
			}
			break;
		case 10:
			Blog blog = BlogDBService.getInstance().findById(objectId);
			if (blog != null) {
				blog.setCommentCount(num);
				blog.setLikeCount(likeNum);
				blog.setILike(map.containsKey(key) ? true : false);
				blog.update();
			}
			updateIndexRecordsAndMyGrowRecords(roleId, roleType, getIndexSchoolClassId(), objectId,
					indexType, num);
			break;
		case 11:
			BlogResource blogResource = BlogResourceDBService.getInstance().findById(objectId);
			if (blogResource != null) {
				blogResource.setCommentCount(num);
				blogResource.setLikeCount(likeNum);
				blogResource.setILike(map.containsKey(key) ? true : false);
				blogResource.update();
			}
			break;
		case 12:
			CookBook cookBook = CookBookDBService.getInstance().findById(objectId);
			if (cookBook != null) {
				cookBook.setCommentCount(num);
				cookBook.setLikeCount(likeNum);
				cookBook.setILike(map.containsKey(key) ? true : false);
				cookBook.update();
			}
			updateIndexRecordsAndMyGrowRecords(roleId, roleType, getIndexSchoolClassId(), objectId,
					indexType, num);
			break;
		case 13:
			CookBookResource cookBookResource = CookBookResourceDBService.getInstance().findById(
					objectId);
			if (cookBookResource != null) {
				cookBookResource.setCommentCount(num);
				cookBookResource.setLikeCount(likeNum);
				cookBookResource.setILike(map.containsKey(key) ? true : false);
				cookBookResource.update();
			}
			break;
		case 7:
		case 8:
			updateIndexRecordsAndMyGrowRecords(roleId, roleType, getIndexSchoolClassId(), objectId,
					indexType, num);
			break;
		}
	}

	/**
	 * Carries a comment operation to onEventAsync, together with the activity that posted it.
	 */
	private class CommentSynEvent {
		public Activity activity;
		public Comment comment;
		public int operateStatus = 0;

		public CommentSynEvent(Comment comment, Activity activity, int operateStatus) {
			this.comment = comment;
			this.activity = activity;
			this.operateStatus = operateStatus;
		}
	}

	/**
	 * Asks for the server load; handled by onEventAsync(LoadHttpAsyncEvent).
	 */
	private class LoadHttpAsyncEvent {
		public Activity activity;

		public LoadHttpAsyncEvent(Activity activity) {
			this.activity = activity;
		}
	}

	/**
	 * Asks for the lists to be reloaded from the local database.
	 */
	private class LoadDBAsyncEvent {
		public Activity activity;

		public LoadDBAsyncEvent(Activity activity) {
			this.activity = activity;
		}
	}

	/**
	 * Redraw request handled by onEventMainThread. Types 4 (likes) and 8 (block toggle) are also
	 * used beyond the two the field comment names.
	 */
	private class FreshActMainEvent {
		public Activity activity;
		public int type;// 1.刷新所有,2刷新评论

		public FreshActMainEvent(int type, Activity activity) {
			this.type = type;
			this.activity = activity;
		}
	}

}
