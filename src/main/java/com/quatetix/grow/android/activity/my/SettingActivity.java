/*
 * Settings screen that shows the stored cellphone, password state, Wx binding state, a sync toggle
 * and a new-version badge, and routes each row tap through onClick. Wx binding runs as a chain:
 * the bindwx broadcast or the unbind dialog posts a BindWxAsyncEvent, onEventAsync sends it to the
 * server off the main thread, parseBindData updates the unionId and posts a RefreshMainEvent, and
 * onEventMainThread reports the outcome and refreshes the label. Version checking follows a
 * similar path: a CheckAsyncEvent fetches the version JSON, and VersionCheck2 turns it into a
 * message code for VersionHandler2, whose dialog can start the APK download reported through
 * DownloadListener. Shared state lives in currentIdentity's unionId, the preference files and the
 * static Flag fields. setUpView must run before setUpListener and initData, and initData creates
 * the handler and registers the receiver that onDestroy unregisters.
 */
package com.quatetix.grow.android.activity.my;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.dbservice.ChildDBService;
import com.quatetix.grow.android.dbservice.PrincipalDBService;
import com.quatetix.grow.android.dbservice.TeacherClassRelationDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.DownloadUtils;
import com.quatetix.grow.android.activity.Flag;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.quatetix.grow.android.widget.MyTopToast;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.widget.MyConfirmDialog;
import com.quatetix.grow.android.widget.VersionUpdateDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * eventBus and showMsg are inherited members used throughout; the activity itself is the click
 * listener for every row, so onClick dispatches by view id.
 */
public class SettingActivity extends BaseActivity {
    private final static String LOG_TAG = SettingActivity.class.getSimpleName();

    private BaseApplication app;
    /**
     * Its unionId decides both whether the Wx row reads bound or unbound and whether a tap on it
     * binds or asks to unbind.
     */
    private Identity currentIdentity;
    private boolean isBigUpdate;

    private TextView headTitle;
    private ImageView newVersionIcon;
    private RelativeLayout checkVersionLayout;

    private Button headBtnLeft;
    private Button logoutBtn;

    private LinearLayout llChangePhone;
    private LinearLayout llChangePw;
    private LinearLayout llBindWx;

    private TextView tvCellphone,tvCellphoneText;
    private TextView tvChangePw,tvChangePwText;
    private TextView tvBindWx,tvBindWxText;
    private View wxSplitLine;
    private ImageView imgOpenClose;
    /**
     * Mirrors the synchroniseState flag in growPreference; read once in initData and flipped
     * together with the preference on each toggle tap.
     */
    private boolean syncFlag;

    /**
     * Request code matched in onActivityResult to pick up the new number from the phone-change
     * screen.
     */
    private static final int CHANGE_PHONE = 1;

    private Drawable phoneDrawable;
    private Drawable pwDrawable;
    private Drawable wxDrawable;

    private MyConfirmDialog unbindDialog;
    /**
     * Types carried by BindWxAsyncEvent and RefreshMainEvent: BIND_WX sends the auth code to
     * account/buildWx, UNBIND_WX calls account/deleteBuild with no code.
     */
    private static final int BIND_WX = 0;
    private static final int UNBIND_WX = 1;
    /**
     * Values of the server's data.type field for a bind; BIND_RES_FAIL is also the default when no
     * data is parsed, so only an explicit 1 counts as success.
     */
    private static final int BIND_RES_SUCC = 1;
    private static final int BIND_RES_FAIL = 0;

    /**
     * Cached in initData; keys the unionId updates in the three DB services and the logout
     * request, so it survives the preference wipe on logout.
     */
    private long accountId;
    private IWXAPI mWeixinAPI;

    /**
     * Built lazily on the first check and reused; each check path dismisses it when it ends.
     */
    private Dialog versionCheckingDialog;

    /**
     * Set to a VersionHandler2 at the end of initData; the version check code sends it message
     * codes 0, 1 or 2.
     */
    private Handler handler;

