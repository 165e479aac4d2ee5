/*
 * Drives the last step of password recovery: the user types a new password twice, and once
 * validate passes, tapping the right header button posts an AsyncEvent so onEventAsync sends the
 * phone number received from ForgetPwActivityTwo along with the new password. The parsed result is
 * stored in pendingResult and posted back as a MainThreadEvent; onEventMainThread returns to
 * LoginActivity on success and otherwise shows the network tip. The bus is registered only between
 * onResume and onPause, and a result that lands while paused is replayed from pendingResult in
 * onResume. The sending flag keeps a second request from starting until the first result is
 * handled.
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
import com.quatetix.grow.android.activity.LoginActivity;
import com.quatetix.grow.android.activity.event.AsyncEvent;
import com.quatetix.grow.android.activity.event.MainThreadEvent;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwActivityThree extends AppActivity {
	
	private static final String LOG_TAG = ForgetPwActivityThree.class.getSimpleName();

	private TextView headTitle;
	private Button headBtnLeft;
	private Button headBtnRight;
	private EditText newPassword;
	private EditText makesureNewPassword;
	/**
	 * Taken from the "cellphone" extra set by ForgetPwActivityTwo and sent as the passport field.
	 */
	private String cellphone;
	private Button clearNewPwBtn;
	private Button clearMakesurePwBtn;
	
	/**
	 * Written on the bus's background thread and read on the main thread, hence volatile; null
	 * means nothing is waiting.
	 */
	private volatile Integer pendingResult;
	/**
	 * Set when a request is posted and cleared only when onEventMainThread handles its result.
	 */
	private boolean sending;
	
	private EventBus eventBus = EventBus.getDefault();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugUtils.d(LOG_TAG, "onCreate---------");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lost_pass_word_activity_three);
        
		setUpView();
		setUpListener();
		initData();
	}

	@Override
	protected void onResume() {
		DebugUtils.d(LOG_TAG, "onResume---------");
		super.onResume();
		// Events posted while paused are not delivered to this activity; the replay below picks up
		// a result stored during that gap.
		eventBus.register(this);
		Integer pending = pendingResult;
		if(pending != null){
			// onEventMainThread nulls pendingResult first, so a later delivery of the same result
			// is ignored.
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
		newPassword = (EditText) findViewById(R.id.new_password);
		makesureNewPassword = (EditText) findViewById(R.id.makesure_new_password);
		clearNewPwBtn = (Button) findViewById(R.id.clear_password_btn);
		clearMakesurePwBtn = (Button) findViewById(R.id.clear_makesure_password_btn);
	}

	private void setUpListener(){
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		clearNewPwBtn.setOnClickListener(this);
		clearMakesurePwBtn.setOnClickListener(this);
		
		newPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtil.hasLength(s.toString())){
					clearNewPwBtn.setVisibility(View.VISIBLE);
				}else{
					clearNewPwBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// On gaining focus the clear button appears only if the field has text, and it is hidden
		// whenever the field loses focus, so the button follows both focus and content.
		newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if(hasFocus){
					if(StringUtil.hasLength(et.getText().toString())){
						clearNewPwBtn.setVisibility(View.VISIBLE);
					}else{
						clearNewPwBtn.setVisibility(View.INVISIBLE);
					}
				}else{
					clearNewPwBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		makesureNewPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtil.hasLength(s.toString())){
					clearMakesurePwBtn.setVisibility(View.VISIBLE);
				}else{
					clearMakesurePwBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// Applies the same focus rule as the new-password field, here to the confirmation field's
		// clear button.
		makesureNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if(hasFocus){
					if(StringUtil.hasLength(et.getText().toString())){
						clearMakesurePwBtn.setVisibility(View.VISIBLE);
					}else{
						clearMakesurePwBtn.setVisibility(View.INVISIBLE);
					}
				}else{
					clearMakesurePwBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
	}
	
	private void initData(){
		headTitle.setText("重置密码");
		// The right header button becomes the confirm action on this screen and is routed to
		// resetPw in onClick.
		headBtnRight.setBackgroundResource(R.drawable.bt_sure);
		
		Intent i = getIntent();
		// getStringExtra yields null when the extra is absent, and the value is sent unchanged in
		// the request.
		this.cellphone = i.getStringExtra("cellphone");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_password_btn:
			newPassword.getText().clear();
			break;
		case R.id.clear_makesure_password_btn:
			makesureNewPassword.getText().clear();
			break;
		case R.id.head_btn_left:
			finish();
			break;
		case R.id.head_btn_right:
			this.resetPw();
			break;
		default:
			break;
		}
	}
	
	private void resetPw(){
		// Ignores taps while a reset request is in flight.
		if(sending){
			return;
		}
		// If validation or the network check fails, sending stays false and the user can retry.
		if(validate() && NetworkUtil.isNetworkAvailable(this)){
			sending = true;
			eventBus.post(new AsyncEvent());
		}
	}
	
	@SuppressWarnings("unchecked")
	public void onEventAsync(AsyncEvent event){
		// Runs on a bus background thread as an onEventAsync subscriber, keeping the blocking POST
		// off the UI thread.
		String url = GrowBookUtils.getBaseUrl(this) + "account/lostpwd";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("passport", this.cellphone));
		// Sent untrimmed, matching the text that validate measured.
		params.add(new BasicNameValuePair("newPassword", newPassword.getText().toString()));
		
		String response = BaseRequest.postRequest(url, params);
		int result = parseData(response);
		// Stored before posting so the result survives a pause that would make the bus skip this
		// activity.
		pendingResult = result;
		eventBus.post(new MainThreadEvent(result));
	}
	
	public void onEventMainThread(MainThreadEvent event){
		if(pendingResult == null){
			return;
		}
		pendingResult = null;
		sending = false;
		int result = event.result;
		// Only 0 counts as success; every other value, including a server reply other than "0",
		// shows the same network tip.
		if(result == 0){
			linkToLogin();
		}else{
			showMsg(getString(R.string.net_disconnect_tip));
		}
	}
	
	private int parseData(String response) {
		// Returns 0 only when "result" equals "0"; an empty response, a JSONException or any other
		// result value leaves -1.
		int result = -1;
		if (StringUtil.hasLength(response)) {
			try {
				JSONObject json = new JSONObject(response);
				String res = JsonUtil.getString(json, "result");
				if("0".equals(res)){
					result = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = -1;
			}
		}
		return result;
	}
	
	/**
	 * Checks in order and reports only the first failure: non-empty, 6 to 20 characters, the same
	 * two checks for the confirmation, then equality. For example, "abc123" with "abc124" passes
	 * every length check and fails only on equality.
	 */
	private boolean validate() {
		boolean valid = false;
		String password = newPassword.getText().toString();
		String password_re = makesureNewPassword.getText().toString();

		if ("".equals(password)) {
			showMsg("请您输入新密码！");
		} else if (password.length() < 6 || password.length() > 20) {
			showMsg("新密码长度应为6-20个字符呦！");
		} else if ("".equals(password_re)) {
			showMsg("请您输入确认新密码！");
		} else if (password_re.length() < 6 || password_re.length() > 20) {
			showMsg("确认密码长度应为6-20个字符呦！");
		} else if (!password.equals(password_re)) {
			showMsg("两次的密码输入不一样呦！");
		} else
			valid = true;
		return valid;
	}
	
	private void linkToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// If a LoginActivity is already in the task, CLEAR_TOP closes the activities above it,
		// including earlier recovery steps, and hands it this intent with the "resetPw" extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("resetPw", "resetPw");
		startActivity(intent);
		// Also finishes this step directly, so it is gone even when no LoginActivity sat below it.
		finish();
	}
}
