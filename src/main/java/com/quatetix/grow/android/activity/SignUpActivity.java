/*
 * Registers a new account with a phone number and SMS verification code, then logs the user
 * straight in. Taps validate input on the main thread and post marker events through the default
 * EventBus. The onEventAsync handlers make the HTTP calls off the main thread and post result
 * events back to onEventMainThread handlers, which update the UI or move to another screen. The
 * fields cellPhone and sessionId carry state along that chain: validate fills cellPhone, the
 * register response fills sessionId, and the login request sends both. Login runs as a chain: the
 * login request, then an identity lookup when it returns 0, then the next screen, sometimes
 * preceded by an advert screen.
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
import android.util.Log;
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
import com.quatetix.grow.android.activity.Flag;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.widget.MyConfirmDialog;
import com.quatetix.grow.android.widget.MyURLSpan;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class SignUpActivity extends LoginBaseActivity {
	/**
	 * Values of data.code in the register response; onEventMainThread(MainLocalEvent) matches
	 * TYPE_REGISTERED_ACCOUNT by name and 0 as a literal.
	 */
	private static final int TYPE_NEW_ACCOUNT = 0;
	private static final int TYPE_REGISTERED_ACCOUNT = 1;
	/**
	 * Length of the resend countdown, counted in one-second ticks of runnable.
	 */
	private static final int DEFAULT_SECONDS = 60;
	private Button btnHeadLeft;
	private EventBus eventBus = EventBus.getDefault();
	private TextView headTitle;
	private Button signUpbtn;
	private EditText cellphoneEditText;
	private EditText codeEditText;
	private Button sendCodeBtn;
	private Button clearCellphoneBtn;
	private Button clearCodeBtn;

	/**
	 * Trimmed phone number stored by validate; the async handlers read it later, so it holds the
	 * number from the most recent validation.
	 */
	private String cellPhone;
	/**
	 * Taken from a successful register response by parseData and sent with the login request.
	 */
	private String sessionId;
	private TextView termsOfService;
	private Dialog loadBar;
	private MyConfirmDialog myDialog;

	/**
	 * lastDate is the MMdd day stored for this phone before the current login, and currDate is
	 * today's MMdd; comparing them decides whether an advert is due.
	 */
	private String lastDate;
	private String currDate;
	/**
	 * Written on the async login thread before LoadMainThreadEvent is posted, then read by the
	 * main-thread handlers to pick the advert screen.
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
		// The activity is subscribed only between onResume and onPause, so results posted while it
		// is paused do not reach these handlers.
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
		hideDialog();
		hideLoadBar();
		// Stops a running countdown so runnable cannot touch the button after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
	}

	private void initViews() {
		btnHeadLeft = (Button) findViewById(R.id.head_btn_left);
		signUpbtn = (Button) findViewById(R.id.btn_sign_up);
		headTitle = (TextView) findViewById(R.id.head_title);
		cellphoneEditText = (EditText) findViewById(R.id.cellphone_editText);
		codeEditText = (EditText) findViewById(R.id.code_editText);
		sendCodeBtn = (Button) findViewById(R.id.btn_send_code);
		clearCellphoneBtn = (Button) findViewById(R.id.clear_cellphone_btn);
		clearCodeBtn = (Button) findViewById(R.id.clear_code_btn);
		termsOfService = (TextView) findViewById(R.id.terms_of_service);

		headTitle.setText("注册");
	}

	private void setUpListeners() {
		btnHeadLeft.setOnClickListener(this);
		signUpbtn.setOnClickListener(this);
		clearCellphoneBtn.setOnClickListener(this);
		clearCodeBtn.setOnClickListener(this);
		sendCodeBtn.setOnClickListener(this);
		// Each clear button is visible only while its field has text: the text watcher reacts to
		// typing, and the focus listener hides the button on focus loss and shows it again on
		// focus gain if text remains.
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
				if (StringUtil.hasLength(s.toString())) {
					clearCellphoneBtn.setVisibility(View.VISIBLE);
				} else {
					clearCellphoneBtn.setVisibility(View.INVISIBLE);
				}

			}
		});
		cellphoneEditText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText et = (EditText) v;
						if (hasFocus
								&& StringUtil.hasLength(et.getText().toString())) {
							clearCellphoneBtn.setVisibility(View.VISIBLE);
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
		codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (hasFocus && StringUtil.hasLength(et.getText().toString())) {
					clearCodeBtn.setVisibility(View.VISIBLE);
				} else {
					clearCodeBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void initData() {
		cellphoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

		String htmlString = "完成注册，即表示您同意<a href=\'#\'>《时光宝盒用户注册协议》</a>";
		// Overrides the span's click so the agreement link opens TermsOfServiceActivity.
		MyURLSpan myURLSpan = new MyURLSpan(this, termsOfService,
				htmlString) {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(SignUpActivity.this,
						TermsOfServiceActivity.class);
				startActivity(intent);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sign_up:
			signUp();
			break;
		case R.id.head_btn_left:
			Flag.denglu = false;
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
		// These ids belong to the already-registered dialog, whose buttons showDialog wires to
		// this listener; the positive button logs in with the number just entered.
		case R.id.positiveBtn:
			login();
			break;
		case R.id.negativeBtn:
			hideDialog();
			break;
		}
	}

	private void login() {
		// Cleared so a value from an earlier attempt cannot carry over; the async login handler
		// may set it again.
		showAd = false;
		// 开屏广告
		lastDate = PreferencesUtils.getStringPreference(this, "growPreference", cellPhone, null);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");
		currDate = dateFormat.format(Calendar.getInstance().getTime());
		if (cellPhone != null) {
			PreferencesUtils.setStringPreference(this, "growPreference", cellPhone, currDate);
		}
		// If the network check fails, nothing is posted and the dialog stays open.
		if (NetworkUtil.isNetworkAvailable(this)) {
			hideDialog();
			eventBus.post(new LoadAsyncEvent());
			showLoadBar();
		}
	}

	private void sendCode() {
		// 1.校验手机号码
		// 2.网络检查
		// 3.发送验证码事件
		if (validate(false)) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				// The button stays disabled until the countdown ends, whatever the request's
				// outcome.
				sendCodeBtn.setEnabled(false);
				sendCodeBtn.setTextColor(getResources().getColor(
						R.color.text_color_hint));
				seconds = DEFAULT_SECONDS;
				// post runs the first tick at once rather than after a second.
				handler.post(runnable);
				eventBus.post(new SendCodeEvent());
			}
		}
	}

	private void signUp() {
		// 1.非空校验
		// 2.网络检查
		// 3.注册
		if (validate(true)) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				// Disabled to block duplicate submissions; onEventMainThread(MainLocalEvent)
				// re-enables it for every result.
				signUpbtn.setEnabled(false);
				eventBus.post(new SignUpRequestEvent());
			}
		}
	}

	/**
	 * A true flag also requires a verification code, so sendCode passes false and signUp passes
	 * true. Only the length of the number is checked: after trimming it must be exactly 11
	 * characters, so a 10-digit entry gets the wrong-number message. The message for the first
	 * failed rule is shown and false returned.
	 */
	private boolean validate(boolean flag) {
		boolean valid = false;
		cellPhone = cellphoneEditText.getText().toString().trim();
		String code = codeEditText.getText().toString().trim();
		if (!StringUtil.hasLength(cellPhone)) {
			showMsg("请您输入手机号码！");
		} else if (cellPhone.length() != 11) {
			showMsg("您输入的手机号码有误！");
		} else if (flag && !StringUtil.hasLength(code)) {
			showMsg("请您输入验证码！");
		} else {
			valid = true;
		}
		return valid;
	}

	private int seconds;

	Handler handler = new Handler();

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Decrements before displaying, so the label runs from 59 down to 0, and the tick
			// after 0, about 60 seconds after the tap, restores the button.
			if (seconds > 0) {
				seconds--;
				sendCodeBtn.setText("(" + seconds + ")秒后重发");
				handler.postDelayed(this, 1000);
			} else {
				sendCodeBtn.setEnabled(true);
				sendCodeBtn.setText("发送验证码");
				sendCodeBtn.setTextColor(getResources().getColor(
						R.color.enable_btn_text));
			}

		}
	};

	// --------------------------------------------------------EventBus----------------------------------------------------------------
	// ----------------------------------------SendCodeEvent---------------------------------------------
	private class SendCodeEvent {
	}

	/**
	 * Runs on a background thread; the response is ignored, so no result reaches the UI.
	 */
	public void onEventAsync(SendCodeEvent event) {
		String url = GrowBookUtils.getBaseUrl(this) + "verifycode/sendverify";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("cellPhone", cellPhone));
		values.add(new BasicNameValuePair("type", "3"));
		values.add(new BasicNameValuePair("token", deviceId));
		BaseRequest.postRequest(url, values);
	}

	// ------------------------------------------------SignUpRequestEvent------------------------------------------------
	private class SignUpRequestEvent {
	}

	/**
	 * Runs off the main thread and reads the code from the field here; the parsed result returns
	 * to the main thread in MainLocalEvent.
	 */
	public void onEventAsync(SignUpRequestEvent event) {
		String url = GrowBookUtils.getBaseUrl(this) + "account/register";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("phone", cellPhone));
		values.add(new BasicNameValuePair("code", codeEditText.getText().toString().trim()));
		values.add(new BasicNameValuePair("deviceId", deviceId));
		String response = BaseRequest.postRequest(url, values);
		int result = parseData(response);
		eventBus.post(new MainLocalEvent(result));
	}

	private class MainLocalEvent {
		public int result;

		public MainLocalEvent(int result) {
			this.result = result;
		}
	}

	public void onEventMainThread(MainLocalEvent event) {
		signUpbtn.setEnabled(true);
		// Codes come from parseData: -1 means no response or unparseable JSON, and 0 leads to
		// login. Any other value shows the error message, including Integer.MIN_VALUE for a
		// rejected request.
		switch (event.result) {
		case -1:
			showMsg(getString(R.string.net_disconnect_tip));
			break;
		case 0:
			login();
			break;
		case TYPE_REGISTERED_ACCOUNT:
			//已注册过，提示是否直接登录
			showDialog();
			break;
		default:
			showMsg("您输入的手机号码或验证码有误！");
			break;

		}
	}

	// ---------------------------------------------------------登录业务通用(start)--------------------------------------------

	private class LoadAsyncEvent {
	}

	private class LoadMainThreadEvent {
		private int result;

		public LoadMainThreadEvent(int result) {
			this.result = result;
		}
	}

	/**
	 * parseLoginData turns the response into the code that the main-thread handler switches on. An
	 * advert is due only when the app has an advert URL and this phone's stored login day is
	 * missing or differs from today.
	 */
	public void onEventAsync(LoadAsyncEvent event) {
		Log.d("EventBus", "load async " + Thread.currentThread().getName());
		String url = GrowBookUtils.getBaseUrl(this) + "login";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("passport", cellPhone));
		params.add(new BasicNameValuePair("sessionId", sessionId));
		params.add(new BasicNameValuePair("deviceId", deviceId));
		params.add(new BasicNameValuePair("os", os));
		params.add(new BasicNameValuePair("osVersion", osVersion));
		params.add(new BasicNameValuePair("model", model));
		params.add(new BasicNameValuePair("appVersion", appVersion));
		String response = BaseRequest.postRequest(url, params);
		int result = parseLoginData(response, cellPhone);
		if (!TextUtils.isEmpty(app.getAdUrl()) && (lastDate == null || !lastDate.equals(currDate))) {
			showAd = true;
		}

		eventBus.post(new LoadMainThreadEvent(result));

	}

	public void onEventMainThread(LoadMainThreadEvent event) {
		// 0 continues with the identity lookup and keeps the load bar up. 4 and -999 go to
		// AddChildActivity, or to AdvertActivity with nextActivity 2 when an advert is due and the
		// network is up.
		switch (event.result) {
		case -1:
			hideLoadBar();
			showMsg(getString(R.string.net_disconnect_tip));
			break;
		case 0:
			eventBus.post(new LoginIdentityAsyncEvent());
			break;
		case 4:
		case -999:
			// 判断开屏广告
			Intent intent;
			if (showAd && NetworkUtil.isNetworkAvailableNoTip(this)) {
				intent = new Intent(this, AdvertActivity.class);
				intent.putExtra("nextActivity", 2);
			} else {
				intent = new Intent(this, AddChildActivity.class);
			}
			startActivity(intent);
			finish();
			break;
		default:
			hideLoadBar();
			showMsg(getString(R.string.account_error_tip));
			break;
		}
	}

	/**
	 * Runs the identity lookup off the main thread and hands its code to
	 * onEventMainThread(LoginMainEvent).
	 */
	public void onEventAsync(LoginIdentityAsyncEvent event) {
		long accountId = app.getAccountId();
		int result = selectLoginIdentity(accountId);
		eventBus.post(new LoginMainEvent(result));
	}

	public void onEventMainThread(LoginMainEvent event) {
		// 0 opens MainFragmentActivity, or AdvertActivity with nextActivity 1 when an advert is
		// due; codes other than 0 and -1 do nothing and leave the load bar showing.
		switch (event.result) {
		case 0:
			Intent intent;
			if (showAd && NetworkUtil.isNetworkAvailableNoTip(this)) {
				intent = new Intent(SignUpActivity.this,
						AdvertActivity.class);
				intent.putExtra("nextActivity", 1);
			} else {
				intent = new Intent(SignUpActivity.this,
						MainFragmentActivity.class);
			}
			startActivity(intent);
			finish();
			break;
		case -1:
			hideLoadBar();
			showMsg(getString(R.string.net_disconnect_tip));
			break;
		default:
			break;
		}
	}

	// -------------------------------------------------登录业务通用(end)-----------------------------------

	private int parseData(String json) {
		// Returns -1 for a null response or bad JSON, Integer.MIN_VALUE when the top-level result
		// is not 0, and data.code otherwise, storing sessionId along the way;
		// {"result":0,"data":{"code":1}} gives 1, which opens the dialog.
		int result = -1;
		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				int res = obj.getInt("result");
				if (res == 0) {
					JSONObject dataObj = obj.getJSONObject("data");
					result = JsonUtil.getInt(dataObj, "code");
					sessionId = JsonUtil.getString(dataObj, "sessionId");
				} else {
					result = Integer.MIN_VALUE;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private void showDialog() {
		// Built on first use; later calls reshow the same dialog, whose buttons stay wired to
		// onClick.
		if (myDialog == null) {
			myDialog = new MyConfirmDialog(this);
			myDialog.showDialog(R.layout.dialog_sign_up, 0, 0);
			TextView textView = (TextView) myDialog
					.findViewById(R.id.text_view);
			Button positiveBtn = (Button) myDialog
					.findViewById(R.id.positiveBtn);
			Button negativeBtn = (Button) myDialog
					.findViewById(R.id.negativeBtn);
			textView.setText("该号码已注册，\n是否直接登录时光宝盒？");
			positiveBtn.setOnClickListener(this);
			negativeBtn.setOnClickListener(this);
		} else {
			myDialog.show();
		}

	}

	private void hideDialog() {
		if (myDialog != null) {
			myDialog.dismiss();
		}
	}

	private void showLoadBar() {
		// Built once and reused: a dialog as wide as the screen, centered, that a touch outside
		// cannot dismiss.
		if (loadBar == null) {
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

	private void hideLoadBar() {
		if (loadBar != null && loadBar.isShowing()) {
			loadBar.dismiss();
		}
	}
}