    /**
     * Takes the app's bindwx broadcast carrying the auth code; a non-empty code starts the bind
     * request on the event bus, while an empty or missing code is dropped without any message.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the presence of the wxLogin extra is tested; its value is never read.
            if (intent.hasExtra("wxLogin")) {
                String code = intent.getStringExtra("code");
                if (!TextUtils.isEmpty(code)) {
                    eventBus.post(new BindWxAsyncEvent(BIND_WX, code));
                }
            }
        }
    };

    /**
     * Order matters: setUpView finds the views before setUpListener attaches to them and initData
     * fills them, registers the receiver and creates the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugUtils.d(LOG_TAG, "onCreate---------");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setUpView();
        setUpListener();
        initData();
    }

    /**
     * These lifecycle overrides only log and defer to the superclass.
     */
    @Override
    protected void onRestart() {
        DebugUtils.d(LOG_TAG, "onRestart---------");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        DebugUtils.d(LOG_TAG, "onStart---------");
        super.onStart();
    }

    @Override
    protected void onResume() {
        DebugUtils.d(LOG_TAG, "onResume---------");
        super.onResume();
    }

    @Override
    protected void onPause() {
        DebugUtils.d(LOG_TAG, "onPause---------");
        super.onPause();
    }

    @Override
    protected void onStop() {
        DebugUtils.d(LOG_TAG, "onStop---------");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        DebugUtils.d(LOG_TAG, "onDestroy---------");
        // Pairs with the registration made in initData.
        unregisterReceiver(mBroadcastReceiver);//动态注销BroadcastReceiver
        super.onDestroy();
    }

    private void setUpView() {
        headTitle = (TextView) findViewById(R.id.head_title);
        headBtnLeft = (Button) findViewById(R.id.head_btn_left);

        logoutBtn = (Button) findViewById(R.id.logout_btn);
        //判断有无新版本
        newVersionIcon = (ImageView) findViewById(R.id.new_version_icon);

        imgOpenClose = (ImageView) findViewById(R.id.img_open_close);
        checkVersionLayout = (RelativeLayout) findViewById(R.id.check_version_layout);
        llChangePhone = (LinearLayout) findViewById(R.id.ll_change_phone);
        llChangePw = (LinearLayout) findViewById(R.id.ll_change_pw);
        llBindWx = (LinearLayout) findViewById(R.id.ll_bind_wx);

        tvCellphone = (TextView) findViewById(R.id.tv_cellphone);
        tvCellphoneText = (TextView) findViewById(R.id.tv_cellphone_text);
        tvChangePw = (TextView) findViewById(R.id.tv_change_pw);
        tvChangePwText = (TextView) findViewById(R.id.tv_change_pw_text);
        tvBindWx = (TextView) findViewById(R.id.tv_bind_wx);
        tvBindWxText = (TextView) findViewById(R.id.tv_bind_wx_text);
        wxSplitLine = findViewById(R.id.wx_split_line);

        // 16 dp converted to pixels; the phone and lock icons are drawn as squares of this size.
        int drawableWidth = ScreenUtil.dip2px(this, 16);
        phoneDrawable = getResources().getDrawable(R.drawable.mobilephone);
        phoneDrawable.setBounds(0, 0, drawableWidth, drawableWidth);
        pwDrawable = getResources().getDrawable(R.drawable.password_lock);
        pwDrawable.setBounds(0, 0, drawableWidth, drawableWidth);
        tvCellphone.setCompoundDrawables(phoneDrawable, null, null, null);
        tvChangePw.setCompoundDrawables(pwDrawable, null, null, null);

        wxDrawable = getResources().getDrawable(R.drawable.wx_icon);
        // The Wx icon keeps its aspect ratio with height = intrinsicHeight * width /
        // intrinsicWidth; e.g. a 60x40 icon with width 48 px gets 40 * 48 / 60 = 32 px, with
        // integer division dropping any fraction.
        wxDrawable.setBounds(0, 0,
                drawableWidth, wxDrawable.getIntrinsicHeight() * drawableWidth / wxDrawable.getIntrinsicWidth());
        tvBindWx.setCompoundDrawables(wxDrawable, null, null, null);
    }

