/*
 * Creates a new notice or edits an existing one, with a title, a description, a start date, a
 * visible range, a send-to range for non-teacher identities, and a draggable grid of attached
 * images and media. onCreate works out the identity, wires the views, and then posts
 * LoadDBAsyncEvent. Its handler either builds a default Notice or loads one from the local
 * database, and then posts FreshActMainEvent bit flags that onEventMainThread uses to refresh only
 * the parts of the form that changed. Saving and deleting run as onEventAsync handlers that call
 * the server, write the results to local tables, and report back with another FreshActMainEvent.
 * selectPicList is the ordered list of attachments, and gridviewPicList mirrors it with a trailing
 * null that draws as the add button.
 */
package com.quatetix.grow.android.activity.notice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.Toast;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.act.EditActResourceInfoActivity;
import com.quatetix.grow.android.activity.makerelation.SchoolClass2;
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.activity.selectimage.SelectImageActivity;
import com.quatetix.grow.android.activity.viewholder.GridItemAddBtnHolder;
import com.quatetix.grow.android.activity.viewholder.MainImageHolder;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Notice;
import com.quatetix.grow.android.db.entity.NoticeResource;
import com.quatetix.grow.android.db.entity.PicChoose;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.SynchronizeAction;
import com.quatetix.grow.android.dbservice.ClassIndexRecordDBService;
import com.quatetix.grow.android.dbservice.MessageDBService;
import com.quatetix.grow.android.dbservice.NoticeDBService;
import com.quatetix.grow.android.dbservice.NoticeResourceDBService;
import com.quatetix.grow.android.dbservice.PicChooseDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.quatetix.grow.android.service.AsyncSaveOriginalPic;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.DebugUtils;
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
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAddAndModifyActivity extends BaseActivity {
	private static final String LOG_TAG=NoticeAddAndModifyActivity.class.getName();
	/**
	 * Bit flags for FreshActMainEvent.type. Each is a distinct power of two, so several can be
	 * ORed into one event and tested separately in onEventMainThread. SELECT_PIC,
	 * SELECT_VISIBLE_RANGE and VIEW_PIC_INFO also serve as request codes for
	 * startActivityForResult.
	 */
	private static final int TITLE_CONTENT = 1;// 标题和内容
	private static final int SELECT_PIC = 1 << 1;// 选择图片
	private static final int SELECT_VISIBLE_RANGE = 1 << 2;// 选择可见范围
	private static final int SELECT_RANGE_TYPE=1<<3;// 选择总类
	private static final int SELECT_START_TIME=1<<5;// 选择开始时间
	private static final int VIEW_PIC_INFO = 1 << 4;// 查看图片信息
	/**
	 * Covers every form section but not VIEW_PIC_INFO or the result flags: 1|2|4|8|32 = 47.
	 */
	private static final int ALL = TITLE_CONTENT | SELECT_PIC |SELECT_RANGE_TYPE
			| SELECT_VISIBLE_RANGE|SELECT_START_TIME;
	/**
	 * These result flags are posted from the background save and delete handlers so the UI reacts
	 * on the main thread.
	 */
	private static final int CREATE_BACK_END = 1 << 6;
	private static final int DELETE_BACK_END = 1 << 8;
	private static final int ERROR = 1 << 7;

	/**
	 * Ordered attachments. The item at index i is saved with idx size-i-1, so with three items
	 * positions 0, 1 and 2 are stored as idx 2, 1 and 0.
	 */
	private ArrayList<ImageItem> selectPicList = new ArrayList<ImageItem>();
	/**
	 * The same items as selectPicList in the same order, plus one trailing null that the adapter
	 * draws as the add button. It is rebuilt by resetGridList.
	 */
	private ArrayList<ImageItem> gridviewPicList = new ArrayList<ImageItem>();
	/**
	 * Resource ids, as strings, returned from EditActResourceInfoActivity in "delList". They build
	 * up across visits and are only used when updating.
	 */
	private List<String> delList = new ArrayList<String>(); // 删除的资源放这里

	/**
	 * Set to true in initData when the intent carries no noticeId, or carries 0. It must be fixed
	 * before requestData because the load, request and index-record code all branch on it.
	 */
	private boolean isCreate=false;
	private Long noticeId;
	private BaseApplication app;
	private long roleId;
	private int roleType;
	private long accountId;
	private SchoolClass schoolClass;
	private boolean isTeacher;
	private Identity identity;
	private Principal principal;

	/**
	 * The rangeType sent when creating a notice on the school branch. It is set from the
	 * send-range dialog and forced to 3 for non-teachers in the create path.
	 */
	private int range = 3;// selectRangeDialog中选中的范围，默认老师和家长
	/**
	 * Derived from the notice's target type through GrowBookUtils. A value of 3 picks the class
	 * request parameters; a value of 4 shows the range-type row.
	 */
	private int indexType = 3;
	/**
	 * A school or class id from GrowBookUtils.getIndexSchoolClassId. It stays -1 until
	 * LoadDBAsyncEvent has been handled.
	 */
	private long targetSchoolIdOrClassId=-1;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private TextView headTitle;
	private Button headBtnLeft;
	private Button headBtnRight;

	private MyScrollView myScrollView;
	private EditText recordTitle; // 通知标题
	private Button clearTitleBtn;// 清除标题
	private EditText recordContent; // 通知内容
	private TextView startTime;
	private TextView visibleRange;
	private NoScrollDragGridView gridView;
	private Button delBtn ;

	private MyGridAdapter myAdapter;
	private Notice notice;
	private NoticeDBService noticeDBService;
	private NoticeResourceDBService noticeResourceDBService;
	private PicChooseDBService picChooseDBService;
	private Dialog alertDialog;
	private MyDatePickerDialog dialog;
	private MyShowRangeDialog rangeDialog;
	private Dialog deleteDialog;
	
	private TextView tv_type;
	private RelativeLayout activity_type_layout;
	private TextView tv_typeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_grow_record);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The order matters: initview reads isTeacher, and initData writes into views that
		// initview has looked up.
		judgeTheacher();
		initview();
		initData();
	}
    
	private void judgeTheacher(){

		BaseApplication app = (BaseApplication)getApplication();
		// Identity type 1 is treated as a teacher. principal is filled in only when a non-teacher
		// identity is a Principal; otherwise it stays null.
		isTeacher=app.getIdentityType()==1;	
		identity = app.getCurrentIdentity();
		DebugUtils.d(LOG_TAG, "isteacher=="+isTeacher);
		if(!isTeacher){
			if(identity instanceof Principal){
				principal =(Principal)identity;
			}
		}
	}
	
	private void initview() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		headBtnRight = (Button) findViewById(R.id.head_btn_right);
		myScrollView = (MyScrollView)findViewById(R.id.myScrollView) ;
		recordTitle = (EditText) findViewById(R.id.record_title);
		clearTitleBtn =(Button)findViewById(R.id.clear_title_btn);
		recordContent = (EditText) findViewById(R.id.record_content);
		gridView = (NoScrollDragGridView) findViewById(R.id.gridview);
		startTime = (TextView) findViewById(R.id.start_time_textview);
		tv_typeName=(TextView) findViewById(R.id.tv_typeName);
		tv_type=(TextView) findViewById(R.id.activity_type_textview);
		activity_type_layout=(RelativeLayout) findViewById(R.id.activity_type_layout);
		
		// Teachers never see the send-to row. Non-teachers keep it and get the label and default
		// text set below.
		if(isTeacher){
			findViewById(R.id.activity_type_layout).setVisibility(View.GONE);
		}
		findViewById(R.id.subject_name_layout).setVisibility(View.GONE);
		visibleRange = (TextView) findViewById(R.id.visible_range_textview);
		headBtnRight.setBackgroundResource(R.drawable.bt_sure);
		delBtn=(Button) findViewById(R.id.del_btn);

		// All clicks on these views go to the onClick switch of this activity.
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		startTime.setOnClickListener(this);
		visibleRange.setOnClickListener(this);
		clearTitleBtn.setOnClickListener(this);
		delBtn.setOnClickListener(this);
		tv_type.setOnClickListener(this);
		if(!isTeacher){
			tv_typeName.setText("发送对象");
			tv_type.setText("老师和家长");
			tv_type.setOnClickListener(this);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The null entry is always last and is the add button, so clicking it opens the
				// picker. Any other position opens the editor for that item.
				ImageItem iItem = gridviewPicList.get(position);
				if (iItem == null) {
					DebugUtils.d("add grow record", "==========select imageItems");
					Intent intent = new Intent(NoticeAddAndModifyActivity.this,
							SelectImageActivity.class);
					// The current selection is passed in only when it is not empty, so the picker
					// can show what is already chosen.
					if (!selectPicList.isEmpty()) {
						intent.putParcelableArrayListExtra("selectPicList",
								selectPicList);
					}
					startActivityForResult(intent, SELECT_PIC);
					Utils.enterBottomAnim(NoticeAddAndModifyActivity.this);
				} else {
					Intent intent = new Intent(NoticeAddAndModifyActivity.this,
							EditActResourceInfoActivity.class);
					// Grid positions before the trailing null match selectPicList one for one, so
					// the grid position can be used as the index into the list.
					intent.putExtra("position", position);
					intent.putParcelableArrayListExtra("selectPicList", selectPicList);
					startActivityForResult(intent, VIEW_PIC_INFO);
					Utils.enterAnim(NoticeAddAndModifyActivity.this);
				}
			}
		});
		recordTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText)v;
				// The clear button is shown only while the title has focus and is not empty.
				if(hasFocus && StringUtil.hasLength( et.getText().toString())){
					clearTitleBtn.setVisibility(View.VISIBLE);
					
				}else{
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
				// The confirm button follows the title: it is enabled while the title has text and
				// disabled when the title is empty. This matches how initData disables it for a
				// new notice.
				if(StringUtil.hasLength( s.toString())){
					headBtnRight.setEnabled(true);
					clearTitleBtn.setVisibility(View.VISIBLE);
				}else{
					headBtnRight.setEnabled(false);
					clearTitleBtn.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		
		//在EditText多次去控制滑动。
		recordContent.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The outer scroll view is told not to intercept touches until the finger lifts,
				// so dragging inside the content box scrolls the text and not the page. Returning
				// false lets the EditText still handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch(event.getAction() & MotionEvent.ACTION_MASK){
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
		picChooseDBService = PicChooseDBService.getInstance();
		noticeDBService = NoticeDBService.getInstance() ;
		noticeResourceDBService = NoticeResourceDBService.getInstance();
		roleId = app.getIdentityId();
		roleType = app.getIdentityType() ;
		accountId = app.getAccountId();
		schoolClass = app.getIndexSchoolClass();
		mImageLoader = ((BaseApplication)getApplication()).getImageLoader();
		options =((BaseApplication)getApplication()).getMainPageGridViewImageOptions() ;
		Intent i = getIntent();
		// noticeId stays null when there is no extra. A value of 0 is also treated as create
		// below.
		if(i.hasExtra("noticeId")){
			noticeId=i.getLongExtra("noticeId", 0);
		}
		headTitle.setText(R.string.title_release_activity);
		recordTitle.setHint("通知名称");
		recordContent.setHint("通知描述");
		// The grid starts with only the add button until the data load refreshes it.
		gridviewPicList.add(null);
		myAdapter = new MyGridAdapter(this) ;
		gridView.setAdapter(myAdapter);
		
        DebugUtils.d(LOG_TAG, "isCreate=="+isCreate);
		// Editing shows the delete button and keeps the confirm button enabled, since the loaded
		// title fills the field later.
		if (noticeId!= null && noticeId!=0 ) {
			headTitle.setText("编辑通知");
			delBtn.setText("删除通知");
			delBtn.setVisibility(View.VISIBLE);

		} else {
			isCreate = true;
			headTitle.setText("发布通知");
			headBtnRight.setEnabled(false);
			if(isTeacher){
				tv_typeName.setText("发送对象");
			}
		}
		requestData();
	}
	
	private class RequestDataEvent{}
	
	/**
	 * LoadDBAsyncEvent is handled by onEvent, which by the event-bus naming rule runs on the
	 * posting thread. Here that is the main thread during onCreate.
	 */
	public void requestData(){
		eventBus.post(new LoadDBAsyncEvent());
	}

	private class LoadDBAsyncEvent{}
	private class LoadHttpAsyncEvent{}
	
	/**
	 * For create, this builds a default notice. For edit, it loads the stored notice and turns its
	 * resources into ImageItems. Either way it ends by asking for a full form refresh.
	 */
	public void onEvent(LoadDBAsyncEvent event){
		if(isCreate ){
			// Teachers default to target type 1, labelled "全班". Others default to target type 3,
			// labelled "全园", with range 3.
			targetSchoolIdOrClassId = GrowBookUtils.getIndexSchoolClassId(identity, schoolClass);
			int targetType = 1;
			String targetName = "全班";
			if(!isTeacher){
				targetType =3 ;
				targetName ="全园";
				range=3;
			}
			notice =new Notice(null, roleId, targetType, targetSchoolIdOrClassId+"",
					targetName, 3, 1, 4, targetSchoolIdOrClassId, "", "", 0, 0, false,new Date()
					, identity.getName(), identity.getHeadUrl(),"", 0) ;
			Log.i(LOG_TAG, "targetSchoolIdOrClassId1=="+targetSchoolIdOrClassId);
			// indexType is derived from the target type here. It decides the request parameters in
			// addNotice and the storage type for resources.
			indexType = GrowBookUtils.convertNoticeTargetTypeToIndexType(notice.getTargetType());
			eventBus.post(new FreshActMainEvent(SELECT_START_TIME));
		}else{
			//由DB里去取,如果DB里有有数据，先显示
			notice = noticeDBService.findById(noticeId);
			if (notice != null) {
				targetSchoolIdOrClassId=GrowBookUtils.getIndexSchoolClassId(identity, schoolClass);
				Log.i(LOG_TAG, "targetSchoolIdOrClassId2=="+targetSchoolIdOrClassId+"  notice.getId()=="+notice.getId());
				indexType = GrowBookUtils.convertNoticeTargetTypeToIndexType(notice.getTargetType());
				List<NoticeResource> nrs = notice.getNoticeResourceList() ;
				List<Long> rIds = new ArrayList<Long>() ;
				for (NoticeResource nr : nrs) {
					rIds.add(nr.getId()) ;
				}
				// PicChoose rows link a stored resource id to a local image id. They are looked up
				// so edited items keep their local image id.
				List<PicChoose> pcs = picChooseDBService.findAllByResource(rIds ,indexType ) ;
				
				// Maps resource id to local image id. If one resource id appears more than once,
				// the last row wins. A resource with no row gets a null image id.
				Map<Long , String> map = new HashMap<Long , String>() ;
				for (PicChoose picChoose : pcs) {
					map.put(picChoose.getResourceId(), picChoose.getLocalId()) ;
				}
				// Rebuilt in the order of the notice's resource list. Setting resourceId marks
				// each item as already stored, which saveResource and getUpdateResources rely on
				// to tell old items from new ones. Both path fields hold the resource URL.
				selectPicList.clear() ;
				for (NoticeResource nr : nrs) {
					ImageItem iItem = new ImageItem() ;
					iItem.setImageId(map.get(nr.getId())) ;
					iItem.setResourceId(nr.getId()+"");
					iItem.setContent(nr.getContent());
					iItem.setImagePath(nr.getResourceUrl()) ;
					iItem.setThumbnailPath(nr.getResourceUrl()) ;
					iItem.setRotate(GrowBookUtils.getIntValue(nr.getRotate())) ;
					iItem.setDataType(GrowBookUtils.getIntValue(nr.getDataType()));
					iItem.setDataTime(GrowBookUtils.getLongValue(nr.getDataTime()));
					iItem.setDataUrl(nr.getDataUrl());
					selectPicList.add(iItem) ;
				}
			}
		}
		eventBus.post(new FreshActMainEvent(ALL));
	}
	
	/**
	 * Runs on a background thread. It posts the form, reads the JSON reply, and on success stores
	 * everything locally before telling the UI to close.
	 */
	public void onEventAsync(SaveAsyncEvent event){
		String str = addNotice();
		boolean flag = false ;
		Date createAt = null;
		try{
			// Success needs result 0. On create, a "data" object is also required; it is parsed
			// into a new Notice that replaces the local one, so the server id is used from here
			// on. On update, result 0 alone is enough.
			if (StringUtil.hasLength(str)) {
				Log.i(LOG_TAG, "str=="+str);
                JSONObject obj = new JSONObject(str);
                int result = obj.getInt("result") ;
                if (result == 0) {
                	createAt= JsonUtil.getDate(obj, "requestDate");
                	if(!obj.isNull("data")){
                		JSONObject aObject = obj.getJSONObject("data") ;
                		notice = JsonParseUtil.parseNotice(aObject);
                		flag = true ;
                	}else if(!isCreate){
                		int aObject = JsonUtil.getInt(obj, "result");
                		if (aObject == 0) {
                			flag = true;
                		} 
                		
                	}
                }
            }
			// The notice is saved first, so the notice id that createIndexRecord and saveResource
			// read is the stored one. The picture count goes to the caller in the result intent.
			if (flag) {
				Log.i(LOG_TAG, "notice.getSchoolClassId=="+notice.getSchoolClassId());
				notice =noticeDBService.saveOrUpdate(notice);
				createIndexRecord(notice ,createAt,selectPicList.size());
				saveResource();
				eventBus.post(new FreshActMainEvent(CREATE_BACK_END ,selectPicList.size()));
				return;
			}
		}catch(JSONException e){
			eventBus.post(new FreshActMainEvent(ERROR));
			return;
		}
		eventBus.post(new FreshActMainEvent(ERROR));
	}

	/**
	 * Only a new notice gets a ClassIndexRecord. It carries the notice's text, counters and start
	 * date, the server requestDate as its creation time (null if absent), the author from
	 * identity, the picture count and the range type.
	 */
	private void createIndexRecord(Notice notice ,Date createAt ,int picNum){
		if(isCreate){
		ClassIndexRecord cir = new ClassIndexRecord(null
				, roleId
				, roleType
				, notice.getId()
				, indexType
				, notice.getName()
				, notice.getContent()
				, notice.getCommentCount()
				, notice.getLikeCount()
				, notice.getILike()
				, notice.getStartAt()
				, createAt
				, null
				, identity.getId()
				, identity.getName()
				, identity.getHeadUrl()
				, GrowBookUtils.getIdentityRelation(NoticeAddAndModifyActivity.this, identity)
				, targetSchoolIdOrClassId
				, null
				, null
				, null
				, null
				, null
				,picNum
				,0
				,notice.getRangeType());
		ClassIndexRecordDBService.getInstance().saveOrUpdate(cir);
		}
		
	}
	
	private String addNotice() {

		// The title is trimmed and the content is not. Both are copied into notice before the form
		// is built, so the local record saved later matches what was sent.
		notice.setName(recordTitle.getText().toString().trim()) ;
		notice.setContent(recordContent.getText().toString()) ;

		String url=GrowBookUtils.getBaseUrl(NoticeAddAndModifyActivity.this);
		List<NameValuePair> values = new ArrayList<NameValuePair>() ;
		values.add(new BasicNameValuePair("name", notice.getName()));
		values.add(new BasicNameValuePair("contents", notice.getContent()));
		values.add(new BasicNameValuePair("startAt",DateUtil.convertDToString(notice.getStartAt())));
		values.add(new BasicNameValuePair("noticeTargetType", notice.getTargetType() + ""));
		// Target type 2 also sends the notice's targetIds as studentIds.
		if(notice.getTargetType()==2){
			values.add(new BasicNameValuePair("studentIds",notice.getTargetIds() ));
		}
		if (isCreate) {
			url=url+"notice/create";
			// When creating, indexType 3 sends a class notice with types 2 and rangeType 1. Any
			// other indexType sends types 4 with the chosen range, the school id and the selected
			// class ids.
			if(indexType==3){
	    		values.add(new BasicNameValuePair("types","2"));
	    		values.add(new BasicNameValuePair("rangeType", "1"));
	    		values.add(new BasicNameValuePair("teacherId", roleId+""));
	    		values.add(new BasicNameValuePair("schoolClassId", targetSchoolIdOrClassId+""));
			}else {
	    		values.add(new BasicNameValuePair("types","4"));
				values.add(new BasicNameValuePair("rangeType",range+""));
				values.add(new BasicNameValuePair("teacherId",roleId+""));
				values.add(new BasicNameValuePair("schoolId", targetSchoolIdOrClassId+""));
				values.add(new BasicNameValuePair("schoolClassIds", notice.getTargetIds()));
			}
		} else {
			// An update sends the notice id and a JSON list of the stored resources with their
			// current captions and order.
			url=url+"notice/update";
			values.add(new BasicNameValuePair("id", notice.getId() + ""));
			values.add(new BasicNameValuePair("noticeResourcesJsonList", getUpdateResources())) ;
			if(indexType==3){
				values.add(new BasicNameValuePair("rangeType", "1"));
	    		values.add(new BasicNameValuePair("schoolClassId", notice.getSchoolClassId()+""));
			}else {
	    		values.add(new BasicNameValuePair("types","4"));
				values.add(new BasicNameValuePair("rangeType",notice.getRangeType()+""));
				values.add(new BasicNameValuePair("schoolId", targetSchoolIdOrClassId+""));
				values.add(new BasicNameValuePair("schoolClassIds", notice.getTargetIds()));
			}
			// Deleted resources are removed from the local tables and their pending sync actions
			// are dropped before the request is sent, whatever the server answers. The ids go as
			// the List toString form, for example "[5, 7]", passed through
			// GrowBookUtils.trimTargetName.
			if (!delList.isEmpty()) {
				List<String> delIds = getdeleteResources();
				if(delIds != null && delIds.size() > 0) {
					SynchronizeActionDBService.getInstance().deleteAllByObjectIdsAndObjectType(delIds, indexType);
                    values.add(new BasicNameValuePair("delNrIds", GrowBookUtils.trimTargetName(delIds.toString())));
                }
			}
		}
		DebugUtils.d("HttpTag", "time1=="+System.currentTimeMillis());
		// Returns the raw response body, which onEventAsync(SaveAsyncEvent) parses.
		return BaseRequest.postRequest(url, values);
	}
	
	/**
	 * For each selected item that is already stored, this finds its NoticeResource, saves the
	 * caption and the reversed order locally if either changed, and adds {id, contents, idx} to
	 * the array. Items with no resource id are left out; saveResource stores them after the reply.
	 */
	private String getUpdateResources() {
		JSONArray jsonArray = new JSONArray() ;
		try {
			for (int i = 0; i < selectPicList.size(); i++) {
				ImageItem item = selectPicList.get(i) ;
				String rId = item.getResourceId();
				if (rId != null && rId.length() > 0) {
					NoticeResource nr = getLocalNoticeResource(Long.parseLong(rId)) ;
					if (nr != null) {
						//if modify , update local
						if(!Utils.equalString(nr.getContent(), item.getContent())
								|| !Utils.equalInteger(nr.getIdx(), selectPicList.size()-i-1)) {
							nr.setContent(item.getContent()) ;
							nr.setIdx(selectPicList.size()-i-1);
							noticeResourceDBService.saveOrUpdate(nr) ;
						}
						// Local-only ids are still updated locally above before being skipped
						// here.
						if(Utils.isLocalData(nr.getId())) {//没有同步到server的数据不需要做更新操作。创建的时候，考虑是否带上内容和顺序
							continue ;
						}
						JSONObject obj = new JSONObject() ;
						obj.put("id", nr.getId());
						obj.put("contents", item.getContent());
						obj.put("idx", (selectPicList.size()-i-1)) ;
						jsonArray.put(obj);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "error",e);
		}
		return jsonArray.toString();
	}
	
	/**
	 * For each id in delList, this deletes the matching NoticeResource row and the type-6 messages
	 * for that resource id, and collects the ids that are sent as delNrIds.
	 */
	private List<String> getdeleteResources() {
		List<String> ids = new ArrayList<String>();
		for (String id : delList) {
			NoticeResource nr=getLocalNoticeResource(Long.parseLong(id)) ;
			if (nr.getId() != null) {
				ids.add(nr.getId()+"");
			}
			nr.delete() ;
			MessageDBService.getInstance().deleteMessage(nr.getId(), 6);
		}
		return ids ;
	}
	
	/**
	 * A linear search of the notice's own resource list, returning null when nothing matches.
	 * Long.equals compares values, which == on boxed Longs would not always do.
	 */
	private NoticeResource getLocalNoticeResource(Long localId) {
		for(NoticeResource resource : notice.getNoticeResourceList()){
			if(localId.equals(resource.getId())){
				return resource ;
			}
		}
		return null ;
	}
	
	/**
	 * Runs after a successful save. New items, with an empty resourceId, get a local resource, a
	 * PicChoose link and a SynchronizeAction, and are queued for upload. Stored items only get
	 * their caption and order updated.
	 */
	private void saveResource() {
		// Ids for new resources are the current millis plus i+1. If millis is 1000, the items at
		// positions 0, 1 and 2 get 1001, 1002 and 1003, which stay distinct within one call.
		long serverId = System.currentTimeMillis() ;
		List<ImageItem> saveItemList = new ArrayList<ImageItem>() ;
		for(int i = 0 ;i<selectPicList.size(); i++) {
			serverId=serverId + 1 ;
			ImageItem item = selectPicList.get(i) ;
			if(TextUtils.isEmpty(item.getResourceId())){
				int width = -1,height = -1  ;
				String thumbImageName ="";
				// Videos get an "id_title.jpg" thumbnail name and their size from the file. Images
				// get "id_filename", and only their bounds are decoded, which avoids loading the
				// pixels. Other data types keep width and height -1 and an empty name.
				if(GrowBookUtils.isVideoData(item.getDataType())) {
					thumbImageName = serverId+"_"+Utils.getFileTitle(item.getImagePath())+".jpg" ;
					int[] res = Utils.getVideoWidthAndHeight(item.getImagePath()) ;
					width =res[0] ;
					height =res[1] ;
				} else if(GrowBookUtils.isImgData(item.getDataType())) {
					thumbImageName = serverId+"_"+Utils.getFileName(item.getImagePath()) ;
					BitmapFactory.Options options = new BitmapFactory.Options() ;
					options.inJustDecodeBounds =true ;
					BitmapFactory.decodeFile(item.getImagePath(), options) ;
					width=options.outWidth ;
					height=options.outHeight ;
					int degrees = Utils.readPictureDegree(item.getImagePath()) ;
					// A rotation of 90 or 270 degrees swaps the sides, so a 4000x3000 photo with a
					// rotation of 90 is stored as 3000x4000.
					if(degrees%180!=0){
						int temp = width ;
						width=height ;
						height=temp ;
					}
				}
				item.setDisplayName(thumbImageName);
				saveItemList.add(item) ;
				NoticeResource r = saveNoticeResource(serverId,selectPicList.size()-i-1, item,width,height);
				picChooseDBService.saveNewPicChoose(item.getImageId(), item.getImagePath(), r.getId(), r.getResourceUrl(), indexType,item.getDataType());
				
				// Queues the new resource for upload under the notice's id, name and start date,
				// using the thumbnail name and the item's data type and duration.
				SynchronizeAction sa =new SynchronizeAction(null, r.getId(), indexType, 0, 0, r.getResourceUrl(), roleId,
						roleType,new Date(),new Date() , notice.getId(), notice.getName(), notice.getStartAt(), 0, 0, thumbImageName
						,item.getDataType(), item.getDataTime()) ;
				SynchronizeActionDBService.getInstance().saveOrUpdate(sa) ;
			} else {
				// Stored items are re-read by id. If the row is gone, nothing happens.
				NoticeResource ar = noticeResourceDBService.findById(Long.parseLong(item.getResourceId())) ;
				if (ar != null) {
						ar.setContent(item.getContent()) ;
						ar.setIdx(selectPicList.size()-i-1) ;
						ar.update() ;
				}
			}
		}
		//开启上传
		if(saveItemList.size()>0) {
			// When anything new was stored, the account's "new_uploading_flag_" preference is set
			// to false and AsyncSaveOriginalPic starts on its own thread with only the new items.
			PreferencesUtils.setBooleanPreference(this, "growPreference", "new_uploading_flag_"+accountId, false) ;
			AsyncSaveOriginalPic task = new AsyncSaveOriginalPic(saveItemList, accountId, this) ;
			new Thread(task).start() ;
		}
	}
	
	/**
	 * Builds and saves a local resource with zeroed counters and status 1. Its URL is the local
	 * file path; media data types also copy that path into dataUrl along with the duration.
	 */
	private NoticeResource saveNoticeResource(long serverId, int idx,ImageItem item ,int width ,int height) {
		NoticeResource r = new NoticeResource() ;
		r.setId(serverId) ;
		r.setNoticeId(notice.getId());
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
		if (GrowBookUtils.isMediaData(item.getDataType())) {
			r.setDataUrl(item.getImagePath());
			r.setDataTime(item.getDataTime());
		}
		this.noticeResourceDBService.saveOrUpdate(r);
		return r;
	}

	/**
	 * Runs on a background thread and posts the notice id to the delete endpoint. Only result 0
	 * removes local data and closes the screen. Other results, an empty response or bad JSON post
	 * no event, so the screen stays open.
	 */
	public void onEventAsync(DeleteAsyncEvent event){
		String url=GrowBookUtils.getBaseUrl(NoticeAddAndModifyActivity.this);
		url=url+"notice/delete";
		List<NameValuePair> values = new ArrayList<NameValuePair>() ;
		values.add(new BasicNameValuePair("id", notice.getId()+""));
		String str = BaseRequest.postRequest(url, values);
		if(StringUtil.hasLength(str)){
		    try {
		        int res =  new JSONObject(str).getInt("result");
		        if (res == 0) {
		            deleteRecord();
		        }
		    } catch (JSONException e) {
		        Log.e(LOG_TAG, "error", e);
		    }
		}
	}
	private void deleteRecord(){
		notice.deleteRecord(this, 
				accountId, 
				roleId, 
				roleType, 
				-1l, 
				indexType, 
				3, 
				6);
		eventBus.post(new FreshActMainEvent(DELETE_BACK_END));
	}
	
	
	/**
	 * Each flag is tested on its own, so one event can trigger several refreshes. ALL (47)
	 * refreshes the title and content, the grid, the visible range, the range type and the start
	 * date.
	 */
	public void onEventMainThread(FreshActMainEvent event){
		if((event.type&TITLE_CONTENT)==TITLE_CONTENT){
			if(notice!=null){
				recordTitle.setText(notice.getName());
				recordContent.setText(notice.getContent());
			}
		}
		
		if((event.type & SELECT_PIC)==SELECT_PIC){
			refreshGridView();
		}
		if((event.type &SELECT_VISIBLE_RANGE)==SELECT_VISIBLE_RANGE){
			freshRange();
		}
		if((event.type & SELECT_RANGE_TYPE)==SELECT_RANGE_TYPE){
			// The range-type row is shown and filled only for indexType 4. For every other index
			// type it is hidden, including for non-teachers.
			if(indexType==4){
				freshRangeType();
			}else{
				activity_type_layout.setVisibility(View.GONE);
			}
		}
		if((event.type&SELECT_START_TIME)==SELECT_START_TIME){
			freshTime();
		}
		if((event.type & CREATE_BACK_END)==CREATE_BACK_END){
			Intent intent =new Intent();
			setResult(RESULT_OK,intent) ;
				// A create result carries "create", the new notice id, indexType as objectType,
				// and the picture count from the event. An edit result carries only "update".
				if(isCreate){
					intent.putExtra("create", "create");
					intent.putExtra("objectId", notice.getId());
					intent.putExtra("objectType", indexType);
					intent.putExtra("picNum", event.picNum);
					ToastUtil.ImageToast(getApplicationContext(), R.drawable.add_success_right, "添加成功", Toast.LENGTH_SHORT);
				}else{
					intent.putExtra("update", "update");
				}
			finish();
		}
		// Re-enables the confirm button that was disabled at submission, so the user can try
		// again.
		if((event.type & ERROR)==ERROR){
			headBtnRight.setEnabled(true);
			showMsg(getString(R.string.response_data_errer_tip));
		}
		if((event.type&DELETE_BACK_END)==DELETE_BACK_END){
			Intent intent =new Intent();
			setResult(RESULT_OK,intent) ;
				intent.putExtra("delete", "delete");
			finish();
		}
	}

	private void freshRange() {	
		// A target name of "全校" is shown as "全园"; any other name is shown as it is.
		if(notice.getTargetNames().equals("全校")){
			visibleRange.setText("全园");
		}else {
			visibleRange.setText(notice.getTargetNames());
		}
	}


	private void freshRangeType() {
		DebugUtils.d(LOG_TAG, "freshRangeType=="+notice.getRangeType());
		// Range types 1, 2 and 3 map to their labels. Any other value leaves the previous text in
		// place.
		switch (notice.getRangeType()){
		case 1:
			tv_type.setText("家长");
			break;
		case 2:
			tv_type.setText("仅老师");
			break;
		case 3:
			tv_type.setText("老师和家长");
			break;
		}
	}
	
	private void freshTime(){
		String dateStr = DateUtil.parseDateToString(notice.getStartAt(),"yyyy年MM月dd日");
		startTime.setText(dateStr);
	}
	
	private void refreshGridView() {
		resetGridList() ;
		myAdapter.notifyDataSetChanged() ;
	}
	
	/**
	 * The selections come first in order, then one null for the add button, so an empty selection
	 * gives a grid with only the button.
	 */
	private void resetGridList() {
		gridviewPicList.clear();
		if(!selectPicList.isEmpty()){
			gridviewPicList.addAll(selectPicList);
		}
		gridviewPicList.add(null);
	}
	
	/**
	 * Serves two view types: image cells for items and the add button for the null entry. As a
	 * DragGridBaseAdapter, it lets NoScrollDragGridView reorder, hide and remove cells and switch
	 * the outer scroll on or off.
	 */
	private class MyGridAdapter extends BaseAdapter implements DragGridBaseAdapter{
		private LayoutInflater inflater ;
		private Context ctx ;
		private static final int LAYOUT_COUNT = 2 ;
		private static final int IMAGE_LAYOUT = 0 ;
		private static final int BUTTON_LAYOUT = 1 ;
		public MyGridAdapter(Context context) {
			ctx = context ;
			inflater =LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return gridviewPicList.size() ;
		}
		
		@Override
		public ImageItem getItem(int position) {
			return gridviewPicList.get(position) ;
		}
		
		@Override
		public void setScrollViewScrollable(boolean flag){
			myScrollView.setScrollable(flag);
		}
		
		@Override
		public long getItemId(int position) {
			return position ;
		}
		
		@Override
        public void reorderItems(int oldPosition, int newPosition) {
            ImageItem temp = getItem(oldPosition) ;
            if(oldPosition < newPosition) {
                for(int i=oldPosition ;i<newPosition ;i++) {
                    Collections.swap(gridviewPicList, i, i+1);
                }
            }else if(oldPosition > newPosition) {
                for(int i=oldPosition ;i>newPosition ;i--){
                    Collections.swap(gridviewPicList, i, i-1);
                }
            }
            gridviewPicList.set(newPosition, temp);
            resetSelectPicListIndex();
            notifyDataSetChanged();
        }
		
		 /**
		  * Copies the non-null grid entries in grid order, which drops the add-button null and
		  * keeps the dragged order.
		  */
		 private void resetSelectPicListIndex() {
	            selectPicList.clear();
	            for (ImageItem item : gridviewPicList) {
	                if (item != null) {
	                    selectPicList.add(item);
	                }
	            }
	        }
		 
		private int mHidePosition = -1;//这个是在删除item后，该位置上的item向前移动一格所要到达的位置，拖动gridView时，该位置隐藏，不显示。
		@Override
        public void setHideItem(int hidePosition) {
            this.mHidePosition = hidePosition;
            notifyDataSetChanged();
        }

        @Override
        public void removeItem(int removePosition) {
            gridviewPicList.remove(removePosition);
            notifyDataSetChanged();
        }
        
		/**
		 * Null entries draw as the add button and every other entry as an image cell, which
		 * matches the two types counted by getViewTypeCount.
		 */
		public int getItemViewType(int position) {
			ImageItem item = getItem(position);
			return item != null ? IMAGE_LAYOUT : BUTTON_LAYOUT;
		}

		public int getViewTypeCount() {
			return LAYOUT_COUNT;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageItem item = getItem(position) ;
			int type =  getItemViewType(position);
			MainImageHolder holder = null ;
			switch (type) {
			case IMAGE_LAYOUT:
				convertView = inflater.inflate(R.layout.class_room_list_item_grid_item, parent,false) ;
				holder = new MainImageHolder() ;
				holder.imageView = (ImageView)convertView.findViewById(R.id.imageview) ;
				holder.tvTimeDuration = (TextView) convertView.findViewById(R.id.tv_time_duration);
				convertView.setTag(holder) ;
				break;
			case BUTTON_LAYOUT:
				convertView = inflater
						.inflate(R.layout.activity_add_grow_record_grid_item_button, parent,false);
				GridItemAddBtnHolder holder1 = new GridItemAddBtnHolder() ;
				holder1.button = (Button) convertView.findViewById(R.id.add_image_btn) ;
				convertView.setTag(holder1) ;
				break ;
			}
			switch(type) {
			case IMAGE_LAYOUT:
				// GrowBookUtils chooses the image URL to show and sets the media duration text,
				// using the app's audio and video drawables for media items.
				String imageUrl = GrowBookUtils.getGridItemImageUrlAndSetMediaTime(ctx, item, holder.tvTimeDuration, app.getAudioDrawable(), app.getVideoDrawable()) ;
				mImageLoader.displayImage(imageUrl, holder.imageView, options);
				break ;
			case BUTTON_LAYOUT:
				break ;
		}
			if(position == mHidePosition){
                convertView.setVisibility(View.INVISIBLE);
            }
			return convertView ;
		}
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
			case R.id.activity_type_textview:
				showSendRange();
				break;
			case R.id.visible_range_textview:
				if (notice != null) {
					Intent intent = new Intent();
					intent.setClass(this, SelectRangeActivity.class);
					intent.putExtra("targetType", notice.getTargetType());
					intent.putExtra("targetIds",notice.getTargetIds());
					intent.putExtra("targetSchoolIdOrClassId", targetSchoolIdOrClassId);
					startActivityForResult(intent, SELECT_VISIBLE_RANGE);
				}
				break;
			case R.id.del_btn:
				deleteConfirmFinish();
				break;
			case R.id.head_btn_left:
				confirmFinish();
				break;
			// Submits only when the form is valid and the network is up; otherwise nothing is
			// posted. The button is disabled to block a second submit until ERROR turns it back on
			// or success closes the screen.
			case R.id.head_btn_right:
				if (validate()) {
	            	if(NetworkUtil.isNetworkAvailable(this)){
	         			mImageLoader.clearMemoryCache();
						headBtnRight.setEnabled(false);
	        			eventBus.post(new SaveAsyncEvent());
					}
				}
				break;
		}
	}

	private class SaveAsyncEvent{}
	
	/**
	 * Checks run in order and stop at the first failure, which shows its message. The trimmed
	 * title must not be empty and must be at most 15 characters, so 16 fails. The trimmed content
	 * may be at most 1000 characters, and there must be enough free space for the selections.
	 */
	private boolean validate() {
		String title = recordTitle.getText().toString().trim();
		String content = recordContent.getText().toString().trim();
		if (!StringUtil.hasLength(title)) {
			showMsg("请您输入标题");
		}else if(title.length() > 15){
			showMsg("标题长度大于15字");
		}else if(content.length() > 1000){
			showMsg("内容长度大于1000字");
		}else if(!GrowBookUtils.validateFreeSpace(selectPicList)){
			showMsg("存储空间不足，请删除部分文件后重试");
		}else  {
			return true;
		}
		return false;
	}

	/**
	 * The dialog is created once, starting from the notice's start date. Later openings reset it
	 * to the current start date. Confirming writes the chosen date back to notice and refreshes
	 * the date label.
	 */
	private void showStartTime(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(notice.getStartAt());
		if (dialog == null) {
			dialog = new MyDatePickerDialog(this, R.style.myDialogTheme, "创建日期", calendar,
					new MyDatePickerDialog.MyDatePickerDialogListener() {
	
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
	
							case R.id.sure_btn:
								notice.setStartAt(dialog.getSetCalendar().getTime());
								eventBus.post(new FreshActMainEvent(SELECT_START_TIME));
								dialog.dismiss();
								break;
							}
	
						}
					});
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.dateDialogStyle); // 添加动画
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setLayout(lp.width, lp.height);
		} else {
			dialog.setCalendar(calendar);
		}
		dialog.show();
	}
	
	/**
	 * The range dialog is created once with the notice's range type preselected, and later
	 * openings re-select that type. Confirming writes the choice to both notice and range and
	 * refreshes the type label.
	 */
	private void showSendRange() {
		if (rangeDialog == null) {
			
			range = notice.getRangeType();
			DebugUtils.d(LOG_TAG, "range=="+range);
			rangeDialog = new MyShowRangeDialog(this, R.style.myDialogTheme, "发送对象", range,new String[]{ "老师和家长", "仅老师"}, new MyShowRangeDialog.MyShowRangeDialogListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {

					case R.id.sure_btn:
						notice.setRangeType(rangeDialog.getRange());
						range=rangeDialog.getRange();
						DebugUtils.d(LOG_TAG, "sure_btn,range=="+range);
						DebugUtils.d(LOG_TAG, "rangeDialog.getRange()=="+rangeDialog.getRange());
						eventBus.post(new FreshActMainEvent(SELECT_RANGE_TYPE));
						rangeDialog.dismiss();
						break;
					default:
						break;
					}
				}

			});
			rangeDialog.setCanceledOnTouchOutside(true);
			Window window = rangeDialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.dateDialogStyle); // 添加动画
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setLayout(lp.width, lp.height);
		} else {
			rangeDialog.setDate(notice.getRangeType());
		}
		rangeDialog.show();
	}

	/**
	 * Created once and reused. Confirming closes the screen without saving. The back key also goes
	 * through here.
	 */
	private void confirmFinish(){
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(NoticeAddAndModifyActivity.this)
					.setMessage("您确定要放弃此次操作？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							NoticeAddAndModifyActivity.this.finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							alertDialog.dismiss();
						}
					}).create();
		}
		alertDialog.show();
	}

	/**
	 * Confirming starts the delete only when the network is available; otherwise the dialog closes
	 * and nothing happens.
	 */
	private void deleteConfirmFinish(){
		if (deleteDialog == null) {
			deleteDialog = new AlertDialog.Builder(NoticeAddAndModifyActivity.this)
					.setMessage("您确定要删除吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							deleteNotice();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							deleteDialog.dismiss();
						}
					}).create();
		}
		deleteDialog.show();
	}
	private void deleteNotice(){
		if (NetworkUtil.isNetworkAvailable(this)) {
			eventBus.post(new DeleteAsyncEvent());
		}
	}
	private class DeleteAsyncEvent{}
	
	/**
	 * type holds the OR of the flags to handle. picNum is used only by CREATE_BACK_END and is 0
	 * for every other event.
	 */
	private class FreshActMainEvent{
		public int type ;
		public int picNum ;
		public FreshActMainEvent(int type){
			this(type, 0) ;
		}
		public FreshActMainEvent(int type ,int picNum){
			this.type=type ;
			this.picNum=picNum ;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC:
				if (data.hasExtra("photograph")) {
					ImageItem imageItem = data.getParcelableExtra("photograph") ;
					selectPicList.add(imageItem);
				}else if(data.hasExtra("selectPicList")) {
					ArrayList<ImageItem> tempItemList = data.getParcelableArrayListExtra("selectPicList") ;
					selectPicList.addAll(tempItemList) ;
				}
				eventBus.post(new FreshActMainEvent(SELECT_PIC));
				break;
			case SELECT_VISIBLE_RANGE:
				if (data.hasExtra("targetType")) {
					// When the result has no target type, the default is 1 for the class index
					// type (3) and 3 otherwise. The names and ids are taken from the result too.
					notice.setTargetType(data.getIntExtra("targetType", indexType==3 ? 1:3));
					notice.setTargetNames(data.getStringExtra("targetNames")) ;
					notice.setTargetIds(data.getStringExtra("targetIds")) ;
					eventBus.post(new FreshActMainEvent(SELECT_VISIBLE_RANGE)); // 刷新可见范围
				}
				break ;
			case VIEW_PIC_INFO:
				// The returned list replaces the selection and can reorder it, change captions or
				// drop items. If no list comes back, the selection ends up empty. Removed ids are
				// added to delList for the next update.
				selectPicList.clear() ;
				if(data.hasExtra("selectPicList")) {
					selectPicList = data.getParcelableArrayListExtra("selectPicList") ;
				}
				ArrayList<String> tempList = data.getStringArrayListExtra("delList") ;
				if(tempList != null && !tempList.isEmpty()) {
					delList.addAll(tempList) ;
				}
				eventBus.post(new FreshActMainEvent(SELECT_PIC));
				break ;
			}
		}
	}
	
	/**
	 * Runs on a background thread and posts the school id to the class search endpoint. On result
	 * 0 it parses the classes into a local list, adding a "没有结果" placeholder with id -1 when the
	 * list is empty.
	 */
	public void onEventAsync(final RequestDataEvent event){
			String url = GrowBookUtils.getBaseUrl(NoticeAddAndModifyActivity.this);
	        url=url+"school/serchSchoolClass";
	        
	        List<NameValuePair> values = new ArrayList<NameValuePair>() ;
	        values.add(new BasicNameValuePair("schoolId", ""+targetSchoolIdOrClassId));
	        String res = BaseRequest.postRequest(url, values);
	        DebugUtils.d(LOG_TAG,"res=="+res);
	        if(res !=null){
	            JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(res);
					int result = jsonObject.getInt("result");
					if (result == 0) {
						List<SchoolClass2> classList = new ArrayList<SchoolClass2>();
						classList = JsonParseUtil.parseSchoolClass2s(jsonObject.getJSONArray("data"), 1);
						if(classList.size()==0){
							DebugUtils.d(LOG_TAG, "没有结果");
							SchoolClass2 clssSchoolClass= new SchoolClass2(0, -1l , "没有结果", "没有结果", 0);
							classList.add(clssSchoolClass);
						}else{
							DebugUtils.d(LOG_TAG, "classList.getID======"+classList.get(1).getId());
						}
						
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	            
	        }
	}
	@Override
	public void onBackPressed() {
		confirmFinish();
	}

}
