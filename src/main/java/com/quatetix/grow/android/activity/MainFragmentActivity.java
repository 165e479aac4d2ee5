/*
 * Hosts a three-tab main screen (class, discover, my) where each tab is a fragment stored under a
 * string-resource tag, and switches tabs by detaching the current fragment and attaching or adding
 * the chosen one in one transaction. Red-dot badges come from RefreshHistory records: a server
 * request replaces the local table, a background query loads the records into a synchronized map
 * keyed by tab tag, and a main-thread event redraws the dots and the new-message popup. Two
 * broadcast receivers and the tab clicks restart or trim that chain. At creation it can also run a
 * version check whose result is turned into a handler message that shows an update dialog,
 * downloads the package on a worker thread and opens the installer only if package name and
 * signatures match the installed app.
 */
package com.quatetix.grow.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.fragment.ClassIndexFragment;
import com.quatetix.grow.android.activity.fragment.FindIndexFragmentNew;
import com.quatetix.grow.android.activity.fragment.IndexBaseFragment;
import com.quatetix.grow.android.activity.fragment.MyIndexFragment;
import com.quatetix.grow.android.activity.my.MyMessageActivity;
import com.quatetix.grow.android.db.entity.RefreshHistory;
import com.quatetix.grow.android.dbservice.RefreshHistoryDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.DownloadUtils;
import com.quatetix.grow.android.util.Flag;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.SysUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.quatetix.grow.android.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the tab containers and for the new-message popup's views,
 * so onClick dispatches on view id for both; eventBus, Check and showVersionCheckingDialog come
 * from BaseActivity.
 */
public class MainFragmentActivity extends BaseActivity {

    private static final String TAG = MainFragmentActivity.class.getSimpleName();

    /**
     * Created lazily by showVersionCheckingDialog and reused; VersionCheck dismisses it once a
     * response has been handled or came back null.
     */
    private Dialog versionCheckingDialog;

    /**
     * 用于对Fragment进行管理
     */
    private FragmentManager fragmentManager;

    /**
     * 用于控制事务
     */
    private FragmentTransaction mFragmentTransaction;


    /**
     * Tag of the tab whose fragment is currently attached; static, so it is shared by every
     * instance of this activity. It is null until setCurrentFragment runs, and switchFragment
     * compares against it to ignore reselecting the same tab.
     */
    public static String curFragmentTag;


    /**
     * Set either by creating a new fragment or by adopting one the fragment manager already holds
     * under the class tag after the activity is recreated.
     */
    private ClassIndexFragment classIndexFragment;

    /**
     * 发现页面
     */
    private FindIndexFragmentNew findIndexFragment;

    /**
     * 我的界面
     */
    private MyIndexFragment myIndexFragment;

    /**
     * 底部tab工具栏
     */
    private LinearLayout tabLayout;

    /**
     * 班级空间Layout
     */
    private View classroomLayout;
    /**
     * 发现界面Layout
     */
    private View findLayout;
    /**
     * 我的空间Layout
     */
    private View myroomLayout;

    /**
     * 班级空间图片
     */
    private ImageView classroomImage;
    /**
     * 发现界面图片
     */
    private ImageView findImage;
    /**
     * 我的空间图片
     */
    private  ImageView myroomImage;

    /**
     * 班级空间文字
     */
    private TextView classroomText;
    /**
     * 发现界面文字
     */
    private TextView findText;
    /**
     * 我的空间文字
     */
    private  TextView myroomText;

    /**
     * 班级界面新消息提醒
     */
    private ImageView classroomNewIcon;
    /**
     * 发现界面新消息提醒
     */
    private ImageView findNewIcon;
    /**
     * 我的空间新消息提醒
     */
    private  ImageView myroomNewIcon;


    /**
     * 身份类型
     */
    private int identityType;

    /**
     * Cached by refreshIdentityInfo; together with identityType it keys the new-message count, the
     * popup preference and the RefreshHistory query.
     */
    private long roleId;
    /**
     * -1 when the application has no school class, so the local query still receives a value.
     */
    private long schoolClassId;
    private BaseApplication app;

    private LinearLayout rootLayout;

    /**
     * Keyed by the three tab tag strings; written on a background thread in onEventAsync and read
     * on the main thread, which is why it is wrapped as synchronized. Entries are replaced per key
     * and never removed here, so a tab keeps its last record until a newer one arrives.
     */
    private Map<String, RefreshHistory> map = Collections.synchronizedMap(new HashMap<String, RefreshHistory>());

    /*
     * 用于记录最后一次点击动作的时间
     */
    private long mLastClickTime = 0;

    /**
     * Built once on the first showNewMessageDialog(int) call and then reused; hideNewMessageDialog
     * only dismisses it.
     */
    private PopupWindow newMessageDialog;

    /**
     * Action of myReceiver; any broadcast with it re-requests badge data from the server.
     */
    public static final String MAIN_FRAGMENT_RECEIVER="com.quatetix.grow.android.activity.mainFragmentReceiver";


    public static final String MAIN_PIC_RECEIVER="com.quatetix.grow.android.activity.mainFragmentReceiver.pic";

