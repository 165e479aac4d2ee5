/*
 * Lets a user create or edit a cook book entry with a title, a description, picked images or
 * media, a visible range and a start date, then saves it to the server and the local database, or
 * deletes it. onCreate sets up the views and posts a LoadDBAsyncEvent. Its handler builds a new
 * CookBook or loads the stored one with its resources. Every later UI refresh goes through
 * FreshActMainEvent, whose type is a bit mask of the flag constants handled in onEventMainThread.
 * Saving and deleting are posted as events whose onEventAsync handlers call the server, write
 * local rows and post a result flag back. selectPicList holds the chosen media in display order,
 * and gridviewPicList mirrors it with a trailing null for the add button, so the two must be kept
 * in step after every change.
 */
package com.quatetix.grow.android.activity.cookbook;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.act.EditActResourceInfoActivity;
import com.quatetix.grow.android.activity.makerelation.SchoolClass2;
import com.quatetix.grow.android.activity.notice.SelectRangeActivity;
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.activity.selectimage.SelectImageActivity;
import com.quatetix.grow.android.activity.viewholder.GridItemAddBtnHolder;
import com.quatetix.grow.android.activity.viewholder.MainImageHolder;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.CookBook;
import com.quatetix.grow.android.db.entity.CookBookResource;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.PicChoose;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.SynchronizeAction;
import com.quatetix.grow.android.dbservice.ClassIndexRecordDBService;
import com.quatetix.grow.android.dbservice.CookBookDBService;
import com.quatetix.grow.android.dbservice.CookBookResourceDBService;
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
import com.quatetix.grow.android.widget.MyShowRangeDialog;
import com.quatetix.grow.android.widget.draggridview.DragGridBaseAdapter;
import com.quatetix.grow.android.widget.draggridview.NoScrollDragGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookBookAddAndModifyActivity extends BaseActivity{

	private static final String LOG_TAG = CookBookAddAndModifyActivity.class.getName();

	/**
	 * Single-bit flags that are combined into FreshActMainEvent.type. SELECT_PIC,
	 * SELECT_VISIBLE_RANGE and VIEW_PIC_INFO also serve as request codes for
	 * startActivityForResult, so each value has to stay a distinct bit.
	 */
	private static final int TITLE_CONTENT = 1;
	private static final int SELECT_PIC = 1 << 1;
	private static final int SELECT_VISIBLE_RANGE = 1 << 2;
	private static final int VIEW_PIC_INFO = 1 << 4;
	private static final int SELECT_START_TIME = 1 << 5;
	private static final int SELECT_RANGE_TYPE = 1 << 3;
	private static final int CREATE_BACK_END = 1 << 6;
	/**
	 * Equals 1|2|4|8|32 = 47, so a FreshActMainEvent(ALL) refreshes the title, grid, range and
	 * date but never reaches the finishing branches for 64 or 256.
	 */
	private static final int ALL = TITLE_CONTENT | SELECT_PIC | SELECT_VISIBLE_RANGE | SELECT_RANGE_TYPE | SELECT_START_TIME;
	private static final int ERROR = 1 << 7;
	private static final int DELETE_BACK_END = 1 << 8;

	// views
	private TextView headTitle;
	private Button headBtnLeft;
	private Button headBtnRight;
	private EditText recordTitle;
	private EditText recordContent;
	private Button clearTitleBtn;
	private Button delBtn;
	private NoScrollDragGridView gridView;
	private TextView startTime;
	private TextView tv_type;
	private TextView tv_typeName;
	private RelativeLayout activity_type_layout;
	private TextView visibleRange;
	private MyDatePickerDialog dialog;
	private MyShowRangeDialog rangeDialog;
	private Dialog alertDialog;
	private Dialog deleteDialog;
	private MyScrollView myScrollView;

	// entity & dto
	private ArrayList<ImageItem> selectPicList = new ArrayList<ImageItem>();
	/**
	 * Backing list of the adapter. The trailing null is the add button, and both the click
	 * listener and getItemViewType recognise it by the null.
	 */
	private ArrayList<ImageItem> gridviewPicList = new ArrayList<ImageItem>();

	// services
	private PicChooseDBService picChooseDBService;
	private CookBookDBService cookBookDBService;
	private CookBookResourceDBService cookBookResourceDBService;

	// variables
	private List<String> delList = new ArrayList<String>();
	/**
	 * True when no usable cookBookId came in. It selects the create or update URL, whether an
	 * index record is written, and the extras returned on finish.
	 */
	private boolean isCreate = false;
	private int range = 3;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private BaseApplication app;
	private long roleId;
	private int roleType;
	private long accountId;
	private SchoolClass schoolClass;
	/**
	 * Object type passed with pic-choose rows, sync actions and the create result.
	 * createIndexRecord and getdeleteResources use the same value as a literal 6.
	 */
	private int indexType = 6;
	/**
	 * Stays null when the intent has no cookBookId extra; null and 0 both mean create mode.
	 */
	private Long cookBookId;
	private CookBook cookBook;
	private MyGridAdapter myAdapter;
	private boolean isTeacher;
	/**
	 * Sent as the request's schoolId. It is set from the identity's index school class when
	 * creating and from the stored entry's school id when editing.
	 */
	private long targetSchoolIdOrClassId = -1;
	private Identity identity;
	private Principal principal;

	/**
	 * Order matters: judgeTheacher sets isTeacher before initview hides views by it, and initview
	 * must find the views before initData writes hints and titles into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_grow_record);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		judgeTheacher();
		initview();
		initData();
	}

	/**
	 * Identity type 1 counts as teacher. principal is filled only for a non-teacher whose current
	 * identity is a Principal.
	 */
	private void judgeTheacher() {
		BaseApplication app= (BaseApplication) getApplication();
		isTeacher=app.getIdentityType()==1;
		identity=app.getCurrentIdentity();
		if(!isTeacher&&identity instanceof Principal){
			principal=(Principal) identity;
		}
	}

	private void initview() {

		headTitle = (TextView) findViewById(R.id.head_title);
		headBtnLeft = (Button)findViewById(R.id.head_btn_left);
		headBtnRight = (Button)findViewById(R.id.head_btn_right);
		myScrollView=(MyScrollView) findViewById(R.id.myScrollView);
		recordTitle = (EditText) findViewById(R.id.record_title);
		clearTitleBtn = (Button) findViewById(R.id.clear_title_btn);
		recordContent = (EditText)findViewById(R.id.record_content);
		gridView = (NoScrollDragGridView) findViewById(R.id.gridview);
		startTime = (TextView) findViewById(R.id.start_time_textview);
		tv_typeName = (TextView) findViewById(R.id.tv_typeName);
		tv_type = (TextView) findViewById(R.id.activity_type_textview);
		activity_type_layout = (RelativeLayout) findViewById(R.id.activity_type_layout);
		if(isTeacher){
			findViewById(R.id.activity_type_layout).setVisibility(View.GONE);
		}
		findViewById(R.id.subject_name_layout).setVisibility(View.GONE);
		visibleRange = (TextView) findViewById(R.id.visible_range_textview);

		headBtnRight.setBackgroundResource(R.drawable.bt_sure);
		delBtn = (Button) findViewById(R.id.del_btn);

		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		startTime.setOnClickListener(this);
		visibleRange.setOnClickListener(this);
		clearTitleBtn.setOnClickListener(this);
		delBtn.setOnClickListener(this);
		tv_type.setOnClickListener(this);

		activity_type_layout.setVisibility(View.GONE);

		// A grid position equals the selectPicList index, since the grid list is that list plus a
		// trailing null. A null item is the add button and opens the picker; any other item opens
		// the info editor with the whole list and its position.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				ImageItem  iItem= gridviewPicList.get(position);
				if(iItem==null) {
					Intent intent = new Intent(CookBookAddAndModifyActivity.this, SelectImageActivity.class);
					// The existing selection is passed to the picker only when it is non-empty.
					if(!selectPicList.isEmpty()){
						intent.putParcelableArrayListExtra("selectPicList", selectPicList);
					}
					startActivityForResult(intent, SELECT_PIC);
					Utils.enterBottomAnim(CookBookAddAndModifyActivity.this);
				}
				else {
					Intent intent=new Intent(CookBookAddAndModifyActivity.this,EditActResourceInfoActivity.class);
					intent.putExtra("position", position);
					intent.putParcelableArrayListExtra("selectPicList", selectPicList);
					startActivityForResult(intent, VIEW_PIC_INFO);
					Utils.enterAnim(CookBookAddAndModifyActivity.this);
				}
			}
		});

		// The clear button shows only while the title is focused and non-empty.
		recordTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if(hasFocus&&StringUtil.hasLength(et.getText().toString())) {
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

			// The save button is enabled exactly when the title has text. The same rule runs when
			// the title is filled in from a loaded entry.
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtil.hasLength(s.toString())) {
					headBtnRight.setEnabled(true);
					clearTitleBtn.setVisibility(View.VISIBLE);
				} else {
					headBtnRight.setEnabled(false);
					clearTitleBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		// While a finger is on the description box, the parent is asked not to intercept touches,
		// so scrolling inside the text is not taken over by the outer scroll view. The request is
		// dropped on ACTION_UP, and returning false keeps normal EditText handling.
		recordContent.setOnTouchListener(new View.OnTouchListener( ) {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
	}

	private void initData() {

		app = (BaseApplication)getApplication();
		picChooseDBService = PicChooseDBService
				.getInstance();
		cookBookDBService = CookBookDBService.getInstance();
		cookBookResourceDBService = CookBookResourceDBService.getInstance();
		roleId = app.getIdentityId();
		roleType = app.getIdentityType();
		accountId = app.getAccountId();
		schoolClass = app.getIndexSchoolClass();
		mImageLoader = app.getImageLoader();
		options = app.getMainPageGridViewImageOptions();

		Intent i = getIntent();
		if(i.hasExtra("cookBookId")) {
			cookBookId = i.getLongExtra("cookBookId", 0);
		}
		headTitle.setText(R.string.title_release_activity);
		recordTitle.setHint("食谱名称");
		recordContent.setHint("食谱描述");
		// Seeds the add-button slot before the adapter is attached, so the empty grid already
		// shows it.
		gridviewPicList.add(null);
		myAdapter = new MyGridAdapter(this);
		gridView.setAdapter(myAdapter);
		// A cookBookId of 0 is treated like a missing one and falls to create mode, where save
		// starts disabled until a title is typed.
		if(cookBookId != null && cookBookId != 0) {
			headTitle.setText("编辑食谱");
			delBtn.setText("删除食谱");
			delBtn.setVisibility(View.VISIBLE);
		} else {
			isCreate = true;
			headTitle.setText("发布食谱");
			headBtnRight.setEnabled(false);
			if(isTeacher){
				tv_typeName.setText("发送对象");
			}
		}
		// 1000 characters matches the content limit checked in validate.
		recordContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
		requestData();
	}

	public void requestData() {
		eventBus.post(new LoadDBAsyncEvent());
	}

	/**
	 * Fills cookBook before any refresh reads it. In create mode the new entry gets target type 3,
	 * the school id as its target ids, the name 全园, and the current identity as author. In edit
	 * mode the stored resources become ImageItems. Their local image ids come from PicChoose rows
	 * looked up by resource id and type 6, and a resource with no such row gets a null image id.
	 */
	public void onEvent(LoadDBAsyncEvent event) {
		if(isCreate) {
			targetSchoolIdOrClassId = GrowBookUtils.getIndexSchoolClassId(identity, schoolClass);
			cookBook = new CookBook(null, roleId, targetSchoolIdOrClassId, 3, ""+targetSchoolIdOrClassId, "全园", "", "", 0, 0, false, new Date(), identity.getName(), identity.getHeadUrl(), "", 0);
			eventBus.post(new FreshActMainEvent(SELECT_START_TIME));
		} else {
			cookBook = cookBookDBService.findById(cookBookId);
			// If no entry is found, nothing is loaded, but the ALL refresh below is still posted.
			if(cookBook != null) {
				targetSchoolIdOrClassId = cookBook.getSchoolId();
				List<CookBookResource> nrs = cookBook.getCookBookResourceList();
				List<Long> rIds = new ArrayList<Long>();
				for(CookBookResource nr: nrs) {
					rIds.add(nr.getId());
				}
				List<PicChoose> pcs = picChooseDBService.findAllByResource(rIds, indexType);
				Map<Long, String> map = new HashMap<Long, String>();
				for (PicChoose picChoose : pcs) {
					map.put(picChoose.getResourceId(), picChoose.getLocalId());
				}
				selectPicList.clear();
				for(CookBookResource nr : nrs) {
					ImageItem iItem = new ImageItem();
					iItem.setImageId(map.get(nr.getId()));
					iItem.setResourceId(""+nr.getId());
					iItem.setContent(nr.getContent());
					iItem.setImagePath(nr.getResourceUrl());
					iItem.setThumbnailPath(nr.getResourceUrl());
					iItem.setRotate(GrowBookUtils.getIntValue(nr.getRotate()));
					iItem.setDataType(GrowBookUtils.getIntValue(nr.getDataType()));
					iItem.setDataTime(GrowBookUtils.getLongValue(nr.getDataTime()));
					iItem.setDataUrl(nr.getDataUrl());
					selectPicList.add(iItem);
				}
			}
		}
		// ALL (47) refreshes the title, grid, range and date in one pass on the main thread.
		eventBus.post(new FreshActMainEvent(ALL));
	}

	/**
	 * Sends the save request. On success it stores the entry, an index record when creating, and
	 * the resources, then posts CREATE_BACK_END with the picture count. A result of 0 with a data
	 * object replaces cookBook with the parsed server copy. When editing, result 0 without data
	 * also counts as success. Creating without data, any other result, an empty response or a JSON
	 * error posts ERROR.
	 */
	public void onEventAsync(SaveAsyncEvent event) {
		String str = addNotice();
		boolean flag = false;
		Date createAt = null;
		try {
			if(StringUtil.hasLength(str)) {
				JSONObject obj = new JSONObject(str);
				int result = obj.getInt("result");
				if(result == 0) {
					createAt = JsonUtil.getDate(obj, "requestDate");
					if(!obj.isNull("data")) {
						JSONObject aObject = obj.getJSONObject("data");
						cookBook = JsonParseUtil.parseCookBook(aObject);
						flag = true;
					} else if(!isCreate){
						int aObject = JsonUtil.getInt(obj, "result");
						if(aObject==0){
							flag = true;
						}
					}
				}
			}
			if(flag) {
				// The returned entry is kept, so the index record and saveResource use the stored
				// entry and its id.
				cookBook = cookBookDBService.saveOrUpdate(cookBook);
				createIndexRecord(cookBook, createAt, selectPicList.size());
				saveResource();
				eventBus.post(new FreshActMainEvent(CREATE_BACK_END, selectPicList.size()));
			} else {
				eventBus.post(new FreshActMainEvent(ERROR));
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "error", e);
			eventBus.post(new FreshActMainEvent(ERROR));
		}
	}

	/**
	 * Runs only for a new entry. It adds a class index record for the entry under object type 6,
	 * with its name, content, counts, start date, the server's request date, the author's identity
	 * and the picture count.
	 */
	private void createIndexRecord(CookBook cookBook, Date createAt, int picNum) {
		if (isCreate) {
			ClassIndexRecord cir = new ClassIndexRecord(null, roleId, roleType,
					cookBook.getId(), 6, cookBook.getName(), cookBook.getContent(), cookBook.getCommentCount(), cookBook.getLikeCount(), 
					cookBook.getILike(), cookBook.getStartAt(), createAt, null, identity.getId(),  identity.getName(), identity.getHeadUrl(), GrowBookUtils.getIdentityRelation(this, identity),
					targetSchoolIdOrClassId, null, null, null, null, null, picNum, 0, 3);
			ClassIndexRecordDBService.getInstance().saveOrUpdate(cir);
		}
	}

	/**
	 * Copies the trimmed title and the untrimmed description into cookBook, then posts a form to
	 * cookBook/create or cookBook/update and returns the raw response. Target type 4 also sends
	 * targetIds as studentIds.
	 */
	private String addNotice() {
		cookBook.setName(recordTitle.getText().toString().trim());
		cookBook.setContent(recordContent.getText().toString());
		String url = GrowBookUtils.getBaseUrl(this);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("name", cookBook.getName()));
		values.add(new BasicNameValuePair("contents", cookBook.getContent()));
		values.add(new BasicNameValuePair("startAt", DateUtil.convertDToString(cookBook.getStartAt())));
		values.add(new BasicNameValuePair("cookBookTargetType", ""+cookBook.getTargetType()));
		if(cookBook.getTargetType()==4){
			values.add(new BasicNameValuePair("studentIds", cookBook.getTargetIds()));

		}
		if(isCreate) {
			url += "cookBook/create";
			values.add(new BasicNameValuePair("teacherId", ""+roleId));
			values.add(new BasicNameValuePair("schoolId", ""+targetSchoolIdOrClassId));
			values.add(new BasicNameValuePair("schoolClassIds", cookBook.getTargetIds()));
		} else {
			url += "cookBook/update";
			values.add(new BasicNameValuePair("id", ""+cookBook.getId()));
			values.add(new BasicNameValuePair("cookBookResourcesJsonList", getUpdateResources()));
			values.add(new BasicNameValuePair("schoolId", ""+targetSchoolIdOrClassId));
			values.add(new BasicNameValuePair("schoolClassIds", cookBook.getTargetIds()));

			// Removed resources are deleted from the local database and their pending sync actions
			// are dropped here, before the server's answer is known.
			if(!delList.isEmpty()) {
				List<String> delIds = getdeleteResources();
				if(delIds != null && delIds.size() > 0) {
					SynchronizeActionDBService.getInstance().deleteAllByObjectIdsAndObjectType(delIds, indexType);
					values.add(new BasicNameValuePair("delCBRIds", GrowBookUtils.trimTargetName(delIds.toString())));
				}
			}
		}
		return BaseRequest.postRequest(url, values);
	}

	/**
	 * Builds the JSON list of kept resources for an update. Each item with a resource id is
	 * matched to the entry's resources, and its idx is size - i - 1, so with three items the first
	 * gets 2 and the last 0. The local row is saved only when the content or idx changed. Items
	 * without a resource id are left to saveResource.
	 */
	private String getUpdateResources() {
		JSONArray jsonArray = new JSONArray();
		try {
			for(int i = 0; i < selectPicList.size(); i++) {
				ImageItem item = selectPicList.get(i);
				String rId = item.getResourceId();
				if(rId != null && rId.length() > 0) {
					CookBookResource nr = getLocalCookBookResource(Long.parseLong(rId));
					if(nr != null) {
						if(!Utils.equalString(nr.getContent(), item.getContent()) || !Utils.equalInteger(nr.getIdx(), selectPicList.size() - i - 1)) {
							nr.setContent(item.getContent());
							nr.setIdx(selectPicList.size() - i - 1);
							cookBookResourceDBService.saveOrUpdate(nr);
						}
						// Only resources for which Utils.isLocalData returns false are sent to the
						// server.
						if(!Utils.isLocalData(nr.getId())) {
							JSONObject obj = new JSONObject();
							obj.put("id", nr.getId());
							obj.put("contents", item.getContent());
							// The server receives the reversed index (size - i - 1), the same
							// order saveResource writes and the local row above keeps.
							obj.put("idx", selectPicList.size() - i - 1);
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
	 * For each id in delList, the matching resource of the loaded entry is deleted locally
	 * together with its type-6 messages. The collected ids are the ones sent to the server.
	 */
	private List<String> getdeleteResources() {
		List<String> ids = new ArrayList<String>();
		for(String id : delList) {
			CookBookResource nr = getLocalCookBookResource(Long.parseLong(id));
			if(nr.getId() != null) {
				ids.add(""+nr.getId());
			}
			nr.delete();
			MessageDBService.getInstance().deleteMessage(nr.getId(), 6);
		}
		return ids;
	}

	/**
	 * Linear search of the entry's own resource list by id; returns null when nothing matches.
	 */
	private CookBookResource getLocalCookBookResource(Long localId) {
		Iterator<CookBookResource> iterator = cookBook.getCookBookResourceList()
				.iterator();
		while (iterator.hasNext()) {
			CookBookResource resource = iterator.next();
			if (localId.equals(resource.getId())) {
				return resource;
			}
		}
		return null;
	}

	/**
	 * Writes local rows for every item after a successful save. Items without a resource id are
	 * new: each gets a resource, a pic-choose row and a SynchronizeAction, and together they go to
	 * AsyncSaveOriginalPic on a new thread. Items with a resource id only get their content and
	 * idx updated. In both branches idx is size - i - 1, matching getUpdateResources.
	 */
	private void saveResource() {
		// The id starts from the current time in milliseconds and is bumped before each item. With
		// three items starting at time t, the ids are t+1, t+2 and t+3, even when some of the
		// items already exist.
		long serverId = System.currentTimeMillis();
		List<ImageItem> saveItemList = new ArrayList<ImageItem>();
		for(int i = 0; i < selectPicList.size(); i++) {
			serverId += 1; // 每条资料的服务器Id要不同
			ImageItem item = selectPicList.get(i);
			if(TextUtils.isEmpty(item.getResourceId())) {
				int width = -1;
				int height = -1;
				String thumbImageName = "";
				// A video's thumbnail name is the file title plus .jpg, while an image keeps its
				// file name. Types that are neither keep an empty name and a width and height of
				// -1.
				if(GrowBookUtils.isVideoData(item.getDataType())) {
					thumbImageName = serverId + "_" + Utils.getFileTitle(item.getImagePath()) + ".jpg";
					int[] res = Utils.getVideoWidthAndHeight(item.getImagePath());
					width = res[0];
					height = res[1];
				} else if(GrowBookUtils.isImgData(item.getDataType())) {
					thumbImageName = serverId + "_" + Utils.getFileName(item.getImagePath());
					// inJustDecodeBounds reads only the dimensions, without loading the pixels.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(item.getImagePath(), options);
					width = options.outWidth;
					height = options.outHeight;
					int degrees = Utils.readPictureDegree(item.getImagePath());
					// A 90 or 270 degree rotation swaps the sides, so a 4000x3000 file rotated 90
					// degrees is stored as 3000x4000.
					if(degrees % 180 != 0) {
						int temp = width;
						width = height;
						height = temp;
					}
				}

				item.setDisplayName(thumbImageName);
				saveItemList.add(item);
				CookBookResource r = saveCookBookResource(serverId, selectPicList.size() - i - 1, item, width, height);
				// This row links the picked image to the new resource id, which the edit path
				// later uses to restore local image ids.
				picChooseDBService.saveNewPicChoose(item.getImageId(), item.getImagePath(), r.getId(), r.getResourceUrl(), indexType, item.getDataType());
				// Records the new resource under object type 6, together with the entry's id, name
				// and start date, the thumbnail name, the data type and the data time.
				SynchronizeAction sa = new SynchronizeAction(null, r.getId(), indexType, 0, 0, r.getResourceUrl(), roleId, roleType, new Date(), new Date(), cookBook.getId(), cookBook.getName(), cookBook.getStartAt(), 
						0, 0, thumbImageName, item.getDataType(), item.getDataTime());
				SynchronizeActionDBService.getInstance().saveOrUpdate(sa);
			} else {
				CookBookResource ar = cookBookResourceDBService.findById(Long.parseLong(item.getResourceId()));
				if(ar != null) {
					ar.setContent(item.getContent());
					ar.setIdx(selectPicList.size() - i - 1);
					ar.update();
				}
			}
		}
		// The per-account preference flag is cleared, and the background task started, only when
		// at least one new item exists.
		if(saveItemList.size() > 0) {
			PreferencesUtils.setBooleanPreference(this, "growPreference", "new_uploading_flag_" + accountId, false);
			AsyncSaveOriginalPic task = new AsyncSaveOriginalPic(saveItemList, accountId, this);
			new Thread(task).start();
		}
	}

	/**
	 * Builds a new resource with zero counts, status 1 and rotation 0, whose resource URL is the
	 * local file path. Types accepted by isMediaData also get that path as their data URL, plus
	 * their data time.
	 */
	private CookBookResource saveCookBookResource(long serverId, int idx, ImageItem item, int width, int height) {
		CookBookResource r = new CookBookResource();
		r.setId(serverId);
		r.setCookBookId(cookBook.getId());
		r.setCommentCount(0);
		r.setILike(false);
		r.setLikeCount(0);
		r.setDataType(item.getDataType());
		r.setResourceUrl(item.getImagePath());
		r.setRotate(0);
		r.setStatus(1);
		r.setWidth(width);
		r.setHeight(height);
		r.setContent(item.getContent());
		r.setIdx(idx);
		if(GrowBookUtils.isMediaData(item.getDataType())) {
			r.setDataUrl(item.getImagePath());
			r.setDataTime(item.getDataTime());
		}
		cookBookResourceDBService.saveOrUpdate(r);
		return r;
	}

	/**
	 * Posts cookBook/delete with the entry id. Only result 0 leads to local deletion and
	 * finishing; any other outcome leaves the screen open without a message.
	 */
	public void onEventAsync(DeleteAsyncEvent event) {

		String url = GrowBookUtils.getBaseUrl(this);
		url += "cookBook/delete";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("id", ""+cookBook.getId()));
		String str = BaseRequest.postRequest(url, values);
		if(StringUtil.hasLength(str)) {
			try {
				JSONObject obj = new JSONObject(str);
				int res = obj.getInt("result");
				if(res == 0) {
					deleteRecord();
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "error", e);
			}
		}
	}

	/**
	 * Local cleanup is delegated to CookBook.deleteRecord. The finish is posted as DELETE_BACK_END
	 * so that it runs through the main-thread handler.
	 */
	private void deleteRecord() {
		cookBook.deleteRecord(this, accountId , roleId, roleType, -1L, indexType, 12, 13);
		eventBus.post(new FreshActMainEvent(DELETE_BACK_END));
	}

	/**
	 * Each branch tests its own bit, so one event can trigger several updates; for ALL (47) the
	 * first four branches run.
	 */
	public void onEventMainThread(FreshActMainEvent event) {
		if((event.type & TITLE_CONTENT) == 1) {
			if(cookBook != null) {
				recordTitle.setText(cookBook.getName());
				recordContent.setText(cookBook.getContent());
			}
		}
		if((event.type & SELECT_PIC) == 2){
			refreshGridView();
		}
		if((event.type & SELECT_VISIBLE_RANGE) == 4) {
			freshRange();
		}
		if((event.type & SELECT_START_TIME) == 32) {
			freshTime();
		}
		// After a save, the caller learns whether it was a create, with the new id, type 6 and the
		// picture count, or an update.
		if((event.type & CREATE_BACK_END) == 64) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			if(isCreate) {
				intent.putExtra("create", "create");
				intent.putExtra("objectId", cookBook.getId());
				intent.putExtra("objectType", indexType);
				intent.putExtra("picNum", event.picNum);
				ToastUtil.ImageToast(getApplicationContext(), R.drawable.add_success_right, "添加成功", 0);
			} else {
				intent.putExtra("update", "update");
			}
			finish();
		}
		// ERROR re-enables the save button that onClick disabled, so the user can retry.
		if((event.type & ERROR) == ERROR) {
			headBtnRight.setEnabled(true);
			showMsg(getString(R.string.response_data_errer_tip));
		}
		if((event.type & DELETE_BACK_END) == 256) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			intent.putExtra("delete", "delete");
			finish();
		}
	}

	/**
	 * A stored name of 全校 is displayed as 全园; any other target name is shown as it is.
	 */
	private void freshRange() {
		if(cookBook.getTargetNames().equals("全校")) {
			visibleRange.setText("全园");
		} else {
			visibleRange.setText(cookBook.getTargetNames());
		}
	}

	private void freshTime() {
		String dateStr = DateUtil.parseDateToString(cookBook.getStartAt(), "yyyy年MM月dd日");
		startTime.setText(dateStr);
	}

	/**
	 * The grid list is rebuilt from selectPicList before notifying, which keeps the add button
	 * last.
	 */
	private void refreshGridView() {
		resetGridList();
		myAdapter.notifyDataSetChanged();
	}

	private void resetGridList() {
		gridviewPicList.clear();
		if(!selectPicList.isEmpty()){
			gridviewPicList.addAll(selectPicList);
		}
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
		// Ignored until cookBook is loaded. The range screen gets the current target type, ids and
		// school id, and answers with SELECT_VISIBLE_RANGE.
		case R.id.visible_range_textview:
			if(cookBook != null) {
				Intent intent3 = new Intent();
				intent3.setClass(this, SelectRangeActivity.class);
				intent3.putExtra("targetType", cookBook.getTargetType());
				intent3.putExtra("targetIds", cookBook.getTargetIds());
				intent3.putExtra("targetSchoolIdOrClassId", targetSchoolIdOrClassId);
				startActivityForResult(intent3, SELECT_VISIBLE_RANGE);
			}
			break;
		case R.id.del_btn:
			deleteConfirmFinish();
			break;
		case R.id.head_btn_left:
			confirmFinish();
			break;
		// Save needs a valid form and a network. The button is disabled before posting so repeated
		// taps cannot start a second save, and it stays disabled until ERROR re-enables it or the
		// screen finishes.
		case R.id.head_btn_right:
			if(validate()&&NetworkUtil.isNetworkAvailable(this)){
				mImageLoader.clearMemoryCache();
				headBtnRight.setEnabled(false);
				eventBus.post(new SaveAsyncEvent());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks in order and shows only the first failure: an empty title, a title over 15 characters
	 * after trimming, a description over 1000 characters after trimming, or too little free space
	 * for the picked files.
	 */
	private boolean validate() {
		boolean flag = false;
		String title = recordTitle.getText().toString().trim();
		String content =  recordContent.getText().toString().trim();
		if(!StringUtil.hasLength(title)) {
			showMsg("请您输入标题");
		} else if(title.length() > 15) {
			showMsg("标题长度大于15字");
		} else if(content.length() > 1000) {
			showMsg("内容长度大于1000字");
		} else if(!GrowBookUtils.validateFreeSpace(selectPicList)) {
			showMsg("存储空间不足，请删除部分文件后重试");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * The dialog is built once and reused, and later calls only reset its calendar to the entry's
	 * current start date. Confirming writes the chosen date into cookBook and refreshes the date
	 * label.
	 */
	private void showStartTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(cookBook.getStartAt());
		if (dialog == null) {

			dialog = new MyDatePickerDialog(this, R.style.myDialogTheme,"创建日期",calendar,
					new MyDatePickerDialog.MyDatePickerDialogListener() {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.sure_btn:
						cookBook.setStartAt(dialog
								.getSetCalendar().getTime());
						eventBus.post(new FreshActMainEvent(SELECT_START_TIME));
						dialog.dismiss();
						break;

					default:
						break;
					}
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.dateDialogStyle);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			dialog.setCalendar(calendar);
		}
		dialog.show();
	}

	/**
	 * The back press and the left header button both end up here. The confirmation dialog is
	 * created once and reused.
	 */
	private void confirmFinish() {

		if(alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this)
			.setMessage("您确定要放弃此次操作？")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			}).create();
		}
		alertDialog.show();
	}

	private void deleteConfirmFinish() {

		if(deleteDialog == null) {
			deleteDialog = new AlertDialog.Builder(this)
			.setMessage("您确定要删除吗？")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteNotice();
				}
			})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteDialog.dismiss();
				}
			}).create();
		}
		deleteDialog.show();
	}

	/**
	 * The delete is posted only when a network is available; otherwise the confirmed tap does
	 * nothing.
	 */
	private void deleteNotice() {
		if(NetworkUtil.isNetworkAvailable(this)) {
			eventBus.post(new DeleteAsyncEvent());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC:
				// A single photo comes back as photograph and a batch as selectPicList; either is
				// appended to the current selection.
				if(data.hasExtra("photograph")){
					ImageItem imageItem= data.getParcelableExtra("photograph");
					selectPicList.add(imageItem);
				}
				else if(data.hasExtra("selectPicList")){
					ArrayList<ImageItem> tempItemList= data.getParcelableArrayListExtra("selectPicList");
					selectPicList.addAll(tempItemList);
				}
				eventBus.post(new FreshActMainEvent(SELECT_PIC));
				break;
			case SELECT_VISIBLE_RANGE:
				if(data.hasExtra("targetType")) {
					// With indexType 6, the fallback target type here is 3.
					cookBook.setTargetType(data.getIntExtra("targetType", indexType==3?1:3));
					cookBook.setTargetNames(data.getStringExtra("targetNames"));
					cookBook.setTargetIds(data.getStringExtra("targetIds"));
					eventBus.post(new FreshActMainEvent(SELECT_VISIBLE_RANGE));
				}
				break;
			case VIEW_PIC_INFO:
				// The info screen returns the full edited list, which replaces the current one; if
				// it sends none, the selection ends up empty. Its removed ids are added to delList
				// for the next save.
				selectPicList.clear();
				if(data.hasExtra("selectPicList")){
					selectPicList= data.getParcelableArrayListExtra("selectPicList");
				}
				ArrayList<String>tempList = data.getStringArrayListExtra("delList");
				if(tempList != null && !tempList.isEmpty()){
					delList.addAll(tempList);
				}
				eventBus.post(new FreshActMainEvent(SELECT_PIC));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fetches the class list for the school in targetSchoolIdOrClassId. An empty result is
	 * replaced by a single placeholder entry.
	 */
	public void onEventAsync(RequestDataEvent event){
		String url = GrowBookUtils.getBaseUrl(this);
		url += "school/serchSchoolClass";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("schoolId", ""+targetSchoolIdOrClassId));
		String res = BaseRequest.postRequest(url, values);
		try {
			if(res != null) {
				JSONObject jsonObject = new JSONObject(res);
				int result = jsonObject.getInt("result");
				if(result == 0) {
					List<SchoolClass2> classList = new ArrayList<SchoolClass2>();
					classList = JsonParseUtil.parseSchoolClass2s(jsonObject.getJSONArray("data"),1);
					if(classList.size()==0){
						classList.add(new SchoolClass2(0, -1L, "没有结果", "没有结果", 0));
					}else{
						Log.d(LOG_TAG, "classList.getID======"+classList.get(1).getId());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		confirmFinish();
	}

	/**
	 * Grid adapter over gridviewPicList, with an image layout and an add-button layout chosen by
	 * null items. It also implements the drag grid's callbacks for reordering, hiding the dragged
	 * cell and locking the outer scroll view.
	 */
	private class MyGridAdapter extends BaseAdapter  implements DragGridBaseAdapter{
		private Context ctx;
		/**
		 * Position currently being dragged, which is drawn invisible; -1 means none.
		 */
		private int mHidePosition = -1;
		private static final int IMAGE_LAYOUT = 0;
		private static final int BUTTON_LAYOUT = 1;
		private static final int LAYOUT_COUNT = 2;
		private LayoutInflater inflater;
		public MyGridAdapter(Context context) {
			ctx = context;
			inflater = LayoutInflater.from(context);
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
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Moves the item by adjacent swaps and then writes it at the target, so [A, B, C, add]
		 * dragged from 0 to 2 becomes [B, C, A, add]. selectPicList is then rebuilt from the
		 * non-null entries, so the saved order follows the grid.
		 */
		@Override
		public void reorderItems(int oldPosition, int newPosition) {

			ImageItem temp = getItem(oldPosition);
			if(oldPosition < newPosition){
				for(int i=oldPosition; i<newPosition; i++){
					Collections.swap(gridviewPicList, i, i+1);
				}
			}else if(oldPosition > newPosition){
				for(int i=oldPosition; i>newPosition; i--){
					Collections.swap(gridviewPicList, i, i-1);
				}
			}
			gridviewPicList.set(newPosition, temp);
			resetSelectPicListIndex();
			notifyDataSetChanged();
		}

		private void resetSelectPicListIndex() {
			selectPicList.clear();
			for(ImageItem item : gridviewPicList){
				if(item != null){
					selectPicList.add(item);
				}
			}
		}

		@Override
		public void setHideItem(int hidePosition) {
			this.mHidePosition = hidePosition;
			notifyDataSetChanged();
		}

		@Override
		public void setScrollViewScrollable(boolean flag) {
			myScrollView.setScrollable(flag);
		}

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
			}
			return IMAGE_LAYOUT;
		}

		@Override
		public int getViewTypeCount() {
			return LAYOUT_COUNT;
		}

		/**
		 * A new view is inflated on every call, so convertView is never reused. Image cells get
		 * their URL and media time label from GrowBookUtils, and the cell at mHidePosition is made
		 * invisible.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageItem item = getItem(position);
			int type = getItemViewType(position);
			MainImageHolder holder = null;
			switch (type) {
			case IMAGE_LAYOUT:
				convertView = inflater.inflate(R.layout.class_room_list_item_grid_item, parent, false);
				holder = new MainImageHolder();
				holder.imageView = (ImageView)convertView.findViewById(R.id.imageview);
				holder.tvTimeDuration = (TextView) convertView.findViewById(R.id.tv_time_duration);
				convertView.setTag(holder);
				break;

			case BUTTON_LAYOUT:
				convertView = inflater
						.inflate(
								R.layout.activity_add_grow_record_grid_item_button,
								parent, false);
				GridItemAddBtnHolder holder1 = new GridItemAddBtnHolder();
				holder1.button = (Button) convertView
						.findViewById(R.id.add_image_btn);
				
				convertView.setTag(holder1);
				break;

			default:
				break;
			}
			switch (type) {
			case IMAGE_LAYOUT:
				String imageUrl = GrowBookUtils.getGridItemImageUrlAndSetMediaTime(ctx, item, holder.tvTimeDuration, app.getAudioDrawable(), app.getVideoDrawable());
				mImageLoader.displayImage(imageUrl, holder.imageView, options);
				break;

			default:
				break;
			}
			if(position == mHidePosition){
				convertView.setVisibility(View.INVISIBLE);
			} 
			return convertView;
		}
	}

	final private class LoadHttpAsyncEvent {
	}

	/**
	 * Empty marker classes; the event bus routes each one to its handler by its type.
	 */
	final private class LoadDBAsyncEvent {
	}
	
	final private class RequestDataEvent {
	}

	final private class SaveAsyncEvent {}

	final private class DeleteAsyncEvent {}

	/**
	 * Main-thread refresh event. type is a bit mask of the flag constants, and picNum, which is 0
	 * unless given, carries the picture count to the create result.
	 */
	final private class FreshActMainEvent {
		public int type;
		public int picNum;
		public FreshActMainEvent(int type) {
			this(type,0);
		}
		public FreshActMainEvent(int type,int picNum) {
			this.type = type;
			this.picNum=picNum;
		}
	}
}
