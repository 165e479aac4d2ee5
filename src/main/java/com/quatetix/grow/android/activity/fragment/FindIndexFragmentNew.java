/*
 * Shows the discover menu as a list: a null first row, an optional classmates entry (named for the
 * school when the role type is 2), then the menus fetched for the account and picked for the
 * current role. Loading runs through EventBus: requestData posts a network or local event, the
 * background handlers fetch and parse into map and pick the role's list into findMenuList, then a
 * main-thread handler rebuilds findList and hands it to the adapter. A broadcast clears one menu's
 * red dot and stores whether any menu is still flagged. The receiver lives from onCreate to
 * onDestroy, and the EventBus subscription from onCreateView to onDestroyView.
 */
package com.quatetix.grow.android.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.FindActivity;
import com.quatetix.grow.android.activity.adapter.FindIndexFragmentAdapterNew;
import com.quatetix.grow.android.activity.shop.Shop_MyRecordDetailActivity;
import com.quatetix.grow.android.db.entity.RefreshHistory;
import com.quatetix.grow.android.myentity.MyFindIndex;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PermissionUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FindIndexFragmentNew extends IndexBaseFragment {

	private static final java.lang.String LOG_TAG = FindIndexFragmentNew.class.getSimpleName();

	/**
	 * Broadcast action this fragment listens for; the intent must also carry the
	 * "clearFindMenuRedFlag" and "menuId" extras or the receiver ignores it.
	 */
	public static final String FIND_RECEIVER = "com.quatetix.grow.android.activity.fragment.FindReceiver";

	//发现菜单列表
	private ListView lv_show_find;

	/**
	 * Created in onActivityCreated, so the item click and FreshMainEvent handlers rely on it being
	 * set by then.
	 */
	private FindIndexFragmentAdapterNew findIndexAdapter;

	//有查看权限
	private boolean hasViewAuth = true;

	/**
	 * Sent with the menu request and appended as userId to detail page URLs.
	 */
	private long accountId;

	private long roleId;

	private int roleType;

	private BaseApplication app;

	/**
	 * One entry object reused across refreshes; initClassMatesFindIndex updates it in place, so
	 * findList and the adapter keep pointing at the same instance.
	 */
	private MyFindIndex classMatesFindIndex;

	private EventBus eventBus = EventBus.getDefault();

	/**
	 * Rows actually shown, passed to the adapter and rebuilt by resetFindList.
	 */
	private ArrayList<MyFindIndex> findList = new ArrayList<MyFindIndex>();

	/**
	 * Null when map has no entry for the current role key.
	 */
	private ArrayList<MyFindIndex> findMenuList = new ArrayList<MyFindIndex>();

	/**
	 * Menus per role keyed as "roleId_roleType", e.g. "12_2"; replaced as a whole by each
	 * successful parse.
	 */
	private Map<String, ArrayList<MyFindIndex>> map = new HashMap<String, ArrayList<MyFindIndex>>();

	/**
	 * 发现记录
	 */
	private static final int FIND_RECORD = 1;

	/**
	 * 发现菜单动态详情
	 */
	private static final int FIND_MENU_DETAIL = 2;

	private MainFragmentActivity parentActivity;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		DebugUtils.d(LOG_TAG, "onInflate------");
	}

	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
		DebugUtils.d(LOG_TAG, "onAttach------");

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugUtils.d(LOG_TAG, "onCreate------");

		// The cast fails unless the host is MainFragmentActivity; super.onCreate has already
		// checked for BackHandledInterface.
		parentActivity = (MainFragmentActivity)getActivity();

		app = (BaseApplication)parentActivity.getApplication();

		IntentFilter filter = new IntentFilter();
		filter.addAction(FIND_RECEIVER);

		// Paired with unregisterReceiver in onDestroy.
		parentActivity.registerReceiver(mBroadcastReceiver, filter);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
	    DebugUtils.d(LOG_TAG, "onCreateView-------");

	    View view = inflater.inflate(R.layout.find_index_new, container, false);

	    ((TextView) view.findViewById(R.id.head_title)).setText("发现");

	    Button headBtnRight = (Button) view.findViewById(R.id.head_btn_right);
	    headBtnRight.setVisibility(View.GONE);

	    LinearLayout loadingBar = (LinearLayout) view.findViewById(R.id.loadingbar);
	    loadingBar.setVisibility(View.GONE);

	    lv_show_find = (ListView) view.findViewById(R.id.lv_show_find);

	    setUpListener();

	    // Unregistered in onDestroyView, so events posted while the view is gone do not reach this
	    // fragment.
	    eventBus.register(this);

	    return view;
    }

	private void setUpListener() {
		lv_show_find.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Index 0 holds null, so tapping the first row does nothing; every tap is also
				// ignored without network.
				MyFindIndex findIndex = findList.get(position);

				if (findIndex != null && NetworkUtil.isNetworkAvailable(parentActivity.getApplicationContext())) {
					if (findIndex.getMenuType() == 1) {
						Intent intent = new Intent(parentActivity, FindActivity.class);

                        intent.putExtra("refreshFlag", getFindActivityRefreshFlag());
						startActivity(intent);
						// Opening the classmates feed counts as seeing its new items: the parent's
						// refresh history is updated, the flag cleared and the list rebuilt so the
						// red dot goes away.
						if (classMatesFindIndex.isHasNewFlag()) {
							//刷新记录
							parentActivity.updateFindIndexRefreshHistory();

							classMatesFindIndex.setHasNewFlag(false);
							resetFindList();
							findIndexAdapter.setList(findList);
						}
					} else {
						// Any other menu type opens a web detail page.
						gotoMenuDetailPage(findIndex.getMenuType(), findIndex.getLinkUrl(), findIndex.getMenuName(), findIndex.getMenuId());
					}
				}
			}
		});
	}

	private boolean getFindActivityRefreshFlag() {
		RefreshHistory rh = parentActivity.getFindIndexRefreshHistory();
        // True only when a history record exists and is either flagged (status 1) or has never
        // refreshed; no record means no forced refresh.
        return rh != null && (rh.getStatus() == 1 || rh.getLastRefreshTime() == null);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		DebugUtils.d(LOG_TAG, "onActivityCreated------");
		// Must run before resetFindList, which uses the classmates entry and hasViewAuth built
		// here.
		initData();

		resetFindList();

		findIndexAdapter = new FindIndexFragmentAdapterNew(parentActivity, this, findList);
		lv_show_find.setAdapter(findIndexAdapter);

		// The adapter exists before data is requested, so FreshMainEvent can call setList on it.
		requestData();
	}

	private void initData() {
		accountId = app.getAccountId();
        roleId = app.getIdentityId();
        roleType = app.getIdentityType();

        classMatesFindIndex = initClassMatesFindIndex();

        initHasViewAuth();
    }

	private void initHasViewAuth() {
		// Identities of any type but 2 see the classmates entry; type 2 needs the school data
		// permission.
		hasViewAuth = app.getIdentityType() != 2 || PermissionUtil.getPermission(app.getCurrentIdentity(), PermissionUtil.Permission.PERMISSION_SCHOOL_DATA);
	}

	private void requestData() {
		// Offline, the fetch is skipped and only the map already held is consulted, which starts
		// empty.
		if (NetworkUtil.isNetworkAvailableNoTip(parentActivity.getApplicationContext())) {
			eventBus.post(new RequestDataEvent());
		} else {
			eventBus.post(new LoadLocalDataEvent());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugUtils.d(LOG_TAG, "onStart------");
	}
    @Override
    public void onResume() {
        super.onResume();
        DebugUtils.d(LOG_TAG, "onResume------");
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugUtils.d(LOG_TAG, "onPause------");
    }

    @Override
	public void onStop() {
        super.onStop();
        DebugUtils.d(LOG_TAG, "onStop------");
    }

    @Override
    public void onDestroyView() {
    	super.onDestroyView();

	    DebugUtils.d(LOG_TAG, "onDestroyView------");

	    eventBus.unregister(this);
    }

	@Override
	public void onDestroy() {
		if(mBroadcastReceiver != null){
			parentActivity.unregisterReceiver(mBroadcastReceiver);
		}

		super.onDestroy();
		DebugUtils.d(LOG_TAG, "onDestroy------");
	}

	@Override
	public void onDetach() {
	    super.onDetach();
	    DebugUtils.d(LOG_TAG, "onDetach------");
    }

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	private void resetFindList() {
		findList.clear();
		// Placeholder row at position 0.
		findList.add(null);

		if (hasViewAuth) {
            findList.add(classMatesFindIndex);
        }

		// After add(null) the list is never empty, so only the null check matters; a missing role
		// entry leaves just the fixed rows.
		if (findMenuList != null && !findList.isEmpty()) {
            findList.addAll(findMenuList);
        }

	}

	/**
	 * 初始化同学圈菜单数据
	 */
	private MyFindIndex initClassMatesFindIndex() {
		MyFindIndex findIndex = classMatesFindIndex;
		String headUrl = "";
		boolean hasNewFlag = false;
		RefreshHistory findRH = parentActivity.getFindIndexRefreshHistory();
		if (findRH != null) {
			// Status 1 marks unseen items.
			hasNewFlag = findRH.getStatus() == 1 ? true : false;
			headUrl = findRH.getLastRecordHeadUrl();
		}

		// The first call builds the entry with a local icon and id -1; later calls only refresh
		// name, head image and flag.
		if (findIndex == null) {
			findIndex = new MyFindIndex(-1L, GrowBookUtils.getLocalDrawableUrl(R.drawable.find_menu_classmates_icon),
					getClassMatesFindIndexMenuName(), 1, null, headUrl, hasNewFlag);
		} else {
			findIndex.setMenuName(getClassMatesFindIndexMenuName());
			findIndex.setHeadUrl(headUrl);
			findIndex.setHasNewFlag(hasNewFlag);
		}
		return findIndex;
	}

    private String getClassMatesFindIndexMenuName() {
        return roleType == 2 ? "学校圈" : "同学圈";
    }

	/**
	 * Reloads identity data and refetches; the visible list changes only once FreshMainEvent
	 * reaches the main thread.
	 */
	public void refreshListAdapter() {
		initData();
		resetFindList();

		requestData();
	}

	/* 两个角色，角色下的发现列表初始化 */
	private class LoadLocalDataEvent {
	}

	/* 更新发现动态数据 */
	private class FreshMainEvent {
	}

	/* 请求数据 */
	private class RequestDataEvent {
	}

	/**
	 * Runs on an EventBus background thread; picks the current role's menus, then hands off to the
	 * main thread for display.
	 */
	public void onEventAsync(LoadLocalDataEvent event) {
		findMenuList = map.get(roleId + "_" + roleType);
        eventBus.post(new FreshMainEvent());
	}

	/**
	 * Blocking POST on a background thread; LoadLocalDataEvent is posted whatever the outcome, so
	 * a failed request falls back to the previous map.
	 */
	public void onEventAsync(RequestDataEvent event) {
		String url = GrowBookUtils.getBaseUrl(parentActivity.getApplicationContext()) + "discover/menu";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("accountId", String.valueOf(accountId)));
		String result = BaseRequest.postRequest(url, values);
		parseData(result);
		eventBus.post(new LoadLocalDataEvent());
	}

	/**
	 * 解析网络返回的json
	 *
	 * @param response 网络请求返回的字符串
	 */
	private void parseData(String response) {
		try {
			if (StringUtil.hasLength(response)) {
				JSONObject obj = new JSONObject(response);
				int res = obj.getInt("result");
				// Only result 0 with non-null data replaces map; other responses and JSON errors
				// keep the previous one.
				if (res == 0 && !obj.isNull("data")) {
					map = JsonParseUtil.parseAccountFindMenus(obj.getJSONArray("data"),
							parentActivity.getApplicationContext());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Main-thread handler that pushes the rebuilt list into the adapter.
	 */
	public void onEventMainThread(FreshMainEvent event) {
		resetFindList();
		findIndexAdapter.setList(findList);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case FIND_MENU_DETAIL:
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 跳转至相应的详情页面
	 *
	 * @param url  开始url加载的网址
	 * @param name 显示在活动栏的名字
	 * @param menuId 菜单id
	 */
	private void gotoMenuDetailPage(int types, String url, String name,long menuId) {
		Intent intent = new Intent(parentActivity, Shop_MyRecordDetailActivity.class);
		intent.putExtra("url", setUrlTokenAndPass(types, url));
		intent.putExtra("name", name);
		intent.putExtra("menuId",menuId);
		startActivityForResult(intent, FIND_MENU_DETAIL);
	}

	/**
	 * Field initializer runs before onCreate, so the receiver exists when it is registered.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.hasExtra("clearFindMenuRedFlag") && intent.hasExtra("menuId")) {
				long menuId = intent.getLongExtra("menuId", -1);
				boolean findIndexNewFlag = false;
				//清除红点
				ArrayList<MyFindIndex> menus = findMenuList;
				// A null menu list is treated as empty, so the stored flag becomes false.
				for (MyFindIndex findIndex : menus != null ? menus : new ArrayList<MyFindIndex>()) {
					if (findIndex.getMenuId() == menuId) {
						findIndex.setHasNewFlag(false);
					}
					// Checked after clearing, so the cleared menu no longer counts; e.g. menus 5
					// and 7 both flagged with menuId 5 leaves 7 flagged and stores true.
					if (findIndex.isHasNewFlag()) {
						findIndexNewFlag = true;
					}
				}
				//刷新更新发现图标红点
				PreferencesUtils.setBooleanPreference(parentActivity.getApplicationContext(), "ap_",
						"newFlagFindIndexMenu_" + roleId + "_" + roleType, findIndexNewFlag);

				eventBus.post(new FreshMainEvent());
				parentActivity.updateFindIndexTabNewFlagIcon();
			}
		}
	};

	/**
	 * 发现菜单请求拼url
	 */
	private String setUrlTokenAndPass(int types, String urls) {
		String fullUrl;
		// e.g. with accountId 42, "page" becomes "page?userId=42" and "page?a=1" becomes
		// "page?a=1&&userId=42".
		if (!urls.contains("?")) {
			fullUrl = urls + "?userId=" + accountId;
		} else {
			fullUrl = urls + "&&userId=" + accountId;
		}
		if (types == 1) {
			fullUrl = fullUrl + "&&from=app&&ad=false";
		}
		return fullUrl;
	}

}
