/*
 * Drives the middle step of password recovery: it shows the phone number passed from
 * ForgetPwActivityOne and lets the user enter the code sent to it. A non-empty code posts an
 * AsyncEvent, and onEventAsync checks the number and code with the server off the main thread,
 * stores the parsed result in pendingResult and posts it back as a MainThreadEvent.
 * onEventMainThread then opens ForgetPwActivityThree with the number or shows an error.
 * Registering the bus only between onResume and onPause means a result that arrives while paused
 * is replayed from pendingResult on resume, and the verifying flag blocks a second request until
 * then.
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
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwActivityTwo extends AppActivity{
	
	private static final String LOG_TAG = ForgetPwActivityTwo.class.getSimpleName();
	
	private TextView headTitle;
	private Button headBtnLeft;
	private Button headBtnRight;
	private Button nextStepBtn;
	private EditText phoneCheckCode;
	private Button clearVerifyCodeBtn;
	
	/**
	 * Read from the "cellphone" extra in initData and used for the label, the verify request and
	 * the next step's extra.
	 */
	private String cellphone;
	
	/**
	 * Written on the bus's background thread and read on the main thread, hence volatile; null
	 * means no result is waiting.
	 */
	private volatile Integer pendingResult;
	/**
	 * Set when a check is posted and cleared only when onEventMainThread handles its result.
	 */
	private boolean verifying;
	
	private EventBus eventBus = EventBus.getDefault();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugUtils.d(LOG_TAG, "onCreate---------");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lost_pass_word_activity_two);

		setUpView();
		setUpListener();
		initData();
	}

	@Override
	protected void onResume() {
		DebugUtils.d(LOG_TAG, "onResume---------");
		super.onResume();
		// Events posted while paused are not delivered here; the replay below covers a result
		// stored in that gap.
		eventBus.register(this);
		Integer pending = pendingResult;
		if(pending != null){
			// onEventMainThread nulls pendingResult first, so the same result delivered again is
			// ignored.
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
		nextStepBtn  = (Button) findViewById(R.id.next_step_btn);
		phoneCheckCode = (EditText) findViewById(R.id.phone_check_code);
		newCellphoneCodeLabel = (TextView) findViewById(R.id.new_cellphone_code_label);
		clearVerifyCodeBtn = (Button) findViewById(R.id.clear_verify_code_btn);
	}

	private void setUpListener(){
		headBtnLeft.setOnClickListener(this);
		nextStepBtn.setOnClickListener(this);
		clearVerifyCodeBtn.setOnClickListener(this);
		
		phoneCheckCode.addTextChangedListener(new TextWatcher() {
			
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
					clearVerifyCodeBtn.setVisibility(View.VISIBLE);
				}else{
					clearVerifyCodeBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// Hides the clear button whenever the field loses focus and, on gaining focus, shows it
		// only if a code is present.
		phoneCheckCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if(hasFocus){
					if(StringUtil.hasLength(et.getText().toString())){
						clearVerifyCodeBtn.setVisibility(View.VISIBLE);
					}else{
						clearVerifyCodeBtn.setVisibility(View.INVISIBLE);
					}
				}else{
					clearVerifyCodeBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Assigned in setUpView, which onCreate calls before initData, so it is set by the time
	 * initData writes the label.
	 */
	private TextView newCellphoneCodeLabel;
	private void initData(){
		headTitle.setText("填写验证码");
		headBtnRight.setVisibility(View.GONE);
		
		Intent i = getIntent();
		this.cellphone = i.getStringExtra("cellphone");
		
		newCellphoneCodeLabel.setText("我们向" + cellphone + "发送了一条验证码，验证完成后，您即可重置密码");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_verify_code_btn:
			phoneCheckCode.getText().clear();
			break;
		case R.id.next_step_btn:
			checkVerifyCode();
			break;
		case R.id.head_btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void checkVerifyCode(){
		// Ignores taps while a check is in flight.
		if(verifying){
			return;
		}
		// If validation or the network check fails, verifying stays false so the user can retry.
		if(validate() && NetworkUtil.isNetworkAvailable(this)){
			verifying = true;
			eventBus.post(new AsyncEvent());
		}
	}
	
	@SuppressWarnings("unchecked")
	public void onEventAsync(AsyncEvent event){
		// Runs on a bus background thread as an onEventAsync subscriber, so the blocking POST does
		// not stall the UI.
		String url = GrowBookUtils.getBaseUrl(this) + "verifycode/matchingverify";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cellPhone", this.cellphone));
		params.add(new BasicNameValuePair("code", phoneCheckCode.getText().toString().trim()));
		
		String response = BaseRequest.postRequest(url, params);
		int result = parseData(response);
		// Stored before posting so the result is not lost if the activity is paused and
		// unregistered when the event goes out.
		pendingResult = result;
		eventBus.post(new MainThreadEvent(result));
	}
	
	public void onEventMainThread(MainThreadEvent event){
		if(pendingResult == null){
			return;
		}
		pendingResult = null;
		verifying = false;
		int result = event.result;
		// -1 stands for an empty response or unparsable JSON; any other non-zero value,
		// Integer.MIN_VALUE from parseData, means the code was rejected.
		if(result == 0){
			linkForgetPwThree();
		}else if(result == -1){
			showMsg(getString(R.string.net_disconnect_tip));
		}else{
			showMsg("您输入的验证码不正确，快去确认一下吧！");
		}
	}
	
	private int parseData(String response) {
		// Maps {"result":"0"} to 0 and any other result value, such as "1", to Integer.MIN_VALUE;
		// an empty response or a JSONException, which is also thrown when "result" is missing,
		// gives -1.
		int result = -1;
		if (StringUtil.hasLength(response)) {
			try {
				JSONObject json = new JSONObject(response);
				String res = json.getString("result");
				
				if("0".equals(res)){
					result = 0;
				}else{
					//不正确
					result = Integer.MIN_VALUE;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = -1;
			}
		}
		return result;
	}
	
	
	private boolean validate() {
		boolean valid = false;
		String verifyCode = phoneCheckCode.getText().toString().trim();
		// Only presence is checked after trimming; no length or format check is made here.
		if (!StringUtil.hasLength(verifyCode)) {
			valid = false;
			showMsg("请您输入验证码！");
		} else{
			valid = true;
		}

		return valid;
	}
	
	private void linkForgetPwThree() {
		Intent intent = new Intent(this, ForgetPwActivityThree.class);
		// ForgetPwActivityThree reads this under the same key and sends it as the passport; this
		// activity stays on the stack underneath.
		intent.putExtra("cellphone", cellphone);
		startActivity(intent);
	}
}