    private void setUpListener() {
        headBtnLeft.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);
        imgOpenClose.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);

        llChangePhone.setOnClickListener(this);
        llChangePw.setOnClickListener(this);
        llBindWx.setOnClickListener(this);
    }

    private void initData() {
        headTitle.setText("设置");
        app = (BaseApplication) getApplication();
        accountId = app.getAccountId();
        currentIdentity = app.getCurrentIdentity();
        mWeixinAPI = app.getmWeixinAPI();
        // The Wx row and its divider are hidden when the Wx app is missing or does not support the
        // API, so such users cannot start a bind from this screen.
        if (!mWeixinAPI.isWXAppInstalled() || !mWeixinAPI.isWXAppSupportAPI()) {
            llBindWx.setVisibility(View.GONE);
            wxSplitLine.setVisibility(View.GONE);
        }

        // Number saved at login under sharePreference; an empty string is shown when none is
        // stored.
        tvCellphoneText.setText(PreferencesUtils.getStringPreference(getApplicationContext(), "sharePreference", "cellphone", ""));
        tvChangePwText.setText("已设置");
        resetWxBindText(currentIdentity.getUnionId());

        // Only broadcasts with this action reach mBroadcastReceiver, which then filters further by
        // the wxLogin extra.
        IntentFilter filter = new IntentFilter("com.quatetix.grow.android.activity.login.bindwx");
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it. Older platforms take no such flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }

        // Sync counts as off when the preference has never been written.
        syncFlag = PreferencesUtils.getBooleanPreference(this, "growPreference", "synchroniseState", false);

        if (syncFlag) {
            imgOpenClose.setBackgroundResource(R.drawable.put_up);
        } else {
            imgOpenClose.setBackgroundResource(R.drawable.put_down);
        }

        // The badge reflects the flag stored by the last version check, not a fresh check made
        // here.
        if (PreferencesUtils.getBooleanPreference(this, "preference", "version", false)) {
            newVersionIcon.setVisibility(View.VISIBLE);
        } else {
            newVersionIcon.setVisibility(View.INVISIBLE);
        }
        // Created on the main thread in onCreate, so messages sent from the background version
        // check are handled on the UI thread.
        handler = new VersionHandler2(this);
    }

    private void resetWxBindText(String unionId){
        // Null and empty both count as unbound.
        if (TextUtils.isEmpty(unionId)) {
            tvBindWxText.setText(getString(R.string.wx_unbind));
        } else {
            tvBindWxText.setText(getString(R.string.wx_binded));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return from the phone-change screen with a non-empty cellphone extra
        // updates the shown number; cancels or missing data keep the old text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHANGE_PHONE:
                    if (data != null) {
                        String cellphone = data.getStringExtra("cellphone");
                        if (!TextUtils.isEmpty(cellphone)) {
                            tvCellphoneText.setText(cellphone);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that BtnClickUtils reports as fast double clicks are ignored entirely.
        if (!BtnClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.head_btn_left:
                    finish();
                    break;
                case R.id.ll_change_phone:
                    Intent intentP = new Intent(SettingActivity.this, ChangeCellphoneActivityOne.class);
                    // Started for a result so onActivityResult can show the new number.
                    startActivityForResult(intentP,CHANGE_PHONE);
                    break;
                case R.id.ll_change_pw:
                    Intent intentCP = new Intent(this, ChangePasswordActivity.class);
                    startActivity(intentCP);
                    break;
                case R.id.ll_bind_wx:
                    bindWx();
                    break;
                case R.id.check_version_layout:
                    // Without network only a tip is shown; with network the Flag fields are set
                    // and the progress dialog appears before the check event is posted.
                    if (NetworkUtil.isNetworkAvailable(this)) {
                        Flag.showed = true;
                        Flag.hasShow = true;
                        showVersionCheckingDialog2();
                        Check2();
                    } else showMsg(getString(R.string.net_disconnect_tip));
                    break;
                // 同步
                case R.id.img_open_close:
                    // Turning sync on saves the flag and starts the sync service; turning it off
                    // only saves the flag and changes the icon.
                    syncFlag = syncFlag ? false : true;
                    PreferencesUtils.setBooleanPreference(this, "growPreference",
                            "synchroniseState", syncFlag);
                    if (syncFlag) {
                        imgOpenClose.setBackgroundResource(R.drawable.put_up);
                        GrowBookUtils.startSyncService(getApplicationContext());
                    } else {
                        imgOpenClose.setBackgroundResource(R.drawable.put_down);
                    }
                    break;
                // 退出登录
                case R.id.logout_btn:
                    // Local logout runs first: stop sync, drop the current identity and wipe
                    // sharePreference, which holds the stored cellphone and sessionId.
                    GrowBookUtils.stopSyncService(this);
                    app.setCurrentIdentity(null);
                    PreferencesUtils.clearPreference(this, "sharePreference");
                    // The server logout runs in onEventAsync with the cached accountId field, so
                    // clearing the preferences just before does not lose it.
                    eventBus.post(new LogoutEvent());
                    Flag.denglu = false;
                    // The logout extra with RESULT_OK tells the calling screen the user signed
                    // out.
                    Intent intent1 = new Intent();
                    intent1.putExtra("logout", "logout");
                    setResult(RESULT_OK, intent1);
                    finish();
                    break;
            }
        }
    }

    /**
     * Nothing happens without network. An unbound account starts Wx authorisation through
     * GrowBookUtils, with the code arriving later through the broadcast; a bound account gets a
     * confirm dialog first.
     */
    private void bindWx(){
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            if (TextUtils.isEmpty(currentIdentity.getUnionId())) {
                GrowBookUtils.bindWithWx(getApplicationContext(), mWeixinAPI);
            } else {
                showUnbindDialog();
            }
        }
    }

    private void showUnbindDialog(){
        // The dialog is built and shown through showDialog on the first call only; later calls
        // reuse it with show(), keeping the listeners set here.
        if (unbindDialog == null) {
            unbindDialog = new MyConfirmDialog(this);
            unbindDialog.showDialog(R.layout.dialog_sign_up, 0, 0);
            final TextView title = (TextView) unbindDialog.findViewById(R.id.text_view);
            final Button negativeBtn = (Button) unbindDialog.findViewById(R.id.negativeBtn);
            final Button positiveBtn = (Button) unbindDialog.findViewById(R.id.positiveBtn);
            positiveBtn.setText(getString(R.string.ok));
            title.setText(getString(R.string.unbind_wx_confirm_str));
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unbindDialog.dismiss();
                }
            });
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unbindDialog.dismiss();
                    // Unbind carries no code; onEventAsync adds the code parameter only for binds.
                    eventBus.post(new BindWxAsyncEvent(UNBIND_WX, null));
                }
            });
        } else {
            unbindDialog.show();
        }
    }

    /**
     * Runs off the main thread, so the blocking postRequest is allowed here. Both requests send
     * passport (the stored cellphone) and sessionId, which are null when missing; a bind also
     * sends the auth code.
     */
    public void onEventAsync(BindWxAsyncEvent event) {
        String url = GrowBookUtils.getBaseUrl(this);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("passport", PreferencesUtils.getStringPreference(getApplicationContext(), "sharePreference", "cellphone", null)));
        params.add(new BasicNameValuePair("sessionId", PreferencesUtils.getStringPreference(getApplicationContext(), "sharePreference", "sessionId", null)));
        if (event.type == UNBIND_WX) {
            url += "account/deleteBuild";
        } else {
            url += "account/buildWx";
            params.add(new BasicNameValuePair("code", event.code));
        }
        // The raw reply, possibly null or empty, goes to parseBindData, which posts a
        // RefreshMainEvent on every path.
        String res = BaseRequest.postRequest(url, params);
        DebugUtils.d(LOG_TAG, "===========BindWxAsyncEvent=======" + res);
        parseBindData(res, event.type);
    }

    private void parseBindData(String json, int type) {
        String unionId = null;
        // res starts at -100, so an empty body or a JSON error before result is read ends in the
        // default branch of onEventMainThread with the network tip. Only result 0 can change the
        // stored unionId.
        int res = -100;
        int bindRes = BIND_RES_FAIL;
        if (StringUtil.hasLength(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                res = obj.getInt("result");
                // Example: a bind reply {"result":0,"data":{"unionId":"u1","type":1}} sets bindRes
                // to 1 and stores u1; type 0 or an empty unionId leaves the account unchanged and
                // the UI reports bind failure.
                if (res == 0) {
                    if (type == BIND_WX) {
                        if (obj.has("data")) {
                            JSONObject dataObj = obj.getJSONObject("data");
                            unionId = JsonUtil.getString(dataObj, "unionId");
                            bindRes = JsonUtil.getInt(dataObj, "type");
                            if (bindRes == BIND_RES_SUCC && !TextUtils.isEmpty(unionId)) {
                                updateAccountUnionId(unionId);
                            }
                        }
                    } else {
                        // For an unbind unionId is still null here, so success clears it in memory
                        // and in all three tables.
                        updateAccountUnionId(unionId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        eventBus.post(new RefreshMainEvent(type, res, unionId, bindRes));
    }

    /**
     * Runs on the UI thread. Result -1 shows a message only for unbind, so a bind answered with -1
     * gets no message; 0 reports success or failure and refreshes the label; any other code,
     * including -100, shows the network tip.
     */
    public void onEventMainThread(RefreshMainEvent event) {
        switch (event.result) {
            case -1:
                if (event.type != BIND_WX) {
                    showMsg(getString(R.string.wx_unbind_failed));
                }
                break;
            case 0:
                if (event.type == BIND_WX) {
                    if (event.bindRes == BIND_RES_SUCC) {
                        ToastUtil.showToast(getApplicationContext(), R.string.wx_bind_success, Toast.LENGTH_SHORT);
                    } else {
                        showMsg(getString(R.string.wx_bind_failed));
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), R.string.wx_unbind_success, Toast.LENGTH_SHORT);
                }
                // Reads currentIdentity rather than event.unionId, so the label follows what
                // updateAccountUnionId stored.
                resetWxBindText(currentIdentity.getUnionId());
                break;
            default:
                showMsg(getString(R.string.net_disconnect_tip));
                break;
        }
    }

    /**
     * Keeps the in-memory identity and the three DB tables keyed by accountId in step; a null
     * unionId clears them all.
     */
    private void updateAccountUnionId(String unionId) {
        currentIdentity.setUnionId(unionId);
        TeacherClassRelationDBService.getInstance().updateUnionIdByAccountId(accountId, unionId);
        PrincipalDBService.getInstance().updateUnionIdByAccountId(accountId, unionId);
        ChildDBService.getInstance().updateUnionIdByAccountId(accountId, unionId);
    }

    public void onEventAsync(LogoutEvent event) {
        // The response is ignored and nothing is sent without network; the local logout has
        // already happened either way.
        if (NetworkUtil.isNetworkAvailableNoTip(this)) {
            String url = GrowBookUtils.getBaseUrl(this) + "logout";
            List<NameValuePair> values = new ArrayList<>();
            values.add(new BasicNameValuePair("accountId", accountId + ""));
            BaseRequest.postRequest(url, values);
        }
    }

    /**
     * Carries no data; its type alone selects the logout handler.
     */
    private class LogoutEvent {
    }

    /**
     * type is BIND_WX or UNBIND_WX; code is the auth code for binds and null for unbinds.
     */
    private class BindWxAsyncEvent {
        private int type;
        private String code;

        public BindWxAsyncEvent(int type, String code) {
            this.type = type;
            this.code = code;
        }
    }

    /**
     * Carries parseBindData's outcome to the UI thread: request type, server result (-100 when
     * unparsed), unionId and bindRes; onEventMainThread does not read unionId.
     */
    private class RefreshMainEvent {
        private int type;
        private int result;
        private String unionId;
        private int bindRes;

        public RefreshMainEvent(int type, int result, String unionId, int bindRes) {
            this.type = type;
            this.result = result;
            this.unionId = unionId;
            this.bindRes = bindRes;
        }
    }

    void showVersionCheckingDialog2() {
        // Built once and reused, so repeated checks show the same dialog.
        if (versionCheckingDialog == null) {
            versionCheckingDialog = new Dialog(this, R.style.FullHeightDialog);
            versionCheckingDialog.setContentView(R.layout.dialog_version_checking);
            ((TextView) versionCheckingDialog.findViewById(R.id.version_checking_textView)).setText(R.string.version_check_tip);
        }
        versionCheckingDialog.show();
    }

    /**
     * Only posts the event; the network work happens in onEventAsync for CheckAsyncEvent.
     */
    public void Check2() {
        eventBus.post(new CheckAsyncEvent());
    }

    // 更新检查
    private class CheckAsyncEvent extends AsyncEvent {

    }

    /**
     * Selects the quieter check handler below, which only updates preferences and touches no
     * dialog or handler.
     */
    private class newVersionAsyncEvent {
    }

    /**
     * Fetches the version JSON, stores the server URLs and the new-version flag, then hands the
     * same text to VersionCheck2 to choose a dialog. A non-JSON reply or a missing lastVersion or
     * minVersion lands in the catch, which closes the progress dialog and sends message 0.
     */
    public void onEventAsync(SettingActivity.CheckAsyncEvent event) {
        String result = BaseRequest.getRequest("https://m.updates.example/uploads/versions/version3.6");
        try {
            JSONObject obj = new JSONObject(result);
            int lastVersion = obj.getInt("lastVersion");
            int minVersion = obj.getInt("minVersion");

            String baseUrl = JsonUtil.getString(obj, "baseUrl");
            String imageUrl = JsonUtil.getString(obj, "imageUrl");
            String wxUrl = JsonUtil.getString(obj, "wxUrl");
            String cellphone = JsonUtil.getString(obj, "cellphone");
            GrowBookUtils.setUrlPreference(this, baseUrl, imageUrl, wxUrl, cellphone);

            // Example: installed code 35 against lastVersion 36 stores true for the badge; 36 or
            // higher stores false.
            int currentVersion = Utils.getVerCode(this);
            if (currentVersion < lastVersion) {
                PreferencesUtils.setBooleanPreference(this, "preference", "version", true);
            } else {
                PreferencesUtils.setBooleanPreference(this, "preference", "version", false);
            }
            VersionCheck2(result);
        } catch (JSONException e) {
            e.printStackTrace();
            if (versionCheckingDialog != null) {
                versionCheckingDialog.dismiss();
            }
            handler.sendEmptyMessage(0);
        }
    }

    // 更新检查
    public void onEventAsync(SettingActivity.newVersionAsyncEvent event) {
        // Same fetch and preference updates as the handler above, but no dialog is closed and no
        // message sent; errors are only logged.
        String result = BaseRequest.getRequest("https://m.updates.example/uploads/versions/version3.6");
        try {
            JSONObject obj = new JSONObject(result);
            int lastVersion = obj.getInt("lastVersion");

            String baseUrl = JsonUtil.getString(obj, "baseUrl");
            String imageUrl = JsonUtil.getString(obj, "imageUrl");
            String wxUrl = JsonUtil.getString(obj, "wxUrl");
            String cellphone = JsonUtil.getString(obj, "cellphone");
            GrowBookUtils.setUrlPreference(this, baseUrl, imageUrl, wxUrl, cellphone);

            int currentVersion = Utils.getVerCode(this);
            if (currentVersion < lastVersion) {
                PreferencesUtils.setBooleanPreference(this, "preference", "version", true);
            } else {
                PreferencesUtils.setBooleanPreference(this, "preference", "version", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the version JSON to a handler message: 0 when up to date, 1 when newer and the
     * installed code is at least minVersion, 2 when below minVersion. Example: current 30,
     * minVersion 32, lastVersion 36 gives 2; current 33 gives 1; current 36 gives 0.
     */
    private void VersionCheck2(String result) {
        if (result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                int lastVersion = obj.getInt("lastVersion");
                int minVersion = obj.getInt("minVersion");
                // getString throws when updateContent is missing, sending the flow to the catch
                // and message 0; updateImages is read through JsonUtil instead.
                String updateContent = obj.getString("updateContent");
                String updateImages = JsonUtil.getString(obj, "updateImages");

                int currentVersion = Utils.getVerCode(this);
                Message msg = handler.obtainMessage();
                if (currentVersion < lastVersion) {
                    Bundle data = new Bundle();
                    if (currentVersion >= minVersion) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
                    data.putString("updateContent", updateContent);
                    data.putString("updateImages", updateImages);
                    msg.setData(data);
                } else {
                    msg.what = 0;
                }
                // The progress dialog is closed before the message is sent on every parse path.
                if (versionCheckingDialog != null) {
                    versionCheckingDialog.dismiss();
                }
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
                if (versionCheckingDialog != null) {
                    versionCheckingDialog.dismiss();
                }
                handler.sendEmptyMessage(0);
            }
        } else if (versionCheckingDialog != null) {
            versionCheckingDialog.dismiss();
        }
    }

    /**
     * Static, reaching the activity only through the reference passed in. It keeps at most one
     * update dialog; both dialog buttons clear updateDialog so the next message builds a fresh
     * one.
     */
    private static class VersionHandler2 extends Handler {
        private VersionUpdateDialog updateDialog;

        private SettingActivity context;

        public VersionHandler2(SettingActivity context) {
            super();
            this.context = context;
        }

        private VersionUpdateDialog getVersionUpdateDialog(String updateImages) {
            // Builds the dialog when none exists; otherwise only its images are swapped and its
            // button callbacks stay as they were.
            if (updateDialog == null) {
                updateDialog = new VersionUpdateDialog(context, R.style.FullHeightDialog, updateImages) {
                    @Override
                    public void positiveBtnClick(View v) {
                        // Starts the download on the activity, then dismisses and forgets the
                        // dialog.
                        VersionHandler2.this.context.upgrading();
                        Flag.hasShow = true;
                        Flag.showed = false;
                        VersionHandler2.this.updateDialog.dismiss();
                        VersionHandler2.this.updateDialog = null;

                    }

                    @Override
                    public void negativeBtnClick(View v) {
                        Flag.hasShow = true;
                        Flag.showed = false;
                        VersionHandler2.this.updateDialog.dismiss();
                        VersionHandler2.this.updateDialog = null;
                    }
                };
                // Not cancelable, so back does not close it; with the negative button hidden for
                // message 2 the user can only accept.
                updateDialog.setCancelable(false);
            } else {
                updateDialog.setUpdateImages(updateImages);
            }
            return updateDialog;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages 1 and 2 carry updateImages; message 0 ignores it.
            String updateImages = "";
            if (msg.getData() != null) {
                updateImages = msg.getData().getString("updateImages");
            }
            switch (msg.what) {
                case 0:
                    Flag.showed = false;
                    break;
                case 1:
                    VersionUpdateDialog updateDialog = getVersionUpdateDialog(updateImages);
                    updateDialog.show();
                    // Visibility is set after show on each message, so a reused dialog switches
                    // correctly between the two-button and accept-only forms.
                    updateDialog.setNegativeBtnVisibility(View.VISIBLE);

                    break;
                case 2:
                    updateDialog = getVersionUpdateDialog(updateImages);
                    updateDialog.show();
                    updateDialog.setNegativeBtnVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Feeds download callbacks into the progress dialog; max is fixed at 100, so progress values
     * from 0 to 100 fill the bar.
     */
    private static class DownloadListener implements DownloadUtils.DownloadListener {
        private SettingActivity sa;
        private ProgressDialog pd;

        public DownloadListener(SettingActivity context, ProgressDialog pd) {
            this.sa = context;
            pd.setMax(100);
            pd.setProgress(0);
            this.pd = pd;
        }

        @Override
        public void downloading(int progress) {
            pd.setProgress(progress);
        }

        @Override
        public void downloaded(File dest) {
            pd.dismiss();
            // A file for which isSignedAsThisApp returns false is deleted and the failure toast
            // shown instead of opening the installer.
            if (!isSignedAsThisApp(sa, dest)) {
                dest.delete();
                MyTopToast.makeText(sa, sa.getString(R.string.upload_fail), Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent();
            //执行动作
            intent.setAction(Intent.ACTION_VIEW);
            // The APK MIME type makes ACTION_VIEW open the system package installer for the
            // downloaded file.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //执行的数据类型
            intent.setDataAndType(Uri.fromFile(dest), "application/vnd.android.package-archive");
            sa.startActivity(intent);
        }

        @Override
        public void exception(Exception e) {
            // Any download failure closes the dialog and shows the same toast as a rejected file.
            pd.dismiss();
            MyTopToast.makeText(sa, sa.getString(R.string.upload_fail), Toast.LENGTH_SHORT);

        }
    }

    private void upgrading() {
        // Builds a horizontal progress dialog, passes it to fileDownLoad, which starts the
        // download thread, then shows it.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);// 必须一直下载完，不可取消
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(getResources().getString(R.string.updata_check));
        fileDownLoad(pd);
        pd.show();
    }

    /**
     * The download runs on a new thread and writes timebox.apk under the app's storage root;
     * Flag.showed is reset to false only when download returns without throwing.
     */
    private void fileDownLoad(ProgressDialog dialog) {
        try {
            final DownloadUtils.DownloadListener listener = new DownloadListener(this, dialog);
            final File file = new File(GrowBookUtils.getStorageRootPath(getApplicationContext()), "timebox.apk");
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Flag.showed = true;
                        Flag.hasShow = true;
                        DownloadUtils.download("https://m.updates.example/uploads/timebox.apk", file, false, listener);
                        Flag.showed = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } catch (Exception e) {
            // This outer catch covers failures while building the listener or file, before the
            // thread starts, and closes the dialog.
            dialog.dismiss();
            Log.i("TAG", "pd.dismiss();");
        }
    }
}