    /**
     * Action of myReceiverFindRed; the extras on the intent decide whether the discover dot is
     * cleared or badge data is re-requested.
     */
    public static final String MAIN_FINDINDEX_RECEIVER="com.quatetix.grow.android.activity.mainFragmentReceiver.findRed";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugUtils.d(TAG,"onCreate--------");
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; Android rejects the
        // request once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_fragment);


        GrowBookUtils.cancelUpdate();
        GrowBookUtils.startSyncService(this);

        // Needed before refreshIdentityInfo and setClassRoomImageAndText, which both read identity
        // data from the application object.
        app = (BaseApplication)this.getApplication();

        // Views are looked up first because setClassRoomImageAndText and setCurrentFragment write
        // straight into them.
        initViews();
        refreshIdentityInfo();

        fragmentManager = getSupportFragmentManager();

        setClassRoomImageAndText();
        // Selects the class tab as the default page and sets curFragmentTag, which later tab
        // clicks and badge logic depend on.
        setCurrentFragment();

        // The version check runs only when Flag.loginFlag is false and a network is available;
        // showed and hasShow are set before the check is posted and act as process-wide markers
        // for the update prompt.
        if(!Flag.loginFlag){
            Flag.hasShow = false;
            // Constructed here on the main thread, so the handler binds to the main looper and the
            // update dialogs it shows are built on the UI thread even though VersionCheck runs in
            // the background.
            handler2 = new VersionHandler2(this);
            if(!Flag.hasShow && NetworkUtil.isNetworkAvailableNoTip(this)){
                Flag.showed = true;
                Flag.hasShow = true;
                Check();
            }
        }

        IntentFilter filter = new IntentFilter(MAIN_FRAGMENT_RECEIVER);

        // Both receivers registered here are unregistered in onDestroy, so their lifetime matches
        // the activity's.
        registerReceiver(myReceiver,filter);

        IntentFilter filterFindRed = new IntentFilter(MAIN_FINDINDEX_RECEIVER);

        registerReceiver(myReceiverFindRed,filterFindRed);


