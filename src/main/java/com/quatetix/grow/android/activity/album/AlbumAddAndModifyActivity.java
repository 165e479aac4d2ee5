/*
 * Provides one screen for both creating a new album record and editing an existing one, chosen by
 * whether an "albumId" extra greater than zero arrives. Title, description, date, visibility and
 * an ordered picture grid are edited here. Database loads, server posts and local saves travel as
 * event objects on the shared eventBus, and each result comes back as a FreshActMainEvent bit mask
 * that the UI-thread handler turns into view updates or a finish. selectPicList holds the chosen
 * media in display order and gridviewPicList mirrors it with a trailing null cell for the add
 * button. The index fields on the AlbumResource rows are written in reverse of this order.
 */
package com.quatetix.grow.android.activity.album;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.act.EditActResourceInfoActivity;
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.activity.selectimage.SelectImageActivity;
import com.quatetix.grow.android.activity.viewholder.GridItemAddBtnHolder;
import com.quatetix.grow.android.activity.viewholder.MainImageHolder;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.MyIndexRecord;
import com.quatetix.grow.android.db.entity.PicChoose;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.Student;
import com.quatetix.grow.android.db.entity.SynchronizeAction;
import com.quatetix.grow.android.dbservice.AlbumDBService;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;
import com.quatetix.grow.android.dbservice.ClassIndexRecordDBService;
import com.quatetix.grow.android.dbservice.MessageDBService;
import com.quatetix.grow.android.dbservice.MyIndexRecordDBService;
import com.quatetix.grow.android.dbservice.PicChooseDBService;
import com.quatetix.grow.android.dbservice.StudentDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.quatetix.grow.android.service.AsyncSaveOriginalPic;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.widget.MyDatePickerDialog;
import com.quatetix.grow.android.widget.MyScrollView;
import com.quatetix.grow.android.widget.RangeDialog;
import com.quatetix.grow.android.widget.draggridview.DragGridBaseAdapter;
import com.quatetix.grow.android.widget.draggridview.NoScrollDragGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumAddAndModifyActivity extends BaseActivity {
	private static final String LOG_TAG = AlbumAddAndModifyActivity.class
			.getName();

	/**
	 * Built fresh in create mode or loaded from the database in edit mode. It is replaced by the
	 * server's parsed copy after a successful save.
	 */
	private Album album;
	/**
	 * Media the user has chosen, in on-screen order, with no null entries. Items without a
	 * resource id are new and still need local rows.
	 */
	private ArrayList<ImageItem> selectPicList = new ArrayList<ImageItem>();
	/**
	 * Same items as selectPicList followed by one null, which the adapter draws as the add button.
	 * Because the null is last, a grid position below the list size equals the selectPicList
	 * index.
	 */
	private List<ImageItem> gridviewPicList = new ArrayList<ImageItem>();

	/**
	 * Resource ids, as strings, that the picture-info screen reported as removed. Entries
	 * accumulate across visits and are only acted on when an edit is saved.
	 */
	private List<String> delList = new ArrayList<String>();

	private AlbumDBService albumDBService;
	private AlbumResourceDBService albumResourceDBService;

	private PicChooseDBService picChooseDBService;

	private long roleId;
	private int roleType;
	private long accountId;
	private long childId;
	/**
	 * Stays -1 unless initData finds a Student for the current child in the current school class.
	 */
	private long studentId;

	private Identity identity;
	private BaseApplication app;
	private Long albumId;

	private boolean isCreate = false;
	/**
	 * 1 means public and 0 means private. Both showRangeDialog and the TITLE_CONTENT refresh keep
	 * it in step with the visibility label.
	 */
	private int rangType = 1; // 默认范围为公开

	private NoScrollDragGridView gridView;
	
	private TextView headTitle;
	private Button headBtnLeft;
	private Button headBtnRight;
	private TextView tv_notice_scope;
	private Button delBtn;
	private Dialog alertDialog, deleteDialog;

	private Button clearTitleBtn;
	private EditText recordTitle;
	private EditText recordContent;
	private TextView startTime;
	private TextView visible_range_textview;

	private MyScrollView myScrollView;
	private MyDatePickerDialog dialog;
	private RangeDialog rangeDialog;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private MyGridAdapter myAdapter;
	private SchoolClass sc;
	/**
	 * SELECT_PIC and VIEW_PIC_INFO are activity request codes. SELECT_PIC is also reused as the
	 * grid-refresh bit in FreshActMainEvent.
	 */
	private final static int SELECT_PIC = 2;
	private final static int VIEW_PIC_INFO = 4;

	/**
	 * Refresh flags are bits: ALL is 1|2|8, which is title and content, grid, and date together.
	 * The back-end results use the separate bits 0x10, 0x20 and 0x40, so one event can carry
	 * several of them.
	 */
	private final static int TITLE_CONTENT = 1;
	private final static int ALL = 11;
	private final static int SELECT_START_TIME = 8;
	private final static int CREATE_BACK_END = 0x10;
	private final static int DELETE_BACK_END = 0x40;
	private final static int ERROR = 0x20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_grow_record);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Views must be bound before initData, because initData writes hints, titles and the
		// adapter into them.
		initview();
		initData();
	}

	private void initview() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		headBtnRight = (Button) findViewById(R.id.head_btn_right);
		myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
		recordTitle = (EditText) findViewById(R.id.record_title);
		clearTitleBtn = (Button) findViewById(R.id.clear_title_btn);
		recordContent = (EditText) findViewById(R.id.record_content);
		gridView = (NoScrollDragGridView) findViewById(R.id.gridview);
		startTime = (TextView) findViewById(R.id.start_time_textview);

		findViewById(R.id.activity_type_layout).setVisibility(View.GONE);
		findViewById(R.id.subject_name_layout).setVisibility(View.GONE);

		tv_notice_scope = (TextView) findViewById(R.id.tv_notice_scope);
		visible_range_textview = (TextView) findViewById(R.id.visible_range_textview);
		
		tv_notice_scope.setText("给谁看");
		headBtnRight.setBackgroundResource(R.drawable.bt_sure);
		delBtn = (Button) findViewById(R.id.del_btn);

		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		startTime.setOnClickListener(this);
		clearTitleBtn.setOnClickListener(this);
		delBtn.setOnClickListener(this);
		visible_range_textview.setOnClickListener(this);

		// A tap on the trailing null cell opens the picker, passing along any current selection. A
		// tap on a real item opens the info/edit screen at that position.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageItem iItem = gridviewPicList.get(position);
				if (iItem == null) {
					Log.i("add grow record", "==========select imageItems");
					Intent intent = new Intent(AlbumAddAndModifyActivity.this,
							SelectImageActivity.class);
					if (!selectPicList.isEmpty()) {
						intent.putParcelableArrayListExtra("selectPicList",
								selectPicList);
					}
					startActivityForResult(intent, SELECT_PIC);
					Utils.enterBottomAnim(AlbumAddAndModifyActivity.this);
				} else {
					Intent intent = new Intent(AlbumAddAndModifyActivity.this,
							EditActResourceInfoActivity.class);
					intent.putExtra("position", position);
					intent.putParcelableArrayListExtra("selectPicList",
							selectPicList);
					startActivityForResult(intent, VIEW_PIC_INFO);
					Utils.enterAnim(AlbumAddAndModifyActivity.this);
				}
			}
		});

		recordTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				// The clear button only shows while the title both has focus and holds text.
				if (hasFocus && StringUtil.hasLength(et.getText().toString())) {
					clearTitleBtn.setVisibility(View.VISIBLE);
				} else {
					clearTitleBtn.setVisibility(View.INVISIBLE);
				}
			}
		});

		recordTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every title edit also rechecks whether the confirm button may be enabled.
				if (TextUtils.isEmpty(s.toString())) {
					clearTitleBtn.setVisibility(View.INVISIBLE);
				} else {
					clearTitleBtn.setVisibility(View.VISIBLE);
				}
				checkSure();
			}
		});

		recordContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkSure();
			}
		});
	}

	/**
	 * 检查确认按钮的enable
	 */
	private void checkSure() {
		// Confirm stays disabled only when the title, the description and the picture list are all
		// empty. Any one of them being present is enough to enable it.
		if (!StringUtil.hasLength(recordTitle.getText().toString())
				&& !StringUtil.hasLength(recordContent.getText().toString())
				&& selectPicList.size() <= 0) {
			headBtnRight.setEnabled(false);
		} else {
			headBtnRight.setEnabled(true);
		}
	}

	private void initData() {
		app = (BaseApplication) getApplication();
		picChooseDBService = PicChooseDBService.getInstance();
		albumDBService = AlbumDBService.getInstance();
		albumResourceDBService = AlbumResourceDBService.getInstance();
		identity = app.getCurrentIdentity();
		roleId = app.getIdentityId();
		roleType = app.getIdentityType();
		accountId = app.getAccountId();
		mImageLoader = app.getImageLoader();
		options = app.getMainPageGridViewImageOptions();
		childId = app.getChildId();
		sc = app.getSchoolClass();
		// -1 marks "no student"; it is passed on into each SynchronizeAction built in
		// saveResource.
		studentId = -1;
		if (sc != null) {
			Student stu = StudentDBService.getInstance()
					.findByChildIdAndSchoolClassId(this.childId, this.sc.getId());
			if (null != stu) {
				studentId = stu.getId();
			}
		}
		Intent i = getIntent();
		// When the extra is absent albumId stays null, which the create/edit test below treats the
		// same as 0.
		if (i.hasExtra("albumId"))
			albumId = i.getLongExtra("albumId", 0L);

		headTitle.setText(R.string.title_release_activity);
		recordTitle.setHint("记录名称");
		recordContent.setHint("记录描述");

		// Seeds the grid with just the add-button placeholder until the album's media are loaded.
		gridviewPicList.add(null);
		myAdapter = new MyGridAdapter(this);
		gridView.setAdapter(myAdapter);

		// Create mode opens the picker at once with confirm disabled. Confirm is enabled again
		// only when checkSure sees a title, text or picture.
		if (null == albumId || albumId == 0) {
			isCreate = true;
			headTitle.setText("发布");
			headBtnRight.setEnabled(false);
			Intent intent = new Intent(this, SelectImageActivity.class);
			intent.putExtra("flag", true);
			startActivityForResult(intent, SELECT_PIC);
			Utils.enterAnim(this);
		} else {
			headTitle.setText("编辑");
			delBtn.setText("删除全部");
			// Only role type 3 gets the delete-all button in edit mode.
			if (roleType == 3) {
				delBtn.setVisibility(View.VISIBLE);
			}
		}
		if (isCreate) {
			visible_range_textview.setText("公开");
		}
		// Caps the description at 500 characters.
		recordContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		requestData();
	}

	public void requestData() {
		// Loading goes through the event bus, so onEvent(LoadDBAsyncEvent) fills the album and
		// then requests a full refresh.
		eventBus.post(new LoadDBAsyncEvent());
	}

	/**
	 * 异步加载本地数据库操作
	 * 
	 */
	private class LoadDBAsyncEvent {
	}

	/**
	 * Handler named onEvent, which under the event-bus naming convention runs on the posting
	 * thread; requestData posts from onCreate. Create mode builds an unsaved public Album dated
	 * now. Edit mode rebuilds selectPicList from the stored resources and looks up each resource's
	 * local image id through PicChoose rows of type 1. A resource with no PicChoose row gets a
	 * null image id. Both branches end by posting ALL so title, text, grid and date are all drawn.
	 */
	public void onEvent(LoadDBAsyncEvent event) {
		if (isCreate) {
			album = new Album(null, app.getChildId(), Album.RANGE_PUBLIC, null,
					null, 0, 0, false, new Date(), identity.getName(),
					identity.getHeadUrl(), "", 0);
			eventBus.post(new FreshActMainEvent(SELECT_START_TIME));
		} else {
			album = albumDBService.findById(albumId);
			// The resource list is reset before reading it, so the loop works from the stored rows
			// rather than a cached list.
			album.resetAlbumResourceList();
			List<AlbumResource> ars = album.getAlbumResourceList();
			List<Long> rIds = new ArrayList<Long>();
			for (AlbumResource ar : ars) {
				rIds.add(ar.getId());
			}
			List<PicChoose> pcs = picChooseDBService.findAllByResource(rIds, 1);
			Map<Long, String> map = new HashMap<Long, String>();
			for (PicChoose picChoose : pcs) {
				map.put(picChoose.getResourceId(), picChoose.getLocalId());
			}
			selectPicList.clear();
			for (AlbumResource ar : ars) {
				ImageItem iItem = new ImageItem();
				iItem.setImageId(map.get(ar.getId()));
				iItem.setResourceId(ar.getId() + "");
				iItem.setContent(ar.getContent());
				iItem.setImagePath(ar.getResourceUrl());
				iItem.setThumbnailPath(ar.getResourceUrl());
				iItem.setRotate(GrowBookUtils.getIntValue(ar.getRotate()));
				iItem.setDataType(GrowBookUtils.getIntValue(ar.getDataType()));
				iItem.setDataTime(GrowBookUtils.getLongValue(ar.getDataTime()));
				iItem.setDataUrl(ar.getDataUrl());
				selectPicList.add(iItem);
			}
		}
		eventBus.post(new FreshActMainEvent(ALL));
	}

	/**
	 * 异步保存数据库
	 */
	private class SaveAsyncEvent {
	}

	/**
	 * Runs off the UI thread by the onEventAsync convention. Only a non-empty response that parses
	 * with "result" equal to 0 leads to the local saves and CREATE_BACK_END. A null response, an
	 * empty response, a non-zero result or a JSON error all post ERROR, which re-enables the
	 * confirm button.
	 */
	public void onEventAsync(SaveAsyncEvent event) {
		String str = addAlbum();
		if (null != str) {
			try {
				if (StringUtil.hasLength(str)) {
					JSONObject obj = new JSONObject(str);
					int result = obj.getInt("result");
					if (result == 0) {

						Date createAt = JsonUtil.getDate(obj, "requestDate");
						// When the server returns "data", the parsed album replaces the local one,
						// so its id is the one the index records and resources are saved under.
						if (!obj.isNull("data")) {
							JSONObject aObject = obj.getJSONObject("data");
							album = JsonParseUtil.parseAlbum(aObject);
						}
						// The order matters: the album is saved first so createIndexRecord and
						// saveResource can use its id, and the picture count is taken before the
						// screen finishes.
						album = albumDBService.saveOrUpdate(album);
						createIndexRecord(album, createAt, selectPicList.size());
						saveResource();
						eventBus.post(new FreshActMainEvent(CREATE_BACK_END,
								selectPicList.size()));
						return;
					}
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "error", e);
				eventBus.post(new FreshActMainEvent(ERROR));
				return;
			}
		}
		eventBus.post(new FreshActMainEvent(ERROR));
	}

	/**
	 * Only writes rows in create mode: one class-feed record and one personal-feed record. Both
	 * carry the album id, object type 1 and the picture count. Edits leave existing index rows
	 * untouched.
	 */
	private void createIndexRecord(Album album, Date createAt, int picNum) {
		if (isCreate) {
			ClassIndexRecord cir = new ClassIndexRecord(null, roleId,
					roleType, album.getId(), 1,
					album.getName(), album.getContent(),
					album.getCommentCount(), album.getLikeCount(),
					album.getILike(), album.getStartAt(), createAt,
					null, childId, identity.getName(),
					identity.getHeadUrl(),
					GrowBookUtils.getIdentityRelation(this, identity),
					GrowBookUtils.getIndexSchoolClassId(identity, sc),null,null,null,null,null,picNum,0,3);

			ClassIndexRecordDBService.getInstance().saveOrUpdate(cir);
			
			MyIndexRecord mir = new MyIndexRecord(null, roleId, roleType, album.getId(), 1, album.getName(), album.getContent(), album.getCommentCount(), album.getLikeCount(), album.getILike(), album.getStartAt(), album.getStartAt(), childId, "", picNum);
			
			MyIndexRecordDBService.getInstance().saveOrUpdate(mir);
		}
	}

	/**
	 * 异步删除
	 */
	private class DeleteAsyncEvent {
	}

	/**
	 * Background delete. Only a parsed result of 0 removes local data and closes the screen. Any
	 * other response or a JSON error posts nothing, so the screen simply stays open.
	 */
	public void onEventAsync(DeleteAsyncEvent event) {
		String url = GrowBookUtils.getBaseUrl(this);
		url += "album/delete";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("id", album.getId() + ""));
		String str = BaseRequest.postRequest(url, values);
		if (StringUtil.hasLength(str)) {
			try {
				JSONObject object = new JSONObject(str);
				int res = object.getInt("result");
				if (res == 0) {
					deleteRecord();
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "error", e);
			}
		}
	}

	/**
	 * Local cleanup is delegated to Album.deleteRecord with the current identity values, then
	 * DELETE_BACK_END closes the screen on the UI thread.
	 */
	private void deleteRecord() {
		album.deleteRecord(this, accountId, roleId, roleType, childId,
				1, 1, 4);
		eventBus.post(new FreshActMainEvent(DELETE_BACK_END));
	}

	/**
	 * 向服务器提交数据
	 * 
	 */
	private String addAlbum() {
		// Copies the form into the album before posting: the name is trimmed, the content is kept
		// as typed. Create posts childId to album/create. Update posts the album id, the
		// changed-resource JSON and any deleted ids to album/update. Building the update payload
		// also rewrites local resource rows and deletes removed ones before the request is sent,
		// so those local changes persist even if the request then fails.
		album.setName(recordTitle.getText().toString().trim());
		album.setContent(recordContent.getText().toString());
		String url = GrowBookUtils.getBaseUrl(this);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("name", album.getName()));
		values.add(new BasicNameValuePair("contents", album.getContent()));
		values.add(new BasicNameValuePair("showTime", DateUtil.convertDToString(album.getStartAt())));
		values.add(new BasicNameValuePair("rangeType", String.valueOf(rangType)));
		values.add(new BasicNameValuePair("parentId", String.valueOf(roleId)));
		if (isCreate) {
			url += "album/create";
			values.add(new BasicNameValuePair("childId", app.getChildId() + ""));
		} else {
			url += "album/update";
			values.add(new BasicNameValuePair("id", album.getId() + ""));

			values.add(new BasicNameValuePair("albumResourcesJsonList",
					getUpdateResources()));
			if (!delList.isEmpty()) {
				List<String> delIds = getdeleteResources();
				if (null != delIds && delIds.size() > 0) {
					// Pending sync actions for deleted resources are dropped before the server is
					// told, so they are not uploaded afterwards.
					SynchronizeActionDBService.getInstance()
							.deleteAllByObjectIdsAndObjectType(delIds, 1);
					values.add(new BasicNameValuePair("delArIds",
							GrowBookUtils.trimTargetName(delIds.toString())));
				}
			}
		}
		Log.i("TAG", values.toString());
		String res = BaseRequest.postRequest(url, values);
		return res;
	}

	/**
	 * 获得更新的资源JSON
	 */
	private String getUpdateResources() {
		// Only items that already have a resource id and exist in the album's resource list are
		// considered. Each one's local row is rewritten if its caption or reversed index changed.
		// Ids that Utils.isLocalData reports as local stay out of the JSON. Example with 3 items:
		// positions 0,1,2 get idx 2,1,0, so an unchanged server item at position 0 yields {"id":…,
		// "contents":…, "idx":2}.
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < selectPicList.size(); i++) {
				ImageItem item = selectPicList.get(i);
				String rId = item.getResourceId();
				if (null == rId || rId.length() <= 0)
					continue;
				AlbumResource ar = getLocalAlbumResource(Long.parseLong(rId));
				if (null == ar)
					continue;

				// The local row is rewritten only when its caption or reversed index has changed.
				if (!Utils.equalString(ar.getContent(), item.getContent())
						|| !Utils.equalInteger(ar.getIdx(), selectPicList.size() - i - 1)) {
					ar.setContent(item.getContent());
					ar.setIdx(selectPicList.size() - i - 1);
					albumResourceDBService.saveOrUpdate(ar);
				}
				if (Utils.isLocalData(ar.getId()))
					continue;
				JSONObject obj = new JSONObject();
				obj.put("id", ar.getId());
				obj.put("contents", item.getContent());
				obj.put("idx", selectPicList.size() - i - 1);
				jsonArray.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "error", e);
		}
		return jsonArray.toString();
	}

	/**
	 * 获取删除的资源ID
	 */
	private List<String> getdeleteResources() {
		// For each id in delList, the matching resource from the album's loaded list is removed
		// from the database together with its type-4 messages. Its id is added to the returned
		// list when it is not null.
		List<String> ids = new ArrayList<String>();
		for (String id : delList) {
			AlbumResource ar = getLocalAlbumResource(Long.parseLong(id));
			if (ar.getId() != null) {
				ids.add(ar.getId() + "");
			}
			ar.delete();
			MessageDBService.getInstance().deleteMessage(ar.getId(), 4);
		}
		return ids;
	}

	private AlbumResource getLocalAlbumResource(Long localId) {
		// Linear search by id over the album's loaded resources. Returns null when no resource has
		// that id.
		for (AlbumResource resource : album.getAlbumResourceList()) {
			if (localId.equals(resource.getId())) {
				return resource;
			}
		}
		return null;
	}

	private void saveResource() {
		// The current time in milliseconds serves as a base for ids of new resources. It is
		// incremented once per list item, including existing items, so with base T three items see
		// T+1, T+2, T+3 and new rows never share an id within one save.
		long serverId = System.currentTimeMillis();
		final List<ImageItem> saveItemList = new ArrayList<ImageItem>();
		for (int i = 0; i < selectPicList.size(); i++) {
			serverId += 1;
			ImageItem item = selectPicList.get(i);
			// An empty resource id marks a newly picked file. Such a file gets a thumbnail name,
			// measured size, a local AlbumResource, a PicChoose link and a SynchronizeAction
			// queued for upload. Existing items only get their caption and reversed index updated.
			if (TextUtils.isEmpty(item.getResourceId())) {
				AlbumResource r;
				int width = -1;
				int height = -1;
				String thumbImageName = "";
				if (GrowBookUtils.isVideoData(item.getDataType())) {
					thumbImageName = serverId + "_"
							+ Utils.getFileTitle(item.getImagePath()) + ".jpg";
					int[] res = Utils.getVideoWidthAndHeight(item
							.getImagePath());
					width = res[0];
					height = res[1];
				} else if (GrowBookUtils.isImgData(item.getDataType())) {
					thumbImageName = serverId + "_"
							+ Utils.getFileName(item.getImagePath());
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
					// loading pixels, so large photos can be measured cheaply.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(item.getImagePath(), options);
					width = options.outWidth;
					height = options.outHeight;
					int degrees = Utils.readPictureDegree(item.getImagePath());
					// For a 90° or 270° EXIF rotation the stored size is swapped, for example
					// 4000×3000 becomes 3000×4000, so the size matches the upright picture. Data
					// that is neither image nor video keeps -1 for both.
					if (degrees % 180 != 0) {
						int temp = width;
						width = height;
						height = temp;
					}
				}
				item.setDisplayName(thumbImageName);
				saveItemList.add(item);
				r = saveAlbumResource(serverId, selectPicList.size() - i - 1,
						item, width, height);
				picChooseDBService.saveNewPicChoose(item.getImageId(),
						item.getImagePath(), r.getId(), r.getResourceUrl(), 1,
						item.getDataType());
				SynchronizeAction sa = new SynchronizeAction(null, r.getId(),
						1, 0, 0,
						r.getResourceUrl(), studentId, roleType, new Date(),
						new Date(), album.getId(), album.getName(),
						album.getStartAt(), 0, 0, thumbImageName,
						item.getDataType(), item.getDataTime());
				SynchronizeActionDBService.getInstance().saveOrUpdate(sa);
			} else {
				// 已存在资源修改
				AlbumResource ar = albumResourceDBService.findById(Long
						.parseLong(item.getResourceId()));
				if (null != ar) {
					ar.setContent(item.getContent());
					ar.setIdx(selectPicList.size() - i - 1);
					ar.update();
				}
			}
		}

		// Only new files start the background original-picture task. The uploading preference flag
		// is set to false for this account first.
		if (saveItemList.size() > 0) {
			PreferencesUtils.setBooleanPreference(this, "growPreference",
					"new_uploading_flag_" + accountId, false);
			AsyncSaveOriginalPic task = new AsyncSaveOriginalPic(saveItemList,
					accountId, this);
			new Thread(task).start();
		}
	}

	/**
	 * Builds and stores a new local resource whose id is the generated serverId. It starts with
	 * zero counts, status 1 and rotation 0. For media data the file path is also kept as the data
	 * URL, together with its duration.
	 */
	private AlbumResource saveAlbumResource(long serverId, int idx,
			ImageItem item, int width, int height) {
		AlbumResource r = new AlbumResource();
		r.setId(serverId);
		r.setAlbumId(album.getId());
		r.setCommentCount(0);
		r.setILike(false);
		r.setIMark(false);
		r.setLikeCount(0);
		r.setDataType(item.getDataType());
		r.setResourceUrl(item.getImagePath());
		r.setRotate(0);
		r.setStatus(1);
		r.setWidth(width);
		r.setHeight(height);
		r.setContent(item.getContent());
		r.setIdx(idx);
		if (GrowBookUtils.isMediaData(item.getDataType())) {
			r.setDataUrl(item.getImagePath());
			r.setDataTime(item.getDataTime());
		}
		albumResourceDBService.saveOrUpdate(r);
		return r;
	}

	/**
	 * type is a bit mask of the refresh and result flags; picNum is only filled for
	 * CREATE_BACK_END.
	 */
	private class FreshActMainEvent {
		public int type;
		public int picNum;
		public FreshActMainEvent(int type) {
			this(type, 0);
		}
		public FreshActMainEvent(int type, int picNum) {
			this.type = type;
			this.picNum = picNum;
		}
	}

	/**
	 * Runs on the UI thread by the onEventMainThread convention. Each bit is tested on its own, so
	 * ALL (11) refreshes title and content, the grid and the date in one pass.
	 */
	public void onEventMainThread(FreshActMainEvent event) {
		if ((event.type & TITLE_CONTENT) == TITLE_CONTENT) {
			if (null != album) {
				recordTitle.setText(album.getName());
				recordContent.setText(album.getContent());
				// The visibility shown comes from the stored album, and rangType is reset to match
				// it.
				rangType = album.getRangeType();
				visible_range_textview.setText(rangType==1 ? "公开" : "私密");
			}
		}
		if ((event.type & SELECT_PIC) == SELECT_PIC) {
			refreshGridView();
		}
		if ((event.type & SELECT_START_TIME) == SELECT_START_TIME) {
			freshTime();
		}
		if ((event.type & CREATE_BACK_END) == CREATE_BACK_END) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			// Create results carry the new album id, object type 1 and picture count, and show a
			// success toast. Edit results carry only the "update" marker.
			if (isCreate) {
				intent.putExtra("create", "create");
				intent.putExtra("objectId", album.getId());
				intent.putExtra("objectType", 1);
				intent.putExtra("picNum", event.picNum);
				ToastUtil.ImageToast(getApplicationContext(),
						R.drawable.add_success_right, "添加成功", Toast.LENGTH_SHORT);
			} else {
				intent.putExtra("update", "update");
			}
			finish();
		}
		if ((event.type & ERROR) == ERROR) {
			// onClick disabled the confirm button before posting the save, so a failure must
			// enable it again to allow a retry.
			headBtnRight.setEnabled(true);
			showMsg(getString(R.string.response_data_errer_tip));
		}
		if ((event.type & DELETE_BACK_END) == DELETE_BACK_END) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			intent.putExtra("delete", "delete");
			finish();
		}
	}

	private void freshTime() {
		String dateStr = DateUtil.parseDateToString(album.getStartAt(),
				"yyyy年MM月dd日");
		startTime.setText(dateStr);
	}

	private void refreshGridView() {
		resetGridList();
		myAdapter.notifyDataSetChanged();
	}

	private void resetGridList() {
		// Rebuilds the grid list from selectPicList and appends the null add-button cell, which
		// keeps it last.
		gridviewPicList.clear();
		if (!selectPicList.isEmpty())
			gridviewPicList.addAll(selectPicList);
		gridviewPicList.add(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_title_btn:
			recordTitle.getText().clear();
			break;
		case R.id.start_time_textview:
			showStartTime();
			break;
		case R.id.visible_range_textview:
			showRangeDialog();
			break;
		case R.id.del_btn:
			deleteConfirmFinish();
			break;
		case R.id.head_btn_left:
			confirmFinish();
			break;
		case R.id.head_btn_right:
			// With no network the tap does nothing. When free space is short a message is shown
			// and nothing is saved. Disabling the button before posting stops a second tap from
			// posting another save while one is running.
			if (NetworkUtil.isNetworkAvailable(this)) {
				if (GrowBookUtils.validateFreeSpace(selectPicList)) {
					mImageLoader.clearMemoryCache();
					headBtnRight.setEnabled(false);
					eventBus.post(new SaveAsyncEvent());
				} else {
					showMsg("存储空间不足，请删除部分文件后重试");
				}
			}
			break;
		default:
			break;
		}
	}

	private void showRangeDialog() {
		// The current mode is read back from the label text, so the dialog opens on what the
		// screen shows.
		if (visible_range_textview.getText().toString().equals("公开")) {
			rangType=1;
		}else{
			rangType=0;
		}
		rangeDialog = new RangeDialog(this,rangType,new RangeDialog.MyListenner() {
			
			@Override
			public void refreshActivity(boolean range) {
				if (range) {
					visible_range_textview.setText("公开");
					rangType=1;
				}else{
					visible_range_textview.setText("私密");
					rangType=0;
				}
			}
		});
		rangeDialog.show();
	}

	/**
	 * 显示创建日期选择框
	 */
	private void showStartTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(album.getStartAt());
		// The date picker is built once and reused. Later opens only reset its calendar to the
		// album's current date.
		if (dialog == null) {
			dialog = new MyDatePickerDialog(this, R.style.myDialogTheme,
					"创建日期", calendar, new MyDatePickerDialog.MyDatePickerDialogListener() {
						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							// Only the confirm button writes the chosen date into the album and
							// triggers a refresh of the date text.
							case R.id.sure_btn:
								album.setStartAt(dialog.getSetCalendar()
										.getTime());
								eventBus.post(new FreshActMainEvent(
										SELECT_START_TIME));
								dialog.dismiss();
								break;
							}
						}
					});
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.dateDialogStyle);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			dialog.setCalendar(calendar);
		}

		dialog.show();
	}

	private void confirmFinish() {
		// The discard confirmation is built lazily and reused; confirming finishes without saving
		// anything.
		if (null == alertDialog) {
			alertDialog = new AlertDialog.Builder(this)
					.setMessage("您确定要放弃此次操作？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					}).create();
		}
		alertDialog.show();
	}

	private void deleteConfirmFinish() {
		// The delete confirmation is also built once. Confirming starts the server delete only
		// when a network is available.
		if (null == deleteDialog) {
			deleteDialog = new AlertDialog.Builder(this)
					.setMessage("您确定要删除吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteAlbum();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteDialog.dismiss();
						}
					}).create();
		}
		deleteDialog.show();
	}

	private void deleteAlbum() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			eventBus.post(new DeleteAsyncEvent());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled picker, leaves the selection
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case SELECT_PIC:
			// A picker result is appended to the current selection: either a single captured photo
			// or a list of picked items.
			if (data.hasExtra("photograph")) {
				ImageItem imageItem = data.getParcelableExtra("photograph");
				selectPicList.add(imageItem);
			} else if (data.hasExtra("selectPicList")) {
				ArrayList<ImageItem> tempItemList = data
						.getParcelableArrayListExtra("selectPicList");
				selectPicList.addAll(tempItemList);
			}
			checkSure();
			eventBus.post(new FreshActMainEvent(SELECT_PIC));
			break;
		case VIEW_PIC_INFO:
			// The info screen returns the full, possibly reordered or shortened list, which
			// replaces the selection; a missing list leaves it empty. Removed ids are added to
			// delList for the next save.
			selectPicList.clear();
			if (data.hasExtra("selectPicList")) {
				selectPicList = data.getParcelableArrayListExtra("selectPicList");
			}
			ArrayList<String> tempList = data.getStringArrayListExtra("delList");
			if (tempList != null && !tempList.isEmpty()) 
				delList.addAll(tempList);
			checkSure();
			eventBus.post(new FreshActMainEvent(SELECT_PIC));
			break;
		default:
			break;
		}
	}

	/**
	 * Grid adapter over gridviewPicList with two view types, media cells and the add button. It
	 * also implements the drag callbacks that reorder items and hide the dragged cell.
	 */
	private class MyGridAdapter extends BaseAdapter implements
			DragGridBaseAdapter {
		private static final int IMAGE_LAYOUT = 0;
		private static final int BUTTON_LAYOUT = 1;
		private static final int LAYOUT_COUNT = 2;
		private LayoutInflater inflater;
		private int mHidePosition = -1;
		private int itemWidth;

		private Context ctx;

		public MyGridAdapter(Context context) {
			ctx = context;
			inflater = LayoutInflater.from(context);
			// Item width is a quarter of the screen width minus 44 dp. For example, 1080 px with
			// 44 dp = 132 px gives (1080 − 132) / 4 = 237 px.
			itemWidth = (ScreenUtil.screenWidthPixels(context) - ScreenUtil
					.dip2px(context, 44)) / 4;
		}

		@Override
		public int getCount() {
			return gridviewPicList.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return gridviewPicList.get(position);
		}

		@Override
		public void setScrollViewScrollable(boolean flag) {
			// Lets the drag grid stop the surrounding scroll view from scrolling while an item is
			// being dragged.
			myScrollView.setScrollable(flag);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void reorderItems(int oldPosition, int newPosition) {
			ImageItem temp = getItem(oldPosition);
			if (oldPosition < newPosition) {
				for (int i = oldPosition; i < newPosition; i++) {
					Collections.swap(gridviewPicList, i, i + 1);
				}
			} else if (oldPosition > newPosition) {
				for (int i = oldPosition; i > newPosition; i--) {
					Collections.swap(gridviewPicList, i, i - 1);
				}
			}
			gridviewPicList.set(newPosition, temp);
			resetSelectPicListIndex();
			notifyDataSetChanged();
		}

		private void resetSelectPicListIndex() {
			selectPicList.clear();
			for (ImageItem item : gridviewPicList) {
				if (item != null) {
					selectPicList.add(item);
				}
			}
		}

		@Override
		public void setHideItem(int hidePosition) {
			// The cell at hidePosition is drawn invisible, which leaves a gap while it is dragged;
			// -1 hides nothing.
			this.mHidePosition = hidePosition;
			notifyDataSetChanged();
		}

		@Override
		public void removeItem(int removePosition) {
			// Removes the cell from the grid list only; selectPicList keeps the item.
			gridviewPicList.remove(removePosition);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			ImageItem item = getItem(position);
			return item == null ? BUTTON_LAYOUT : IMAGE_LAYOUT;
		}

		@Override
		public int getViewTypeCount() {
			return LAYOUT_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageItem item = this.getItem(position);
			int type = getItemViewType(position);
			MainImageHolder holder = null;
			switch (type) {
			case IMAGE_LAYOUT:
				convertView = inflater.inflate(
						R.layout.class_room_list_item_grid_item, parent, false);
				holder = new MainImageHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageview);
				holder.tvTimeDuration = (TextView) convertView.findViewById(R.id.tv_time_duration);
				convertView.setTag(holder);
				break;
			case BUTTON_LAYOUT:
				convertView = inflater.inflate(
						R.layout.activity_add_grow_record_grid_item_button,
						parent, false);
				GridItemAddBtnHolder holder1 = new GridItemAddBtnHolder();
				holder1.button = (Button) convertView
						.findViewById(R.id.add_image_btn);
				convertView.setTag(holder1);
				break;
			}

			switch (type) {
			case IMAGE_LAYOUT:
				String imageUrl = GrowBookUtils.getGridItemImageUrlAndSetMediaTime(ctx, item, holder.tvTimeDuration, app.getAudioDrawable(), app.getVideoDrawable());
				mImageLoader.displayImage(imageUrl,
						holder.imageView, options);
				break;
			case BUTTON_LAYOUT:
				break;
			}

			if (position == mHidePosition) {
				convertView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the discard confirmation instead of closing the screen at once.
		confirmFinish();
	}
}
