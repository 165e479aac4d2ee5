/*
 * Screen for creating a new class activity or editing a stored one: a title, a description, a
 * start date, a type, a subject and an ordered set of pictures and media. onCreate wires the views
 * and reads the intent, then posts a load event that builds a blank Activiti or loads the stored
 * one with its resources. Options for type and subject are fetched over HTTP in the background.
 * Saving posts the form to the server, stores the reply locally, records new resources and starts
 * their upload. Every UI refresh goes through FreshActMainEvent, whose type is a bit mask;
 * selectPicList holds the ordered items and gridviewPicList mirrors it with a trailing null for
 * the add button.
 */
package com.quatetix.grow.android.activity.act;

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
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.activity.selectimage.SelectImageActivity;
import com.quatetix.grow.android.activity.viewholder.GridItemAddBtnHolder;
import com.quatetix.grow.android.activity.viewholder.MainImageHolder;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.ActivityResource;
import com.quatetix.grow.android.db.entity.ActivityType;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.PicChoose;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.Subject;
import com.quatetix.grow.android.db.entity.SynchronizeAction;
import com.quatetix.grow.android.dbservice.ActivityDBService;
import com.quatetix.grow.android.dbservice.ActivityResourceDBService;
import com.quatetix.grow.android.dbservice.ClassIndexRecordDBService;
import com.quatetix.grow.android.dbservice.MessageDBService;
import com.quatetix.grow.android.dbservice.PicChooseDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.quatetix.grow.android.service.AsyncSaveOriginalPic;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.widget.MyDatePickerDialog;
import com.quatetix.grow.android.widget.MyScrollView;
import com.quatetix.grow.android.widget.draggridview.DragGridBaseAdapter;
import com.quatetix.grow.android.widget.draggridview.NoScrollDragGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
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

/**
 * Background work uses EventBus-style handler names: onEventAsync handlers run off the main
 * thread, and results come back as FreshActMainEvent to onEventMainThread, which touches the
 * views.
 */
public class ActAddAndModifyActivity extends BaseActivity {