        // Starts the badge chain at launch: server request, local reload, then MainLoadEvent
        // redraw.
        requestNewMessageTag();

    }



    /**
     * 身份信息更新后，需要需要更新缓存的信息
     */
    private void refreshIdentityInfo() {
        // These cached values are used by later database queries, so this method must run again
        // whenever the identity changes, as resetTagIcon does.
        this.roleId = app.getIdentityId();
        this.identityType = app.getIdentityType();
        if(app.getSchoolClass() != null){
            this.schoolClassId = app.getSchoolClass().getId();
        }else{
            this.schoolClassId = -1L;
        }
    }

    @Override
    protected void onStart() {
        DebugUtils.d(TAG,"onStart--------");
        super.onStart();
    }


    @Override
    public void finish() {
        // After finishing, loginFlag is reset to false and hasShow set to true in the shared Flag
        // state.
        super.finish();
        Flag.hasShow = true;
        Flag.loginFlag = false;
    }


    @Override
    protected void onRestart() {
        DebugUtils.d(TAG,"onRestart--------");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        DebugUtils.d(TAG,"onResume--------");
        super.onResume();

        // The my-tab dot is shown if any of three conditions holds: the my record has status 1,
        // the per-account uploading flag is false (it defaults to true when unset), or the
        // "version" preference is true (it defaults to false). With no record and neither
        // preference stored, flag is true and accountVersion false, so the dot is hidden.
        RefreshHistory rh = map.get(getString(R.string.my_room_fg));
        boolean flag = PreferencesUtils.getBooleanPreference(this, "growPreference", "new_uploading_flag_"+app.getAccountId(), true);

        boolean accountVersion = PreferencesUtils.getBooleanPreference(this, "preference", "version", false);

        //判断是否显示我的红点
        if((rh != null && rh.getStatus() == 1) || flag == false || accountVersion){
            myroomNewIcon.setVisibility(View.VISIBLE);
        }else{
            myroomNewIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        DebugUtils.d(TAG,"onPause--------");
        super.onPause();
    }


    @Override
    protected void onStop() {
        DebugUtils.d(TAG,"onStop--------");
        super.onStop();
        // The popup is anchored to rootLayout, so it is dismissed when the activity stops being
        // visible.
        hideNewMessageDialog();
    }


    @Override
    protected void onDestroy() {
        DebugUtils.d(TAG,"onDestroy--------");
        super.onDestroy();

        if(myReceiver != null){
            unregisterReceiver(myReceiver);
        }
        if(myReceiverFindRed != null){
            unregisterReceiver(myReceiverFindRed);
        }

    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        DebugUtils.d(TAG,"onSaveInstanceState--------");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        DebugUtils.d(TAG,"onRestoreInstanceState--------");
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * 初始化界面控件
     */
    private void initViews() {

        rootLayout = (LinearLayout)findViewById(R.id.root_layout);

        classroomLayout = findViewById(R.id.class_room_layout);
        findLayout = findViewById(R.id.find_layout);
        myroomLayout = findViewById(R.id.my_room_layout);

        tabLayout = (LinearLayout)findViewById(R.id.ll_tab_layout);


        classroomImage = (ImageView) findViewById(R.id.class_room_image);
        findImage = (ImageView) findViewById(R.id.find_image);
        myroomImage = (ImageView) findViewById(R.id.my_room_image);


        classroomText = (TextView) findViewById(R.id.class_room_text);
        findText = (TextView) findViewById(R.id.find_text);
        myroomText = (TextView) findViewById(R.id.my_room_text);


        // All three tab containers go through onClick, which tells them apart by view id.
        classroomLayout.setOnClickListener(this);
        findLayout.setOnClickListener(this);
        myroomLayout.setOnClickListener(this);

        classroomNewIcon = (ImageView) findViewById(R.id.classroom_new_icon);
        findNewIcon = (ImageView) findViewById(R.id.find_new_icon);
        myroomNewIcon = (ImageView) findViewById(R.id.my_room_new_icon);
    }

    /**
     * 设置底部tab工具栏的可见性
     */
    public void setTabLayoutVisibility(int visibility) {
        // Public so that other code, such as the hosted fragments, can hide or show the bottom
        // bar.
        tabLayout.setVisibility(visibility);
    }


    /**
     * 设置班级图标和背景文字
     */
    public void setClassRoomImageAndText(){
        // identityType is re-read before drawing because the class tab's icon and label depend on
        // it.
        this.identityType = app.getIdentityType();
        setUnSelectClassRoomImageAndText();
    }


    /**
     * 设置未选中班级图标
     */
    public void setUnSelectClassRoomImageAndText(){
        // Identity types 2 and 3 each get their own icon and label, and any other value uses the
        // default class tab; setSelectedClassroomImage repeats this switch with the active
        // drawables, so the two must be kept in step.
        switch (identityType){
            case 2:
                classroomImage.setImageResource(R.drawable.house_grey);
                classroomText.setText("幼儿园");
                break;
            case 3:
                classroomImage.setImageResource(R.drawable.grow_r_default);
                classroomText.setText("成长记录");
                break;
            default:
                classroomImage.setImageResource(R.drawable.classroom_unselected);
                classroomText.setText("班级");
                break;
        }
    }

    /**
     * 设置班级选中图标
     */
    private void setSelectedClassroomImage(){
        // Mirrors setUnSelectClassRoomImageAndText case for case, swapping in the highlighted
        // drawables.
        switch (identityType){
            case 2:
                classroomImage.setImageResource(R.drawable.house_blue);
                classroomText.setText("幼儿园");
                break;
            case 3:
                classroomImage.setImageResource(R.drawable.grow_r_active);
                classroomText.setText("成长记录");
                break;
            default:
                classroomImage.setImageResource(R.drawable.classroom_selected);
                classroomText.setText("班级");
                break;
        }
    }



    /**
     * 判断是否快速点击
     */
    public boolean isFastDoubleClick(long interval){
        // Returns true when less than interval milliseconds have passed since the last accepted
        // click, and only accepted clicks update mLastClickTime, so taps inside the window do not
        // extend it. With interval 30000 and a last accepted click at 100000, a tap at 110000
        // gives 10000 and returns true, and a tap at 131000 gives 31000, returns false and becomes
        // the new reference. A zero or negative difference, as after a clock change, is accepted.
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        if ( 0 < timeD && timeD < interval) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_room_layout:
                // Tapping the class tab while it is already shown does not switch; it broadcasts a
                // refresh request to the class page instead, at most once every 30 seconds.
                if (!TextUtils.equals(getString(R.string.class_room_fg),curFragmentTag)) {
                    setTabSelection(getString(R.string.class_room_fg));
                }else{
                    if(!isFastDoubleClick(30 * 1000)){
                        Intent intent = new Intent();
                        intent.setAction("com.quatetix.grow.android.activity.classspace.classIndex");
                        intent.putExtra("refreshData", "refreshData");
                        sendBroadcast(intent);
                    }
                }
                break;
            case R.id.find_layout:
                // The badge map is handed to the application object before the discover tab is
                // shown.
                app.setMap(map);
                setTabSelection(getString(R.string.find_fg));
                break;
            case R.id.my_room_layout:
                setTabSelection(getString(R.string.my_room_fg));
                break;
            case R.id.cancel_btn:
                // The popup's cancel button stores false for this role and identity, so
                // showNewMessageDialog() will not show the popup again until that preference is
                // changed.
                GrowBookUtils.setNewMessageDialog(this, roleId, identityType, false);
                hideNewMessageDialog();
                break;
            case R.id.new_message_layout:
                // Tapping the popup body clears the stored count and the my record's unread status
                // before opening the message list, so the popup and my-tab dot do not come back on
                // return.
                updateMyRefreshHistory();
                hideNewMessageDialog();
                Intent intent = new Intent(this, MyMessageActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * 设置默认界面（Fragment）
     */
    private void setCurrentFragment() {
        //重新设置按下时的背景图片
        clearSelection();
        fragmentManager = getSupportFragmentManager();
        // A fresh transaction is needed here; it hides whatever tab fragments are already in the
        // fields before the class tab is shown.
        mFragmentTransaction = fragmentManager.beginTransaction();

        //隐藏所有已存在的Fragment
        hideFragments(mFragmentTransaction);

        setSelectedClassroomImage();
        //显示选中的文字颜色
        classroomText.setTextColor(getResources().getColor(R.color.Tab_blue));
        //如果classIndexFragment为空，则创建一个并添加到界面上
        Fragment restored = fragmentManager.findFragmentByTag(getString(R.string.class_room_fg));
        // After the activity is recreated, the manager can already hold a class fragment under its
        // tag while the field is still null, so that instance is adopted instead of adding a
        // second one.
        if (restored instanceof ClassIndexFragment) {
            classIndexFragment = (ClassIndexFragment) restored;
        }
        // A new fragment is added and committed only when neither the field nor the manager has
        // one.
        if (classIndexFragment == null && restored == null) {
            classIndexFragment = new ClassIndexFragment();
            mFragmentTransaction.add(R.id.content, classIndexFragment,
                    getString(R.string.class_room_fg));
            commitTransactions();
        }
        // Recording the class tag lets a later tap on the class tab be treated as a reselect
        // rather than a switch.
        curFragmentTag = getString(R.string.class_room_fg);
    }

    /**
     * 设置选定的页面
     *
     * @param tag
     *      页面标识
     */
    public void setTabSelection(String tag) {

        //重新设置按下时的背景图片
        clearSelection();
        // switchFragment works through ensureTransaction, which reuses this transaction as long as
        // it is non-null, so detach and attach are committed together.
        mFragmentTransaction = fragmentManager.beginTransaction();

        //对选中的tab进行高亮显示，并显示对应的Fragment
        if (TextUtils.equals(tag, getString(R.string.class_room_fg))) {
            setSelectedClassroomImage();
            // 显示选中的文字
            classroomText.setTextColor(getResources().getColor(R.color.Tab_blue));
            //如果classIndexFragment为空，则创建一个
            if (classIndexFragment == null) {
                classIndexFragment = new ClassIndexFragment();
            }
        } else if (TextUtils.equals(tag, getString(R.string.find_fg))) {

            //显示选中的图片
            findImage.setImageResource(R.drawable.find_selected);
            // 显示选中的文字
            findText.setTextColor(getResources().getColor(R.color.Tab_blue));
            //如果findIndexFragment为空，则创建一个
            if (findIndexFragment == null) {
                findIndexFragment = new FindIndexFragmentNew();
            }
        } else if (TextUtils.equals(tag, getString(R.string.my_room_fg))) {
            //显示选中的图片
            myroomImage.setImageResource(R.drawable.my_selected);
            // 显示选中的文字
            myroomText.setTextColor(getResources().getColor(R.color.Tab_blue));
            //如果myIndexFragment为空，则创建一个
            if (myIndexFragment == null) {
                myIndexFragment = new MyIndexFragment();
            }
        }

        // The fragment swap happens in switchFragment, and resetTabImage then updates the class
        // dot and the popup for the new current tab.
        switchFragment(tag);
        resetTabImage();
    }


    /**
     * 切换Fragment
     */
    public void switchFragment(String tag){
        // Does nothing when the requested tag is already current. Otherwise the current fragment
        // is detached, which keeps it in the manager for a later attach, and the target is
        // attached or added under its tag. The commit runs only after both steps, so the two
        // changes apply as one.
        if (!TextUtils.equals(tag, curFragmentTag)) {
            if (curFragmentTag != null) {
                detachFragment(getFragment(curFragmentTag));
            }
            attachFragment(R.id.content, getFragment(tag),tag);
            curFragmentTag = tag;
            commitTransactions();
        }
    }


    private void detachFragment(Fragment f) {
        // Skips null and already-detached fragments, so detaching on the first switch or twice in
        // a row adds nothing to the transaction.
        if (f != null && !f.isDetached()) {
            ensureTransaction();
            mFragmentTransaction.detach(f);
        }
    }

    private FragmentTransaction ensureTransaction() {
        // The fade transition is set only when this method begins the transaction; one already
        // begun by setTabSelection keeps its default transition.
        if (mFragmentTransaction == null) {
            mFragmentTransaction = fragmentManager.beginTransaction();
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        return mFragmentTransaction;
    }


    private void attachFragment(int layout, Fragment f, String tag) {
        if (f != null) {
            // A detached fragment is re-attached. One never added is added to the container under
            // its tag so findFragmentByTag returns it next time. One that is already attached
            // needs no operation.
            if (f.isDetached()) {
                ensureTransaction();
                mFragmentTransaction.attach(f);
            } else if (!f.isAdded()) {
                ensureTransaction();
                mFragmentTransaction.add(layout, f, tag);
            }
        }
    }

    private void commitTransactions() {
        // Commits only a non-empty transaction and then clears the field, since a transaction can
        // be committed only once and the next ensureTransaction must begin a new one.
        if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
            mFragmentTransaction.commit();
            mFragmentTransaction = null;
        }
    }


    /**
     * 获取指定标识的Fragment
     * @param tag
     *      页面标识
     * @return
     *      Fragment实例
     */
    private Fragment getFragment(String tag) {
        // A fragment the manager already holds under the tag is reused, so state survives tab
        // switches. Otherwise a new one is built by IndexBaseFragment.newInstance, and it only
        // becomes registered when attachFragment adds it.
        Fragment f = fragmentManager.findFragmentByTag(tag);
        if (f == null) {
            f = IndexBaseFragment.newInstance(getApplicationContext(),tag);
        }
        return f;
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        // The class tab's grey icon depends on identityType, so it goes through
        // setUnSelectClassRoomImageAndText rather than a fixed drawable.
        setUnSelectClassRoomImageAndText();
        classroomText.setTextColor(Color.parseColor("#82858b"));
        findImage.setImageResource(R.drawable.find_unselected);
        findText.setTextColor(Color.parseColor("#82858b"));
        myroomImage.setImageResource(R.drawable.my_unselected);
        myroomText.setTextColor(Color.parseColor("#82858b"));

    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragment fields that have been set are hidden; fragments the manager holds but the
        // fields do not reference are left alone.
        if (classIndexFragment != null) {
            transaction.hide(classIndexFragment);
        }
        if (findIndexFragment != null) {
            transaction.hide(findIndexFragment);
        }
        if (myIndexFragment != null) {
            transaction.hide(myIndexFragment);
        }
    }


    /**
     * 处理主线程事件
     */
    public void onEventMainThread(MainLoadEvent event){
        //重新在主线程加载数据

        RefreshHistory classrh = map.get(getString(R.string.class_room_fg));
        // Delivered after onEventAsync has reloaded the map. The class and discover dots follow
        // only the status of their records (1 shows the dot, anything else or no record hides it),
        // while the my dot also uses the two preferences checked in onResume.
        RefreshHistory findrh = map.get(getString(R.string.find_fg));
        RefreshHistory myrh = map.get(getString(R.string.my_room_fg));

        if(classrh!=null && classrh.getStatus()==1){
            classroomNewIcon.setVisibility(View.VISIBLE);
        }else{
            classroomNewIcon.setVisibility(View.GONE);
        }
        if(findrh!=null && findrh.getStatus()==1){
            findNewIcon.setVisibility(View.VISIBLE);
        }else{
            findNewIcon.setVisibility(View.GONE);
        }
        //判断是否显示我的红点
        boolean flag = PreferencesUtils.getBooleanPreference(this, "growPreference", "new_uploading_flag_"+app.getAccountId(), true);

        boolean accountVersion = PreferencesUtils.getBooleanPreference(this, "preference", "version", false);

        //判断是否显示我的红点
        if(myrh!=null && myrh.getStatus()==1 || flag == false || accountVersion){
            myroomNewIcon.setVisibility(View.VISIBLE);
        }else{
            myroomNewIcon.setVisibility(View.GONE);
        }

        // Tells any receiver of this action that new-message data has been reloaded.
        Intent intent = new Intent("com.quatetix.grow.android.activity.myspace.myIndex");
        intent.putExtra("newMessage", "newMessage");
        sendBroadcast(intent);

        // The popup is offered only while the class tab is current and is hidden on the my and
        // discover tabs.
        if(curFragmentTag.equals(getString(R.string.my_room_fg)) ||
                curFragmentTag.equals(getString(R.string.find_fg))){
            hideNewMessageDialog();
        }else{
            showNewMessageDialog();
        }


    }


    /**
     * 设置tab图片提示
     */
    private void resetTabImage(){
        // Runs after every tab switch: clears the class dot if the class tab became current, then
        // shows or hides the popup for the new tab.
        setClassRefreshHistoryImage();
        if(curFragmentTag.equals(getString(R.string.my_room_fg)) ||
                curFragmentTag.equals(getString(R.string.find_fg))){
            hideNewMessageDialog();
        }else{
            showNewMessageDialog();
        }
    }



    private void setClassRefreshHistoryImage(){
        RefreshHistory rh = map.get(getString(R.string.class_room_fg));

        // Viewing the class tab counts as reading it: the dot is hidden and a status-1 record is
        // set to 0 and saved, so the next local reload does not show it again.
        if(curFragmentTag.equals(getString(R.string.class_room_fg)) ){
            classroomNewIcon.setVisibility(View.GONE);
            if(rh!=null && rh.getStatus()==1){
                rh.setStatus(0);
                rh.update();
            }
        }
    }


    private void setFindRefreshHistoryImage(){
        RefreshHistory rh = map.get(getString(R.string.find_fg));

        // Same rule for the discover tab: the dot is hidden and a status-1 record is marked read
        // and saved.
        if(curFragmentTag.equals(getString(R.string.find_fg))){
            findNewIcon.setVisibility(View.GONE);
            if(rh!=null && rh.getStatus()==1){
                rh.setStatus(0);
                rh.update();
            }
        }
    }


    /**
     * 更新我的模块刷新时间
     */
    public void updateMyRefreshHistory(){
        // Setting the stored count to 0 makes showNewMessageDialog() hide the popup, because that
        // method needs a count above 0.
        GrowBookUtils.setNewMessageCount(this, roleId, identityType, 0);

        RefreshHistory rh = map.get(getString(R.string.my_room_fg));
        // Status and news count are reset only when the record exists and is still unread;
        // otherwise only the stored count changes.
        if(rh!=null && rh.getStatus() == 1){
            myroomNewIcon.setVisibility(View.GONE);
            rh.setStatus(0);
            rh.setNewsCount(0);
            rh.update();
        }
    }


    /**
     * 清除所有红点并重新加载本地刷新记录
     */
    public void resetTagIcon(){
        // Used after an identity switch. The cached identity is re-read, all dots are cleared, and
        // the local records for the new identity are reloaded, which ends in MainLoadEvent
        // redrawing the dots.
        refreshIdentityInfo();
        classroomNewIcon.setVisibility(View.GONE);
        findNewIcon.setVisibility(View.GONE);
        myroomNewIcon.setVisibility(View.GONE);

        //重新刷新
        eventBus.post(new AsyncQueryLocalMessageEvent());
    }

    /**
     * 请求红点标示
     */
    private void requestNewMessageTag() {

        //网络是否可用
        if(NetworkUtil.isNetworkAvailableNoTip(this)){
            eventBus.post(new AsyncNewMessageEvent());
        }
    }

    /**
     * 返回我的刷新历史
     */
    public RefreshHistory getMessageRefreshHistory(){
        // Null until the first local load has put a my record into the map.
        return map.get(getString(R.string.my_room_fg));
    }


    /**
     * 异步执行耗时查询
     */
    public void onEventAsync(AsyncQueryLocalMessageEvent event){
        // The query is keyed by the cached role, identity type and school class id, so
        // refreshIdentityInfo must have run for the current identity. Each record is stored under
        // its tab key, and a later record of the same refresh type replaces an earlier one. The
        // closing MainLoadEvent moves the redraw back to the main thread.
        List<RefreshHistory> list = RefreshHistoryDBService.getInstance().findByOwnerIdAndOwnerTypeAndSchoolClassId(roleId, identityType, schoolClassId);

        for(RefreshHistory rh :list){
            // Example: a refresh type of 1 is stored under the discover tag, and an unmapped type
            // such as 5 falls back to the class tag.
            map.put(getTabKeyByRHistoryType(rh.getRefreshType()), rh);
        }

        //发送数据返回事件
        eventBus.post(new MainLoadEvent());


    }

    /**
     * 设置红点
     */
    public void onEventAsync(AsyncNewMessageEvent event){
        //请求服务器红点数据
        if(app.getAccountId() > 0){

            String url = new StringBuilder().append(GrowBookUtils.getBaseUrl(this)).append("account/getNewMessage/V3.8").toString();

            List<NameValuePair> pairList = new ArrayList<NameValuePair>();

            pairList.add(new BasicNameValuePair("accountId", "" + app.getAccountId()));
            //获取服务器数据
            String str = BaseRequest.postRequest(url, pairList);

            parseData(str);

            eventBus.post(new AsyncQueryLocalMessageEvent());


        }



    }

    /**
     * 解析json数据
     */
    private void parseData(String str){
        try {

            if(StringUtil.hasLength(str)){
                // Only a result of 0 replaces the stored records. A missing or non-array "data"
                // field throws before deleteAll, so a malformed response leaves the table as it
                // was. An empty or null response is skipped without touching the database.
                JSONObject obj = new JSONObject(str);
                int res = obj.getInt("result");
                if(res == 0){
                    JSONArray dataArray = obj.getJSONArray("data");
                    List<RefreshHistory> rhList = JsonParseUtil.parseRefreshHistory(this, dataArray, app.getAccountId());
                    // Records are replaced wholesale rather than merged: the table is emptied
                    // before the parsed list is saved.
                    RefreshHistoryDBService.getInstance().deleteAll();
                    RefreshHistoryDBService.getInstance().saveOrUpdate(rhList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * 获取操作键值
     */
    private String getTabKeyByRHistoryType(int refreshType){
        // Refresh type 0 maps to the class tab, 1 to discover and 2 to my. Any other value keeps
        // the initial class tag.
        String result = getResources().getString(R.string.class_room_fg);
        switch (refreshType){
            case 0:
                result = getResources().getString(R.string.class_room_fg);
                break;
            case 1:
                result = getResources().getString(R.string.find_fg);
                break;
            case 2:
                result = getResources().getString(R.string.my_room_fg);
                break;
        }

        return result;
    }



    /**
     * These empty classes are markers only: the bus routes by event class to the onEventMainThread
     * or onEventAsync overload taking that type, so each step in the chain needs its own type.
     */
    private class MainLoadEvent{

    }

    private class AsyncQueryLocalMessageEvent{

    }

    private class AsyncNewMessageEvent{

    }

    private class CheckAsyncEvent{

    }


    /**
     * BroadcastReceiver
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with MAIN_FRAGMENT_RECEIVER restarts the server request, subject to
            // the network check in requestNewMessageTag.
            requestNewMessageTag();
        }
    };

    /**
     * myReceiverFindRed
     */
    private BroadcastReceiver myReceiverFindRed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A FindIndex extra hides only the discover dot without changing the stored record. A
            // MyIndex extra re-requests badge data. When both extras are present, FindIndex wins.
            if (intent != null && intent.hasExtra("FindIndex")) {
                findNewIcon.setVisibility(View.GONE);
            }else if(intent != null && intent.hasExtra("MyIndex")){
                requestNewMessageTag();
            }
        }
    };


    /**
     * 显示新消息浮层
     */
    private void showNewMessageDialog(){
        // Both conditions are required: a stored count of 3 with the flag true shows the popup
        // with 3, while a count of 0 or a flag turned off by the cancel button hides it.
        int count = GrowBookUtils.getNewMessageCount(this, roleId, identityType);
        boolean flag = GrowBookUtils.getNewMessageDialog(this, roleId, identityType);
        if(count>0 && flag){
            showNewMessageDialog(count);
        }else{
            hideNewMessageDialog();
        }

    }

    public void showNewMessageDialog(int count) {
        TextView textView;
        // The first call inflates the layout into a full-width popup 35dp tall and routes its body
        // and cancel button to this activity's onClick. Later calls only look up the text view
        // inside the existing content.
        if(newMessageDialog == null){
            //加载自定义布局
            View messageView = getLayoutInflater().inflate(R.layout.dialog_new_message, null);

            newMessageDialog = new PopupWindow(messageView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dip2px(this, 35)
            );


            RelativeLayout newMessageLayout = (RelativeLayout)messageView.findViewById(R.id.new_message_layout);

            textView = (TextView)messageView.findViewById(R.id.textview);

            Button cancelBtn = (Button)messageView.findViewById(R.id.cancel_btn);
            newMessageLayout.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
        }else{
            View messageView = newMessageDialog.getContentView();
            textView = (TextView)messageView.findViewById(R.id.textview);
        }

        if(textView != null){
            // The count is formatted into the you_have_new_messages string resource.
            textView.setText(String.format(getString(R.string.you_have_new_messages), count));
        }

        // The popup is placed at the top of rootLayout and pushed down by 46dp plus the status bar
        // height.
        newMessageDialog.showAtLocation(rootLayout, Gravity.TOP, 0, ScreenUtil.dip2px(this, 46)+ ScreenUtil.getStatusHeight(this));

    }

    /**
     * 隐藏新消息浮层
     */
    public void hideNewMessageDialog(){
        // Does nothing before the popup has been created, so lifecycle and tab code can call it at
        // any time.
        if(newMessageDialog != null){
            newMessageDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        DebugUtils.d(TAG,"onBackPressed------");
        // After the default back handling, SysUtil.exit is called as well.
        super.onBackPressed();
        SysUtil sysUtil = new SysUtil(this);
        sysUtil.exit();
    }


    /********************************* 升级逻辑  *****************************************/
    static class VersionHandler2 extends Handler {

        public static final int HAS_NEW_VERSION_SMALL = 1;
        public static final int HAS_NEW_VERSION_BIG = 2;
        public static final int NO_NEW_VERSION = 0;

        MainFragmentActivity context;

        public VersionHandler2(MainFragmentActivity context) {
            super();
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A builder is made for every message, but only cases 1 and 2 build and show a dialog.
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            switch (msg.what) {

                //有新版本，提示更新
                case HAS_NEW_VERSION_SMALL:
                    // The dialog cannot be dismissed with the back button, so the user must pick
                    // one of its buttons.
                    builder.setCancelable(false);

                    String updateMessage = context.getResources().getString(R.string.version_check_true);
                    // The update text from the server replaces the default check message when the
                    // bundle carries it.
                    if (msg.getData().containsKey("updateContent")){
                        updateMessage = msg.getData().getString("updateContent");
                    }
                    builder.setTitle(context.getResources().getString(R.string.version_update_title));
                    builder.setMessage(updateMessage);

                    builder.setNegativeButton(R.string.update_cancel,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining sets hasShow to true and showed to false in the shared
                            // Flag state.
                            Flag.hasShow = true;
                            Flag.showed = false;
                        }
                    });

                    builder.setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.upgrading();
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;

                // No negative button is offered and cancel is disabled, so the only way out of
                // this dialog is upgrading.
                case HAS_NEW_VERSION_BIG:
                    builder.setCancelable(false);
                    String updateBigMessage = context.getResources().getString(R.string.version_check_true);
                    if (msg.getData().containsKey("updateContent")){
                        updateBigMessage = msg.getData().getString("updateContent");
                    }
                    builder.setTitle(context.getResources().getString(R.string.version_update_title));
                    builder.setMessage(updateBigMessage);
                    builder.setPositiveButton(R.string.update_imde, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.upgrading();
                            Flag.hasShow = true;
                            Flag.showed = false;
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;

            }
        }
    }



    /**
     * Created only in onCreate's version-check branch; VersionCheck sends its result through it.
     */
    private VersionHandler2 handler2;
    /**
     * Set to true when the installed version code is below the server's minimum version.
     */
    private boolean isBigUpdate;

    /**
     * show version check dialog
     */
    @Override
    void showVersionCheckingDialog() {

        // Built once and reused on later calls, with the checking tip set when it is first
        // created.
        if(versionCheckingDialog == null){
            versionCheckingDialog = new Dialog(this, R.style.FullHeightDialog);
            versionCheckingDialog.setContentView(R.layout.dialog_version_checking);

            TextView textView = (TextView)versionCheckingDialog.findViewById(R.id.version_checking_textView);
            textView.setText(R.string.version_check_tip);
        }

        versionCheckingDialog.show();
    }

    @Override
    public void Check() {
        // Posting the event moves the version request into onEventAsync(CheckAsyncEvent), off the
        // main thread.
        eventBus.post(new CheckAsyncEvent());
    }


    private void VersionCheck(String result){
        if(result!=null){
            try {
                //检查更新
                JSONObject oj = new JSONObject(result);
                // A missing lastVersion, minVersion or updateContent throws here, before any URLs
                // are stored or any message is sent.
                int lastversion = oj.getInt("lastVersion");
                int minversion = oj.getInt("minVersion");
                String updateMessage = oj.getString("updateContent");

                String baseUrl = JsonUtil.getString(oj, "baseUrl");
                String imageUrl = JsonUtil.getString(oj, "imageUrl");
                String wxUrl = JsonUtil.getString(oj, "wxUrl");
                // The returned URLs are saved whether or not a newer version exists.
                GrowBookUtils.setUrlPreference(this, baseUrl, imageUrl, wxUrl);

                int version = Utils.getVerCode(this);
                Message msg;

                // Example with an installed code of 30: lastVersion 35 and minVersion 28 give the
                // optional update, lastVersion 35 and minVersion 32 give the forced update, and
                // lastVersion 30 gives NO_NEW_VERSION.
                if (version < lastversion) {
                    if(version >= minversion){
                        Bundle bundle = new Bundle();
                        msg = handler2.obtainMessage(VersionHandler2.HAS_NEW_VERSION_SMALL);
                        bundle.putString("updateContent", updateMessage);
                        msg.setData(bundle);
                    }else{
                        isBigUpdate = true;
                        Bundle bundle = new Bundle();
                        msg = handler2.obtainMessage(VersionHandler2.HAS_NEW_VERSION_BIG);
                        bundle.putString("updateContent", updateMessage);
                        msg.setData(bundle);
                    }


                } else {
                    //noversion
                    msg = handler2.obtainMessage(VersionHandler2.NO_NEW_VERSION);
                }
                // The checking dialog is dismissed before the result message is queued, so the
                // update prompt appears without it.
                if(versionCheckingDialog != null){
                    versionCheckingDialog.dismiss();
                }
                // Sent from the background thread; the handler delivers it on the main looper,
                // where the dialog is built.
                handler2.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // With no response, only the checking dialog is closed and no message is sent.
            if(versionCheckingDialog != null){
                versionCheckingDialog.dismiss();
            }
        }

    }


    final void upgrading() {
        // The progress dialog cannot be cancelled, so it stays up until the listener dismisses it
        // on completion or failure. fileDownLoad sets its range to 0–100 before it is shown.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(getResources().getString(R.string.updata_check));
        fileDownLoad(pd);
        pd.show();
    }


    private void fileDownLoad(ProgressDialog dialog){
        try {
            // The listener is built before the thread starts so the dialog's range and starting
            // progress are set up front.
            final DownloadListener listener = new DownloadListener(this, dialog);

            // The package is saved as timebox.apk under the app's storage root, and that path is
            // what the installer receives.
            final File file = new File(GrowBookUtils.getStorageRootPath(getApplicationContext()), "timebox.apk");

            // The download runs on a new thread to keep network I/O off the main thread. The Flag
            // markers are set to true while it runs and reset only if download returns without
            // throwing. Exceptions inside the thread are only printed; the outer catch dismisses
            // the dialog if setup itself fails.
            new Thread(){
                public void run() {
                    super.run();
                    try {
                        Flag.showed = true;
                        Flag.hasShow = true;
                        DownloadUtils.download("https://m.app.example/uploads/timebox.apk", file, false, listener);
                        Flag.hasShow = false;
                        Flag.showed = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            dialog.dismiss();
        }
    }

    /**
     * Connects DownloadUtils callbacks to the progress dialog and decides whether the finished
     * file is handed to the installer.
     */
    private static class DownloadListener implements DownloadUtils.DownloadListener {

        private MainFragmentActivity activity;
        private ProgressDialog pd;

        public DownloadListener(MainFragmentActivity context, ProgressDialog pd){
            this.activity = context;
            // Max is set to 100 so the bar treats each reported progress value as a 0–100 figure.
            pd.setMax(100);
            pd.setProgress(0);
            this.pd = pd;
        }

        @Override
        public void downloading(int progress) {
            pd.setProgress(progress);
        }

        @Override
        public void downloaded(File file) {
            // The dialog is closed before verification so a failure toast is not covered by it.
            pd.dismiss();
            // The installer opens only for a file that passes matchesInstalledPackage; any
            // mismatch shows the failure toast and stops.
            if (!matchesInstalledPackage(activity, file)) {
                ToastUtil.showToast(activity, activity.getString(R.string.upload_fail), Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is set on the installer intent, and the APK MIME type makes the system pick
            // the package installer for the file URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }

        @Override
        public void exception(Exception e) {
            // A failed download closes the dialog and shows the same failure toast as a rejected
            // package.
            pd.dismiss();
            ToastUtil.showToast(activity, activity.getString(R.string.upload_fail), Toast.LENGTH_SHORT);
        }

        /**
         * 校验安装包与当前应用包名及签名一致
         */
        private static boolean matchesInstalledPackage(Context context, File file) {
            PackageManager pm = context.getPackageManager();
            // The archive must parse with at least one signature and carry this app's package
            // name. Arrays.equals then needs the installed and archive signature arrays to have
            // the same length and equal entries in the same order. If the installed package cannot
            // be found, the check returns false.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            try {
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                return Arrays.equals(installed.signatures, archive.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

    }


    /**
     * 处理异步检查更新
     */
    public void onEventAsync(CheckAsyncEvent event){
        // A null response from the GET request is passed on as is, and VersionCheck then only
        // closes the checking dialog.
        String result = BaseRequest.getRequest("https://m.app.example/uploads/versions/version3.6");
        VersionCheck(result);
    }

}
