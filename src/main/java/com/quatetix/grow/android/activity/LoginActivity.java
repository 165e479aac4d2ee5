/*
 * Runs the login screen: it signs in with a phone number and password or through a Weixin
 * authorization code, and handles the follow-up checks for updates and shortcuts. Button clicks
 * and a local broadcast post events on the default EventBus. Methods named onEventAsync make the
 * network calls on a background thread and post result events, which onEventMainThread methods
 * handle on the UI thread by opening the next screen or showing a message. The passport and
 * password fields carry the credentials from the UI thread to the background request, and
 * loadingDialogDismiss clears them. A Weixin account not yet bound is sent to BindActivity, and
 * its result logs in again with the filled-in phone number.
 */
package com.quatetix.grow.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.act.AdvertActivity;
import com.quatetix.grow.android.activity.event.AsyncEvent;
import com.quatetix.grow.android.activity.forgetpw.ForgetPwActivityOne;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;
import com.quatetix.grow.android.activity.my.AddChildActivity;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.DownloadUtils;
import com.quatetix.grow.android.activity.Flag;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.ShortcutUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.SysUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.quatetix.grow.android.widget.MyTopToast;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.widget.ClearEditText;
import com.quatetix.grow.android.widget.MyConfirmDialog;
import com.quatetix.grow.android.widget.VersionUpdateDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends LoginBaseActivity {
  
  /**
   * Action of the broadcast that loginReceiver listens for; a sender adds a "wxLogin" extra with a
   * "code", or a "finish" extra.
   */
  public static final String LOGIN_WX_BIND_RECEIVER = "com.quatetix.grow.android.activity.login.bindwx";
  public static final String RESET_PW = "resetPw";
  private final static String LOG_TAG = LoginActivity.class.getSimpleName();
  /**
   * BIND_CELLPHONE is an activity request code and SET_SERVICE_PHONE is a Handler message code, so
   * their sharing the value 1 causes no clash.
   */
  private final static int BIND_CELLPHONE = 1;
  private final static int SET_SERVICE_PHONE = 1;
  private final static int LOGIN_TYPE_SGBH = 1; 
  private final static int LOGIN_TYPE_WX = 2; 
  /**
   * Value that MyDownloadListener writes back into Flag.denglu once a download completes.
   */
  private static boolean canShow = true;
  private static boolean canNot = false;
  /**
   * 重新设置密码后成功之后的跳转
   */
  private String resetPw = null;

  private ClearEditText passportEditText;

  private ClearEditText passwordEditText;

  private Button forgetPwBtn;

  private Button loginBtn;

  private Button loginBtnWx;
  
  private Button signUpBtn;
  
  private Button changeLoginTypeBtn;
  
  private View wxLoginLayout;
  
  private View sgbhLoginLayout;
  
  private Button telBtn;
  
  /**
   * Subscriber methods are found by name: onEventAsync runs on a background thread and
   * onEventMainThread runs on the UI thread, each picked by the event's class.
   */
  private EventBus eventBus = EventBus.getDefault();

  /**
   * Set by validate on the UI thread, or by parseWxLogintData, and read by the background login
   * request and by showAdvert; loadingDialogDismiss sets it back to null.
   */
  private String passport;

  private String password;
  
  /**
   * Worked out again by each showAdvert call, right before a caller reads it.
   */
  private boolean showAd = false;
  
  private String lastDate;
  
  /**
   * The loading dialog from showLoadingDialog; each login replaces it with a new instance.
   */
  private Dialog dialog;
  
  /**
   * 软键盘弹出时候的布局，供获取软键盘高度时使用，其他的时候都叫软键盘高度不一样
   */
  private View rootView;
  
  /**
   * Gates the first keyboard-height listener; that listener records nothing while this stays
   * false.
   */
  private boolean isPassword = false;
  
  private MyConfirmDialog shotcutDialog;
  
  /**
   * Cached update dialog; its button handlers set it to null so the next update check builds a
   * fresh one.
   */
  private VersionUpdateDialog updateDialog;
  
  private IWXAPI mWeixinAPI;
  
  /**
   * Created while the activity is built on the UI thread, so its messages are handled there;
   * setTelBtnText routes through it because the version check calls it from a background thread.
   */
  Handler handler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      Bundle data = null;
      switch (msg.what) {
        case SET_SERVICE_PHONE:
          data = msg.getData();
          if (data != null) {
            String servicePhone = data.getString("servicePhone");
            // An empty or missing number falls back to the bundled string resource, so the button
            // is never left blank.
            if (TextUtils.isEmpty(servicePhone)) {
              servicePhone = getString(R.string.phone_num);
            }
            telBtn.setText(servicePhone);
          }
        default:
          break;
      }
    };
  };

  /**
   * 接收绑定的返回广播
   */
  private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
    // A "wxLogin" broadcast re-enables the Weixin button and logs in only when the code is
    // non-empty; a "finish" broadcast closes this screen instead.
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.hasExtra("wxLogin")) {
        loginBtnWx.setEnabled(true);
        String code = intent.getStringExtra("code");
        if (!TextUtils.isEmpty(code)) {
          login(LOGIN_TYPE_WX, code);
        }
        
      } else if (intent.hasExtra("finish")) {
        LoginActivity.this.finish();
      }
    };
  };
  
  
  /**
   * setUpView must run before setUpListener, because setUpView assigns the rootView that the
   * second layout listener uses. resetPw is also read before initData, which shows the
   * new-password toast.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    DebugUtils.d(LOG_TAG, "onCreate---------");
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_login);
    eventBus.register(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction(LOGIN_WX_BIND_RECEIVER);
    // From API 33 the receiver is registered as not exported, so only this app's broadcasts
    // reach it. Older platforms take no such flag.
    if (Build.VERSION.SDK_INT >= 33) {
      registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(loginReceiver, filter);
    }
    setUpView();
    setUpListener();
    if(getIntent().hasExtra(RESET_PW)) {
      resetPw = getIntent().getStringExtra(RESET_PW);
    }
    initData();
  }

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

  /**
   * The version check is posted only while Flag.denglu is true. loginWithWeixin and the update
   * button clear it, so coming back from Weixin or from a started download does not check again.
   * The Weixin button is re-enabled here in case the user comes back without a broadcast arriving.
   */
  @Override
  protected void onResume() {
    DebugUtils.d(LOG_TAG, "onResume---------");
    super.onResume();
    if(Flag.denglu){
      eventBus.post(new GetVerSionInfo());
    }
    loginBtnWx.setEnabled(true);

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

  /**
   * loadingDialogDismiss also clears the stored credentials and dismisses any loading dialog
   * before the window goes away.
   */
  @Override
  protected void onDestroy() {
    DebugUtils.d(LOG_TAG, "onDestroy---------");
    unregisterReceiver(loginReceiver);
    eventBus.unregister(this);
    loadingDialogDismiss();
    super.onDestroy();
  }

  /**
   * Reruns initData for the reused instance; judgeFirst inside it shows the shortcut prompt only
   * if the stored version code is lower than the current one.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    DebugUtils.d(LOG_TAG, "onNewIntent---------");
    super.onNewIntent(intent);
    if(intent.hasExtra(RESET_PW)) {
      resetPw = intent.getStringExtra(RESET_PW);
    }
    initData();
  }

  /**
   * 设置view
   */
  private void setUpView() {
    passportEditText = (ClearEditText)findViewById(R.id.cet_passport);
    passwordEditText = (ClearEditText)findViewById(R.id.cet_password);
    forgetPwBtn = (Button)findViewById(R.id.btn_forget_pw);
    loginBtn = (Button)findViewById(R.id.btn_login);
    loginBtnWx = (Button)findViewById(R.id.btn_login_weixin);
    signUpBtn = (Button)findViewById(R.id.btn_sign_up);
    changeLoginTypeBtn = (Button)findViewById(R.id.btn_change_login_type);
    wxLoginLayout = findViewById(R.id.login_layout_weixin);
    sgbhLoginLayout = findViewById(R.id.login_layout_sgbh);
    telBtn = (Button)findViewById(R.id.btn_service_phone);
    // The saved number may be null on first run; the handler then shows the resource number.
    setTelBtnText(PreferencesUtils.getStringPreference(this, "growPreference", "service_phone", null));
    changeLoginTypeBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    signUpBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    telBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    showKeyBord();
  }
  
  private void setTelBtnText(String servicePhone) {
    Message msg = handler.obtainMessage(SET_SERVICE_PHONE);
    Bundle data = new Bundle();
    data.putString("servicePhone", servicePhone);
    msg.setData(data);
    handler.sendMessage(msg);
  }
  
  /**
   * Despite the name, this only installs a layout listener. When isPassword is set and the visible
   * frame is at least 100 px shorter than the root view, it stores that difference once, and only
   * while the saved value is still 0.
   */
  private void showKeyBord() {
    //获取view，供获取软键盘高度使用
    rootView = getWindow().getDecorView(); 
    
    
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        int heightDifference = screenHeight - (r.bottom - r.top);
        if (heightDifference >= 100 && isPassword) {
            SharedPreferences sp = LoginActivity.this.getSharedPreferences("keyBordHeight", Context.MODE_PRIVATE);
            int keyBordHeight = sp.getInt("keyBordHeight", 0);
            if (keyBordHeight == 0) {
              SharedPreferences.Editor editorSuccess = sp.edit();
              // Clears the whole "keyBordHeight" preference file before writing the single height
              // key.
              editorSuccess.clear();
              editorSuccess.commit();
              editorSuccess.putInt("keyBordHeight", heightDifference);//软键盘高度
              editorSuccess.commit();
            }
            DebugUtils.d("Keyboard Size", "Size: " + heightDifference);
        }
      }
    });
  }

  /**
   * 设置点击监听
   * @return void 
   */
  private void setUpListener() {
    forgetPwBtn.setOnClickListener(this);
    signUpBtn.setOnClickListener(this);
    loginBtn.setOnClickListener(this);
    loginBtnWx.setOnClickListener(this);
    changeLoginTypeBtn.setOnClickListener(this);
    telBtn.setOnClickListener(this);
    /**
     * 获取软键盘高度并保存
     */
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        int keyboardHeight = screenHeight - r.bottom;
        if (keyboardHeight > 100) {
            PreferencesUtils.setIntPreference(getApplicationContext(), "growPreference", 
            		"keyboardHeight", keyboardHeight);
        }
      }
    });  
  }

  /**
   * 初始化数据
   */
  private void initData() {
    mWeixinAPI = app.getmWeixinAPI();
    if(!mWeixinAPI.isWXAppInstalled() || !mWeixinAPI.isWXAppSupportAPI()) {
      wxLoginLayout.setVisibility(View.INVISIBLE);
      sgbhLoginLayout.setVisibility(View.VISIBLE);
      changeLoginTypeBtn.setVisibility(View.INVISIBLE);
    }
    
    passportEditText.setInputType(0x00000003);
    PreferencesUtils.setBooleanPreference(this, "growPreference", "to_guide_page", false);
    if(StringUtil.hasLength(resetPw)) {
      ToastUtil.ImageToast(getApplicationContext(), R.drawable.add_success_right, "快来用新密码登录吧！", 0);
    }
    judgeFirst();
  }
  
  @Override
  public void onClick(View v) {
    //避免快速点击，让此次点击事件无效
    if(BtnClickUtils.isFastDoubleClick()) {
      return;
    }
    Intent intent;
    switch (v.getId()) {
      case R.id.btn_change_login_type:
        //切换登录方式
        changeLoginLayout(wxLoginLayout.getVisibility());
        break;
      // 注册
      case R.id.btn_sign_up:
        intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
        break;
      // 客服电话
      case R.id.btn_service_phone:
        // Dials the bundled resource number, not the text the version check may have put on the
        // button.
        callServiceNum(getString(R.string.phone_num));
        break;
      // 登录
      case R.id.btn_login:
        login(LOGIN_TYPE_SGBH, null);
        break;
      // 忘记密码
      case R.id.btn_forget_pw:
        intent = new Intent(this, ForgetPwActivityOne.class);
        startActivity(intent);
        break;
      // 微信登录
      case R.id.btn_login_weixin:
        loginWithWeixin();
        break;
      default:
        break;
    }
  }
  
  /**
   * 登录
   * @param type
   * @param code
   * @return void 
   */
  private void login(int type, String code) {
    if(NetworkUtil.isNetworkAvailable(this)) {
      if(type == LOGIN_TYPE_SGBH) {
        if(!validate()){
          return;
        }
      }
      showLoadingDialog();
      eventBus.post(new LoadAsyncEvent(type, code));
    }
  }
  
  /**
   * 微信登录
   * @return void 
   */
  private void loginWithWeixin() {
    if(NetworkUtil.isNetworkAvailable(getApplicationContext())) {
      Flag.denglu = false;
      loginBtnWx.setEnabled(false);
      GrowBookUtils.bindWithWx(getApplicationContext(), mWeixinAPI);
    }
  }
  
  /**
   * 切换登录布局
   * @param visibility
   * @return void 
   */
  private void changeLoginLayout(int visibility) {
    if(visibility == View.VISIBLE) {
      loginBtnWx.setEnabled(true);
      wxLoginLayout.setVisibility(View.INVISIBLE);
      sgbhLoginLayout.setVisibility(View.VISIBLE);
    } else {
      sgbhLoginLayout.setVisibility(View.INVISIBLE);
      wxLoginLayout.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * 拨打客服电话
   * @param telNum
   * @return void 
   */
  private void callServiceNum(String telNum) {
    // ACTION_DIAL only opens the dialer with the number filled in; the user places the call.
    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNum));
    startActivity(intent);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Re-registers the subscriber that onEventMainThread(WxLoginMainThreadEvent) unregistered
    // before opening BindActivity. The isRegistered check matters because EventBus throws when the
    // same subscriber registers twice.
    if (requestCode == BIND_CELLPHONE && !eventBus.isRegistered(this)) {
      eventBus.register(this);
    }
    switch (resultCode) {
      //绑定成功，填充验证码、自动登录
      case Activity.RESULT_OK:
        switch (requestCode) {
          //绑定手机
          case BIND_CELLPHONE:
            if(null != data && data.hasExtra("cellphone")) {
              String cellphone = data.getStringExtra("cellphone").trim();
              if(!TextUtils.isEmpty(cellphone)) {
                passportEditText.setText(cellphone);
                // Fills the password with the last six characters of the bound number, for example
                // "13800001234" gives "001234", and then logs in as a phone user.
                passwordEditText.setText(cellphone.substring(cellphone.length() - 6, cellphone.length()));
                login(LOGIN_TYPE_SGBH, null);
              }
            }
          default:
            break;
        }
      default:
        break;
    }
  }
  
  /**
   * 验证
   * @return boolean 
   */
  private boolean validate() {
    passport = passportEditText.getText().toString().trim();
    password = passwordEditText.getText().toString();
    if (passport.equals("")) {
      showMsg("请您输入手机号码！");
    } else if (password.equals("")) {
      showMsg("请您输入密码！");
    } else if (password.length() < 6 || password.length() > 20) {
      showMsg("密码长度应为6-20个字符呦！");
    } else if (passport.length() > 11) {
      showMsg("手机号码不能超过11位！");
    } else {
      return true;
    }
    return false;
  }

  /**
   * 登陆请求接口
   * @param event
   * @return void 
   */
  public void onEventAsync(LoadAsyncEvent event) {
    DebugUtils.d(LOG_TAG, "=========LoadAsyncEvent type:======" + event.type);
    String url = GrowBookUtils.getBaseUrl(this);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("deviceId", deviceId));
    params.add(new BasicNameValuePair("os", os));
    params.add(new BasicNameValuePair("osVersion", osVersion));
    params.add(new BasicNameValuePair("model", model));
    params.add(new BasicNameValuePair("appVersion", appVersion));
    if (event.type == LOGIN_TYPE_SGBH) {
      url += "login";
      params.add(new BasicNameValuePair("passport", passport));
      params.add(new BasicNameValuePair("password", password));
      String str = BaseRequest.postRequest(url, params);
      int result = parseLoginData(str, passport);
      eventBus.post(new LoadMainThreadEvent(result));
    } else {
      url += "wxLogin";
      params.add(new BasicNameValuePair("code", event.code));
      String str = BaseRequest.postRequest(url, params);
      parseWxLogintData(str);
    }
  }
  
  /**
   * 解析微信登陆接口返回数据
   * @param str
   * @return void 
   */
  private void parseWxLogintData(String str) {
    DebugUtils.d(LOG_TAG, "=========parseWxLogintData str:======" + str);
    int result = -1;
    String unionId = null;
    int type = 0;
    if(StringUtil.hasLength(str)) {
      try {
        JSONObject obj = new JSONObject(str);
        int res = obj.getInt("result");
        if(res == 0) {
          PreferencesUtils.setBooleanPreference(this, "growPreference", "to_guide_page", false);
          JSONObject dataObj = obj.getJSONObject("data");
          // Keeps the returned passport so showAdvert can key the once-a-day ad on this account.
          passport = JsonUtil.getString(dataObj, "passport");
          type = JsonUtil.getInt(dataObj, "type");
          if(type == 1 && dataObj.has("loginData")) {
            JSONObject loginDataObj = dataObj.getJSONObject("loginData");
            unionId = JsonUtil.getString(loginDataObj, "unionId");
            result = parseLoginDataInfo("", passport, result, loginDataObj);
            eventBus.post(new LoadMainThreadEvent(result));
            return;
          } else {
            result = res;
            unionId = JsonUtil.getString(dataObj, "unionId");
          }
        } else {
          result = Integer.MIN_VALUE;
        }
      } catch (JSONException e) {
        result = -1;
        e.printStackTrace();
      }
    } 
    eventBus.post(new WxLoginMainThreadEvent(result, unionId, type));
  }
  
  /**
   * 微信登陆数据返回
   * @param event
   * @return void 
   */
  public void onEventMainThread(WxLoginMainThreadEvent event) {
    DebugUtils.d(LOG_TAG, "=========WxLoginMainThreadEvent ========== " + event.result);
    loadingDialogDismiss(); 
    switch (event.result) {
      // Only type 0 leads to binding; a result of 0 with any other type just closes the loading
      // dialog.
      case 0:
        if(event.type == 0) {
          //跳转到绑定手机页面
          Intent intent = new Intent(this, BindActivity.class);
          intent.putExtra("unionId", event.unionId);
          // Bind runs the login chain's events itself; Login hears them again once Bind returns.
          eventBus.unregister(this);
          startActivityForResult(intent, BIND_CELLPHONE);
        }
        break;
      // 授权超时tip
      case Integer.MIN_VALUE:
        showMsg(getString(R.string.authorize_timeout_tip));
        break;
      default:
        showMsg(getString(R.string.net_disconnect_tip));
        break;
    }
  }
  
  /**
   * 登陆的后续跳转
   * @param event
   * @return void 
   */
  public void onEventMainThread(LoadMainThreadEvent event) {
    switch (event.result) {
      case -999:
      case 4:
        // Must run before loadingDialogDismiss, which sets passport to null, so the ad date is
        // read and saved under the right account.
        showAdvert();
        loadingDialogDismiss();
        Intent intent;

        if(showAd && NetworkUtil.isNetworkAvailableNoTip(this)) {
          intent = new Intent(this, AdvertActivity.class);
          intent.putExtra("nextActivity", 2);
          
        } else {
          intent = new Intent(this, AddChildActivity.class);
        }
        startActivity(intent);
        finish();
        break;
      // 网络无连接
      case -1:
        loadingDialogDismiss();
        showMsg(getString(R.string.net_disconnect_tip));
        break;
      case 0:
        eventBus.post(new LoginIdentityAsyncEvent());
        break;
      // 账号错误
      default:
        loadingDialogDismiss();
        showMsg(getString(R.string.account_error_tip));
        break;
    }
  }
  
  /**
   * Shows the ad at most once a day per account: an ad URL must be set and the "MMdd" date saved
   * under the passport must differ from today's, for example "0314" against "0315". Today's date
   * is then saved under that passport.
   */
  private void showAdvert() {
    showAd = false;
    //判断当前登陆账号是否显示广告
    lastDate = PreferencesUtils.getStringPreference(this, "growPreference", passport, null);
    SimpleDateFormat sDateFormat = new SimpleDateFormat("MMdd");
    String currDate = sDateFormat.format(Calendar.getInstance().getTime());
    if(!TextUtils.isEmpty(app.getAdUrl()) && (lastDate == null || !lastDate.equals(currDate))) {
      showAd = true;
    }
    if(passport != null) {
      PreferencesUtils.setStringPreference(this, "growPreference", passport, currDate);
    }
  }
  
  /**
   * 获取登陆身份
   * @param event
   * @return void 
   */
  public void onEventAsync(LoginIdentityAsyncEvent event) {
    long accountId = app.getAccountId();
    int result = selectLoginIdentity(accountId);
    eventBus.post(new LoginMainEvent(result));
  }
  
  /**
   * 登陆页面的跳转
   * @param event
   * @return void 
   */
  public void onEventMainThread(LoginMainEvent event) {
    // Result 0 opens the ad screen, or the main screen when there is no ad or no network, and
    // finishes this one; the loading dialog is closed only on failure.
    switch (event.result) {
      case 0:
        showAdvert();
        Intent intent;
        if(showAd && NetworkUtil.isNetworkAvailableNoTip(this)) {
          intent = new Intent(this, AdvertActivity.class);
        } else {
          intent = new Intent(this, MainFragmentActivity.class);
        }
        startActivity(intent);
        finish();
        break;
      default:
        loadingDialogDismiss();
        showMsg(getString(R.string.net_disconnect_tip));
        break;
    }
  }
  
  /**
   * 显示dialog
   * @return void
   */
  private void showLoadingDialog() {
    // Keeps the login button disabled until loadingDialogDismiss runs, so a second request cannot
    // start while one is pending.
    loginBtn.setEnabled(false);
    dialog = new Dialog(this, R.style.FullHeightDialog);
    dialog.setContentView(R.layout.dialog_version_checking);
    TextView dialogTipTextView = (TextView)dialog.findViewById(R.id.version_checking_textView);
    dialogTipTextView.setText(R.string.login_loading_tip);
    dialog.show();
  }
  
  /**
   * loadingDialog DISMISS
   * @return void 
   */
  private void loadingDialogDismiss() {
    // 清空账号和密码
    passport = null;
    password = null;
    loginBtn.setEnabled(true);
    if(dialog !=null) {
      dialog.dismiss();
    }
  }

  /**
   * 首次安装或版本更新时弹出窗口，让用户确认是否生成快捷方式
   * @return void 
   */
  private void judgeFirst() {
    PackageInfo info = null;
    try {
      info = getPackageManager().getPackageInfo(getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    int currentVersion = info.versionCode;
    int lastVersion = PreferencesUtils.getIntPreference(this, "growPreference", "version_code", 0);
    if (currentVersion > lastVersion) {
      showCreateShotcutDailog();
      PreferencesUtils.setIntPreference(this, "growPreference", "version_code", currentVersion);
    }
  }
  
  /**
   * 弹窗
   * @return void 
   */
  
  private void showCreateShotcutDailog() {
    // One dialog is kept and reused, and the button listeners are set again on each showing.
    if(shotcutDialog == null) {
      shotcutDialog = new MyConfirmDialog(this);
    }
    shotcutDialog.showDialog(R.layout.dialog_confirm_create_icon, 0, 0);
    TextView confirmTitle = (TextView) shotcutDialog.findViewById(R.id.confirmTitle);
    Button positiveBtn = (Button) shotcutDialog.findViewById(R.id.positiveBtn);
    Button negativeBtn = (Button) shotcutDialog.findViewById(R.id.negativeBtn);
    confirmTitle.setText(R.string.confirm_to_create_shotcut_tip);
    positiveBtn.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        ShortcutUtil.createShortCut(LoginActivity.this, R.drawable.ic_launcher, R.string.app_name);
        shotcutDialog.dismiss();
      }
    });
    negativeBtn.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        shotcutDialog.dismiss();
      }
    });
    
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    SysUtil sysUtil = new SysUtil(this);
    sysUtil.exit();
  }
  
  /**
   * 获取版本数据
   * @param event
   * @return void 
   */
  public void onEventAsync(GetVerSionInfo event){
    // Fetches the version manifest. Besides deciding on an update, it updates the service phone
    // and the server URLs in preferences. A response missing "lastVersion", "minVersion" or
    // "updateContent" throws JSONException, and no UpdateEvent is posted.
    String result = BaseRequest.getRequest("https://m.growbook.example/uploads/versions/version3.6");
    if(result != null){
      try {
        JSONObject obj = new JSONObject(result);
        int lastVersion = obj.getInt("lastVersion");
        int minVersion = obj.getInt("minVersion");
        String servicePhone = JsonUtil.getString(obj, "cellphone");
        String updateImages = JsonUtil.getString(obj, "updateImages");
        setTelBtnText(servicePhone);
        GrowBookUtils.setUrlPreference(this, JsonUtil.getString(obj, "baseUrl"), JsonUtil.getString(obj, "imageUrl"), JsonUtil.getString(obj, "wxUrl"), servicePhone);
        String updateContent = obj.getString("updateContent");
        int currentVersion = Utils.getVerCode(this);
         // Example: with lastVersion 32 and minVersion 28, an installed 30 gets the optional
         // dialog (1), an installed 27 gets the forced dialog (2), and an installed 32 gets 0,
         // which shows nothing.
         if (currentVersion < lastVersion) {
          if (currentVersion >= minVersion) {
            eventBus.post(new UpdateEvent(1, updateContent, updateImages));
          } else {
            eventBus.post(new UpdateEvent(2, updateContent, updateImages));
          }
        }else{
          eventBus.post(new UpdateEvent(0, null, null));
        }
      } catch (JSONException e) {
          e.printStackTrace();
      }
    }
  }
  
  /**
   * 检查升级
   * @param event
   * @return void 
   */
  public void onEventMainThread(UpdateEvent event){
    int verType = event.info;
    DebugUtils.d(LOG_TAG, "verType" + verType);
    showUpdateDialog(verType, event.updateContent, event.updateImages);
  }
  
  /**
   * Type 1 keeps the cancel button and type 2 hides it; because the dialog is not cancelable, a
   * forced update leaves only the upgrade button.
   */
  private void showUpdateDialog(int verType, String updateContext, String updateImages){
    switch (verType) {
      case 1:
        updateDialog = getVersionUpdateDialog(updateImages);
        updateDialog.show();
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
  
  /**
   * Builds the dialog only when none is cached, and otherwise just swaps in the new images. Both
   * button handlers drop the cache after dismissing so the next call builds a new one.
   */
  private VersionUpdateDialog getVersionUpdateDialog(String updateImages){
    if (updateDialog == null) {
      System.out.println("======== create new update dailog==========");
      updateDialog = new VersionUpdateDialog(this, R.style.FullHeightDialog, updateImages) {

        @Override
        public void positiveBtnClick(View v) {
          // Starts the download before the Flag updates and the dismissal; the progress dialog it
          // shows stays up on its own.
          upgrading();
          Flag.denglu = false;
          Flag.hasShow = true;
          Flag.showed = false;
          updateDialog.dismiss();
          updateDialog = null;
        }

        @Override
        public void negativeBtnClick(View v) {
          Flag.hasShow = true;
          Flag.showed = false;
          updateDialog.dismiss();
          updateDialog = null;
        }

      };
      updateDialog.setCancelable(false);
    }else{
      updateDialog.setUpdateImages(updateImages);
    }    
    return updateDialog;
  }
  
  /**
   * The progress dialog is shown after the download thread starts; the listener closes it when the
   * download finishes or fails.
   */
  public void upgrading() {
    ProgressDialog pd = new ProgressDialog(this);
    pd.setCancelable(false);// 必须一直下载完不可取消
    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    pd.setMessage(getResources().getString(R.string.updata_check));
    fileDownLoad(pd);
    pd.show();
  }

  /**
   * The outer catch only covers building the listener, the file and the thread. Errors during the
   * download are caught inside the thread and do not close the dialog here.
   */
  public void fileDownLoad(final ProgressDialog dialog) {
    try {
      final MyDownloadListener listener = new MyDownloadListener(this, dialog);
      final File file = new File(GrowBookUtils.getStorageRootPath(getApplicationContext()),"timebox.apk");
      new Thread() {
        @Override
        public void run() {
          super.run();
          try {
            DownloadUtils.download("https://m.growbook.example/uploads/timebox.apk", file, false, listener);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }.start();
    } catch (Exception e){
      dialog.dismiss();// 取消弹出框
      e.printStackTrace();
    }
  }

  private class GetVerSionInfo{
    
  }
  
  private class LoadAsyncEvent extends AsyncEvent {
    private int type;
    private String code;
    
    public LoadAsyncEvent(int type, String code) {
      this.type = type;
      this.code = code;
    }
    
  }
  
  /**
   * 弹出显示版本信息的dialog
   */
  private class UpdateEvent {
    /**
     * 默认0表示当前版本已最新；1表示已可升级，点击升级按钮可进行升级；2表示该升过版本已经无法使用，必须升级
     */
    private int info;
    /**
     * 新版升级描述
     */
    private String updateContent;
    /**
     * 额外显示的图片
     */
    private String updateImages;
    public UpdateEvent(int info, String updateContent, String updateImages) {
      this.info = info;
      this.updateContent = updateContent;
      this.updateImages = updateImages;
    }
    
  }
  
  private class LoadMainThreadEvent {
    private int result;
    
    public LoadMainThreadEvent(int result) {
      this.result = result;
    }
  }
  
  private class WxLoginMainThreadEvent {
    private int result;
    private String unionId;
    private int type;
    
    public WxLoginMainThreadEvent(int result, String unionId, int type) {
      this.result = result;
      this.unionId = unionId;
      this.type = type;
    }
  }
  

  /**
   * Static, so it holds no hidden link to the activity, only the context and dialog passed in. The
   * constructor sets the dialog's range to 0 to 100 before any progress arrives.
   */
  private static class MyDownloadListener implements DownloadUtils.DownloadListener {
    private ProgressDialog pd;// 进度条
    private Context ctx;
    
    public MyDownloadListener(Context ctx, ProgressDialog pd){
      this.ctx = ctx;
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
      Flag.denglu = canShow;
      if (!isSignedLikeThisApp(ctx, dest)) {
        MyTopToast.makeText(ctx, ctx.getString(R.string.upload_fail), Toast.LENGTH_SHORT);
        return;
      }
      //安装新版
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(Uri.fromFile(dest), "application/vnd.android.package-archive");
      ctx.startActivity(intent);
    }

    @Override
    public void exception(Exception e) {
      pd.dismiss();
      MyTopToast.makeText(ctx, ctx.getString(R.string.upload_fail), Toast.LENGTH_SHORT);
    }

    /**
     * Accepts the file only if it exists, parses as an APK with this app's package name and at
     * least one signature, and has a signature array equal to the installed one, element by
     * element and in the same order.
     */
    private static boolean isSignedLikeThisApp(Context ctx, File apk) {
      if (apk == null || !apk.isFile()) {
        return false;
      }
      PackageManager pm = ctx.getPackageManager();
      PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
      if (archive == null || archive.signatures == null || archive.signatures.length == 0
          || !ctx.getPackageName().equals(archive.packageName)) {
        return false;
      }
      try {
        PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
        return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
      } catch (PackageManager.NameNotFoundException e) {
        return false;
      }
    }
  }
  
}