	private static final String LOG_TAG = ActAddAndModifyActivity.class
			.getName();
	/**
	 * These bit flags serve both as FreshActMainEvent masks and, for SELECT_PIC,
	 * SELECT_ACTIVITY_TYPE, SELECT_SUBJECT and VIEW_PIC_INFO, as startActivityForResult request
	 * codes, so each value must stay a distinct power of two.
	 */
	private static final int TITLE_CONTENT = 1;
	private static final int SELECT_PIC = 2;
	private static final int SELECT_ACTIVITY_TYPE = 4;
	private static final int SELECT_SUBJECT = 8;
	private static final int VIEW_PIC_INFO = 16;
	private static final int SELECT_START_TIME = 32;
	/**
	 * 47 is 1 | 2 | 4 | 8 | 32, so ALL refreshes title, grid, type, subject and date; it leaves
	 * out VIEW_PIC_INFO (16), which is only a request code.
	 */
	private static final int ALL = 47;
	private static final int CREATE_BACK_END = 64;
	private static final int ERROR = 128;
	private static final int DELETE_BACK_END = 256;
	private TextView headTitle;
	private Button headBtnLeft;
	private Button headBtnRight;
	private Button delBtn;
	private NoScrollDragGridView gridView;
	private MyScrollView myScrollView;
	private EditText recordTitle;
	private Button clearTitleBtn;
	private EditText recordContent;
	private TextView startTime;
	private TextView activityTypeName;
	private TextView subjectName;
	private BaseApplication app;
	private ImageLoader mImageLoader;
	private MyGridAdapter myAdapter;
	/**
	 * Ordered list of chosen items that is saved; its order becomes each resource's reversed idx
	 * on save.
	 */
	private ArrayList<ImageItem> selectPicList = new ArrayList<ImageItem>();
	/**
	 * Copy of selectPicList shown by the grid, always followed by one null entry that renders as
	 * the add button.
	 */
	private ArrayList<ImageItem> gridviewPicList = new ArrayList<ImageItem>();
	/**
	 * Resource ids removed on the edit screen; they accumulate across visits and are sent as
	 * deletions on update.
	 */
	private List<String> delList = new ArrayList<String>();
	private SchoolClass schoolClass;
	private Identity identity;
	private Activiti activiti;
	/**
	 * Set only when the intent carries the extra; null or 0 puts the screen in create mode.
	 */
	private Long activityId;
	/**
	 * Subject to preselect for a new activity; null means choose by date, and a value of 0 or less
	 * leaves the subject unset.
	 */
	private Long subjectId;
	private Dialog alertDialog;
	private Dialog deleteDialog;
	private ActivityDBService activityDBService;
	private ActivityResourceDBService activityResourceDBService;
	private PicChooseDBService picChooseDBService;
	private DisplayImageOptions options;
	private long roleId;
	private int roleType;
	private long accountId;
	private MyDatePickerDialog dialog;
	/**
	 * True when no stored activity was given; it selects create rather than update URLs, the index
	 * record and the result extras.
	 */
	private boolean isCreate = false;
	private List<ActivityType> activityTypeList;
	private List<Subject> subjectList;
	/**
	 * Class sent with HTTP requests; -1 stays in place when a new activity has no class on the
	 * application.
	 */
	private long schoolClassId = -1L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_grow_record);
		// Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
		// keyboard opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initview();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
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
		activityTypeName = (TextView) findViewById(R.id.activity_type_textview);
		subjectName = (TextView) findViewById(R.id.subject_name_textview);

		findViewById(R.id.visible_range_layout).setVisibility(View.GONE);
		headBtnRight.setBackgroundResource(R.drawable.bt_sure);
		delBtn = (Button) findViewById(R.id.del_btn);

		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		startTime.setOnClickListener(this);
		activityTypeName.setOnClickListener(this);
		subjectName.setOnClickListener(this);
		clearTitleBtn.setOnClickListener(this);
		delBtn.setOnClickListener(this);
		// Grid positions match selectPicList indexes because the add-button null is always last,
		// so position can be passed straight to the info screen.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageItem iItem = gridviewPicList.get(position);
				// A null entry is the add button; the picker receives the current selection so it
				// can show what is already chosen.
				if (iItem == null) { // 加号
					Intent intent = new Intent(ActAddAndModifyActivity.this,
							SelectImageActivity.class);
					if (!selectPicList.isEmpty()) {
						intent.putParcelableArrayListExtra("selectPicList",
								selectPicList);
					}
					startActivityForResult(intent, SELECT_PIC);
					Utils.enterBottomAnim(ActAddAndModifyActivity.this);
				} else {
					Intent intent = new Intent(ActAddAndModifyActivity.this,
							EditActResourceInfoActivity.class);
					intent.putExtra("position", position);
					intent.putParcelableArrayListExtra("selectPicList",
							selectPicList);
					startActivityForResult(intent, VIEW_PIC_INFO);
					Utils.enterAnim(ActAddAndModifyActivity.this);
				}
			}
		});

		// The clear button appears only while the title has focus and text.
		recordTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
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

			// The confirm button is enabled only while the title is non-empty; validate still
			// checks the trimmed length on save.
			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtil.hasLength(s.toString())) {
					headBtnRight.setEnabled(true);
					clearTitleBtn.setVisibility(View.VISIBLE);
				} else {
					headBtnRight.setEnabled(false);
					clearTitleBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Reads the session identity and image settings from the application, decides create or edit
	 * mode, then starts loading through requestData.
	 */
	private void initData() {
		app = (BaseApplication) this.getApplication();
		picChooseDBService = PicChooseDBService.getInstance();
		activityDBService = ActivityDBService.getInstance();
		activityResourceDBService = ActivityResourceDBService.getInstance();
		identity = app.getCurrentIdentity();
		roleId = app.getIdentityId();
		roleType = app.getIdentityType();
		accountId = app.getAccountId();
		schoolClass = app.getIndexSchoolClass();
		mImageLoader = app.getImageLoader();
		options = app.getMainPageGridViewImageOptions();
		Intent i = this.getIntent();
		if (i.hasExtra("activityId")) {
			activityId = i.getLongExtra("activityId", 0L);
		}
		if (i.hasExtra("subjectId")) {
			subjectId = i.getLongExtra("subjectId", 0L);
		}
		// This title is overwritten right below by the create or edit text.
		headTitle.setText(R.string.title_release_activity);
		recordTitle.setHint("活动名称");
		recordContent.setHint("活动描述");
		// The add-button placeholder goes in before the adapter is attached, so the grid shows it
		// at once, before anything is loaded.
		gridviewPicList.add(null);
		myAdapter = new MyGridAdapter(this);
		gridView.setAdapter(myAdapter);
		// In create mode the picker opens straight away with flag true, and saving stays disabled
		// until a title is typed.
		if (activityId == null || activityId == 0L) {
			this.isCreate = true;
			headTitle.setText("发布活动");
			headBtnRight.setEnabled(false);
			Intent intent = new Intent(this, SelectImageActivity.class);
			intent.putExtra("flag", true);
			startActivityForResult(intent, SELECT_PIC);
			Utils.enterAnim(this);
		} else {
			headTitle.setText("编辑活动");
			delBtn.setText("删除活动");
			delBtn.setVisibility(View.VISIBLE);
		}
		// Caps the description at 500 characters, the same limit validate checks.
		recordContent
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						500) });
		requestData();
	}

	public void requestData() {
		eventBus.post(new LoadDBAsyncEvent());
	}

	/**
	 * Runs only after the option lists arrive for an unsaved activity. The first type is always
	 * taken; the subject is the one whose date range holds startAt, or the first in the list.
	 */
	private void setDefaultSubjectAndType() {
		if(activityTypeList.size() > 0){
			activiti.setActivityTypeId(activityTypeList.get(0).getId());
			activiti.setActivityTypeName(activityTypeList.get(0).getName());
		}
		
		// With subjects A (1–31 Jan) and B (1–28 Feb) and a start of 10 Feb, i == 0 sets A, then B
		// matches and returns; if no range matched, A would remain.
		if (subjectList.size() > 0) {
			if (subjectId == null) {
				for (int i = 0; i < subjectList.size(); i++) {
					Subject s = subjectList.get(i);
					if (s.getStartAt().getTime() <= activiti.getStartAt().getTime()
							&& s.getEndAt().getTime() >= activiti.getStartAt().getTime()) {
						activiti.setSubjectId(s.getId());
						activiti.setSubjectName(s.getName());
						return;
					}
					if (i == 0) {
						activiti.setSubjectId(s.getId());
						activiti.setSubjectName(s.getName());
					}
				}
			} else if (subjectId > 0) {
				for (int i = 0; i < subjectList.size(); i++) {
					Subject s = subjectList.get(i);
					if (s.getId().equals(subjectId)) {
						activiti.setSubjectId(s.getId());
						activiti.setSubjectName(s.getName());
						return;
					}
				}
			}
		}
	}

	private class LoadDBAsyncEvent {
	}

	/**
	 * Fills activiti, then asks for the option lists and posts ALL so every field is drawn from
	 * the loaded data.
	 */
	public void onEvent(LoadDBAsyncEvent event) {
		if (isCreate) {
			// A new activity starts with empty text, the current identity as author and the
			// current time as startAt.
			schoolClassId = schoolClass != null ? schoolClass.getId().longValue() : -1;
			activiti = new Activiti(null, null, "", null, "", schoolClassId, roleId, 1,
					"", "", 0, 0, false, new Date(),
					identity.getName(), identity.getHeadUrl(), "", 0);
			eventBus.post(new FreshActMainEvent(SELECT_START_TIME));
		} else {
			this.activiti = activityDBService.findById(activityId);
			if (activiti != null) {
				activiti.refresh();
				schoolClassId = activiti.getSchoolClassId();
				// Each stored resource becomes an ImageItem; the local image id comes from the
				// PicChoose rows linked to those resource ids, and it is null where no row exists.
				List<ActivityResource> ars = activiti.getActivityResourceList();
				List<Long> rIds = new ArrayList<Long>();
				for (ActivityResource ar : ars) {
					rIds.add(ar.getId());
				}
				List<PicChoose> pcs = picChooseDBService.findAllByResource(
						rIds, 2);
				Map<Long, String> map = new HashMap<Long, String>();
				for (PicChoose picChoose : pcs) {
					map.put(picChoose.getResourceId(), picChoose.getLocalId());
				}
				selectPicList.clear();
				ImageItem iItem;
				for (ActivityResource ar : ars) {
					iItem = new ImageItem();
					iItem.setImageId(map.get(ar.getId()));
					iItem.setResourceId(ar.getId() + "");
					iItem.setContent(ar.getContent());
					iItem.setImagePath(ar.getResourceUrl());
					// Stored items show their resource URL as both full image and thumbnail.
					iItem.setThumbnailPath(ar.getResourceUrl());
					iItem.setRotate(GrowBookUtils.getIntValue(ar.getRotate()));
					iItem.setDataType(GrowBookUtils.getIntValue(ar
							.getDataType()));
					iItem.setDataTime(GrowBookUtils.getLongValue(ar
							.getDataTime()));
					iItem.setDataUrl(ar.getDataUrl());
					selectPicList.add(iItem);
				}
			}
		}
		requestSubjectAndTypeList();
		eventBus.post(new FreshActMainEvent(ALL));
	}

	/**
	 * Without a network the lists stay null and the type and subject pickers open without preset
	 * lists.
	 */
	private void requestSubjectAndTypeList() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			eventBus.post(new LoadHttpAsyncEvent());
		}
	}
	
	private class LoadHttpAsyncEvent {
	}
	
	/**
	 * A result of 0 means success. Both lists are replaced, but defaults are applied only to an
	 * activity that has no server id yet, so an edit keeps its stored type and subject. The 12
	 * posted is SELECT_ACTIVITY_TYPE | SELECT_SUBJECT.
	 */
	public void onEventAsync(LoadHttpAsyncEvent event) {
		String url = GrowBookUtils.getBaseUrl(ActAddAndModifyActivity.this);
		url = url + "activity/getSubjectAndTypeList";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("schoolClassId", String
				.valueOf(schoolClassId)));
		String str = BaseRequest.postRequest(url, values);
		if (StringUtil.hasLength(str)) {
			try {
				final JSONObject obj = new JSONObject(str);
				int res = obj.getInt("result");
				if (res == 0) {
					JSONObject dataObj = obj.getJSONObject("data");
					subjectList = JsonParseUtil.parseSubjects(dataObj.getJSONArray("subjects"));
					activityTypeList = JsonParseUtil
							.parseActivityTypes(dataObj.getJSONArray("types"));
					if (activiti.getId() == null || activiti.getId() == 0L) {
						setDefaultSubjectAndType();
						eventBus.post(new FreshActMainEvent(SELECT_ACTIVITY_TYPE + SELECT_SUBJECT));
					}
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "error:", e);
			}
		}
	}

	private class SaveAsyncEvent {
	}

	/**
	 * On result 0 the server copy, when present, replaces activiti. It is saved locally, then the
	 * index record, then the new resources, which need the saved id. Every other outcome (null or
	 * empty reply, non-zero result, bad JSON) posts ERROR, which re-enables the confirm button.
	 */
	public void onEventAsync(SaveAsyncEvent event) {
		String str = addActivity();
		if (str != null) {
			try {
				if (StringUtil.hasLength(str)) {
					JSONObject obj = new JSONObject(str);
					int result = obj.getInt("result");
					if (result == 0) {
						Date createAt = JsonUtil.getDate(obj, "requestDate");
						if (!obj.isNull("data")) {
							JSONObject aObject = obj.getJSONObject("data");
							activiti = JsonParseUtil.parseActiviti(aObject);
						}
						activiti = activityDBService.saveOrUpdate(activiti);
						createIndexRecord(activiti, createAt, selectPicList.size());
						saveResource();
						eventBus.post(new FreshActMainEvent(CREATE_BACK_END,selectPicList.size()));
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
	 * Only a newly created activity gets an index record, carrying the server's request date and
	 * the picture count.
	 */
	private void createIndexRecord(Activiti act, Date createAt, int picNum) {
		if (isCreate) {
			ClassIndexRecord cir = new ClassIndexRecord(
					null,
					roleId,
					roleType,
					act.getId(),
					2,
					act.getName(),
					act.getContent(),
					act.getCommentCount(),
					act.getLikeCount(),
					act.getILike(),
					act.getStartAt(),
					createAt,
					null,
					identity.getId(),
					identity.getName(),
					identity.getHeadUrl(),
					GrowBookUtils.getIdentityRelation(this, identity),
					schoolClassId,
					act.getSubjectId(),
					act.getSubjectName(),
					act.getActivityTypeName(),
					null,
					null,
					picNum,
					0,
					3);
			ClassIndexRecordDBService.getInstance().saveOrUpdate(cir);
		}
	}

	private class DeleteAsyncEvent {
	}

	/**
	 * Only a reply with result 0 removes local data and closes the screen; any other reply leaves
	 * the screen open with no message.
	 */
	public void onEventAsync(DeleteAsyncEvent event) {
		String url = GrowBookUtils.getBaseUrl(ActAddAndModifyActivity.this);
		url = url + "activity/delete";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("id", activiti.getId() + ""));
		String str = BaseRequest.postRequest(url, values);
		if (StringUtil.hasLength(str)) {
			try {
				JSONObject obj = new JSONObject(str);
				int res = obj.getInt("result");
				if (res == 0) {
					deleteRecord();
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "error", e);
			}
		}
	}

	private void deleteRecord() {
		activiti.deleteRecord(ActAddAndModifyActivity.this, accountId, roleId,
				roleType, -1L, 2, 2, 5);
		eventBus.post(new FreshActMainEvent(DELETE_BACK_END));
	}

	/**
	 * Builds and sends the create or update request and returns the raw reply. Name and content
	 * are copied from the views into activiti first, so the saved copy matches what was sent.
	 */
	private String addActivity() {
		activiti.setName(recordTitle.getText().toString().trim());
		activiti.setContent(recordContent.getText().toString());
		String url = GrowBookUtils.getBaseUrl(ActAddAndModifyActivity.this);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("name", activiti.getName()));
		values.add(new BasicNameValuePair("contents", activiti.getContent()));
		values.add(new BasicNameValuePair("startAt", DateUtil
				.convertDToString(activiti.getStartAt())));
		if (isCreate) {
			url = url + "activity/create";
			values.add(new BasicNameValuePair("teacherId", roleId + ""));
			values.add(new BasicNameValuePair("schoolClassId", schoolClassId + ""));
		} else {
			url = url + "activity/update";
			values.add(new BasicNameValuePair("id", activiti.getId() + ""));
			values.add(new BasicNameValuePair("activityResourcesJsonList",
					getUpdateResources()));
			values.add(new BasicNameValuePair("schoolClassId", activiti
					.getSchoolClassId() + ""));
			// Deleted resources lose their local rows, messages and pending sync actions here,
			// before the request is sent; their ids go out as the list's toString form, such as
			// "[3, 7]", passed through trimTargetName.
			if (!delList.isEmpty()) {
				List<String> delIds = getdeleteResources();
				if (delIds != null && delIds.size() > 0) {
					SynchronizeActionDBService.getInstance()
							.deleteAllByObjectIdsAndObjectType(delIds, 2);
					values.add(new BasicNameValuePair("delArIds",
							GrowBookUtils.trimTargetName(delIds.toString())));
				}
			}
		}
		if (activiti.getActivityTypeId() != null) {
			values.add(new BasicNameValuePair("activityTypeId", activiti
					.getActivityTypeId() + ""));
		}
		// A subject goes out only when its id is positive, and a type only when it is set.
		if (activiti.getSubjectId() != null && activiti.getSubjectId() > 0L) {
			values.add(new BasicNameValuePair("subjectId", activiti.getSubjectId() + ""));
		}
		return BaseRequest.postRequest(url, values);
	}

	/**
	 * Only items that already have a resource id are listed; new items are stored after the reply
	 * by saveResource. idx runs in reverse, so with 3 items the first gets 2 and the last 0. A
	 * local row is rewritten only when its content or idx changed.
	 */
	private String getUpdateResources() {
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < selectPicList.size(); i++) {
				ImageItem item = selectPicList.get(i);
				String rId = item.getResourceId();
				if (rId != null && rId.length() > 0) {
					ActivityResource ar = getLocalActivityResource(Long.parseLong(rId));
					if (ar != null) {
						if (!Utils.equalString(ar.getContent(),
								item.getContent())
								|| !Utils.equalInteger(ar.getIdx(), selectPicList.size() - i - 1)) {
							ar.setContent(item.getContent());
							ar.setIdx(selectPicList.size() - i - 1);
							activityResourceDBService.saveOrUpdate(ar);
						}
						if (!Utils.isLocalData(ar.getId())) {// 如果是本地生成的数据，则不上传
							JSONObject obj = new JSONObject();
							obj.put("id", ar.getId());
							obj.put("contents", item.getContent());
							obj.put("idx", selectPicList.size() - i - 1);// 逆序
							jsonArray.put(obj);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "error", e);
		}
		return jsonArray.toString();
	}

	/**
	 * Removes each id in delList from the local store and its messages, and returns the ids for
	 * the server request.
	 */
	private List<String> getdeleteResources() {
		List<String> ids = new ArrayList<String>();
		for (String id : delList) {
			ActivityResource ar = getLocalActivityResource(Long.parseLong(id));
			if (ar.getId() != null) {
				ids.add(ar.getId() + "");
			}
			ar.delete();
			MessageDBService.getInstance().deleteMessage(ar.getId(), 5);
		}
		return ids;
	}

	/**
	 * Linear search of the loaded activity's resources; it returns null when the id is not among
	 * them.
	 */
	private ActivityResource getLocalActivityResource(Long localId) {
		ActivityResource resource = null;
		for (ActivityResource activityResource : activiti.getActivityResourceList()) {
			if (localId.equals(activityResource.getId())) {
				resource = activityResource;
				break;
			}
		}
		return resource;
	}

	/**
	 * Each item takes the next number from a counter seeded with the current time in milliseconds,
	 * so a save starting at 1000 with three items uses 1001, 1002, 1003; existing items also use
	 * up a number. Items without a resource id become new local resources with a PicChoose link
	 * and a SynchronizeAction; existing ones get their content and idx rewritten.
	 */
	private void saveResource() {
		long serverId = System.currentTimeMillis();
		List<ImageItem> saveItemList = new ArrayList<ImageItem>();
		for (int i = 0; i < selectPicList.size(); i++) {
			serverId += 1;
			ImageItem item = selectPicList.get(i);
			if (TextUtils.isEmpty(item.getResourceId())) {
				// Data that is neither video nor image keeps -1 dimensions and an empty thumbnail
				// name.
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
					// Reads only the bounds, so the bitmap is not loaded into memory.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(item.getImagePath(), options);
					width = options.outWidth;
					height = options.outHeight;
					int degrees = Utils.readPictureDegree(item.getImagePath());
					// A rotation of 90 or 270 degrees swaps the stored size, so a 4000x3000 photo
					// rotated 90 is recorded as 3000x4000.
					if (degrees % 180 != 0) {
						int temp = width;
						width = height;
						height = temp;
					}
				}
				item.setDisplayName(thumbImageName);
				saveItemList.add(item);
				ActivityResource r = saveActivityResource(serverId,
						selectPicList.size() - i - 1, item, width, height);// 逆序

				picChooseDBService.saveNewPicChoose(item.getImageId(),
						item.getImagePath(), r.getId(), r.getResourceUrl(), 2,
						item.getDataType());

				SynchronizeAction sa = new SynchronizeAction(null,
						r.getId(),
						2,
						0, 0, item
								.getImagePath(), roleId, roleType, new Date(),
						new Date(), activiti.getId(), activiti.getName(),
						activiti.getStartAt(), 0, 0, thumbImageName,
						item.getDataType(), item.getDataTime());
				SynchronizeActionDBService.getInstance().saveOrUpdate(sa);
			} else {
				ActivityResource ar = activityResourceDBService.findById(Long
						.parseLong(item.getResourceId()));
				if (ar != null) {
					ar.setContent(item.getContent());
					ar.setIdx(selectPicList.size() - i - 1);// 逆序
					ar.update();
				}
			}
		}
		// The uploading flag is reset and the original files are processed on a separate thread,
		// only when new items were added.
		if (saveItemList.size() > 0) {
			PreferencesUtils.setBooleanPreference(this,
					"growPreference", "new_uploading_flag_"
							+ accountId, false);
			AsyncSaveOriginalPic task = new AsyncSaveOriginalPic(saveItemList,
					accountId, getApplicationContext());
			new Thread(task).start();
		}
	}

	/**
	 * The new resource takes the generated number as its id and points its URL at the local file
	 * until upload; media types also keep the file as dataUrl with their duration.
	 */
	private ActivityResource saveActivityResource(long serverId, int idx,
			ImageItem item, int width, int height) {
		ActivityResource r = new ActivityResource();
		r.setId(serverId);
		r.setActivityId(activiti.getId());
		r.setCommentCount(0);
		r.setILike(false);
		r.setIStore(false);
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
		activityResourceDBService.saveOrUpdate(r);
		return r;
	}

	/**
	 * type is a mask of the flag constants; picNum is read only for CREATE_BACK_END.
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
	 * Each bit is checked on its own, so one event can refresh several parts of the screen, as ALL
	 * does.
	 */
	public void onEventMainThread(FreshActMainEvent event) {
		if ((event.type & TITLE_CONTENT) == TITLE_CONTENT && activiti != null) {
			recordTitle.setText(activiti.getName());
			recordContent.setText(activiti.getContent());
		}
		if ((event.type & SELECT_PIC) == SELECT_PIC) {
			refreshGridView();
		}
		if ((event.type & SELECT_ACTIVITY_TYPE) == SELECT_ACTIVITY_TYPE) {
			freshActiType();
		}
		if ((event.type & SELECT_SUBJECT) == SELECT_SUBJECT) {
			freshSubject();
		}
		if ((event.type & SELECT_START_TIME) == SELECT_START_TIME) {
			freshTime();
		}
		if ((event.type & CREATE_BACK_END) == CREATE_BACK_END) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			// Creation returns the new id, the object type and the picture count to the caller; an
			// update returns only a marker.
			if (this.isCreate) {
				intent.putExtra("create", "create");
				intent.putExtra("objectId", activiti.getId());
				intent.putExtra("objectType", 2);
				intent.putExtra("picNum", event.picNum);
				ToastUtil.ImageToast(getApplicationContext(),
						R.drawable.add_success_right, "添加成功", Toast.LENGTH_SHORT);
			} else {
				intent.putExtra("update", "update");
			}
			finish();
		}
		if ((event.type & ERROR) == ERROR) {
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

	private void freshActiType() {
		if (StringUtil.hasLength(activiti.getActivityTypeName())) {
			activityTypeName.setText(activiti.getActivityTypeName());
		} else {
			activityTypeName.setText("无");
		}
	}

	private void freshSubject() {
		if (StringUtil.hasLength(activiti.getSubjectName())) {
			subjectName.setText(activiti.getSubjectName());
		} else {
			subjectName.setText("无主题活动");
		}
	}

	private void freshTime() {
		String dateStr = DateUtil.parseDateToString(activiti.getStartAt(),
				"yyyy年MM月dd日");
		startTime.setText(dateStr);
	}

	/**
	 * Rebuilds the grid's list from selectPicList so the two stay in step, then redraws; an empty
	 * selection leaves just the add button.
	 */
	private void refreshGridView() {
		resetGridList();
		myAdapter.notifyDataSetChanged();
	}

	private void resetGridList() {
		gridviewPicList.clear();
		if (!selectPicList.isEmpty()) {
			gridviewPicList.addAll(selectPicList);
		}
		gridviewPicList.add(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_left:
			confirmFinish();
			break;
		// The button stays disabled after a send until ERROR re-enables it or the screen closes,
		// which blocks a second submit; with no network nothing happens.
		case R.id.head_btn_right:
			if (validate() && NetworkUtil.isNetworkAvailable(this)) {
				mImageLoader.clearMemoryCache();
				headBtnRight.setEnabled(false);
				eventBus.post(new SaveAsyncEvent());
			}
			break;
		case R.id.start_time_textview:
			showStartTime();
			break;
		case R.id.activity_type_textview:
			Intent intent1 = new Intent();
			intent1.setClass(this, SelectActivityTypeActivity.class);
			intent1.putExtra("schoolClassId", schoolClassId);
			if (activiti.getActivityTypeId() != null
					&& activiti.getActivityTypeId() > 0L) {
				intent1.putExtra("activityType", new ActivityType(activiti
						.getActivityTypeId(), activiti.getActivityTypeName()));
			}
			if (activityTypeList != null) {
				intent1.putExtra("activityTypeList", (Serializable)activityTypeList);
			}
			this.startActivityForResult(intent1, SELECT_ACTIVITY_TYPE);
			break;
		case R.id.subject_name_textview:
			Intent intent2 = new Intent();
			intent2.setClass(this, SelectSubjectActivity.class);
			if (activiti.getSubjectId() != null
					&& activiti.getSubjectId() > 0L) {
				intent2.putExtra("subject",
						new Subject(activiti.getSubjectId()));
			}
			if (subjectList != null) {
				intent2.putExtra("subjectList", (Serializable)subjectList);
			}
			this.startActivityForResult(intent2, SELECT_SUBJECT);
			break;
		case R.id.clear_title_btn:
			recordTitle.getText().clear();
			break;
		case R.id.del_btn:
			deleteConfirmFinish();
			break;
		}
	}

	/**
	 * Checks in order: the trimmed title is 1 to 15 characters, the content is at most 500, and
	 * there is free space for the selected files; the first failure is shown and stops the save.
	 */
	private boolean validate() {
		String title = recordTitle.getText().toString().trim();
		String content = recordContent.getText().toString().trim();
		if (!StringUtil.hasLength(title)) {
			showMsg("请您输入标题");
		} else if (title.length() > 15) {
			showMsg("标题长度大于15字");
		} else if (content.length() > 500) {
			showMsg("内容长度大于500字");
		} else if (!GrowBookUtils.validateFreeSpace(selectPicList)) {
			showMsg("存储空间不足，请删除部分文件后重试");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * The picker is built once and reused with its calendar reset to the current start date; only
	 * the confirm button writes the date back.
	 */
	private void showStartTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(activiti.getStartAt());
		if (dialog == null) {
			dialog = new MyDatePickerDialog(this, R.style.myDialogTheme,
					"创建日期", calendar,
					new MyDatePickerDialog.MyDatePickerDialogListener() {

						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							case R.id.sure_btn:
								activiti.setStartAt(dialog.getSetCalendar()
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

	/**
	 * Leaving is always confirmed; the dialog is created on first use and reused after that.
	 */
	private void confirmFinish() {
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this)
					.setMessage(
							getString(R.string.dialog_confirm_finish_title))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ActAddAndModifyActivity.this.finish();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									alertDialog.dismiss();
								}
							}).create();
		}
		alertDialog.show();
	}

	private void deleteConfirmFinish() {
		if (deleteDialog == null) {
			deleteDialog = new AlertDialog.Builder(this)
					.setMessage(
							getString(R.string.dialog_confirm_delete_title))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteActivity();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									deleteDialog.dismiss();
								}
							}).create();
		}
		deleteDialog.show();
	}

	private void deleteActivity() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			eventBus.post(new DeleteAsyncEvent());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing. SELECT_PIC appends to the current selection, whether a
		// single photo or a list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC:
				if (data.hasExtra("photograph")) {
					ImageItem imageItem = data
							.getParcelableExtra("photograph");
					selectPicList.add(imageItem);
				} else if (data.hasExtra("selectPicList")) {
					ArrayList<ImageItem> tempItemList = data
							.getParcelableArrayListExtra("selectPicList");
					selectPicList.addAll(tempItemList);
				}
				eventBus.post(new FreshActMainEvent(SELECT_PIC));
				break;
			case SELECT_ACTIVITY_TYPE:
				if (data.hasExtra("activityType")) {
					ActivityType activityType = (ActivityType) data
							.getSerializableExtra("activityType");
					activiti.setActivityTypeId(activityType.getId());
					activiti.setActivityTypeName(activityType.getName());
				} else {
					activiti.setActivityTypeId(null);
					activiti.setActivityTypeName(null);
				}
				if (data.hasExtra("activityTypeList")) {
					activityTypeList = (List<ActivityType>) data.getSerializableExtra("activityTypeList");
				}
				eventBus.post(new FreshActMainEvent(SELECT_ACTIVITY_TYPE));
				break;
			case SELECT_SUBJECT:
				if (data.hasExtra("subject")) {
					Subject subject = (Subject) data
							.getSerializableExtra("subject");
					activiti.setSubjectId(subject.getId());
					activiti.setSubjectName(subject.getName());
				} else {
					activiti.setSubjectId(null);
					activiti.setSubjectName(null);
				}
				eventBus.post(new FreshActMainEvent(SELECT_SUBJECT));
				break;
			// The info screen returns the whole edited list, which replaces the selection and
			// stays empty if the extra is missing; removed ids add to delList rather than replace
			// it.
			case VIEW_PIC_INFO:
				selectPicList.clear();
				if (data.hasExtra("selectPicList")) {
					selectPicList = data
							.getParcelableArrayListExtra("selectPicList");
				}
				ArrayList<String> tempList = data
						.getStringArrayListExtra("delList");
				if (tempList != null && !tempList.isEmpty()) {
					delList.addAll(tempList);
				}
				eventBus.post(new FreshActMainEvent(SELECT_PIC));
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		confirmFinish();
	}

	/**
	 * Feeds the draggable grid from gridviewPicList, with two view types: items and the trailing
	 * add button.
	 */
	private class MyGridAdapter extends BaseAdapter implements
			DragGridBaseAdapter {

		private static final int LAYOUT_COUNT = 2;
		private static final int IMAGE_LAYOUT = 0;
		private static final int BUTTON_LAYOUT = 1;
		private int mHidePosition = -1;
		private LayoutInflater inflater;
		private Context ctx;

		public MyGridAdapter(Context context) {
			this.ctx = context;
			inflater = LayoutInflater.from(this.ctx);
		}

		@Override
		public int getCount() {
			return gridviewPicList.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return gridviewPicList.get(position);
		}

		/**
		 * Lets the drag grid turn the enclosing scroll view's scrolling on and off.
		 */
		@Override
		public void setScrollViewScrollable(boolean flag) {
			myScrollView.setScrollable(flag);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Moves an item with adjacent swaps, so moving 0 to 2 in [A, B, C, null] gives [B, C, A,
		 * null]. selectPicList is then rebuilt without the null, which carries the new order into
		 * the saved idx values.
		 */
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
			this.resetSelectPicListIndex();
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
			this.mHidePosition = hidePosition;
			notifyDataSetChanged();
		}

		/**
		 * Only the grid list changes here; selectPicList is rebuilt only by reorderItems.
		 */
		@Override
		public void removeItem(int removePosition) {
			gridviewPicList.remove(removePosition);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			ImageItem item = getItem(position);
			if (item == null) {
				return BUTTON_LAYOUT;
			} else {
				return IMAGE_LAYOUT;
			}
		}

		@Override
		public int getViewTypeCount() {
			return LAYOUT_COUNT;
		}

		/**
		 * A new view is inflated on every call and convertView is never reused, so only the hidden
		 * position has to be marked, as INVISIBLE; -1 hides nothing.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageItem item = getItem(position);
			int type = getItemViewType(position);
			MainImageHolder holder = null;
			switch (type) {
			case IMAGE_LAYOUT:
				convertView = inflater.inflate(
						R.layout.class_room_list_item_grid_item, parent, false);
				holder = new MainImageHolder();

				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageview);
				holder.tvTimeDuration = (TextView) convertView
						.findViewById(R.id.tv_time_duration);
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
				String imageUrl = GrowBookUtils.getGridItemImageUrlAndSetMediaTime(
						ctx, item, holder.tvTimeDuration,
						app.getAudioDrawable(), app.getVideoDrawable());
				mImageLoader.displayImage(imageUrl, holder.imageView, options);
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
}
