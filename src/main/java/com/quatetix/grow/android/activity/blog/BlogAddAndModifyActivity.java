/*
 * Screen for writing a new blog post or editing an existing one: title, body, start date, blog
 * type and an ordered set of attached images or media. initData decides create or edit from the
 * "blogId" extra, and LoadDBAsyncEvent then builds a fresh Blog or loads the stored one with its
 * resources. LoadHttpAsyncEvent fetches the type list. Pickers and the detail screen report back
 * through onActivityResult into selectPicListAll, which is the single ordered source for the grid,
 * for save and for resource indexes. Saving posts to the server first, then stores the blog, the
 * class index record, the resource rows and the sync-queue rows in that order, and finishes with a
 * result. Background handlers report to the UI by posting FreshActMainEvent with OR-ed flag bits,
 * which onEventMainThread applies to the views.
 */
package com.quatetix.grow.android.activity.blog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.quatetix.grow.android.activity.act.SelectActivityTypeActivity;
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.activity.selectimage.SelectImageActivity;
import com.quatetix.grow.android.activity.viewholder.GridItemAddBtnHolder;
import com.quatetix.grow.android.activity.viewholder.MainImageHolder;
import com.quatetix.grow.android.db.entity.ActivityType;
import com.quatetix.grow.android.db.entity.Blog;
import com.quatetix.grow.android.db.entity.BlogResource;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.PicChoose;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.SynchronizeAction;
import com.quatetix.grow.android.dbservice.BlogDBService;
import com.quatetix.grow.android.dbservice.BlogResourceDBService;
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
import com.quatetix.grow.android.widget.BlogSlectPicDialog;
import com.quatetix.grow.android.widget.BlogSlectPicDialog.LeaveMyDialogListener;
import com.quatetix.grow.android.widget.MyDatePickerDialog;
import com.quatetix.grow.android.widget.MyDatePickerDialog.MyDatePickerDialogListener;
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

public class BlogAddAndModifyActivity extends BaseActivity {
	private static final String LOG_TAG = BlogAddAndModifyActivity.class.getName();
	/**
	 * The flags are powers of two so they can be OR-ed into FreshActMainEvent.type. SELECT_PIC,
	 * SELECT_ACTIVITY_TYPE and VIEW_PIC_INFO also serve as startActivityForResult request codes,
	 * so changing one value changes both uses.
	 */
	private static final int SELECT_PIC = 2;
	private static final int SELECT_ACTIVITY_TYPE = 4;
	private static final int SELECT_SUBJECT = 8;
	private static final int VIEW_PIC_INFO = 16;
	private static final int SELECT_START_TIME = 32;
	private static final int TITLE_CONTENT = 1;
	private static final int CREATE_BACK_END = 64;
	private static final int DELETE_BACK_END = 256;
	/**
	 * 47 = 1 + 2 + 4 + 8 + 32, which covers TITLE_CONTENT, SELECT_PIC, SELECT_ACTIVITY_TYPE,
	 * SELECT_SUBJECT and SELECT_START_TIME. It leaves out VIEW_PIC_INFO and the outcome flags
	 * CREATE_BACK_END, ERROR and DELETE_BACK_END.
	 */
	private static final int ALL = 47;
	private static final int ERROR = 128;
	
