/*
 * Binds a phone number to the account identified by the unionId intent extra, then signs the user
 * in and opens the next screen. Button handlers validate the form on the UI thread and post marker
 * events to the default EventBus. The onEventAsync handlers make the HTTP calls on background
 * threads and post result events back to onEventMainThread handlers, which update the UI. The
 * chain runs the bind request, then login parsing, then, for login result 0, an identity lookup;
 * each step is triggered by the previous step's result code. The fields cellPhone, loginStr,
 * lastDate, currDate and showAd carry state between these steps and threads.
 */
package com.quatetix.grow.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.act.AdvertActivity;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;
import com.quatetix.grow.android.activity.my.AddChildActivity;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.widget.MyConfirmDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends LoginBaseActivity {

	/**
	 * Default bus shared with other subscribers. This activity receives events only between its
	 * register call in onResume and its unregister call in onPause.
	 */
	private EventBus eventBus = EventBus.getDefault();
	
	/**
	 * Values of data.type in the bind response, as returned by parseData. The -1 that parseData
	 * returns for an unusable response is handled separately.
	 */
	private static final int BIND_TYPE_IS_BUILD = 0;	// 当前设备已经存在绑定的手机号
	private static final int BIND_TYPE_SUCCESS = 1;				// 绑定成功
	private static final int BIND_TYPE_NEW = 2;						// 问题，没有绑定的手机
	private static final int BIND_TYPE_FAIL = 3;					// 绑定失败
	private static final int TYPE_NEW_ACCOUNT = 0;				// unionId对应新的账户
	private static final int TYPE_REGISTERED_ACCOUNT = 1;	// unionId对应已注册过的账户
	/**
	 * Start value of the resend countdown; runnable ticks once per second.
	 */
	private static final int DEFAULT_SECONDS = 60;
	private Button btnHeadLeft;
	private Button signUpbtn;
	private Button sendCodeBtn;
	private Button clearCellphoneBtn;
	private Button clearCodeBtn;
	private EditText cellphoneEditText;
	private EditText codeEditText;
	private TextView termsOfService;
	/**
	 * Trimmed phone number, set by validate and later read on background threads by the request
	 * handlers and by login.
	 */
	private String cellPhone;
	private String unionId;
	private TextView headTitle;
	/**
	 * Raw bind response body, kept so the login step can parse it again after the bind result has
	 * been handled.
	 */
	private String loginStr;
	
	private MyConfirmDialog myDialog;	// 已绑定提示框
	private Dialog loadBar;						// 圆形进度条
	/**
	 * This phone's previous login date in MMdd form. It is read before login overwrites it, then
	 * compared with currDate to decide showAd.
	 */
	private String lastDate;
	private String currDate;
	/**
	 * True when an ad URL exists and this phone has not logged in on the current date; reset at
	 * the start of every login.
	 */
	private boolean showAd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		initViews();
		setUpListeners();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because registration happens here and unregistration in onPause, events posted while the
		// activity is paused have no subscriber here.
		eventBus.register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (eventBus != null) {
			eventBus.unregister(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer updates sendCodeBtn after the activity is gone, then
		// dismisses both dialogs.
		handler.removeCallbacks(runnable);
		hideDialog();
		hideLoadBar();
	}
	
	private void initViews() {
		btnHeadLeft = (Button) findViewById(R.id.head_btn_left);
		signUpbtn = (Button) findViewById(R.id.btn_sign_up);
		headTitle = (TextView) findViewById(R.id.head_title);
		cellphoneEditText = (EditText) findViewById(R.id.cellphone_editText);
		codeEditText 	= (EditText) findViewById(R.id.code_editText);
		sendCodeBtn = (Button) findViewById(R.id.btn_send_code);
		clearCellphoneBtn = (Button) findViewById(R.id.clear_cellphone_btn);
		clearCodeBtn = (Button) findViewById(R.id.clear_code_btn);
		termsOfService = (TextView) findViewById(R.id.terms_of_service);
		headTitle.setText("绑定手机号码");
		// The header button stays hidden, so the system back key handled in onBackPressed is the
		// usual way out.
		btnHeadLeft.setVisibility(View.GONE);
		termsOfService.setVisibility(View.GONE);
		signUpbtn.setText("完成绑定");
	}
	
	private void setUpListeners() {
		btnHeadLeft.setOnClickListener(this);
		signUpbtn.setOnClickListener(this);
		clearCellphoneBtn.setOnClickListener(this);
		clearCodeBtn.setOnClickListener(this);
		sendCodeBtn.setOnClickListener(this);
		cellphoneEditText.addTextChangedListener(new TextWatcher() {
			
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
				// The clear button shows only while the field holds text.
				if (StringUtil.hasLength(s.toString())) {
					clearCellphoneBtn.setVisibility(View.VISIBLE);
				} else {
					clearCellphoneBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		cellphoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				// Focus also controls the clear button: it shows only when the field is focused
				// and not empty, and losing focus always hides it.
				if (hasFocus) {
					if (StringUtil.hasLength(et.getText().toString())) {
						clearCellphoneBtn.setVisibility(View.VISIBLE);
					} else {
						clearCellphoneBtn.setVisibility(View.INVISIBLE);
					}
				} else {
					clearCellphoneBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		codeEditText.addTextChangedListener(new TextWatcher() {
			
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
				if (StringUtil.hasLength(s.toString())) {
					clearCodeBtn.setVisibility(View.VISIBLE);
				} else {
					clearCodeBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// Same rule as the phone field's focus listener, applied to the code field and its clear
		// button.
		codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (hasFocus) {
					if (StringUtil.hasLength(et.getText().toString())) {
						clearCodeBtn.setVisibility(View.VISIBLE);
					} else {
						clearCodeBtn.setVisibility(View.INVISIBLE);
					}
				} else {
					clearCodeBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	private void initData() {
		// Read once here, then sent unchanged in the bind request and passed to
		// parseLoginDataWeiXin.
		unionId = getIntent().getStringExtra("unionId");
		cellphoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sign_up:
			signUp();
			break;
		case R.id.head_btn_left:
			// Clears the shared login flag before leaving; onBackPressed does not do this.
			com.quatetix.grow.android.activity.Flag.denglu = false;
			finish();
			break;
		case R.id.clear_cellphone_btn:
			cellphoneEditText.getText().clear();
			break;

		case R.id.btn_send_code:
			sendCode();
			break;
		case R.id.clear_code_btn:
			codeEditText.getText().clear();
			break;
		// Buttons of the already-bound dialog built in showDialog, which routes its clicks through
		// this same listener.
		case R.id.positiveBtn:	// 确定
			login();
			break;
		case R.id.negativeBtn:	// 取消
			hideDialog();
			break;
		}
	}
	
	private void login() {
		// Reset so a value from an earlier attempt cannot carry over; onEventAsync(LoadAsyncEvent)
		// decides it again.
		showAd = false;
		// The preference key is the phone number itself, so each phone keeps its own last-login
		// date.
		lastDate = PreferencesUtils.getStringPreference(this, "growPreference", cellPhone,null);
		// Month and day only, e.g. 15 March gives "0315"; if lastDate was "0314", the async step
		// sets showAd.
		currDate = new SimpleDateFormat("MMdd").format(Calendar.getInstance().getTime());
		// Skips storing the date when no phone has been captured by validate.
		if (cellPhone != null){
			PreferencesUtils.setStringPreference(this, "growPreference", cellPhone, currDate);
		}
		// The rest runs in onEventAsync(LoadAsyncEvent), which needs lastDate and currDate already
		// set here.
		eventBus.post(new LoadAsyncEvent());
	}
	
	private int seconds;
	// 发送验证码
	private void sendCode() {
		// Only the phone is checked here, not the code. Without a network connection nothing is
		// disabled and nothing is sent.
		if(!validate(false) || !NetworkUtil.isNetworkAvailable(this)) {
			return;
		}
		sendCodeBtn.setEnabled(false);
		sendCodeBtn.setTextColor(getResources().getColor(R.color.text_color_hint));
		seconds = DEFAULT_SECONDS;
		// post runs the first tick at once, so the button shows 59 immediately.
		handler.post(runnable);
		/**
		 * 把请求发送到服务器
		 */
		eventBus.post(new SendCodeEvent());
		
	}
	
	// 注册
	private void signUp() {
		if (!validate(true) || !NetworkUtil.isNetworkAvailable(this)) {
			return;
		}
		// Stays disabled until onEventMainThread(MainLocalEvent) re-enables it, so a second bind
		// request cannot be started while one is running.
		signUpbtn.setEnabled(false);
		eventBus.post(new SignUpRequestEvent());
	}
	
	/**
	 * false 发送验证码是的验证
	 * true 注册时验证
	 * */
	private boolean validate(boolean flag) {
		// Checks run in order and only the first failure is reported; an empty phone plus an empty
		// code shows only the phone message.
		boolean b = false;
		// Stores the trimmed phone in cellPhone for the later request handlers, even when
		// validation then fails.
		cellPhone = cellphoneEditText.getText().toString().trim();
		String code = codeEditText.getText().toString().trim();
		if (!StringUtil.hasLength(cellPhone)) {
			showMsg("请您输入手机号码！");
		} else if (cellPhone.length() != 11) {
			showMsg("您输入的手机号码有误！");
		} else if(flag && !StringUtil.hasLength(code)) {
			showMsg("请您输入验证码！");
		} else {
			b = true;
		}
		
		return b;
	}
	// -----------------发送验证码--------------------------
	private class SendCodeEvent {}
	
	/**
	 * Runs on an EventBus background thread. The response is not read here, so the countdown is
	 * the only feedback the user gets.
	 */
	public void onEventAsync(SendCodeEvent event) {
		String url = GrowBookUtils.getBaseUrl(this) + "verifycode/sendverify";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("cellPhone", cellPhone));
		values.add(new BasicNameValuePair("type", "3"));
		values.add(new BasicNameValuePair("token", deviceId));
		BaseRequest.postRequest(url, values);
	}
	
	// ----------------绑定手机号------------------
	private class SignUpRequestEvent {}
	
	/**
	 * Background step: posts the bind request, keeps the raw body in loginStr for the later login
	 * step, and sends the parsed type to the main thread.
	 */
	public void onEventAsync(SignUpRequestEvent event) {
		
		String url = GrowBookUtils.getBaseUrl(this) + "account/buildPhone";
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("phone", cellPhone));
		// Reads the code field here on the background thread, while the phone comes from cellPhone
		// as captured by validate.
		values.add(new BasicNameValuePair("code", codeEditText.getText().toString().trim()));
		values.add(new BasicNameValuePair("unionId", unionId));
		values.add(new BasicNameValuePair("deviceId", deviceId));
		values.add(new BasicNameValuePair("os", os));
		values.add(new BasicNameValuePair("osVersion", osVersion));
		values.add(new BasicNameValuePair("model", model));
		values.add(new BasicNameValuePair("appVersion", appVersion));
		
		loginStr = BaseRequest.postRequest(url, values);
		int result = parseData(loginStr);
		eventBus.post(new MainLocalEvent(result));
	}
	
	private class MainLocalEvent {
		public int result;
		
		public MainLocalEvent(int result) {
			this.result = result;
		}
	}
	
	/**
	 * 1 and 2 both continue to login. -1 (no response or unparsable) shows the network tip, 0
	 * shows the already-bound login dialog, and anything else shows a generic error.
	 */
	public void onEventMainThread(MainLocalEvent event) {
		signUpbtn.setEnabled(true);
		Intent intent = new Intent();
		switch (event.result) {
		case -1:// 服务器出现异常
			showMsg(getString(R.string.net_disconnect_tip));
			break;
		case BIND_TYPE_IS_BUILD:// 当前设备已经存在绑定的手机号
			showDialog();
			break;
		case BIND_TYPE_SUCCESS:	//绑定成功
			login();
			break;
		case BIND_TYPE_NEW:	//问题，没有绑定的手机
			login();
			break;
		default: 	//其他
			showMsg(getString(R.string.wx_bind_error_tip));
			break;
		}
	}
	
	// ------------------userId查询UserType 服务------------------------------
	private class LoadAsyncEvent {}
	
	/**
	 * Background step of login: parses the stored bind response, then decides showAd. Example: ad
	 * URL set, lastDate "0314", currDate "0315" gives true; equal dates or an empty ad URL leave
	 * it false.
	 */
	public void onEventAsync(LoadAsyncEvent event) {
		int result = parseLoginDataWeiXin(unionId, loginStr,cellPhone);
		if(!TextUtils.isEmpty(app.getAdUrl())){
			if(lastDate == null || !lastDate.equals(currDate)){
				showAd = true;
			}
		}
		eventBus.post(new LoadMainThreadEvent(result));
	}
	
	private class LoadMainThreadEvent {

		private int result;
		
		public LoadMainThreadEvent(int result) {
			this.result = result;
		}
	}
	
	/**
	 * Routes on the login parse result: -999 and 4 leave for the add-child flow, 0 starts the
	 * identity lookup, and -1 and all other values hide the load bar and show a message.
	 */
	public void onEventMainThread(LoadMainThreadEvent event) {
		switch (event.result) {
		case -999:	// 新用户
		case 4: {
			finishLoginActivity();
			Intent intent;
			// The ad screen opens only with a network connection. nextActivity is 2 here and 1 on
			// the identity path, matching AddChildActivity and MainFragmentActivity as the non-ad
			// targets.
			if(showAd && NetworkUtil.isNetworkAvailableNoTip(this)){
				intent = new Intent(this, AdvertActivity.class);
				intent.putExtra("nextActivity", 2);
			}else{
				intent = new Intent(this, AddChildActivity.class);
			}
			startActivity(intent);
			finish();

			break;
		}
		case 0: // 查询登录身份
			// Handled by onEventAsync(LoginIdentityAsyncEvent) below.
			eventBus.post(new LoginBaseActivity.LoginIdentityAsyncEvent());
			break;
		case -1: // 网络未连接
			hideLoadBar();
			showMsg(getString(R.string.net_disconnect_tip));
			break;
		
		default:	// 其他
			hideLoadBar();
			showMsg(getString(R.string.wx_bind_error_tip));
			break;
		}
	}
	
	// ---------------------身份存在、存在绑定过第三方-------------------------
	public void onEventAsync(LoginIdentityAsyncEvent event) {
		// Runs on a background thread and uses the account id currently held by app.
		long userId = app.getAccountId();
		int result = selectLoginIdentity(userId);
		eventBus.post(new LoginMainEvent(result));
	}
	
	public void onEventMainThread(LoginMainEvent event) {
		// Only 0 and -1 are handled; any other result leaves the screen unchanged.
		switch (event.result) {
		case 0: {
			finishLoginActivity();
			Intent intent;
			if(showAd && NetworkUtil.isNetworkAvailableNoTip(this)){
				intent = new Intent(this, AdvertActivity.class);
				intent.putExtra("nextActivity", 1);
			}else{
				intent = new Intent(this, MainFragmentActivity.class);
			}
			startActivity(intent);
			finish();
			
			break;
		} 
		case -1: // 网络未连接
			hideLoadBar();
			showMsg(getString(R.string.net_disconnect_tip));
			break;
			
		}
	}

	/**
	 * Sends a broadcast with this action and the extra finish=finish; it is called just before
	 * each switch to the next screen.
	 */
	private void finishLoginActivity() {
	    Intent intent = new Intent();
        intent.setAction("com.quatetix.grow.android.activity.login.bindwx");
        intent.putExtra("finish", "finish");
        sendBroadcast(intent);
	}
	// 系统返回键
	@Override
	public void onBackPressed() {
		// Closes without touching Flag.denglu, unlike the header button.
		finish();
	}
	
	/**
	 * Created while the activity is being constructed on the main thread, so runnable updates the
	 * button on the UI thread.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Trace from 60: each tick decrements and then shows the value, from 59 down to 0. One
			// more tick at 0 re-enables the button, about 60 seconds after sendCode.
			if (seconds > 0) {
				seconds --;
				sendCodeBtn.setText("("+seconds + ")秒后重发");
				handler.postDelayed(this, 1000);
			} else {
				sendCodeBtn.setEnabled(true);
				sendCodeBtn.setText("发送验证码");
				sendCodeBtn.setTextColor(getResources().getColor(R.color.enable_btn_text));
			}
		}
	};
	
	
	// 解析返回的参数
	private int parseData(String str) {
		// -1 covers a null body, a JSON error, and any result other than 0. Example:
		// {"result":"0","data":{"type":1}} returns 1, while {"result":"2"} returns -1.
		int result = -1;
		if (str != null) {
			try {
				JSONObject obj = new JSONObject(str);
				// result is read as a string and then parsed, so the JSON may hold either "0" or
				// 0.
				int res = Integer.parseInt(obj.getString("result"));
				if (res == 0) {
					JSONObject data = obj.getJSONObject("data");
					int code = JsonUtil.getInt(data, "type");
					System.out.println("code=="+code);
					result = code;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	// 显示号码已绑定、询问是否直接登录的对话框
	private void showDialog() {
		// Built once and reused; later calls only show it again.
		if (myDialog == null) {
			myDialog = new MyConfirmDialog(this);
			myDialog.showDialog(R.layout.dialog_sign_up,0,0);
			TextView textView = (TextView) myDialog.findViewById(R.id.text_view);
			Button positiveBtn = (Button)myDialog.findViewById(R.id.positiveBtn);
			Button negativeBtn = (Button)myDialog.findViewById(R.id.negativeBtn);
			textView.setText("该号码已绑定，\n是否直接登录时光宝盒？");
			// Both buttons are handled in onClick: the positive button runs login and the negative
			// one dismisses the dialog.
			positiveBtn.setOnClickListener(this);
			negativeBtn.setOnClickListener(this);
		} else {
			myDialog.show();
		}
	}

	// 隐藏号码已绑定的对话框
	private void hideDialog() {
		if (myDialog != null) {
			myDialog.dismiss();
		}
	}
	
	// 显示加载进度条
	private void showLoadBar() {
		if (loadBar == null) {
			// Built once as a full-screen-width, centred dialog that touches outside it do not
			// dismiss.
			loadBar = new Dialog(this, R.style.FullHeightDialog);
			loadBar.setContentView(R.layout.load_bar);
			loadBar.setCanceledOnTouchOutside(false);
			Window window = loadBar.getWindow();
			window.setBackgroundDrawableResource(R.color.vifrification);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = 0;
			wl.gravity = Gravity.CENTER;
			wl.width = ScreenUtil.screenWidthPixels(this);
			window.setAttributes(wl);
		} 
		loadBar.show();
	}
	
	// 隐藏加载进度条
	private void hideLoadBar() {
		// Does nothing if the bar was never created or is already hidden.
		if (loadBar != null && loadBar.isShowing()) {
			loadBar.dismiss();
		}
	}
}
