/*
 * Hosts the three-tab home screen: a non-swipeable ViewPager holds the class, find and my
 * fragments, and a bottom bar of three tab views switches between them and shows a new-content dot
 * on each. The dots come from RefreshHistory records held in map, keyed by tab tag.
 * requestNewMessageTag starts an event chain that may fetch flags from the server and save them to
 * the database, then reloads the current role's records into a fresh map, and on MainLoadEvent
 * updates the dots, broadcasts to the my page and may ask the class fragment for its new-message
 * info. Broadcasts to this activity and calls from the fragments clear or re-request those flags,
 * and onCreate also schedules a one-time version check through the handler.
 */
package com.quatetix.grow.android.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.my.MyMessageActivity;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.RefreshHistory;
import com.quatetix.grow.android.dbservice.RefreshHistoryDBService;
import com.quatetix.grow.android.listener.BackHandledInterface;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.activity.Flag;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PermissionUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.SysUtil;
import com.quatetix.grow.android.widget.HackyViewPager;

import java.util.ArrayList;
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
 * 首页3个tab主页，以fragment形式展示
 */
public class MainFragmentActivity extends BaseActivity implements BackHandledInterface {
    /**
     * Both actions are registered on the same receiver, which tells requests apart by their
     * extras, not by action.
     */
    public static final String MAIN_FINDINDEX_RECEIVER = "com.quatetix.grow.android.activity.mainFragmentReceiver.findRed";
    public static final String MAIN_FRAGMENT_RECEIVER = "com.quatetix.grow.android.activity.mainFragmentReceiver";
    /**
     * The tab tags double as ViewPager page indexes (0 to 2) and, as strings, as keys of map;
     * MY_GROW_TAG (3) has no page and is only a map key.
     */
    protected static final int CLASS_INDEX_TAG = 0;
    private static final String LOG_TAG = MainFragmentActivity.class.getSimpleName();
    private static final int FIND_INDEX_TAG = 1;
    private static final int MY_INDEX_TAG = 2;
    private static final int MY_GROW_TAG = 3;
    public static String curFragmentTag;
    /**
     * Page count and order are fixed by initData: 0 class, 1 find, 2 my.
     */
    private HackyViewPager mViewPager;
    private LinearLayout tabLayout;
    private Identity identity;
    private MainFragmentViewPagerAdapter adapter;
    private BaseApplication app;
    /**
     * roleId and roleType select which role's RefreshHistory rows are loaded and which preference
     * keys are read; refreshIdentityInfo re-reads them from the application.
     */
    private long roleId;
    private int roleType;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    // 首页3个tab
    private View classroomLayout;
    private ImageView classroomImage;
    private TextView classroomText;
    private View findLayout;
    private ImageView findImage;
    private TextView findText;
    private View myroomLayout;
    private ImageView myroomImage;
    private TextView myroomText;
    // tabBar上各tab的新消息记录
    private volatile Map<String, RefreshHistory> map = new HashMap<String, RefreshHistory>();
    /**
     * True only from onCreate until the first resetClassIndexNewMessageIcon, so only the first
     * load after creation can auto-refresh the class fragment.
     */
    private boolean mRefreshClassIndexFlag = false;

