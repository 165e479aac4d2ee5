/*
 * Drives the first step of password recovery: the user enters a phone number, and a valid entry
 * posts an AsyncEvent so onEventAsync sends a verify-code request off the main thread. The parsed
 * result is stored in pendingResult and posted back as a MainThreadEvent, where onEventMainThread
 * opens ForgetPwActivityTwo with the number or shows an error. The bus is registered only between
 * onResume and onPause, so a result that arrives while paused is kept in pendingResult and
 * replayed on the next onResume. The sending flag blocks a second request until that result has
 * been handled.
 */
package com.quatetix.grow.android.activity.forgetpw;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.AppActivity;
import com.quatetix.grow.android.activity.event.AsyncEvent;
import com.quatetix.grow.android.activity.event.MainThreadEvent;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.activity.Flag;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.tencent.android.tpush.XGPushConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwActivityOne extends AppActivity {
	
	private static final String LOG_TAG = ForgetPwActivityOne.class.getSimpleName();

	private TextView headTitle;
	private Button headBtnLeft;
	private Button headBtnRight;
	private Button send_check_code_btn;
	private EditText cellphone_number;
	private Button clearPhoneBtn;
	
	/**
	 * Written on the bus's background thread and read on the main thread, hence volatile; null
	 * means no result is waiting to be handled.
	 */
	private volatile Integer pendingResult;
	/**
	 * Set when a request is posted and cleared only in onEventMainThread after its result is
	 * handled.
	 */
	private boolean sending;
	
	private EventBus eventBus = EventBus.getDefault();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugUtils.d(LOG_TAG, "onCreate---------");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lost_pass_word_activity_one);
		
		setUpView();
		setUpListener();
		initData();
	}

	@Override
	protected void onResume() {
		DebugUtils.d(LOG_TAG, "onResume---------");
		super.onResume();
		// Because the activity is unregistered in onPause, events posted while paused are not
		// delivered here; the replay below covers a result stored in that gap.
		eventBus.register(this);
		Integer pending = pendingResult;
		if(pending != null){
			// onEventMainThread nulls pendingResult before acting, so a second delivery of the
			// same result finds null and does nothing.
			onEventMainThread(new MainThreadEvent(pending));
		}
	}

	@Override
	protected void onPause() {
		DebugUtils.d(LOG_TAG, "onPause---------");
		super.onPause();
		eventBus.unregister(this);
	}

	@Override
	protected void onStop() {
		DebugUtils.d(LOG_TAG, "onStop---------");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		DebugUtils.d(LOG_TAG, "onDestroy---------");
		super.onDestroy();
	}

	private void setUpView(){
		headTitle = (TextView) findViewById(R.id.head_title);
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		headBtnRight = (Button) findViewById(R.id.head_btn_right);
		this.send_check_code_btn = (Button) findViewById(R.id.send_check_code_btn);
	    this.cellphone_number = (EditText) findViewById(R.id.cellphone_number);
	    clearPhoneBtn = (Button) findViewById(R.id.clear_phone_btn);
	}
	
	private void setUpListener(){
		headBtnLeft.setOnClickListener(this);
		send_check_code_btn.setOnClickListener(this);
		clearPhoneBtn.setOnClickListener(this);
		
		cellphone_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear button only while the field holds text.
				if(StringUtil.hasLength(s.toString())){
					clearPhoneBtn.setVisibility(View.VISIBLE);
				}else{
					clearPhoneBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	private void initData(){
		headTitle.setText("填写手机号码");
		headBtnRight.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_phone_btn:
			cellphone_number.getText().clear();
			break;
		case R.id.send_check_code_btn:
			this.sendVerifyCode();
			break;
		case R.id.head_btn_left:
			// Clears that shared flag before leaving the flow.
			Flag.denglu = false;
			finish();
			break;
		default:
			break;
		}
	}
	
	private void sendVerifyCode(){
		// Ignores taps while a request is in flight.
		if(sending){
			return;
		}
		// When validation or the network check fails, sending stays false, so the user can tap
		// again.
		if(validate() && NetworkUtil.isNetworkAvailable(this)){
			sending = true;
			eventBus.post(new AsyncEvent());
		}
	}
	
	private boolean validate() {
		boolean valid = false;

		String passport = cellphone_number.getText().toString().trim();
		if (passport.equals("")) {
			showMsg("请您输入手机号码！");
		} else if (passport.length() > 11) {
			showMsg("手机号码不能超过11位！");
		} else {
			valid = true;
		}
		return valid;
	}

	@SuppressWarnings("unchecked")
	public void onEventAsync(AsyncEvent event){
		// Runs on a bus background thread because it is an onEventAsync subscriber, so the
		// blocking POST does not stall the UI.
		String url = GrowBookUtils.getBaseUrl(this) + "verifycode/sendverify";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cellPhone", cellphone_number.getText().toString().trim()));
		params.add(new BasicNameValuePair("type", "2")); //发送验证码类型：找回密码
		params.add(new BasicNameValuePair("token", "android_" + XGPushConfig.getToken(this)));
		
		String response = BaseRequest.postRequest(url, params);
		int result = parseData(response);
		// Stored before posting so the result survives if the activity is paused and misses the
		// MainThreadEvent.
		pendingResult = result;
		eventBus.post(new MainThreadEvent(result));
	}
	
	public void onEventMainThread(MainThreadEvent event){
		// Guards against handling the same result twice, once from the bus and once from the
		// onResume replay.
		if(pendingResult == null){
			return;
		}
		pendingResult = null;
		sending = false;
		int result = event.result;
		// 0 means success and -1 an empty response or unparsable JSON; any other value, which
		// parseData gives as Integer.MIN_VALUE, is treated as an unregistered number.
		if(result == 0){
			linkForgetPwTwo();
		}else if(result == -1){
			showMsg(getString(R.string.net_disconnect_tip)); 
		}else{
			showMsg("该号码尚未注册哦！请您确认填写的手机号码是否正确！");
		}
	}
	
	private int parseData(String response) {
		// Returns -1 for an empty response or a JSONException, which getString also throws when
		// "result" is absent, 0 for a result of "0", and Integer.MIN_VALUE for any other value,
		// e.g. {"result":"1"}.
		int result = -1;
		if (StringUtil.hasLength(response)) {
			try {
				JSONObject json = new JSONObject(response);
				String res = json.getString("result");
				if("0".equals(res)){
					result = 0;
				}else{
					result = Integer.MIN_VALUE;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = -1;
			}
		}
		return result;
	}
	
	private void linkForgetPwTwo() {
		Intent intent = new Intent(this, ForgetPwActivityTwo.class);
		// ForgetPwActivityTwo reads this extra under the same key; this activity is not finished,
		// so backing out returns here.
		intent.putExtra("cellphone", cellphone_number.getText().toString().trim());
		startActivity(intent);
	}
}