	private NoScrollDragGridView gridView;
	private MyGridAdapter myAdapter;
	private List<ActivityType> activityTypeList;
	/**
	 * Every attached item in display order. An item at position i is stored and sent with idx size
	 * - i - 1, so reordering this list changes the saved order.
	 */
	private ArrayList<ImageItem> selectPicListAll = new ArrayList<ImageItem>();
	/**
	 * Subset of items with category 1. It is handed to SelectImageActivity as the current
	 * selection and is what validate checks for free storage.
	 */
	private ArrayList<ImageItem> selectPicList = new ArrayList<ImageItem>();
	private ArrayList<ImageItem> selectPicListAcitivi = new ArrayList<ImageItem>();
	/**
	 * Mirror of selectPicListAll with one trailing null, which the adapter draws as the add
	 * button. Grid positions therefore match selectPicListAll positions for every non-null slot.
	 */
	private ArrayList<ImageItem> gridviewPicList = new ArrayList<ImageItem>();
	private Button headBtnLeft, headBtnRight, clearTitleBtn, delBtn;
	private TextView headTitle;
	private EditText recordTitle, recordContent;
	private Blog blog;
	/**
	 * Stays null when the intent has no "blogId" extra. Null or 0 puts the screen in create mode.
	 */
	private Long blogId;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	/**
	 * Resource ids reported as removed by EditActResourceInfoActivity. Ids from every visit are
	 * appended here until save sends the deletions.
	 */
	private List<String> delList = new ArrayList<String>();
	private TextView startTime, tv_typeName, activityTypeName;
	private MyDatePickerDialog dialog;
	private MyScrollView myScrollView;
	private Dialog alertDialog;
	private BlogSlectPicDialog blogDialog;
	private Dialog deleteDialog;
	private Identity identity;
	private boolean isCreate = false;
	/**
	 * -1 is kept when a new blog has no index class. It is sent as-is in the schoolClassId request
	 * parameter.
	 */
	private long schoolClassId = -1;
	private SchoolClass schoolClass;
	private BaseApplication app;
	private long accountId;
	private long roleId;
	private int roleType;
	private BlogDBService blogDBService;
	private BlogResourceDBService blogResourceDBService;
	private PicChooseDBService picChooseDBService;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_grow_record);
		// ADJUST_PAN shifts the window instead of resizing it when the keyboard opens.
		// STATE_HIDDEN keeps the keyboard closed on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
	        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initview();
		initData();
	}

	private void initview() {
		headTitle = (TextView)findViewById(R.id.head_title);
		headBtnLeft = (Button)findViewById(R.id.head_btn_left);
		headBtnRight = (Button)findViewById(R.id.head_btn_right);
		myScrollView = (MyScrollView)findViewById(R.id.myScrollView);
		recordTitle = (EditText)findViewById(R.id.record_title);
		clearTitleBtn = (Button)findViewById(R.id.clear_title_btn);
		recordContent = (EditText)findViewById(R.id.record_content);
		gridView = (NoScrollDragGridView)findViewById(R.id.gridview);
		startTime = (TextView)findViewById(R.id.start_time_textview);
		tv_typeName = (TextView) findViewById(R.id.tv_typeName);
		activityTypeName = (TextView)findViewById(R.id.activity_type_textview);
		// 隐藏科目和可见范围
		findViewById(R.id.subject_name_layout).setVisibility(View.GONE);
		findViewById(R.id.visible_range_layout).setVisibility(View.GONE);
		headBtnRight.setBackgroundResource(R.drawable.bt_sure);
		delBtn = (Button)findViewById(R.id.del_btn);
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		startTime.setOnClickListener(this);
		activityTypeName.setOnClickListener(this);
		clearTitleBtn.setOnClickListener(this);
		delBtn.setOnClickListener(this);
		// A null item can only be the trailing add slot, so it opens the source chooser. Any other
		// position indexes selectPicListAll directly and opens the detail editor on that item.
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem iItem = gridviewPicList.get(position);
				if(iItem == null){
					showBlogSelectPicDialog();
				}else{
					Intent intent = new Intent(BlogAddAndModifyActivity.this, EditActResourceInfoActivity.class);
					intent.putExtra("position", position);
					intent.putParcelableArrayListExtra("selectPicList", selectPicListAll);
					startActivityForResult(intent, VIEW_PIC_INFO);
					Utils.enterAnim(BlogAddAndModifyActivity.this);
				}
			}
		});
		// The clear button shows only while the title has focus and holds text.
		recordTitle.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = ((EditText)v);
				if(hasFocus && StringUtil.hasLength(et.getText().toString())){
					clearTitleBtn.setVisibility(View.VISIBLE);
				}else{
					clearTitleBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		recordTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtil.hasLength(s.toString())){
					headBtnRight.setEnabled(true);
					clearTitleBtn.setVisibility(View.VISIBLE);
				}else{
					headBtnRight.setEnabled(false);
					clearTitleBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Stops the enclosing scroll view from stealing touches while the body field is touched,
		// so long text scrolls inside the field itself.
		recordContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);  
                switch (event.getAction() & MotionEvent.ACTION_MASK) {  
                case MotionEvent.ACTION_UP:  
                	// Releasing the finger gives touch handling back to the parent scroll view.
                	v.getParent().requestDisallowInterceptTouchEvent(false);  
                    break;  
                }  
				// Returning false leaves the touch unconsumed, so the EditText still moves its
				// cursor and scrolls as normal.
				return false;
			}
		});
	}

	private void initData() {
		app = (BaseApplication) getApplication();
		picChooseDBService = PicChooseDBService.getInstance();
		blogDBService = BlogDBService.getInstance();
		blogResourceDBService = BlogResourceDBService.getInstance();
		identity = app.getCurrentIdentity();
		roleId = app.getIdentityId();
		roleType = app.getIdentityType();
		accountId = app.getAccountId();
		schoolClass = app.getIndexSchoolClass();
		
		mImageLoader = app.getImageLoader();
		options = app.getMainPageGridViewImageOptions();
		Intent intent = getIntent();
		if(intent.hasExtra("blogId")){
			blogId = intent.getLongExtra("blogId", 0);
		}
		headTitle.setText(R.string.title_release_activity);
		recordTitle.setHint("博客标题");
		recordContent.setHint("博客正文");
		tv_typeName.setText("博客分类");
		// Caps typed body text at 10000 characters. validate checks the same limit again on the
		// trimmed text.
		recordContent.setFilters(new InputFilter[]{new LengthFilter(10000)});
		// Seeds the add-button slot, so an empty blog shows a single add tile.
		gridviewPicList.add(null);
		myAdapter = new MyGridAdapter(this);
		gridView.setAdapter(myAdapter);
		// With no id the screen starts in create mode with save disabled. With an id it shows the
		// delete button instead.
		if(blogId == null || blogId == 0){
			isCreate = true;
			headTitle.setText("发布博客");
			headBtnRight.setEnabled(false);
		}else{
			headTitle.setText("编辑博客");
			delBtn.setText("删除博客");
			delBtn.setVisibility(View.VISIBLE);
		}
		requestData();
	}

	/**
	 * Posting the event moves the database load into the LoadDBAsyncEvent handler.
	 */
	public void requestData() {
		eventBus.post(new LoadDBAsyncEvent());
	}
	
	/**
	 * Builds or loads the Blog, then triggers the type-list request and posts ALL so every label
	 * and the grid are filled at once.
	 */
	public void onEvent(LoadDBAsyncEvent event){
		if(isCreate){
			schoolClassId = schoolClass != null ? schoolClass.getId() : -1;
			// A new, unsaved Blog whose start date is now and whose author name and avatar come
			// from the current identity.
			blog = new Blog(null, null, "", schoolClassId, roleId, 1, "", "",0,0,false, new Date(), identity.getName(), identity.getHeadUrl(),"",0);

			// Fills the date label early. ALL posted at the end of this method includes the same
			// bit again.
			eventBus.post(new FreshActMainEvent(SELECT_START_TIME));
		}else{
			blog = blogDBService.findById(blogId);
			if(blog != null){
				blog.refresh();
				schoolClassId = blog.getSchoolClassId();
				// Edit mode turns each stored BlogResource into an ImageItem. PicChoose rows of
				// type 5 give the local image id linked to each resource id.
				List<BlogResource> ars = blog.getBlogResourceList();
				List<Long> rIds = new ArrayList<Long>();
				for (BlogResource ar : ars) {
					rIds.add(ar.getId());
				}
				List<PicChoose> pcs = picChooseDBService.findAllByResource(rIds, 5);
				Map<Long, String> map = new HashMap<Long, String>();
				for (PicChoose picChoose : pcs) {
					// With duplicate resource ids among the PicChoose rows, the later row wins in
					// the map.
					map.put(picChoose.getResourceId(), picChoose.getLocalId());
				}
				selectPicList.clear();
				selectPicListAll.clear();
				// Each resource goes into both lists with resourceId set. That non-empty id is
				// what later routes it to update rather than creation in saveResource.
				for (BlogResource ar : ars) {
					ImageItem iItem = new ImageItem();
					iItem.setImageId(map.get(ar.getId()));
					iItem.setResourceId("" + ar.getId());
					iItem.setContent(ar.getContent());
					iItem.setImagePath(ar.getResourceUrl());
					iItem.setThumbnailPath(ar.getResourceUrl());
					iItem.setRotate(GrowBookUtils.getIntValue(ar.getRotate()));
					iItem.setDataType(GrowBookUtils.getIntValue(ar.getDataType()));
					iItem.setDataTime(GrowBookUtils.getLongValue(ar.getDataTime()));
					iItem.setDataUrl(ar.getDataUrl());
					selectPicList.add(iItem);
					selectPicListAll.add(iItem);
				}
			}
		}
		// The type list is requested only when the network is available. Otherwise
		// activityTypeList stays null and the type picker gets no preloaded list.
		requestSubjectAndTypeList();
		eventBus.post(new FreshActMainEvent(ALL));
	}
	private void requestSubjectAndTypeList() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			eventBus.post(new LoadHttpAsyncEvent());
		}
	}
	
	/**
	 * Blocking POST to blogType/getTypes for this class. On result 0 the parsed types are cached
	 * in activityTypeList. JSON errors are only logged.
	 */
	public void onEventAsync(LoadHttpAsyncEvent event){
		String url = GrowBookUtils.getBaseUrl(this);
		url += "blogType/getTypes";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("schoolClassId", "" + schoolClassId));
		String response = BaseRequest.postRequest(url, values);
		if (StringUtil.hasLength(response)) {
			JSONObject obj;
			try {
				obj = new JSONObject(response);
				int res = obj.getInt("result");
				if (res == 0) {
					activityTypeList = JsonParseUtil.parseActivityTypes(obj.getJSONObject("data").getJSONArray("types"));
					// Only a blog without an id gets its type label refreshed here.
					// SELECT_ACTIVITY_TYPE | SELECT_SUBJECT equals 12, and only the 4 bit has a
					// handler.
					if(blog.getId() == null || blog.getId() == 0){
						eventBus.post(new FreshActMainEvent(SELECT_ACTIVITY_TYPE | SELECT_SUBJECT));
					}
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "error:", e);
			}
		}
	}
	
	/**
	 * Runs addActivity and, on result 0, persists everything locally. A null or empty response, a
	 * non-zero result or a JSON error each end in ERROR, which re-enables the save button.
	 */
	public void  onEventAsync(SaveAsyncEvent event){
		String response = addActivity();
		if(response != null){
			try {
				if (StringUtil.hasLength(response)) {
					JSONObject obj = new JSONObject(response);
					int result = obj.getInt("result");
					if(result == 0){
						// The server's requestDate becomes the creation time of the class index
						// record.
						Date createAt = JsonUtil.getDate(obj, "requestDate");
						if(!obj.isNull("data")){
							JSONObject aObject = obj.getJSONObject("data");
							// When the response carries data, the server's view of the blog
							// replaces the local object before storing.
							blog = JsonParseUtil.parseBlog(aObject);
						}
						// Stored first so blog.getId() is set for the index record, the resource
						// rows and the sync actions written next.
						blog = blogDBService.saveOrUpdate(blog);
						createIndexRecord(blog, createAt,selectPicListAll.size());
						saveResourceActivity();
						saveResource();
						// The picture count travels in picNum and is returned to the caller in
						// create mode.
						eventBus.post(new FreshActMainEvent(CREATE_BACK_END,selectPicListAll.size()));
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
	 * Writes a ClassIndexRecord only for a new blog, using the same type code 5 used elsewhere in
	 * this file. Edits leave the existing record untouched.
	 */
	private void createIndexRecord(Blog blog, Date createAt,int picNum){
		if(isCreate){
			ClassIndexRecord cir = new ClassIndexRecord(null, roleId, roleType, blog.getId(), 5, blog.getName(),
					blog.getContent(), blog.getCommentCount(), blog.getLikeCount(),
					blog.getILike(), blog.getStartAt(), createAt, null, identity.getId(), identity.getName(),
					identity.getHeadUrl(), GrowBookUtils.getIdentityRelation(this, identity),
					schoolClassId, null, null, null,null,null,picNum,0, 3);
			ClassIndexRecordDBService.getInstance().saveOrUpdate(cir);
		}
	}
	
	/**
	 * POSTs blog/delete with the blog id. Only result 0 clears local data and closes the screen.
	 * Any other outcome just logs or does nothing, and the screen stays open.
	 */
	public void onEventAsync(DeleteAsyncEvent event){
		String url = GrowBookUtils.getBaseUrl(this);
		url += "blog/delete";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("id", "" + blog.getId()));
		String response = BaseRequest.postRequest(url, values);
		if (StringUtil.hasLength(response)) {
			JSONObject obj;
			try {
				obj = new JSONObject(response);
				int res = obj.getInt("result");
				if (res == 0) {
					deleteRecord();
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "error", e);
			}
		}
	}
	
	/**
	 * Removes the local copy through Blog.deleteRecord, then posts DELETE_BACK_END so the UI
	 * thread closes with a "delete" result.
	 */
	private void deleteRecord(){
		blog.deleteRecord(this, accountId, roleId, roleType, -1, 5, 10, 11);
		eventBus.post(new FreshActMainEvent(DELETE_BACK_END));
	}
	
	/**
	 * Builds and sends the create-or-update request and returns the raw response, or whatever
	 * BaseRequest.postRequest returns. It copies the title (trimmed) and the body (untrimmed) into
	 * the blog before reading them back as parameters.
	 */
	private String addActivity() {
		blog.setName(recordTitle.getText().toString().trim());
		blog.setContent(recordContent.getText().toString());		
		String url = GrowBookUtils.getBaseUrl(this);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("schoolClassId", "" + schoolClassId));
		values.add(new BasicNameValuePair("title", blog.getName()));
		values.add(new BasicNameValuePair("contents", blog.getContent()));
		values.add(new BasicNameValuePair("startAt", DateUtil.convertDToString(blog.getStartAt())));
		//新建
		if(isCreate){
			// Create mode sends the author's role id and only the referenced category-2 items. New
			// category-1 files are not in this request; saveResource queues them after the
			// response.
			url += "blog/createOrUpdate";
			values.add(new BasicNameValuePair("teacherId", "" + roleId));
			values.add(new BasicNameValuePair("blogResourcesReferJsonList", getUpdateResourcesActivitiPic()));
		} else {
			// Edit mode sends the blog id, changed captions and indexes of existing category-1
			// resources, the category-2 references, and any deletions.
			url += "blog/createOrUpdate";
			values.add(new BasicNameValuePair("id", "" + blog.getId()));
			values.add(new BasicNameValuePair("blogResourcesModifyJsonList", getUpdateResources()));
			values.add(new BasicNameValuePair("blogResourcesReferJsonList", getUpdateResourcesActivitiPic()));
			if(!delList.isEmpty()){
				//防止从现有照片中删除引用照片
				for (String delId : new ArrayList<String>(delList)) {
					// Iterates a copy so delList can shrink inside the loop. For each id, a
					// category-2 item with that id in the current list removes the id, while a
					// category-1 match first stops the scan and keeps it. Example: delList ["7"]
					// with a category-2 item "7" sends no deletion.
					for (int j = 0; j < selectPicListAll.size(); j++) {
						if(delId.equals(selectPicListAll.get(j).getResourceId()) && selectPicListAll.get(j).getCategory() == 1){
							break;
						}else if(delId.equals(selectPicListAll.get(j).getResourceId()) && selectPicListAll.get(j).getCategory() == 2){
							delList.remove(delId);
						}
					}
				}
				// getdeleteResources also deletes the matching local rows and their messages, so
				// this runs before the server has answered.
				List<String> delIds = getdeleteResources();
				if(delIds != null && delIds.size() > 0){
					SynchronizeActionDBService.getInstance().deleteAllByObjectIdsAndObjectType(delIds, 5);
					// The id list goes in its toString form, for example "[7, 9]", passed through
					// trimTargetName.
					values.add(new BasicNameValuePair("delArIds", GrowBookUtils.trimTargetName(delIds.toString())));
				}
			}
		}
		//博客分类
		if(blog.getBlogTypeId() != null && blog.getBlogTypeId() > 0){
			// A type id is sent only when it is positive. A cleared type leaves the parameter out.
			values.add(new BasicNameValuePair("blogTypeId", "" + blog.getBlogTypeId()));
		}
		return BaseRequest.postRequest(url, values);
	}
	
	/**
	 * Builds the modify list for category-1 items that already have a resource id, and writes
	 * changed captions or positions to the local rows as it goes. Ids found locally but marked
	 * local by Utils.isLocalData are left out of the JSON.
	 */
	private String getUpdateResources(){
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < selectPicListAll.size(); i++) {
				ImageItem item = selectPicListAll.get(i);
				String rId = item.getResourceId();
				if(rId != null && rId.length() > 0 && (item.getCategory() == 1)){
					BlogResource ar = getLocalBlogResource(Long.parseLong(rId));
					if(ar != null){
						// The local row is stored with the same reversed idx sent to the server. It
						// is written only when the caption or position changed.
						if(!Utils.equalString(ar.getContent(), item.getContent()) || !Utils.equalInteger(ar.getIdx(), selectPicListAll.size() - i - 1)){
							ar.setContent(item.getContent());
							ar.setIdx(selectPicListAll.size() - i - 1);
							blogResourceDBService.saveOrUpdate(ar);
						}
						//如果不是本地数据，提交修改
						if(!Utils.isLocalData(ar.getId())){
							JSONObject obj = new JSONObject();
							obj.put("id", ar.getId());
							obj.put("comments", item.getContent());
							// Example: with 3 items, position 0 gets idx 2 and position 2 gets idx
							// 0.
							obj.put("idx", selectPicListAll.size() - i - 1);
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
	 * Lists category-2 items that have a resource id, with the id kept as a string, the caption,
	 * and the same reversed idx as getUpdateResources.
	 */
	private String getUpdateResourcesActivitiPic(){
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < selectPicListAll.size(); i++) {
				ImageItem item = selectPicListAll.get(i);
				String rId = item.getResourceId();
				if(rId != null && rId.length() > 0 && item.getCategory() == 2){
					JSONObject obj = new JSONObject();
					obj.put("id", rId);
					obj.put("comments", item.getContent());
					obj.put("idx", selectPicListAll.size() - i - 1);
					jsonArray.put(obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "error", e);
		}
		return jsonArray.toString();
	}

	/**
	 * Maps every id in delList to the blog's loaded resource. Each match is deleted locally with
	 * its type-5 messages and its id is returned for the server request. Ids with no local match
	 * are skipped.
	 */
	private List<String> getdeleteResources(){
		List<String> ids = new ArrayList<String>();
		for (String id : delList) {
			BlogResource ar = getLocalBlogResource(Long.parseLong(id));
			if(ar != null){
				if(ar.getId() != null){
					ids.add("" + ar.getId());
				}
				ar.delete();
				MessageDBService.getInstance().deleteMessage(ar.getId(), 5);
			}
		}
		return ids;	
	}
	
	/**
	 * Linear search over the blog's loaded resource list. Returns null when no resource has that
	 * id.
	 */
	private BlogResource getLocalBlogResource(Long localId){
		for (BlogResource resource : blog.getBlogResourceList()) {
			if(localId.equals(resource.getId())){
				return resource;
			}
		}
		return null;
	}
	
	/**
	 * Creates local rows for new category-1 items (those with no resource id) and updates caption
	 * and idx for existing ones. New items are then handed to AsyncSaveOriginalPic on a separate
	 * thread.
	 */
	private void saveResource(){
		// Time-based ids for new local resources. The counter advances on every iteration,
		// including skipped items, so each new row in one save gets a distinct id.
		long serverId = System.currentTimeMillis();
		List<ImageItem> saveItemList = new ArrayList<ImageItem>();
		for (int i = 0; i < selectPicListAll.size(); i++) {
			serverId++;
			ImageItem item = selectPicListAll.get(i);
			if (TextUtils.isEmpty(item.getResourceId()) && (item.getCategory() == 1)) {
				int width = -1;
				int height = -1;
				String thumbImageName = "";
				// Videos get a ".jpg" thumbnail name built from the file title, and their size
				// comes from Utils.getVideoWidthAndHeight. Data types that are neither video nor
				// image keep -1 for both sizes and an empty name.
				if (GrowBookUtils.isVideoData(item.getDataType())) {
					thumbImageName = serverId + "_" + Utils.getFileTitle(item.getImagePath()) + ".jpg";
					int[] res = Utils.getVideoWidthAndHeight(item.getImagePath());
					width = res[0];
					height = res[1];
				} else if (GrowBookUtils.isImgData(item.getDataType())) {
					thumbImageName = serverId + "_" + Utils.getFileName(item.getImagePath());
					Options options = new Options();
					// inJustDecodeBounds reads only the header, so outWidth and outHeight are
					// filled without decoding the whole bitmap.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(item.getImagePath(), options);
					width = options.outWidth;
					height = options.outHeight;
					int degrees = Utils.readPictureDegree(item.getImagePath());
					// A 90 or 270 degree orientation swaps the sides. Example: a 4000x3000 file
					// with degrees 90 is stored as 3000x4000.
					if (degrees % 180 != 0) {
						int temp = width;
						width = height;
						height = temp;
					}
				}
				item.setDisplayName(thumbImageName);
				saveItemList.add(item);
				BlogResource r = saveBlogResource(serverId, selectPicListAll.size() - i - 1, item, width, height);
				// Links the local image id and path to the new resource id under type 5, and
				// queues a SynchronizeAction carrying the thumbnail name for the upload side.
				picChooseDBService.saveNewPicChoose(item.getImageId(), item.getImagePath(),
						r.getId(), r.getResourceUrl(),5,item.getDataType());
				SynchronizeAction sa = new SynchronizeAction(null, r.getId(), 5,0,0, r.getResourceUrl(), roleId, roleType,
						new Date(), new Date(), blog.getId(), blog.getName(), blog.getStartAt(),0,0,thumbImageName,item.getDataType(),item.getDataTime());
				SynchronizeActionDBService.getInstance().saveOrUpdate(sa);
			}else if(item.getCategory() == 1){
				BlogResource ar = blogResourceDBService.findById(Long.parseLong(item.getResourceId()));
				if(ar != null){
					ar.setContent(item.getContent());
					ar.setIdx(selectPicListAll.size() - i - 1);
					ar.update();
				}
			}
		}
		if (saveItemList.size() > 0) {
			// The flag is reset before the background task starts, and only when at least one new
			// file was queued.
			PreferencesUtils.setBooleanPreference(this, "growPreference", "new_uploading_flag_" + accountId, false);
			AsyncSaveOriginalPic task = new AsyncSaveOriginalPic(saveItemList, accountId, this);
			new Thread(task).start();
		}
	}
	
	/**
	 * The new row starts with zero likes and comments, rotation 0 and status 1. Its resource URL
	 * is the local file path until the upload side handles it.
	 */
	private BlogResource saveBlogResource(long serverId, int idx, ImageItem item, int width, int height) {
		BlogResource r = new BlogResource();
		r.setId(serverId);
		r.setBlogId(blog.getId());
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
		// Media types also store the local path as dataUrl, along with their duration.
		if (GrowBookUtils.isMediaData(item.getDataType())) {
			r.setDataUrl(item.getImagePath());
			r.setDataTime(item.getDataTime());
		}
		blogResourceDBService.saveOrUpdate(r);
		return r;
	}
	
	/**
	 * Sets status 0 on the blog's current resource rows and saves them. It runs after the server
	 * response has replaced the blog.
	 */
	private void saveResourceActivity() {
		
		ArrayList<BlogResource> selectPic = (ArrayList<BlogResource>) blog.getBlogResourceList();
		for (int i = 0; i < selectPic.size(); i++){
			// The id is string-concatenated, so a null id becomes "null" and still passes this
			// length check.
			if (StringUtil.hasLength("" + selectPic.get(i).getResourceId())) {
					selectPic.get(i).setStatus(0);
					blogResourceDBService.saveOrUpdate(selectPic.get(i));
			}
		}
	}
	
	/**
	 * Each set bit in event.type runs its own block, so one event can refresh several parts of the
	 * screen.
	 */
	public void onEventMainThread(FreshActMainEvent event){
		if((event.type & TITLE_CONTENT) == TITLE_CONTENT && blog != null){
			recordTitle.setText(blog.getName());
			recordContent.setText(blog.getContent());
		}		
		if((event.type & SELECT_PIC) == SELECT_PIC){
			refreshGridView();
		}
		if((event.type & SELECT_ACTIVITY_TYPE) == SELECT_ACTIVITY_TYPE){
			freshActiType();
		}
		if((event.type & SELECT_START_TIME) == SELECT_START_TIME){
			freshTime();
		}
		if((event.type & CREATE_BACK_END) == CREATE_BACK_END){
			Intent intent = new Intent();
			// setResult keeps this Intent object, so the extras put below are part of the result
			// delivered when finish() runs.
			setResult(RESULT_OK, intent);
			if(isCreate){
				intent.putExtra("create", "create");
				intent.putExtra("objectId", blog.getId());
				intent.putExtra("objectType", 5);
				intent.putExtra("picNum", event.picNum);
				ToastUtil.ImageToast(getApplicationContext(), R.drawable.add_success_right, "添加成功",
						Toast.LENGTH_SHORT);
			}else{
				intent.putExtra("update", "update");
			}
			finish();
		}
		// Shows the error and re-enables save, which the click handler disabled before posting.
		if((event.type & ERROR) == ERROR){
			headBtnRight.setEnabled(true);
			showMsg(getString(R.string.response_data_errer_tip));
		}
		if((event.type & DELETE_BACK_END) == DELETE_BACK_END){
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			intent.putExtra("delete", "delete");
			finish();
		}
	}

	/**
	 * Shows the stored type name, or "无" when the blog has none.
	 */
	private void freshActiType() {
		if (StringUtil.hasLength(blog.getBlogTypeName())) {
			activityTypeName.setText(blog.getBlogTypeName());
		}else{
			activityTypeName.setText("无");
		}
	}
	
	private void freshTime(){
		String dateStr = DateUtil.parseDateToString(blog.getStartAt(), "yyyy年MM月dd日");
		startTime.setText(dateStr);
	}
	
	private void refreshGridView(){
		resetGridList();
		myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds the grid from selectPicListAll and appends the add-button null. The result always
	 * has exactly one null, in the last slot.
	 */
	private void resetGridList(){
		gridviewPicList.clear();
		if(!selectPicListAll.isEmpty()){
			gridviewPicList.addAll(selectPicListAll);
		}
		gridviewPicList.add(null);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_title_btn:
			recordTitle.getText().clear();
			break;
		case R.id.start_time_textview:
			showStartTime();
			break;
		case R.id.activity_type_textview:
			Intent intent1 = new Intent();
			intent1.setClass(this, SelectActivityTypeActivity.class);
			intent1.putExtra("schoolClassId", schoolClassId);
			// The current type is passed only when its id is positive, and the cached list only
			// after it has been fetched or returned.
			if(blog.getBlogTypeId() != null && blog.getBlogTypeId() > 0){
				intent1.putExtra("activityType", new ActivityType(blog.getBlogTypeId(), blog.getBlogTypeName()));
			}
			if(activityTypeList != null){
				intent1.putExtra("activityTypeList", (Serializable) activityTypeList);
			}
			intent1.putExtra("indexType", 5);
			startActivityForResult(intent1, SELECT_ACTIVITY_TYPE);
			break;
		case R.id.del_btn:
			deleteConfirmFinish();
			break;
		case R.id.head_btn_left:
			confirmFinish();
			break;
		case R.id.head_btn_right:
			// When validation passes but the network is unavailable, nothing happens and no
			// message is shown.
			if(validate()){
				if (NetworkUtil.isNetworkAvailable(this)) {
					mImageLoader.clearMemoryCache();
					// Disabling save before posting keeps a second tap from sending a duplicate
					// request. Only ERROR turns it back on; success finishes the screen.
					headBtnRight.setEnabled(false);
					eventBus.post(new SaveAsyncEvent());
				}
			}
			break;
		}
	}
	
	/**
	 * Returns true only when the trimmed title has 1 to 15 characters, the trimmed body has at
	 * most 10000, and free space suffices for selectPicList. The first failing check shows its
	 * message.
	 */
	private boolean validate(){
		boolean flag = false;
		String title = recordTitle.getText().toString().trim();
		String content = recordContent.getText().toString().trim();
		if(!StringUtil.hasLength(title)){
			showMsg("请您输入标题");
		}else if(title.length() > 15){
			showMsg("标题长度大于15字");
		}else if(content.length()>10000){
			showMsg("内容长度大于10000字");
		}else if(!GrowBookUtils.validateFreeSpace(selectPicList)){
			showMsg("存储空间不足，请删除部分文件后重试");
		}else{
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Builds the date dialog once, starting on the blog's current date, and later only resets its
	 * calendar. Confirming writes the chosen date into the blog and refreshes the label.
	 */
	private void showStartTime(){
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(blog.getStartAt());
		if(dialog == null){
			dialog = new MyDatePickerDialog(BlogAddAndModifyActivity.this, R.style.myDialogTheme, "创建日期", calendar, new MyDatePickerDialogListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.sure_btn:
						blog.setStartAt(dialog.getSetCalendar().getTime());
						eventBus.post(new FreshActMainEvent(SELECT_START_TIME));
						dialog.dismiss();
						break;
					}
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.dateDialogStyle);
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}else{
			dialog.setCalendar(calendar);
		}
		dialog.show();
	}
	
	/**
	 * Leaving through back or the left header button asks first. Confirming finishes without
	 * saving. The dialog is created once and reused.
	 */
	private void confirmFinish() {
		if(alertDialog == null){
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
	
	/**
	 * Confirming runs deleteActivity, which does nothing while offline.
	 */
	private void deleteConfirmFinish() {
		if(deleteDialog == null){
			deleteDialog = new AlertDialog.Builder(this)
			.setMessage("您确定要删除吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteActivity();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteDialog.dismiss();
				}
			})
			.create();
		}
		deleteDialog.show();
	}

	/**
	 * Offers two sources that both return under SELECT_PIC: local files through
	 * SelectImageActivity, or pictures picked for this class through
	 * BlogSelectActivityPicActivity. The dialog is built and styled once, then only re-shown.
	 */
	public void showBlogSelectPicDialog(){
		if (blogDialog == null) {
			blogDialog = new BlogSlectPicDialog(BlogAddAndModifyActivity.this, R.style.myBlockDialog, new LeaveMyDialogListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.btn_select_nagetive:
						Log.i("add grow record", "==========select imageItems");
						Intent intent = new Intent(BlogAddAndModifyActivity.this, SelectImageActivity.class);
						if (!selectPicListAll.isEmpty()) {
							// 已选择的选中图片
							selectPicList.clear();
							// Only category-1 items are sent as the current selection. Category-2
							// picks are not shown in the local picker.
							for (int i = 0; i < selectPicListAll.size(); i++) {
								if (selectPicListAll.get(i).getCategory() == 1) {
									selectPicList.add(selectPicListAll.get(i));
								}
							}
						}
						if (!selectPicList.isEmpty()) {
							intent.putParcelableArrayListExtra("selectPicList", selectPicList);
						}
						startActivityForResult(intent, SELECT_PIC);
						Utils.enterBottomAnim(BlogAddAndModifyActivity.this);
						blogDialog.dismiss();
						break;
					case R.id.btn_select_activity:
						Intent intent0 = new Intent(BlogAddAndModifyActivity.this,
								BlogSelectActivityPicActivity.class);
						intent0.putExtra("schoolClassId", schoolClassId);
						startActivityForResult(intent0, SELECT_PIC);
						Utils.enterBottomAnim(BlogAddAndModifyActivity.this);
						blogDialog.dismiss();
						break;
					case R.id.cancel:
						blogDialog.dismiss();
						break;
	
					}
				}
			});
			blogDialog.setCanceledOnTouchOutside(true);
			Window window = blogDialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.dateDialogStyle);
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			blogDialog.show();
		} else {
			blogDialog.show();
		}
	}
	
	private void deleteActivity() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			eventBus.post(new DeleteAsyncEvent());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results change nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// Returned items, a single "photograph" or a list, are appended to the end of
		// selectPicListAll. blogDialog is non-null here because only that dialog starts a
		// SELECT_PIC request.
		case SELECT_PIC:
			if(data.hasExtra("photograph")){
				ImageItem imageItem = data.getParcelableExtra("photograph");
				selectPicListAll.add(imageItem);
			}else if(data.hasExtra("selectPicList")){
				ArrayList<ImageItem> tempItemList = data.getParcelableArrayListExtra("selectPicList");
				selectPicListAll.addAll(tempItemList);
			}
			blogDialog.dismiss();
			eventBus.post(new FreshActMainEvent(SELECT_PIC));
			break;
		case SELECT_ACTIVITY_TYPE:
			// A result without "activityType" clears the blog's type.
			if (data.hasExtra("activityType")) {
				// 活动分类
				ActivityType activityType = (ActivityType) data.getSerializableExtra("activityType");
				blog.setBlogTypeId(activityType.getId());
				blog.setBlogTypeName(activityType.getName());
			} else {
				blog.setBlogTypeId(null);
				blog.setBlogTypeName(null);
			}
			if (data.hasExtra("activityTypeList")) {
				//活动分类项
				activityTypeList = (List<ActivityType>) data.getSerializableExtra("activityTypeList");
			}
			eventBus.post(new FreshActMainEvent(SELECT_ACTIVITY_TYPE));
			break;
		case VIEW_PIC_INFO:
			// The detail screen returns the full edited list. If it sends none, the blog is left
			// with no items.
			selectPicListAll.clear();
			if(data.hasExtra("selectPicList")){
				selectPicListAll = data.getParcelableArrayListExtra("selectPicList");
			}
			ArrayList<String> tempList = data.getStringArrayListExtra("delList");
			if(tempList != null && !tempList.isEmpty()){
				// Removed ids are appended, not replaced, so deletions from earlier visits are
				// kept until save.
				delList.addAll(tempList);
			}
			eventBus.post(new FreshActMainEvent(SELECT_PIC));
			break;
		}
	}
	
	/**
	 * Back asks for confirmation instead of closing at once.
	 */
	@Override
    public void onBackPressed() {
		confirmFinish();
    }
	
	/**
	 * Grid adapter over gridviewPicList that also serves the drag grid: it reorders items, hides
	 * the dragged slot and toggles the outer scroll view.
	 */
	private class MyGridAdapter extends BaseAdapter implements DragGridBaseAdapter {
		/**
		 * Position drawn invisible while dragged. -1 hides nothing.
		 */
		private int mHidePosition = -1;
		private LayoutInflater inflater;
		private Context ctx;

		private static final int BUTTON_LAYOUT = 1;
		private static final int IMAGE_LAYOUT = 0;
		private static final int LAYOUT_COUNT = 2;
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
		public void setScrollViewScrollable(boolean flag) {
			// Lets the drag grid switch scrolling of the enclosing MyScrollView on and off.
			myScrollView.setScrollable(flag);
		}
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Moves one item from oldPosition to newPosition by adjacent swaps, shifting the items in
		 * between by one, then rebuilds selectPicListAll in the new order.
		 */
		@Override
		public void reorderItems(int oldPosition, int newPosition) {
			ImageItem temp = getItem(oldPosition);
			// Example: [A, B, C, null] moving 0 to 2 swaps 0-1 then 1-2, giving [B, C, A, null].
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

		/**
		 * Copies grid order back into selectPicListAll without the add-button null, so the next
		 * save stores the dragged order.
		 */
		private void resetSelectPicListIndex(){
			selectPicListAll.clear();
			for (ImageItem item : gridviewPicList) {
				if(item != null){
					selectPicListAll.add(item);
				}
			}
		}
		
		@Override
		public void setHideItem(int hidePosition) {
			this.mHidePosition = hidePosition;
			notifyDataSetChanged();
		}

		@Override
		public void removeItem(int removePosition) {
			// Removes only from the grid's list. selectPicListAll is left as is.
			gridviewPicList.remove(removePosition);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			ImageItem item = getItem(position);
			// The null slot uses the button layout. Every real item uses the image layout.
			return ((item == null) ? BUTTON_LAYOUT : IMAGE_LAYOUT);
		}
		
		@Override
		public int getViewTypeCount() {
			return LAYOUT_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is not reused, so visibility
			// reset is never needed.
			ImageItem item = getItem(position);
			int type = getItemViewType(position);
			MainImageHolder holder = null;
			switch (type) {
			case IMAGE_LAYOUT:
				convertView = inflater.inflate(R.layout.class_room_list_item_grid_item, parent, false);				
				holder = new MainImageHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
				holder.tvTimeDuration = (TextView) convertView.findViewById(R.id.tv_time_duration);				
				convertView.setTag(holder);
				break;
			case BUTTON_LAYOUT:
				convertView = inflater.inflate(R.layout.activity_add_grow_record_grid_item_button, parent, false);
				GridItemAddBtnHolder holder1 = new GridItemAddBtnHolder();
				holder1.button = (Button) convertView.findViewById(R.id.add_image_btn);
				convertView.setTag(holder1);
				break;
			}
			
			switch (type) {
			case IMAGE_LAYOUT:
				// 图片的查看
				String imageUrl = GrowBookUtils.getGridItemImageUrlAndSetMediaTime(ctx, item, holder.tvTimeDuration, app.getAudioDrawable(), app.getVideoDrawable());
				mImageLoader.displayImage(imageUrl, holder.imageView, options);
				break;
			case BUTTON_LAYOUT:
				break;
			}
			
			// Hides the dragged item's cell while its floating copy is shown.
			if (position == mHidePosition) {
				convertView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
	
	/** 提交保存的事件 */
	private class SaveAsyncEvent {
	}
	
	/**
	 * Posted after delete confirmation when the network is available. Its handler performs the
	 * server delete.
	 */
	private class DeleteAsyncEvent {
	}
	
	/** 加载本地数据库的事件 */
	private class LoadDBAsyncEvent {
	}
	
	/** 加载网络的事件*/
	private class LoadHttpAsyncEvent {
	}
	
	/**
	 * Result message from background handlers to onEventMainThread.
	 */
	private class FreshActMainEvent {
		/**
		 * OR of the flag constants. Each bit set selects a block in onEventMainThread.
		 */
		public int type;
		/**
		 * Number of attached items. It is set only with CREATE_BACK_END and is 0 otherwise.
		 */
		public int picNum;

		public FreshActMainEvent(int type) {
			this(type, 0);
		}
		
		public FreshActMainEvent(int type,int picNum) {
			this.type = type;
			this.picNum = picNum;
		}
		
	}
}
