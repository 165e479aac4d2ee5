package com.quatetix.grow.android.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.FindActivity;
import com.quatetix.grow.android.activity.act.WebViewWithTitleBarActivity;
import com.quatetix.grow.android.activity.adapter.FindIndexFragmentAdapter;
import com.quatetix.grow.android.activity.album.AlbumAddAndModifyActivity;
import com.quatetix.grow.android.activity.shop.Shop_MyRecordDetailActivity;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.FindIndexRecord;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.RefreshHistory;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.myentity.MyFindIndex;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PermissionUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.weixin.ShareDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the "Find" tab. It loads the discover menu from the server on a background thread
 * and shows it as a list. Each row opens its link in a web page.
 */
public class FindIndexFragmentOld extends IndexBaseFragment implements
		android.view.View.OnClickListener {
	private static final String TAG = FindIndexFragmentOld.class
			.getSimpleName();

	private TextView headTitle;
	private ListView lv_show_find;
	private FindIndexFragmentAdapter findIndexAdapter;
	// 刷新控件
	private PullToRefreshListView refreshListView;

	private ImageView classmate_circle;// 动态，同学圈
	private RelativeLayout rv_find_top;
	private TextView tv_student_group;// 同学或学校圈
	private Button headBtnRight;

	private long roleId;
	private long childId;
	private int identityType;

	private BaseApplication app;

	private Identity currentIdentity;

	private SchoolClass sc;

	private boolean firstTimeLoad = true;
	private MainFragmentActivity parentActivity;

	private LinearLayout loadingBar;

	private boolean listEnd = false;
	private ArrayList<FindIndexRecord> list = new ArrayList<FindIndexRecord>();
	private ArrayList<FindIndexRecord> topList = new ArrayList<FindIndexRecord>();
	private ArrayList<FindIndexRecord> recordList = new ArrayList<FindIndexRecord>();

	private static final int ADD_RECORD = 1;
	private static final int FIND_RECORD = 1;
	private FindIndexRecord lastSyncFindIndex;
	private Map<String, RefreshHistory> map;

	/**
	 * Posting to this default bus drives the load cycle. RequestDataEvent triggers the network
	 * call, and FreshMainEvent pushes the result to the adapter.
	 */
	private EventBus eventBus = EventBus.getDefault();

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private long accountId;

	private ImageView circle_head_pic, circle_head_cover, iv_head_red;

	private Animation an = null;
	
	private ArrayList<MyFindIndex> findList = new ArrayList<MyFindIndex>();
	private boolean hasViewAuth = false;
	
	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		DebugUtils.d(TAG, "onInflate------");
	}

	private final int REFRESH_VIEW = 0;// 刷新界面
	private final int LOAD_DATA = 1;// 加载数据

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugUtils.d(TAG, "onAttach------");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugUtils.d(TAG, "onCreate------");
		// This cast means the fragment can only be hosted by MainFragmentActivity; any other host
		// throws ClassCastException here.
		parentActivity = (MainFragmentActivity) getActivity();
		app = (BaseApplication) parentActivity.getApplication();
		an = GrowBookUtils.getLikeAnimation(parentActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugUtils.d(TAG, "onCreateView-------");
		View view = inflater.inflate(R.layout.find_index, container, false);

		headTitle = (TextView) view.findViewById(R.id.head_title);
		headBtnRight = (Button) view.findViewById(R.id.head_btn_right);
		headBtnRight.setVisibility(View.VISIBLE);
		headBtnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A rapid second tap is ignored. With no network the tap does nothing and shows no
				// message.
				if (!BtnClickUtils.isFastDoubleClick()) {
					if (NetworkUtil.isNetworkAvailable(parentActivity)) {
						new MyThread().start();
					}
				}
			}
		});
		tv_student_group = (TextView) view.findViewById(R.id.tv_student_group);
		rv_find_top = (RelativeLayout) view.findViewById(R.id.rv_find_top);
		classmate_circle = (ImageView) view.findViewById(R.id.classmate_circle);
		circle_head_pic = (ImageView) view.findViewById(R.id.circle_head_pic);
		circle_head_cover = (ImageView) view.findViewById(R.id.circle_head_cover);
		iv_head_red = (ImageView) view.findViewById(R.id.iv_head_red);

		lv_show_find = (ListView) view.findViewById(R.id.lv_show_find);

		loadingBar = (LinearLayout) view.findViewById(R.id.loadingbar);
		loadingBar.setVisibility(View.GONE);

		headTitle.setText("发现");
		// 身份类型 2：教师，看学校圈
		if (app.getIdentityType() == 2) {
			tv_student_group.setText("学校圈");
			hasViewAuth = PermissionUtil.getPermission(app.getCurrentIdentity(), PermissionUtil.Permission.PERMISSION_SCHOOL_DATA);
			if(!hasViewAuth){
				rv_find_top.setVisibility(View.GONE);
			}
		} else {
			tv_student_group.setText("同学圈");
		}
		
		// 加载监听事件
		setUpListener();
		// Registration is tied to the view lifecycle and paired with unregister in onDestroyView.
		// It must happen before requestData posts its first event.
		eventBus.register(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		DebugUtils.d(TAG, "onActivityCreated------");

		currentIdentity = app.getCurrentIdentity();

		sc = (app.getSchoolClass());

		// These values are read before requestData below, because the background request and
		// parser use accountId, roleId and identityType.
		roleId = app.getIdentityId();
		childId = app.getChildId();
		identityType = app.getIdentityType();
		accountId = app.getAccountId();

		mImageLoader = app.getImageLoader();
		options = app.getHeadImageOptions();

		map = new HashMap<String, RefreshHistory>();
		map.put(getString(R.string.find_fg), parentActivity.getFindIndexRefreshHistory());
		// map holds the host's Find refresh history. A status of 1 shows the latest poster's head
		// and the red dot; any other status or no history hides them.
		if (map != null && map.size() > 0) {
			RefreshHistory findRH = map.get(getString(R.string.find_fg));
			if (findRH != null) {
				if (findRH.getStatus() == 1) {// 有未读数据
					circle_head_pic.setVisibility(View.VISIBLE);
					circle_head_cover.setVisibility(View.VISIBLE);

					iv_head_red.setVisibility(View.VISIBLE);

					mImageLoader.displayImage(
							GrowBookUtils.getHeadUrl(parentActivity,
									findRH.getLastRecordHeadUrl()),
							circle_head_pic, options);
				} else {// 0：无未读数据
					circle_head_pic.setVisibility(View.INVISIBLE);
					circle_head_cover.setVisibility(View.INVISIBLE);

					iv_head_red.setVisibility(View.GONE);
				}
			} else {
				circle_head_pic.setVisibility(View.INVISIBLE);
				circle_head_cover.setVisibility(View.INVISIBLE);

				iv_head_red.setVisibility(View.GONE);
			}
		}

		findIndexAdapter = new FindIndexFragmentAdapter(parentActivity, findList);
		lv_show_find.setAdapter(findIndexAdapter);
		
		lv_show_find.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position indexes findList directly, which holds because the list view has no
				// header rows added.
				gotoReportPage(findList.get(position).getLinkUrl(), findList.get(position).getMenuName());
			}
		});

		requestData();
	}
	
	
	
	private void gotoReportPage(String url, String headTitle) {
        
        // When offline the page is simply not opened.
        if (NetworkUtil.isNetworkAvailable(parentActivity)) {
            Intent intent = new Intent(parentActivity, WebViewWithTitleBarActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("headTitle", headTitle);
            startActivity(intent);
        }
    }

	private void setUpListener() {
		rv_find_top.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugUtils.d(TAG, "onStart------");
	}

	@Override
	public void onResume() {
		super.onResume();

		map.put(getString(R.string.find_fg), parentActivity.getFindIndexRefreshHistory());
		if (map != null && map.size() > 0) {
			RefreshHistory findRH = map.get(getString(R.string.find_fg));// 将查询到的map中获取对应的键值取出
			if (findRH != null) {
				if (findRH.getStatus() == 1) {// 有未读数据
					mImageLoader.displayImage(
							GrowBookUtils.getHeadUrl(parentActivity,findRH.getLastRecordHeadUrl()),
							circle_head_pic, options);
					iv_head_red.setVisibility(View.VISIBLE);
				} else {// 0：无未读数据
					circle_head_pic.setVisibility(View.INVISIBLE);
					circle_head_cover.setVisibility(View.INVISIBLE);
					
					iv_head_red.setVisibility(View.GONE);
				}
			} else {
				circle_head_pic.setVisibility(View.INVISIBLE);
				circle_head_cover.setVisibility(View.INVISIBLE);

				iv_head_red.setVisibility(View.GONE);
			}
		}

		DebugUtils.d(TAG, "onResume------");
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugUtils.d(TAG, "onPause------");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugUtils.d(TAG, "onStop------");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugUtils.d(TAG, "onDestroyView------");

		eventBus.unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugUtils.d(TAG, "onDestroy------");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		DebugUtils.d(TAG, "onDetach------");
	}
	
	/**
	 * Re-arming firstTimeLoad makes the next firstTimeLoadData call rebuild the header row.
	 */
	private void refreshData() {
		this.firstTimeLoad = true;
		loadMore();
	}

	private void loadMore() {
		if(NetworkUtil.isNetworkAvailable(parentActivity)){
			requestData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_right:// 发布
			if (NetworkUtil.isNetworkAvailable(parentActivity)) {
				Intent intent = new Intent(parentActivity, AlbumAddAndModifyActivity.class);
				startActivityForResult(intent, FIND_RECORD);
			}
			break;
		case R.id.rv_find_top:// 同学圈
			if (NetworkUtil.isNetworkAvailable(parentActivity)) {
				Intent intent = new Intent(parentActivity, FindActivity.class);
				startActivityForResult(intent, FIND_RECORD);

				setFindRefreshHistoryImage();
				iv_head_red.setVisibility(View.GONE);

				//首页关闭红点（按钮）
				Intent intentBrocast = new Intent("com.quatetix.grow.android.activity.mainFragmentReceiver.findRed");
				// The receiver only needs the action. The empty extra carries no value.
				intentBrocast.putExtra("FindIndex", "");
				parentActivity.sendBroadcast(intentBrocast);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class FreshMainEvent {

	}

	/**
	 * This rebuilds the header row, marked by object type -1. For a Child the content holds the
	 * head URL; otherwise it is empty. currentIdentity must be non-null.
	 */
	private void clearList() {
		list.clear();
		topList.clear();
		recordList.clear();
		FindIndexRecord fir = new FindIndexRecord();
		fir.setObjectType(-1);
		if (currentIdentity instanceof Child) {
			fir.setName(currentIdentity.getName());
			fir.setContent(currentIdentity.getHeadUrl());
		} else {
			fir.setName(currentIdentity.getName());
			fir.setContent("");
		}
		fir.setLikeCount(0);
		topList.add(fir);
	}

	/**
	 * Header rows always come before records in the combined list.
	 */
	private void resetList() {
		list.clear();
		if (!topList.isEmpty()) {
			list.addAll(topList);
		}
		if (!recordList.isEmpty()) {
			list.addAll(recordList);
		}
	}

	/**
	 * The lists are cleared only once per refresh cycle, so later pages append instead of
	 * resetting.
	 */
	private void firstTimeLoadData() {
		if (this.firstTimeLoad) {
			this.firstTimeLoad = false;
			clearList();
		}
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	/**
	 * This marks unread Find data as read and persists it with update(), so the red dot stays off
	 * after a restart.
	 */
	private void setFindRefreshHistoryImage() {
		RefreshHistory findRH = map != null ? map.get(getString(R.string.find_fg)) : null;
		if (findRH != null) {
			if (findRH.getStatus() == 1) {
				findRH.setStatus(0);
				findRH.update();
			}
		}
		if (map != null && map.size() > 0) {
			map.remove(getString(R.string.find_fg));
			map.put(getString(R.string.find_fg), findRH);
		}
	}

	private ShareDialog shareDialog;
	private String goodsUrl="";
	
	 class  MyThread extends Thread{
		
		public MyThread(){}
		@Override
		public void run() {
			// This runs off the main thread, so the blocking request does not stall the UI.
			String result = BaseRequest.getRequest("https://m.app.example/uploads/versions/version3.6");
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					goodsUrl = JsonUtil.getString(obj, "goodsUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The shop page opens only when the response gave a non-empty goodsUrl and the
				// fragment is still attached.
				if (goodsUrl!=null && StringUtil.hasLength(goodsUrl) && isAdded()) {
					Intent intent = new Intent(parentActivity,Shop_MyRecordDetailActivity.class);
					intent.putExtra("url",goodsUrl);
					startActivity(intent);
				}
				
			} 
		}
	}

	private class RequestDataEvent {
	}
	
	private void requestData() {
		eventBus.post(new RequestDataEvent());
	}
	
	 /**
	  * EventBus calls this on a background thread, because the name is onEventAsync and the POST
	  * request blocks.
	  */
	 public void onEventAsync(RequestDataEvent event) {
		 String url = GrowBookUtils.getBaseUrl(parentActivity);
		 List<NameValuePair> values = new ArrayList<NameValuePair>();
    	 url = url+"discover/menu";
    	 values.add(new BasicNameValuePair("accountId", String.valueOf(accountId)));
         
    	 String result = BaseRequest.postRequest(url, values);
    	 parseData(result);
	 }
	 
	 private void parseData(String response) {
		 try {
			// The menu is replaced only when result is 0, data is present and the parsed list is
			// non-empty. Otherwise the previous menu stays. Malformed JSON is logged and ignored.
			if(StringUtil.hasLength(response)){
				 JSONObject obj = new JSONObject(response);
				 int res = obj.getInt("result");
				 if(res == 0){
					 if (!obj.isNull("data")) {
						 final List<MyFindIndex> firListRarse = JsonParseUtil.parseFindIndexList(obj.getJSONArray("data"), getActivity(), roleId, identityType);
						 if(firListRarse != null && firListRarse.size()>0){
							 parentActivity.runOnUiThread(new Runnable() {
								 @Override
								 public void run() {
									 findList.clear();
									 findList.addAll(firListRarse);
									 eventBus.post(new FreshMainEvent());
								 }
							 });
						 }
					 }
				 }
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
	 }
	 
	 /**
	  * EventBus calls this on the UI thread, so it is the place to hand the refreshed list to the
	  * adapter.
	  */
	 public void onEventMainThread(FreshMainEvent event) {
		 findIndexAdapter.setList(findList);
	}

}
