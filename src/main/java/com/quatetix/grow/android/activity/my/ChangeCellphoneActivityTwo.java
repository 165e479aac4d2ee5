/*
 * Second step of changing the account's phone number: it shows the number passed in the
 * "new_cellphone" intent extra, takes the verification code sent to it, and posts accountId, phone
 * and code to the account/modifyphone endpoint. The reply comes back through callBackFunction. On
 * a "0" result it saves the number in preferences, returns it to the caller with RESULT_OK and
 * closes. A clear button beside the code field shows only while the field holds text.
 */
package com.quatetix.grow.android.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.util.AsyncHttpRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCellphoneActivityTwo extends BaseActivity implements View.OnClickListener,AsyncHttpRequest.HttpHandler {
	private BaseApplication app;
	private Button clear_code_confirm;
	/**
	 * Read from the "new_cellphone" extra in initdate, sent as the phone parameter, and saved and
	 * returned once the server accepts the code.
	 */
	String cellphone;
	TextView new_cellphone_code_tip;
	EditText check_code;
	Button headBtnLeft;
	Button headBtnRight;
	TextView headTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_cellphone_activity_two);
		// initview must run before initdate, because initdate writes into new_cellphone_code_tip,
		// which initview looks up.
		initview();
		initdate();
	}
	private void initdate() {
		app = (BaseApplication) getApplication();
		cellphone = getIntent().getStringExtra("new_cellphone");
		new_cellphone_code_tip.setText("您更换的手机号为"+cellphone+"，我们向此号码发送了一条验证码");
	}
	private void initview() {
		check_code = (EditText) findViewById(R.id.check_code);
		new_cellphone_code_tip = (TextView) findViewById(R.id.new_cellphone_code_tip);
		headBtnRight = (Button) findViewById(R.id.head_btn_right);
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(R.string.input_confirm_code);
		headBtnRight.setBackgroundResource(R.drawable.bt_sure);
		headBtnRight.setOnClickListener(this);
		headBtnLeft.setOnClickListener(this);
		clear_code_confirm = (Button) findViewById(R.id.clear_code_confirm_btn);
		clear_code_confirm.setOnClickListener(this);
		// The watcher and the focus listener below share one rule: the clear button is visible
		// only when the field has text, and it hides again when the field loses focus.
		check_code.addTextChangedListener(new TextWatcher() {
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
				if (StringUtil.hasLength(s.toString())){
					clear_code_confirm.setVisibility(View.VISIBLE);
				}else{
					clear_code_confirm.setVisibility(View.INVISIBLE);
				}
			}
		});

		check_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				// Losing focus hides the button even if text remains; gaining focus shows it only
				// when the field is non-empty.
				if(hasFocus && StringUtil.hasLength(et.getText().toString())){
					clear_code_confirm.setVisibility(View.VISIBLE);
				}else{
					clear_code_confirm.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_left:
			this.finish();
			break;
		// This first check only rejects a completely empty field. Input made only of spaces passes
		// here, reaches validate, and is rejected there after trimming, with a different message.
		case R.id.head_btn_right:
			String check_text = check_code.getText().toString();
			if (check_text.length() != 0) {
				check_change_cellphone_code();
			}else{
				showMsg("请您输入验证码！");
			}
			break;
		case R.id.clear_code_confirm_btn:
			// Clearing the text fires afterTextChanged, which hides this clear button again.
			check_code.getText().clear();
			break;
		}
	}
	/**
	 * The request runs asynchronously, and its reply is handled in callBackFunction rather than
	 * here.
	 */
	private void check_change_cellphone_code() {
		BaseApplication app = (BaseApplication) this.getApplication();
		if (validate()) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("accountId", String.valueOf(app.getAccountId())));
			params.add(new BasicNameValuePair("phone", cellphone));
			// The code is trimmed, the same way validate checks it.
			params.add(new BasicNameValuePair("code", check_code.getText().toString().trim()));
			AsyncHttpRequest http = new AsyncHttpRequest(this, GrowBookUtils.getBaseUrl(this) + "account/modifyphone", params);
			// The first argument "1" is the same value as the only case that callBackFunction
			// handles.
			http.execute("1", "post");
		}
	}
	private boolean validate() {
		boolean valid = true;
		String code = check_code.getText().toString().trim();
		if (code.equals("")) {
			showMsg(getString(R.string.input_check_code));
			valid = false;
		}
		return valid;
	}
	@Override
	public Object callBackFunction(String json, int requestType) {
		String result;
		switch (requestType) {
		case 1:
			if (json != null &&!json.isEmpty()) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					result = jsonObj.getString("result");
					if("0".equals(result)) {
						ToastUtil.ImageToast(this, R.drawable.add_success_right, getString(R.string.change_cellphone_success), 0);
						// The new number is stored under key "cellphone" in the "sharePreference"
						// file before the result is set and the activity finishes.
						PreferencesUtils.setStringPreference(ChangeCellphoneActivityTwo.this.getApplicationContext(), "sharePreference", "cellphone", cellphone);
						Intent intent = new Intent();
						intent.putExtra("cellphone", cellphone);
						// The caller receives the new number in the "cellphone" extra.
						setResult(RESULT_OK, intent);
						ChangeCellphoneActivityTwo.this.finish();
					} else {
						showMsg(getString(R.string.check_error));
					}
				} catch (JSONException e) {
					showMsg(getString(R.string.net_disconnect_tip));
					e.printStackTrace();
				}
			} else {
				showMsg(getString(R.string.net_disconnect_tip));
			}
			break;
		}
		return null;
	}
	/**
	 * Opens SettingActivity and finishes this activity, so pressing back does not return to it.
	 */
	private void link_setting() {
		Intent intent = new Intent();
		intent.setClass(this, SettingActivity.class);
		startActivity(intent);
		this.finish();
	}
}