    private ImageView classroomNewIcon;//班级新消息图标
    private ImageView findNewIcon;//发现模块新消息图标
    private ImageView myroomNewIcon;//我的新消息图标
    /**
     * Mirrors the selected ViewPager page; it starts at 0 and is updated by the adapter's
     * page-selected callback set in initData.
     */
    private int mCurrentItem = 0;
    //新消息弹出框
    private android.widget.PopupWindow newMessageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugUtils.d(LOG_TAG, "----------onCreate-----------");
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_fragment_new);
        //启动同步服务
        GrowBookUtils.startSyncService(MainFragmentActivity.this);
        mRefreshClassIndexFlag = true;
        // 初始化布局元素
        initViews();
        initData();
        registerMyReceiver();
        // Starts the load chain that ends in MainLoadEvent and sets the three tab dots.
        requestNewMessageTag();
        // Message 2 runs checkNewVersion about 300 ms later on this activity's handler.
        handler.sendEmptyMessageDelayed(2,300L);
    }

    @Override
    protected void onResume() {
        DebugUtils.d(LOG_TAG, "----------onResume-----------");
        super.onResume();
        // Same rule as resetMyIndexNewMessageIcon, re-applied on each return to the screen. The
        // upload flag defaults to true (finished), so a missing preference shows no dot. A missing
        // version preference defaults to false.
        RefreshHistory myRH = getMyIndexRefreshHistory();
        // 上传未完成时在我的Tab显示红点
        boolean isUplodEnd = PreferencesUtils.getBooleanPreference(MainFragmentActivity.this,
                "growPreference", "new_uploading_flag_" + app.getAccountId(), true);
        //获取是否有新版本
        boolean newVersion = PreferencesUtils.getBooleanPreference(MainFragmentActivity.this,
                "preference", "version", false);
        if ((myRH != null && myRH.getStatus() == 1) || !isUplodEnd|| newVersion) {
            myroomNewIcon.setVisibility(View.VISIBLE);
        } else {
            myroomNewIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideNewMessageDialog();
    }

    @Override
    protected void onDestroy() {
        DebugUtils.d(LOG_TAG, "----------onDestroy-----------");
        super.onDestroy();
        // Undoes the registration made in onCreate by registerMyReceiver.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        DebugUtils.d(LOG_TAG, "----------onWindowFocusChanged-----------");
        super.onWindowFocusChanged(hasFocus);
    }

    private void initViews() {
        tabLayout = (LinearLayout) findViewById(R.id.ll_tab_layout);
        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        //禁止滑动
        mViewPager.setNoScroll(true);
        // 班级
        classroomLayout = findViewById(R.id.class_room_layout);
        classroomImage = (ImageView) findViewById(R.id.class_room_image);
        classroomText = (TextView) findViewById(R.id.class_room_text);
        classroomNewIcon = (ImageView) findViewById(R.id.classroom_new_icon);
        // 发现
        findLayout = findViewById(R.id.find_layout);
        findImage = (ImageView) findViewById(R.id.find_image);
        findText = (TextView) findViewById(R.id.find_text);
        findNewIcon = (ImageView) findViewById(R.id.find_new_icon);
        // 我的
        myroomLayout = findViewById(R.id.my_room_layout);
        myroomImage = (ImageView) findViewById(R.id.my_room_image);
        myroomText = (TextView) findViewById(R.id.my_room_text);
        myroomNewIcon = (ImageView) findViewById(R.id.my_room_new_icon);

        // Clicks go to this activity's onClick, which dispatches on the view id.
        classroomLayout.setOnClickListener(this);
        findLayout.setOnClickListener(this);
        myroomLayout.setOnClickListener(this);
    }

    private void initData() {
        app = (BaseApplication) getApplication();
        refreshIdentityInfo();
        setClassIndexImageAndText();
        fragments.add(new ClassIndexFragment());
        fragments.add(new FindIndexFragmentNew());
        fragments.add(new MyIndexFragment());
        // A limit of 3 covers every page from any position, so all three fragments stay alive and
        // switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(3);
        adapter = new MainFragmentViewPagerAdapter(getSupportFragmentManager(), mViewPager, fragments);
        adapter.setOnExtraPageChangeListener(new MainFragmentViewPagerAdapter.OnExtraPageChangeListener() {
            @Override
            public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onExtraPageSelected(int position) {
                // Keeps mCurrentItem in step with the pager; the dot-clearing methods act only
                // when it matches their page.
                mCurrentItem = position;
            }

            @Override
            public void onExtraPageScrollStateChanged(int state) {

            }
        });
    }

    private void refreshIdentityInfo() {
        identity = app.getCurrentIdentity();
        roleId = app.getIdentityId();
        roleType = app.getIdentityType();
    }

    /**
     * Page 0 is the starting page, so the class tab is drawn as selected using the current role
     * type.
     */
    public void setClassIndexImageAndText() {
        roleType = app.getIdentityType();
        setClassroomImage(true);
    }

    /**
     * flag picks the selected or unselected look. Role types 2 and 3 get their own icon pair and
     * label, and any other type uses the default classroom icon and label.
     */
    private void setClassroomImage(boolean flag) {
        classroomText.setTextColor(getResources().getColor(flag ? R.color.Tab_blue : R.color.tab_text_color_unselected));
        switch (roleType) {
            case 2:
                classroomImage.setImageResource(flag ? R.drawable.house_blue : R.drawable.house_grey);
                classroomText.setText("\u5e7c\u513f\u56ed");
                break;
            case 3:
                classroomImage.setImageResource(flag ? R.drawable.grow_r_active : R.drawable.grow_r_default);
                classroomText.setText("\u6210\u957f\u8bb0\u5f55");
                break;
            default:
                classroomImage.setImageResource(flag ? R.drawable.classroom_selected : R.drawable.classroom_unselected);
                classroomText.setText("\u73ed\u7ea7");
                break;
        }
    }

    /**
     * The action given to the constructor is added again below; IntentFilter matches by action, so
     * the repeat changes nothing.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter(MAIN_FRAGMENT_RECEIVER);
        intentFilter.addAction(MAIN_FRAGMENT_RECEIVER);
        intentFilter.addAction(MAIN_FINDINDEX_RECEIVER);
        registerReceiver(myReceiver, intentFilter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        // Extras are tested in a fixed order and only the first match is handled, so an intent
        // carrying both FindIndex and MyIndex only hides the find dot.
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.hasExtra("FindIndex")) {
                findNewIcon.setVisibility(View.GONE);
            } else if (intent.hasExtra("MyIndex")) {
                requestNewMessageTag();
            } else if (intent.hasExtra("updateRefreshAt")) {
                int refreshType = intent.getIntExtra("refreshType", 0);
                // A missing refreshAt reads as -1 and is ignored, as is 0; only positive epoch
                // milliseconds update the record.
                long refreshAt = intent.getLongExtra("refreshAt", -1);
                if (refreshAt > 0) {
                    updateRefreshAt(refreshType, new Date(refreshAt));
                }
            } else if (intent.hasExtra("resetTagIcon")) {
                resetTagIcon();
            } else if (intent.hasExtra("requestNewMessage")) {
                requestNewMessageTag();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_room_layout:
                // Tapping the class tab from another page switches to it. Tapping it while already
                // on page 0 switches nothing: if the class record is flagged, it asks the class
                // fragment to reload over a broadcast and clears the flag.
                if (mCurrentItem != 0) {
                    setTabSelection(CLASS_INDEX_TAG, false);
                } else {
                    boolean refreshFlag = getRefreshHistoryStatus(String.valueOf(CLASS_INDEX_TAG));
                    if (refreshFlag) {
                        sendBroadcastRefreshClassIndexFragment();
                        resetTabImage();
                    }
                }
                break;
            case R.id.find_layout:
                setTabSelection(FIND_INDEX_TAG, false);
                break;
            case R.id.my_room_layout:
                setTabSelection(MY_INDEX_TAG, false);
                break;
            case R.id.cancel_btn:
                // Saves the setting for this role through GrowBookUtils with false, then closes
                // the popup.
                GrowBookUtils.setNewMessageDialog(MainFragmentActivity.this, roleId, roleType, false);
                hideNewMessageDialog();
                break;
            case R.id.new_message_layout:
                // Opening the message list clears the my-tab flag and the stored new-message count
                // before leaving the screen.
                updateMyRefreshHistory();
                hideNewMessageDialog();
                Intent intent = new Intent(MainFragmentActivity.this, MyMessageActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    private void checkNewVersion() {
        // Flag.hasShow stays true once set, so the check runs at most once while it holds, and
        // only when the network is reachable.
        if (!Flag.hasShow && NetworkUtil.isNetworkAvailableNoTip(this)) {
            Flag.showed = true;
            Flag.hasShow = true;
            // 检查版本更新
            Check();
        }
    }

    /**
     * Set by the visible fragment through BackHandledInterface; it gets the first chance to handle
     * back.
     */
    private IndexBaseFragment mIndexBaseFragment;

    @Override
    public void setSelectedFragment(IndexBaseFragment selectedFragment) {
        this.mIndexBaseFragment = selectedFragment;
    }

    /**
     * 调用对应 Fragment 中的 onBackPressed()方法 实现分级别返回
     */
    @Override
    public void onBackPressed() {
        // Only when no fragment is registered, or it returns false, does the activity do the
        // default back and then call SysUtil.exit.
        if (mIndexBaseFragment == null || !mIndexBaseFragment.onBackPressed()) {
            super.onBackPressed();
            SysUtil sysUtil = new SysUtil(this);
            sysUtil.exit();
        }
    }

    public void setTabLayoutVisibility(int visibility) {
        tabLayout.setVisibility(visibility);
    }

    /**
     * Called by fragments to clear the flag for their tab: 0 class, 1 find, 2 my. Type 3 and
     * unknown types do nothing here.
     */
    public void updateRefreshStatus(int refreshType) {
        switch (refreshType) {
            case 0:
                setClassRefreshHistoryImage();
                break;
            case 1:
                setFindRefreshHistoryImage();
                break;
            case 2:
                updateMyRefreshHistory();
                break;
            default:
                break;
        }
    }

    public boolean getRefreshHistoryStatus(int refreshType) {
        // Converts a refresh type to its map key first, so getRefreshHistoryStatus(2) reads key
        // "2".
        return getRefreshHistoryStatus(getTabKeyByRHistoryType(refreshType));
    }

    private boolean getRefreshHistoryStatus(String key) {
        RefreshHistory rh = map.get(key);
        // A missing record counts as no new content; only status 1 means flagged.
        return rh != null && rh.getStatus() == 1;
    }

    private void resetTabImage() {
        setClassRefreshHistoryImage();
    }

    /**
     * Acts only while page 0 is selected: it hides the dot and sets a flagged record to 0. On any
     * other page both the dot and the record stay as they are.
     */
    private void setClassRefreshHistoryImage() {
        RefreshHistory classRH = getClassIndexRefreshHistory();
        if (mCurrentItem == 0) {
            classroomNewIcon.setVisibility(View.GONE);
            if (classRH != null && classRH.getStatus() == 1) {
                classRH.setStatus(0);
                classRH.update();
            }
        }
    }

    private void setFindRefreshHistoryImage() {
        RefreshHistory findRH = getFindIndexRefreshHistory();
        if (mCurrentItem == 1) {
            findNewIcon.setVisibility(View.GONE);
            if (findRH != null && findRH.getStatus() == 1) {
                findRH.setStatus(0);
                findRH.update();
            }
        }
    }

    public void updateMyRefreshHistory() {
        // The stored count is zeroed unconditionally. The dot and record change only if the record
        // is flagged, and then the dot is hidden even when an upload or new version would also
        // show it, until onResume or resetMyIndexNewMessageIcon evaluates those again.
        GrowBookUtils.setNewMessageCount(MainFragmentActivity.this, roleId, roleType, 0);
        RefreshHistory myRH = getMyIndexRefreshHistory();
        if (myRH != null && myRH.getStatus() == 1) {
            myroomNewIcon.setVisibility(View.GONE);
            myRH.setStatus(0);
            myRH.setNewsCount(0);
            myRH.update();
        }
    }

    public void updateMyGrowRefreshHistory() {
        // Clears the flag for key "3", which has no tab dot of its own.
        RefreshHistory mygrowRH = getMyGrowRefreshHistory();
        if (mygrowRH != null && mygrowRH.getStatus() == 1) {
            mygrowRH.setStatus(0);
            mygrowRH.update();
        }
    }

    public void updateFindIndexRefreshHistory() {
        RefreshHistory findRH = getFindIndexRefreshHistory();
        if (findRH != null && findRH.getStatus() == 1) {
            findRH.setStatus(0);
            findRH.update();
        }
    }

    /**
     * Returns null when the last load had no record for that key.
     */
    public RefreshHistory getRefreshHistory(String key) {
        return map.get(key);
    }

    public RefreshHistory getClassIndexRefreshHistory() {
        return getRefreshHistory(String.valueOf(CLASS_INDEX_TAG));
    }

    public RefreshHistory getFindIndexRefreshHistory() {
        return getRefreshHistory(String.valueOf(FIND_INDEX_TAG));
    }

    public RefreshHistory getMyIndexRefreshHistory() {
        return getRefreshHistory(String.valueOf(MY_INDEX_TAG));
    }

    public RefreshHistory getMyGrowRefreshHistory() {
        return getRefreshHistory(String.valueOf(MY_GROW_TAG));
    }

    /**
     * reloadClassIndexListFlag only matters for the class tab, where it also broadcasts
     * changeIdentity to the class fragment; onClick passes false.
     */
    public void setTabSelection(int selectIndexTab, boolean reloadClassIndexListFlag) {
        // All tabs are first drawn unselected, then the chosen one is highlighted below.
        clearSelection();
        mViewPager.setCurrentItem(selectIndexTab, false);
        ClassIndexFragment classIndexFragment;
        switch (selectIndexTab) {
            case CLASS_INDEX_TAG:// 班级
                setClassroomImage(true);
                // The casts rely on the order in which initData fills fragments; reordering that
                // list would throw ClassCastException here.
                classIndexFragment = (ClassIndexFragment) fragments.get(selectIndexTab);
                if (classIndexFragment != null) {
                    // Tells the class fragment whether its record is flagged before any reload
                    // broadcast is sent.
                    classIndexFragment.setRefreshFlag(getRefreshHistoryStatus(String.valueOf(CLASS_INDEX_TAG)));
                    if (reloadClassIndexListFlag) {
                        Intent intent = new Intent("com.quatetix.grow.android.activity.classspace.classIndex");
                        intent.putExtra("changeIdentity", "changeIdentity");
                        sendBroadcast(intent);
                    }
                }
                break;
            case FIND_INDEX_TAG:// 发现
                findImage.setImageResource(R.drawable.find_selected);
                findText.setTextColor(getResources().getColor(R.color.Tab_blue));
                FindIndexFragmentNew findFragment = (FindIndexFragmentNew) fragments.get(selectIndexTab);
                if (findFragment != null) {
                    findFragment.refreshListAdapter();
                }
                break;
            case MY_INDEX_TAG:// 我的
                myroomImage.setImageResource(R.drawable.my_selected);
                myroomText.setTextColor(getResources().getColor(R.color.Tab_blue));
                break;
            default:
                break;
        }
        // Clears the class dot and flag only if page 0 is now current, as tracked by mCurrentItem.
        resetTabImage();
    }

    /**
     * 清空所有的选中状态。
     */
    private void clearSelection() {
        setClassroomImage(false);
        findImage.setImageResource(R.drawable.find_unselected);
        findText.setTextColor(getResources().getColor(R.color.tab_text_color_unselected));
        myroomImage.setImageResource(R.drawable.my_unselected);
        myroomText.setTextColor(getResources().getColor(R.color.tab_text_color_unselected));
    }

    public void resetTagIcon() {
        // Reloads the role first, because the local query that follows filters by roleId and
        // roleType. Hiding all three dots avoids showing the previous role's flags until
        // MainLoadEvent sets them again.
        refreshIdentityInfo();
        classroomNewIcon.setVisibility(View.GONE);
        findNewIcon.setVisibility(View.GONE);
        myroomNewIcon.setVisibility(View.GONE);
        eventBus.post(new AsyncQueryLocalMessageEvent());
    }

    public void updateMyTabRefreshStatus() {
        resetMyIndexNewMessageIcon();
    }

    public void updateFindIndexTabNewFlagIcon() {
        resetFindIndexNewMessageIcon();
    }

    private void resetClassIndexNewMessageIcon() {
        RefreshHistory classRH = getClassIndexRefreshHistory();
        if (classRH != null && classRH.getStatus() == 1) {
            classroomNewIcon.setVisibility(View.VISIBLE);
            // Example: on the first load after onCreate with the class record flagged and page 0
            // shown, the dot appears and the fragment is told to reload. On later loads only the
            // dot changes.
            if (mRefreshClassIndexFlag && mCurrentItem == 0) {
                sendBroadcastRefreshClassIndexFragment();
            }
        } else {
            classroomNewIcon.setVisibility(View.GONE);
        }
        // Cleared whatever the outcome, so the auto-refresh above is one-shot.
        mRefreshClassIndexFlag = false;
    }

    private void resetFindIndexNewMessageIcon() {
        // The key is built from the role, e.g. roleId 42 and roleType 1 give
        // "newFlagFindIndexMenu_42_1", so each role keeps its own menu flag.
        boolean findIndexMenuFlag = PreferencesUtils.getBooleanPreference(getApplicationContext(), "ap_",
                "newFlagFindIndexMenu_" + roleId + "_" + roleType, false);
        RefreshHistory findRH = getFindIndexRefreshHistory();
        if ((findRH != null && findRH.getStatus() == 1) || findIndexMenuFlag) {
            // A Principal without the school-data permission never sees the find dot, even when
            // flagged.
            if (identity instanceof Principal ) {
                if (!PermissionUtil.getPermission(identity, PermissionUtil.Permission.PERMISSION_SCHOOL_DATA)) {
                    findNewIcon.setVisibility(View.GONE);
                }else {
                    findNewIcon.setVisibility(View.VISIBLE);
                }
            } else {
                findNewIcon.setVisibility(View.VISIBLE);
            }
        } else {
            findNewIcon.setVisibility(View.GONE);
        }
    }

    private void resetMyIndexNewMessageIcon() {
        RefreshHistory myRH = getMyIndexRefreshHistory();
        // 上传未完成时在我的Tab显示红点
        boolean isUplodEnd = PreferencesUtils.getBooleanPreference(MainFragmentActivity.this,
                "growPreference", "new_uploading_flag_" + app.getAccountId(), true);
        //获取是否有新版本
        boolean newVersion = PreferencesUtils.getBooleanPreference(MainFragmentActivity.this,
                "preference", "version", false);
        if ((myRH != null && myRH.getStatus() == 1) || !isUplodEnd|| newVersion) {
            myroomNewIcon.setVisibility(View.VISIBLE);
        } else {
            myroomNewIcon.setVisibility(View.GONE);
        }

    }

    public void onEventMainThread(MainLoadEvent event) {
        // Runs after the local map is reloaded: the dots are set from map, the my page is told to
        // refresh, and then, if page 0 is current, the class fragment is asked for its new-message
        // info.
        resetClassIndexNewMessageIcon();
        resetFindIndexNewMessageIcon();
        resetMyIndexNewMessageIcon();
        // 发送广播告知主页新消息已Load完毕  刷新我的页面显示信息
        Intent intent = new Intent("com.quatetix.grow.android.activity.myspace.myIndex");
        intent.putExtra("newMessage", "newMessage");
        sendBroadcast(intent);
        showOrHideMessageDialog();
    }

    public void requestNewMessageTag() {
        // Both branches end in a local query and then MainLoadEvent; the server fetch is skipped
        // when the network is down.
        if (NetworkUtil.isNetworkAvailableNoTip(this)) {
            eventBus.post(new AsyncNewMessageEvent());
        } else {
            eventBus.post(new AsyncQueryLocalMessageEvent());
        }
    }

    /**
     * Posts the account id as a form field and blocks on the reply, so it has to stay off the main
     * thread. With no account (id 0 or less) nothing is fetched or posted, so no MainLoadEvent
     * follows from this request.
     */
    public void onEventAsync(AsyncNewMessageEvent event) {
        if (app.getAccountId() > 0) {
            String url = GrowBookUtils.getBaseUrl(MainFragmentActivity.this) + "account/getNewMessage/V3.8";
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("accountId", app.getAccountId()
                    + ""));
            String str = BaseRequest.postRequest(url, values);
            Log.i(LOG_TAG, "str==" + str);
            parseData(str);
            // The local query runs after every fetch, even a failed or unparsable one, so the dots
            // always reflect the database, including rows just saved.
            eventBus.post(new AsyncQueryLocalMessageEvent());
        }
    }

    public void onEventAsync(AsyncQueryLocalMessageEvent event) {
        List<RefreshHistory> list = RefreshHistoryDBService.getInstance().findByOwnerIdAndOwnerType(
                roleId, roleType);
        // A new map is filled and then assigned in one step, so main-thread readers see either the
        // old map or the complete new one. Later rows with the same key overwrite earlier ones.
        Map<String, RefreshHistory> newMap = new HashMap<String, RefreshHistory>();
        for (RefreshHistory refreshHistory : list) {
            newMap.put(getTabKeyByRHistoryType(refreshHistory.getRefreshType()), refreshHistory);
        }
        map = newMap;
        eventBus.post(new MainLoadEvent());
    }

    private void parseData(String str) {
        try {
            // An empty or null reply is ignored. Only result 0 is saved; any other result leaves
            // the database untouched.
            if (StringUtil.hasLength(str)) {
                JSONObject obj = new JSONObject(str);
                int res = obj.getInt("result");
                if (res == 0) {
                    JSONArray dataArray = obj.getJSONArray("data");
                    List<RefreshHistory> rhList = JsonParseUtil.parseRefreshHistory(  MainFragmentActivity.this, dataArray, app.getAccountId());
                    RefreshHistoryDBService.getInstance().saveOrUpdate(rhList);
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only logged; the caller still goes on to the local query.
            e.printStackTrace();
        }
    }

    /**
     * The three empty classes only serve as event types that route posts to the matching onEvent
     * method.
     */
    private class MainLoadEvent {
    }

    private class AsyncNewMessageEvent {
    }

    private class AsyncQueryLocalMessageEvent {
    }

    private String getTabKeyByRHistoryType(int refreshType) {
        // Types 0 to 3 map to the tag with the same number, e.g. 2 gives "2". Any other type falls
        // back to 0, so a record with type 7 is stored under the class key "0".
        int result = 0;
        switch (refreshType) {
            case 0:
                result = CLASS_INDEX_TAG;
                break;
            case 1:
                result = FIND_INDEX_TAG;
                break;
            case 2:
                result = MY_INDEX_TAG;
                break;
            case 3:
                result = MY_GROW_TAG;
                break;
            default:
                break;
        }
        return String.valueOf(result);
    }

    private void showOrHideMessageDialog() {
        // The new-message info is only refreshed while the class page is current, through message
        // 1 on the handler.
        if (mCurrentItem == 0) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 弹出新消息窗口
     */
    private void showNewMessageDialog() {
        // Index 0 is the ClassIndexFragment added first in initData.
        ClassIndexFragment fragment = (ClassIndexFragment) fragments.get(0);
        if (fragment != null) {
            fragment.updateNewMessageInfo();
        }
    }

    /**
     * 关闭新消息窗口
     */
    public void hideNewMessageDialog() {
        // Safe to call when the popup was never created or is already closed; onPause and both
        // popup click cases use it.
        if (newMessageDialog != null && newMessageDialog.isShowing()) {
            newMessageDialog.dismiss();
        }
    }

    private void sendBroadcastRefreshClassIndexFragment() {
        Intent intent = new Intent();
        intent.setAction("com.quatetix.grow.android.activity.classspace.classIndex");
        // Received by the class fragment as a request to reload its data; setTabSelection sends
        // the changeIdentity variant to the same action.
        intent.putExtra("refreshData", "refreshData");
        sendBroadcast(intent);
    }

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Message 1 comes from showOrHideMessageDialog and message 2 from the delayed post in
            // onCreate; other codes are ignored.
            switch (msg.what) {
                case 1:
                    showNewMessageDialog();
                    break;
                case 2:
                    checkNewVersion();
                    break;
                default:
                    break;
            }
        }
    };


    public void updateRefreshAt(int refreshType, Date refreshAt) {
        String key = getTabKeyByRHistoryType(refreshType);
        // Type 0 hides the class dot. Type 1 re-derives the find dot from the menu preference
        // alone, ignoring the record's status. Other types leave all dots as they are.
        switch (refreshType) {
            case 0:
                classroomNewIcon.setVisibility(View.GONE);
                break;
            case 1:
                boolean findIndexFlag = PreferencesUtils.getBooleanPreference(getApplicationContext(), "ap_", "newFlagFindIndexMenu_" + roleId + "_" + roleType, false);
                findNewIcon.setVisibility(findIndexFlag ? View.VISIBLE : View.GONE);
                break;
        }
        // The record is cleared and stamped with refreshAt only if the last load returned one for
        // this key.
        RefreshHistory rh = map.get(key);
        if (rh != null) {
            rh.setStatus(0);
            rh.setLastRefreshTime(refreshAt);
            rh.update();
        }
    }

}
