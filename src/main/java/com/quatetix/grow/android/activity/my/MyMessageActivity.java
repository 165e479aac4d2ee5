/*
 * Screen listing the current identity's messages, stored locally and paged into a pull-to-refresh
 * list. Blocking work (server sync, database reads, detail requests, merge and clear calls) is
 * posted as small event objects to eventBus and handled in the onEventAsync methods. Results come
 * back as MainRefreshEvent or MyMainThreadEvent to the onEventMainThread handlers, which update
 * mList, the adapter and any dialogs. Opening a message fetches and saves its related record, then
 * starts the detail screen. The adapter gets click listeners from the public inner listener
 * classes and calls back through contentClicked and contentLongClicked.
 */
package com.quatetix.grow.android.activity.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.act.ActInfoDetailActivity;
import com.quatetix.grow.android.activity.act.AttendenceActivity;
import com.quatetix.grow.android.activity.act.WebViewWithTitleBarActivity;
import com.quatetix.grow.android.activity.adapter.MyMessageAdapter;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.Blog;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.CookBook;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Message;
import com.quatetix.grow.android.db.entity.Notice;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.dbservice.ActivityDBService;
import com.quatetix.grow.android.dbservice.AlbumDBService;
import com.quatetix.grow.android.dbservice.BlogDBService;
import com.quatetix.grow.android.dbservice.CookBookDBService;
import com.quatetix.grow.android.dbservice.MessageDBService;
import com.quatetix.grow.android.dbservice.NoticeDBService;
import com.quatetix.grow.android.myentity.MyGrowData;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.quatetix.grow.android.widget.MyConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity{	
	
	/**
	 * Selectors for the MainRefreshEvent handler: append a page, report a clear, or patch one
	 * message's status in place.
	 */
	private static final int TYPE_REFRESH_LIST = 1;
	private static final int TYPE_CLEAR_ALL = 2;
	private static final int TYPE_MERGE_CHILD = 3;
	
	private PullToRefreshListView refreshListView;	
	private LinearLayout loadingBar;	
	private Button headBtnLeft;
	private Button headBtnRight;
	private TextView headTitle;
	private Button btnClipBoard;
	private MyMessageAdapter adapter;
	private BaseApplication app;
	/**
	 * Backing list shared with the adapter; when nothing is loaded it holds one null entry, so
	 * callers must null-check items.
	 */
	private ArrayList<Message> mList = new ArrayList<Message>();
	/**
	 * roleId and roleType identify the current identity; they scope every message query and are
	 * sent as targetId/targetType on requests.
	 */
	private long roleId;
	private int roleType;
	private MyConfirmDialog mergeDialog;

	/**
	 * Set by AcceptClickListener and read only when the merge dialog's positive button is pressed,
	 * so it reflects the latest accept click.
	 */
	private int acceptMessagePosition;
	private Identity identity;
	private Dialog clipDialog;
	/**
	 * Text the clip dialog's button copies, prepared in showClipDialog.
	 */
	private String clipBoardContent; 					
	/**
	 * Blocks a second detail screen when several detail lookups finish before this screen is
	 * resumed again; reset in onResume.
	 */
	private boolean isActivityStarted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		// Views must be bound before listeners are attached and before initdata sets the adapter
		// on refreshListView.
		initViews();
		setUpListeners();
		initdata();
	}

	private void setUpListeners() {
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header takes position 0
				Message mes = mList.get(position - 1);
				
				if(mes != null){
					// Message types 2 and 3 fetch the linked record before opening it, 1 and 15
					// open a page directly from the sender head URL, and any other type does
					// nothing.
					switch (mes.getType()) {
					case 2:
					case 3:
						if(NetworkUtil.isNetworkAvailable(MyMessageActivity.this)) {
							// Object types 7 and 8 never trigger a detail request from a click;
							// offline clicks are ignored silently.
							if(mes.getObjectType() != 7 && mes.getObjectType() != 8){
								eventBus.post(new RequestItemDataEvent(mes));
							}
						}
						break;
					case 1:
						Intent intent = new Intent(MyMessageActivity.this,
								AttendenceActivity.class);
						intent.putExtra("url", mes.getSenderHeadUrl());
						startActivity(intent);
						break;
					case 15:
						Intent sysIntent = new Intent(MyMessageActivity.this,
								WebViewWithTitleBarActivity.class);
						sysIntent.putExtra("url", mes.getSenderHeadUrl());
						startActivity(sysIntent);
						
						break;
					default:
						break;
					}
				}
			}
		});
		
		// Because the list pulls only from the end, a refresh loads the next local page instead of
		// reloading from the top.
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshBase) {			
				queryLocalMessages();
			}
		});
	}
	
	/**
	 * Builds the detail Intent from values computed in the async handler; objectType is given
	 * indexType, not the message's own object type.
	 */
	private void gotoItemPage(Message mes, String content, int likeCount, boolean iLike, int indexType, MyGrowData growData){
		
		Intent intent = new Intent(this, ActInfoDetailActivity.class);				
		intent.putExtra("objectId", mes.getObjectId());
		intent.putExtra("objectType", indexType);
		intent.putExtra("from", 1);
		intent.putExtra("content", content);
		intent.putExtra("likeNum", likeCount);
		intent.putExtra("iLike", iLike);
		intent.putExtra("indexType", indexType);	
		
		// Record types attach a medium-size image URL when the message carries one; growth data
		// types 7/8 attach the MyGrowData parcel instead.
		switch (mes.getObjectType()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 10:
		case 11:
		case 12:
		case 13:
			if(StringUtil.hasLength(mes.getObjectImageUrl())) {
				intent.putExtra("url", GrowBookUtils.getImageUrl(this, mes.getObjectImageUrl(), "m", mes.getObjectImageRotate()));
			}
			break;
		case 7:
		case 8:
			if(growData != null){
				intent.putExtra("object", growData);
			}
			break;
		default:
			break;
		}
		startActivity(intent);
	}
	
	/**
	 * Loads the record a message points to and turns it into display values; flag stays false when
	 * the record or the referenced resource is missing, which makes the main-thread handler show
	 * an alert. A JSONException posts nothing, so the user sees no response.
	 */
	public void onEventAsync(RequestItemDataEvent event){
		Message mes = event.mes;	
		
		boolean flag = false;
		String content = "";
		int likeCount = 0;
		boolean iLike = false;
		int indexType = 0;
		MyGrowData myGrowData = null;
		
		try { 
			// Returns null for types 7 and 8 and for any failed or non-zero result, so every
			// branch below null-checks it.
			Object object = requestRecordDetail(mes);
			
			switch (mes.getObjectType()) {
			case 1:
				if(object != null){
					Album album = (Album) object;

					// Example: name "Trip" with content "Zoo" gives "Trip【Zoo】"; empty content
					// gives just "Trip".
					content = album.getName() + (StringUtil.hasLength(album.getContent()) ? ("【" + album.getContent() + "】") : "");
					likeCount = album.getLikeCount();
					iLike = album.getILike();
					indexType =  1;
					flag = true;
				}
				break;
			case 2:
				if(object != null){
					Activiti act = (Activiti) object;
					
					content = act.getName() + (StringUtil.hasLength(act.getContent()) ? ("【" + act.getContent() + "】") : "");
					likeCount = act.getLikeCount();
					iLike = act.getILike();
					indexType = 2;
					flag = true;
				}
				break;
			case 3:
				if(object != null){
					Notice notice = (Notice) object;
					
					content = notice.getName() + (StringUtil.hasLength(notice.getContent()) ? ("【" + notice.getContent() + "】") : "");
					likeCount = notice.getLikeCount();
					iLike = notice.getILike();
					// Notices with noticeType 4 use index type 4; every other notice uses 3.
					indexType = notice.getNoticeType() == 4 ? 4 : 3;
					flag = true;
				}
				break;
				
			// Types 4 to 6 refer to one resource inside an album, activity or notice; its like
			// data comes from the resource whose id equals the message's sourceId, and content
			// stays empty.
			case 4:
			case 5:
			case 6:
				if(object != null){
	
					LikeObject lo  = null;
					if(mes.getObjectType() == 4) {
						Album album = (Album) object;
						lo = getResourceLikeObject(album.getAlbumResourceList(), mes.getSourceId());
					} else if(mes.getObjectType() == 5) {
						Activiti act = (Activiti) object;
						lo = getResourceLikeObject(act.getActivityResourceList(), mes.getSourceId());
					} else if(mes.getObjectType() == 6) {
						Notice notice = (Notice) object;
						lo = getResourceLikeObject(notice.getNoticeResourceList(), mes.getSourceId());
					}
					
					// If no resource matches sourceId, flag stays false and the message is treated
					// as deleted.
					if(lo != null) {
						likeCount = lo.likeCount;
						iLike = lo.iLike;

						if(mes.getObjectType() == 4) {
							indexType = 1;
						} else if(mes.getObjectType() == 5) {
							indexType = 2;
						} else if(mes.getObjectType() == 6) {
							Notice notice = (Notice) object;
							indexType = notice.getNoticeType() == 4 ? 4 : 3;
						}
						
						flag = true;
					}
				}
				break;
			// Growth data is read from the message's own info JSON, not from the server; without a
			// spaceIndex object flag stays false.
			case 7:
			case 8:
				if(StringUtil.hasLength(mes.getInfo())){
					JSONObject obj = new JSONObject(mes.getInfo());
					if(!obj.isNull("spaceIndex")){
						JSONObject siObj = obj.getJSONObject("spaceIndex");
						
						// The value is the height when present, otherwise the weight.
						myGrowData = new MyGrowData(
								JsonUtil.getString(siObj, "senderName"), GrowBookUtils.getHeadUrl(this, JsonUtil.getString(siObj, "senderHeadUrl")), 
								null, mes.getGrowDataType(),
								siObj.isNull("height") ? JsonUtil.getDouble(siObj, "weight") : JsonUtil.getDouble(siObj, "height"), 
								JsonUtil.getDate(siObj, "startAt"));
						likeCount = JsonUtil.getInt(siObj, "likeCount");
						iLike = JsonUtil.getBoolean(siObj, "iLike");
						indexType = mes.getObjectType() == 7 ? 7 : 8;
						flag = true;
					}
				}
				break;

			case 10:
				if(object != null){
					Blog blog = (Blog) object;
					
					content = blog.getName() + (StringUtil.hasLength(blog.getContent()) ? ("【" + blog.getContent() + "】") : "");
					likeCount = blog.getLikeCount();
					iLike = blog.getILike();
					indexType = 5;
					flag = true;
				}
				break;
			case 11:
				if(object != null){

					Blog blog = (Blog) object;
					LikeObject lo = getResourceLikeObject(blog.getBlogResourceList(), mes.getSourceId());
					if(lo != null) {
						likeCount = lo.likeCount;
						iLike = lo.iLike;
						indexType = 5;
						flag = true;
					}
				}
				break;
				
			case 12:
				if(object != null){
					CookBook cookBook = (CookBook) object;
					
					content = cookBook.getName() + (StringUtil.hasLength(cookBook.getContent()) ? ("【" + cookBook.getContent() + "】") : "");
					likeCount = cookBook.getLikeCount();
					iLike = cookBook.getILike();
					indexType = 6;
					flag = true;
				}
				break;
			case 13:
				if(object != null){
					CookBook cookBook = (CookBook) object;
					LikeObject lo = getResourceLikeObject(cookBook.getCookBookResourceList(), mes.getSourceId());
					if(lo != null) {
						likeCount = lo.likeCount;
						iLike = lo.iLike;
						indexType = 6;
						flag = true;
					}
				}
				break;
			default:
				break;
			}
			
			// Posted even when flag is false so the UI can report the missing record.
			eventBus.post(new MyMainThreadEvent(mes, flag, content, likeCount, iLike, indexType, myGrowData));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear search for the resource with the given id; returns null for a null or empty list or
	 * when no id matches.
	 */
	private LikeObject getResourceLikeObject(List<? extends RecordResource> list, Long sourceId) {
		LikeObject lo = null;
		if(list != null && !list.isEmpty()) {
			for (RecordResource resource : list) {
				if(resource.getId().longValue() == sourceId){
					lo = new LikeObject();
					lo.iLike = resource.getILike();
					lo.likeCount = resource.getLikeCount();
					break;
				}
			}
		}
		return lo;
	}

	/**
	 * Posts to the detail endpoint for the record type, parses the data object and saves it
	 * through the matching DB service, returning what saveOrUpdate returns. Returns null for a
	 * null or zero objectId, an unknown type, an empty response or a non-zero result.
	 */
	private Object requestRecordDetail(Message mes) throws JSONException {
		
		Object object = null;
		
		String str = "";
		if(mes.getObjectId() != null && mes.getObjectId() != 0l){
			String url = GrowBookUtils.getBaseUrl(this);
			
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", "" + mes.getObjectId()));
			values.add(new BasicNameValuePair("targetId", "" + roleId));
			values.add(new BasicNameValuePair("targetType", "" + roleType));
			
			// Paired types share one endpoint: 1/4 album, 2/5 activity, 3/6 notice, 10/11 blog,
			// 12/13 cookbook; the second of each pair names a resource inside the record.
			switch (mes.getObjectType()) {
			case 1:
				str = BaseRequest.postRequest(url + "album/detail", values);
				break;
			case 2:
				str = BaseRequest.postRequest(url + "activity/detail", values);
				break;
			case 3:
				str = BaseRequest.postRequest(url + "notice/detail", values);
				break;
			case 4:
				str = BaseRequest.postRequest(url + "album/detail", values);
				break;
			case 5:
				str = BaseRequest.postRequest(url + "activity/detail", values);
				break;
			case 6:
				str = BaseRequest.postRequest(url + "notice/detail", values);
				break;
			case 10:
				str = BaseRequest.postRequest(url + "blog/detail", values);
				break;
			case 11:
				str = BaseRequest.postRequest(url + "blog/detail", values);
				break;
			case 12:
				str = BaseRequest.postRequest(url + "cookBook/detail", values);
				break;
			case 13:
				str = BaseRequest.postRequest(url + "cookBook/detail", values);
				break;
			default:
				break;
			}
			
			if(StringUtil.hasLength(str)){
				JSONObject obj = new JSONObject(str);
				// A response without an integer result field throws JSONException to the caller.
				int res = obj.getInt("result");
				if (res == 0) {				
					JSONObject dataObj = obj.getJSONObject("data");
					switch (mes.getObjectType()) {
					case 1:
					case 4:
						
						Album album = JsonParseUtil.parseAlbum(dataObj);
						if(album != null) {
							object = AlbumDBService.getInstance().saveOrUpdate(album);
						}
						break;
					case 2:
					case 5:
						Activiti act = JsonParseUtil.parseActiviti(dataObj);
						if(act != null) {
							object = ActivityDBService.getInstance().saveOrUpdate(act);
						}
						break;
					case 3:
					case 6:
						Notice notice = JsonParseUtil.parseNotice(dataObj);
						if(notice != null) {
							object = NoticeDBService.getInstance().saveOrUpdate(notice);
						}
						break;
					case 10:
					case 11:
						Blog blog = JsonParseUtil.parseBlog(dataObj);
						if(blog != null) {
							object = BlogDBService.getInstance().saveOrUpdate(blog);
						}
						break;
					case 12:
					case 13:
						CookBook cookBook = JsonParseUtil.parseCookBook(dataObj);
						if(cookBook != null) {
							object = CookBookDBService.getInstance().saveOrUpdate(cookBook);
						}
						break;
					default:
						break;
					}
				}
			}
		}
		
		return object;
	}
	
	/**
	 * Opens the detail page when the record was found, at most once until onResume resets the
	 * guard; otherwise shows a one-button alert dialog.
	 */
	public void onEventMainThread(MyMainThreadEvent event){
		if(event.flag){
			if (!isActivityStarted) {
				isActivityStarted = true;
				gotoItemPage(event.mes, event.content, event.likeCount, event.iLike, event.indexType, event.growData);
			}
		} else {
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示信息").setMessage("该条信息已经被删除").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			
			dialog.show();
		}
	}
	
	/**
	 * Like state of a single resource inside a record, filled by getResourceLikeObject.
	 */
	private class LikeObject{
		public boolean iLike;
		public int likeCount;
	}
	
	/**
	 * Carries the values computed in the async detail handler to the main-thread handler.
	 */
	private class MyMainThreadEvent{
		Message mes;
		boolean flag;
		String content;
		int likeCount;
		boolean iLike;
		int indexType;
		MyGrowData growData;
		
		public MyMainThreadEvent(Message mes, boolean flag, String content, int likeCount, boolean iLike, int indexType, MyGrowData growData){
			this.mes = mes;
			this.flag = flag;
			this.content = content;
			this.likeCount = likeCount;
			this.iLike = iLike;
			this.indexType = indexType;
			this.growData = growData;
		}
	}
	
	/**
	 * Posted from list clicks to start the detail lookup off the main thread.
	 */
	private class RequestItemDataEvent{
		Message mes;
		public RequestItemDataEvent(Message mes) {
			this.mes = mes;
		}
	}
	
	
	private void initViews(){
		headTitle = (TextView) findViewById(R.id.head_title);
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		headBtnRight = (Button) findViewById(R.id.head_btn_right);
		loadingBar = (LinearLayout) findViewById(R.id.loadingbar);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);	
		
		headTitle.setText(R.string.my_messages);	
		headBtnRight.setText("清空");
	}	

	/**
	 * Reads the current identity from the application before the first request, because requests
	 * and queries use roleId and roleType.
	 */
	private void initdata(){
		app = (BaseApplication) getApplication();
		roleId = app.getIdentityId();
		roleType = app.getIdentityType();
		identity = app.getCurrentIdentity();
		
		adapter = new MyMessageAdapter(this, mList);
		refreshListView.setAdapter(adapter);
		
		// Only the end proxy's labels are set, since PULL_FROM_END never shows the start header.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		
		// Starts with a server sync when online; offline it shows the local store directly.
		requestData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Allows the next click to open a detail screen after returning here.
		isActivityStarted = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clearing first makes the local query start at offset 0, so the first page is reloaded
		// instead of appended.
		mList.clear();
		queryLocalMessages();
	}
	
	@Override
	protected void onDestroy() {
		// Dialogs are dismissed before the activity is torn down so their windows are not left
		// attached to it.
		hideDialog();
		hideClipDialog();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_left:
			finish();
			break;
		case R.id.head_btn_right:
			// Clearing runs in the ClearAllEvent handler, which empties both the list and the
			// local store for this identity.
			eventBus.post(new ClearAllEvent());
			break;
		case R.id.btn_clip_board:
			// Copies the text prepared by showClipDialog, then closes the clip dialog.
			ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			cm.setText(clipBoardContent);
			Log.d("ClipBoard", clipBoardContent);
			hideClipDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * In both branches the list ends up filled from the local store; online the sync runs first.
	 */
	private void requestData(){
		if(NetworkUtil.isNetworkAvailable(this)){			
			eventBus.post(new RequestDataEvent());
		}else{
			queryLocalMessages();
		}
	}
	
	private class RequestDataEvent{}
	
	private void queryLocalMessages(){
		eventBus.post(new RequestLocalDataEvent());
	}
	
	private class RequestLocalDataEvent{}
	
	/**
	 * Single UI update path for all list changes; it hides the loading bar, applies the change,
	 * re-adds the empty placeholder if needed, and ends the pull animation.
	 */
	public void onEventMainThread(MainRefreshEvent event){
		loadingBar.setVisibility(View.GONE);
		
		List<Message> list = event.list;			
		switch (event.type) {
		case TYPE_REFRESH_LIST:
			if(list != null && !list.isEmpty()) {
				// one extra row is queried to tell whether more pages remain
				if(list.size() <= 20){					
					ToastUtil.showToast(this, R.string.load_complete_tip, 0);
				}else{
					// Example: 21 rows returned means more exist, so only 20 are kept; 7 rows
					// means this is the last page and the completion toast is shown.
					list = list.subList(0, 20);
				}					
				
				// Appending makes mList.size() the offset for the next local query, e.g. 40 after
				// two full pages.
				mList.addAll(list);
			}else{
				ToastUtil.showToast(this, R.string.load_complete_tip, 0);
			}
			break;
		// The list was already cleared in the async handler, so only the placeholder and toast
		// remain.
		case TYPE_CLEAR_ALL:
			ToastUtil.showToast(this, "信息已清空", 0);
			break;
		case TYPE_MERGE_CHILD:
			Message mes = event.mes;
			if(mes != null){
				for(Message m : mList){
					// Matches by id rather than by reference, since the merged message may be a
					// different object than the one shown.
					if(m != null && m.getId().compareTo(mes.getId()) == 0){
						m.setStatus(mes.getStatus());
					}
				}
			}
			break;
		default:
			break;
		}
		
		// a null entry lets the adapter show its empty view
		if(mList.isEmpty()){
			mList.add(null);
		}			
		// Passing mList each time keeps the adapter and this screen on the same list.
		adapter.setList(mList);
		refreshListView.onRefreshComplete();
	}
	
	private class MainRefreshEvent{	
		List<Message> list;
		int type;	
		Message mes;
		
		public MainRefreshEvent(List<Message> list, int type, Message mes){
			this.list = list; 
			this.type = type;
			this.mes = mes;
		}
	}
	
	
	/**
	 * Fetches messages from the server and stores them; the local page is read afterwards whatever
	 * the sync's outcome, so cached messages still appear on failure.
	 */
	public void onEventAsync(RequestDataEvent event){
		String url = GrowBookUtils.getBaseUrl(this) + "message/findMessage/V3.3";			
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("targetId", "" + roleId));
		values.add(new BasicNameValuePair("targetType", "" + roleType));
		
		String result = BaseRequest.postRequest(url, values);
		parseData(result);
			
		queryLocalMessages();
	}
	
	/**
	 * Saves parsed messages only when result is 0; malformed JSON is logged and ignored.
	 */
	private void parseData(String str){
		try {
			if(StringUtil.hasLength(str)){
				JSONObject obj = new JSONObject(str);
				int res = obj.getInt("result");
				if (res == 0) {
					List<Message> list = JsonParseUtil.parseMessages(obj.getJSONArray("data"),roleId,roleType);
					MessageDBService.getInstance().save(list);
				}
					
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void onEventAsync(RequestLocalDataEvent event){
		// Asks for 21 rows starting at the current list size; the extra row tells the UI handler
		// whether another page exists.
		List<Message> list = MessageDBService.getInstance().findByPageOrderByDate(roleId, roleType, mList.size(), 21);
		eventBus.post(new MainRefreshEvent(list, TYPE_REFRESH_LIST, null));
	}
	
	public void onEventAsync(ClearAllEvent event){
		mList.clear();
		// Deletes only the messages owned by the current identity.
		MessageDBService.getInstance().clearAllByOwnerIdAndOwnerType(roleId,roleType);
		eventBus.post(new MainRefreshEvent(new ArrayList<Message>(), TYPE_CLEAR_ALL, null));
	}
	
	private class ClearAllEvent{}

	/**
	 * Type 1 (accept) calls the merge endpoint and updates the message only if GrowBookUtils.zan
	 * reports success; type 2 (ignore) updates it with no request.
	 */
	public void onEventAsync(MergeEvent event){
		Message mes = event.mes;
		if(mes != null){
			switch (event.type) {
			case 1:
				String url = GrowBookUtils.getBaseUrl(this)
						+ "child/mergeChild";
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("childId", ""
						+ mes.getSenderChildId()));
				values.add(new BasicNameValuePair("targetChildId", ""
						+ mes.getTargetChildId()));
				
				if(GrowBookUtils.zan(url, values)){
					updateMessageAndRefresh(mes, event.type);
				}
				
				break;
			case 2:
				updateMessageAndRefresh(mes, event.type);
				break;
			default:
				break;
			}
		}
	}
	
	private class MergeEvent{
		Message mes;
		int type;
		public MergeEvent (Message mes, int type){
			this.mes = mes;
			this.type = type;
		}
	}
	
	/**
	 * The event type becomes the stored status, so accepted messages get 1 and ignored ones 2; the
	 * row is saved and the visible copy patched via TYPE_MERGE_CHILD.
	 */
	private void updateMessageAndRefresh(Message mes, int status){
		mes.setStatus(status);
		mes.update();
		eventBus.post(new MainRefreshEvent(null, TYPE_MERGE_CHILD, mes));
	}

	/**
	 * The dialog is built and wired once; later calls only show it again, so the title keeps the
	 * identity name from the first build.
	 */
	private void showDialog() {
		if (mergeDialog == null) {
			mergeDialog = new MyConfirmDialog(this);
			mergeDialog.showDialog(R.layout.dialog_merge, 0, 0);
			TextView title = (TextView) mergeDialog.findViewById(R.id.title);
			TextView content = (TextView) mergeDialog.findViewById(R.id.text_view);
			Button negativeBtn = (Button) mergeDialog.findViewById(R.id.negativeBtn);
			Button positiveBtn = (Button) mergeDialog.findViewById(R.id.positiveBtn);
			
			title.setText("亲爱的" + identity.getName() + getIdentityRelation());
			content.setText(getString(R.string.merge_info));
					
			negativeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mergeDialog.dismiss();
				}
			});

			positiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mergeDialog.dismiss();
					// Reads acceptMessagePosition at press time, so the message is whichever row
					// was accepted last.
					eventBus.post(new MergeEvent(
							mList.get(acceptMessagePosition), 1));
				}
			});
		} else {
			mergeDialog.show();
		}
	}
	
	private void hideDialog() {
		if (mergeDialog != null) {
			mergeDialog.dismiss();
		}
	}
	
	/**
	 * Uses the child's relation when the identity is a Child with a non-empty relation, otherwise
	 * the default label.
	 */
	private String getIdentityRelation(){
		String result = "家长";
		if(identity instanceof Child){
			String relation = ((Child) identity).getRelation();
			if(StringUtil.hasLength(relation)){
				result = relation;
			}
		}
		return result;
	}

	/**
	 * Same detail lookup as a row click, but position indexes mList directly with no header
	 * offset.
	 */
	public void contentClicked(int position) {
		Message mes = mList.get(position);
		if (mes != null) {
			if (NetworkUtil.isNetworkAvailable(MyMessageActivity.this)) {
				if (mes.getObjectType() != 7 && mes.getObjectType() != 8) {
					eventBus.post(new RequestItemDataEvent(mes));
				}
			}
		}
	}
	
	public void contentLongClicked(String content) {
		showClipDialog(content);
	}

	/**
	 * Adapter-facing listener; the row position must be set with setPosition before a click, and
	 * the dialog opens only when online.
	 */
	public class AcceptClickListener implements View.OnClickListener {
		private int position;
		
		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			acceptMessagePosition = position;
			if (NetworkUtil.isNetworkAvailable(MyMessageActivity.this)) {
				showDialog();
			}
		}
	}

	/**
	 * Posts an ignore MergeEvent for the row at the stored position without asking for
	 * confirmation.
	 */
	public class IgnoreClickListener implements View.OnClickListener {
		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			eventBus.post(new MergeEvent(mList.get(position), 2));
		}
	}
	
	/**
	 * Opens the dialer pre-filled with the number rather than placing the call; numbers
	 * PhoneNumberUtils.isGlobalPhoneNumber rejects are ignored.
	 */
	public class CallClickListener implements View.OnClickListener{
		private String phoneNumber;
		
		public String getPhoneNumber() {
			return phoneNumber;
		}
		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}
		@Override
		public void onClick(View v) {
			boolean isPhoneNumber;
			isPhoneNumber = PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber);
			if(isPhoneNumber){
				Intent i = new Intent();
				i.setAction(Intent.ACTION_DIAL);
				i.setData(Uri.parse("tel:" + phoneNumber));
				startActivity(i);
			}			
		}		
	}
	

	/**
	 * Builds the clip dialog once and reuses it; each call only recomputes the text to copy.
	 */
	private void showClipDialog(String content) {
		if (clipDialog == null) {
			clipDialog = new Dialog(this);		
			clipDialog.setContentView(R.layout.dialog_clip_board);

			Window window = clipDialog.getWindow();
			window.setBackgroundDrawableResource(R.color.vifrification);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.CENTER;
			// Example: on a 1080-pixel-wide screen the dialog is 864 pixels wide.
			wl.width = (int) (ScreenUtil.screenWidthPixels(this) * 0.8);
			window.setAttributes(wl);
			btnClipBoard = (Button) clipDialog.findViewById(R.id.btn_clip_board);

			btnClipBoard.setOnClickListener(MyMessageActivity.this);
		}
		// copy only the part after the full-width colon when there is one
		String[] strm = content.split("：");
		// Example: "Phone：555" copies "555"; "a：b：c" copies only "b"; text without the colon is
		// copied whole.
		if (strm != null && strm.length >= 2) {
			clipBoardContent = strm[1];
		} else {
			clipBoardContent = content;
		}
		clipDialog.show();
	}
	
	/**
	 * Safe to call before the dialog exists, as onDestroy does.
	 */
	private void hideClipDialog() {
		if (clipDialog != null) {
			clipDialog.dismiss();
		}
	}
}
