/*
 * Lets the signed-in account change its password through three fields: old password, new password
 * and a repeat of the new one. Each field has its own clear button, shown while the field has text
 * and focus. Tapping the header's right button runs validate, which checks the trimmed values in a
 * fixed order and stops at the first failure with that failure's own message. Only when every
 * check passes does Makesure post accountId, oldPassword and newPassword to account/modifypwd.
 * callBackFunction then reads the reply: "0" shows a success toast and closes the screen, any
 * other result is reported as a wrong old password, and an empty or unparsable reply is shown as a
 * network problem.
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
import android.widget.Toast;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.util.AsyncHttpRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener,AsyncHttpRequest.HttpHandler {
	Button headBtnRight;
	Button headBtnLeft;
	TextView headTitle;
	EditText activity_old_password;
	EditText activity_new_password;
	EditText activity_new_password_sure;
	/**
	 * Each clear button belongs to one field: old, new and confirm, in that order. onClick empties
	 * the matching field.
	 */
	Button clearOldPassportBtn;
	Button clearNewPassportBtn;
	Button clearNewPassport2Btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		// setUpView must run first, because setUpListeners uses every view it assigns.
		setUpView();
		setUpListeners();
	}
	private void setUpView() {
		this.headTitle = (TextView) this.findViewById(R.id.head_title);
		this.activity_old_password = (EditText)this.findViewById(R.id.activity_old_password);
		this.activity_new_password = (EditText)this.findViewById(R.id.activity_new_password);
		this.activity_new_password_sure = (EditText)this.findViewById(R.id.activity_new_password_sure);
		this.headBtnRight = (Button) this.findViewById(R.id.head_btn_right);
		this.headBtnLeft = (Button) this.findViewById(R.id.head_btn_left);
		clearOldPassportBtn = (Button) findViewById(R.id.clear_old_password_btn);
		clearNewPassportBtn = (Button) findViewById(R.id.clear_new_password_btn);
		clearNewPassport2Btn = (Button) findViewById(R.id.clear_confirm_new_password_btn);
	}
	private void setUpListeners() {
		this.headTitle.setText(R.string.edit_password);
		this.headBtnRight.setBackgroundResource(R.drawable.bt_sure);
		this.headBtnRight.setOnClickListener(this);
		this.headBtnLeft.setOnClickListener(this);
		clearOldPassportBtn.setOnClickListener(this);
		clearNewPassportBtn.setOnClickListener(this);
		clearNewPassport2Btn.setOnClickListener(this);

		// Every field gets the same pair of listeners: the watcher sets the button by whether
		// there is text, and the focus listener also hides the button when focus leaves.
		activity_old_password.addTextChangedListener(new TextWatcher() {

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
					clearOldPassportBtn.setVisibility(View.VISIBLE);
				}else{
					clearOldPassportBtn.setVisibility(View.INVISIBLE);
				}
			}
		});

		activity_old_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				// Because of the hasFocus test, a field that still holds text shows no clear
				// button once the user moves to another field.
				if(hasFocus && StringUtil.hasLength(et.getText().toString())){
					clearOldPassportBtn.setVisibility(View.VISIBLE);
				}else{
					clearOldPassportBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		activity_new_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtil.hasLength(s.toString())){
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtil.hasLength(s.toString())){
					clearNewPassportBtn.setVisibility(View.VISIBLE);
				}else{
					clearNewPassportBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		activity_new_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if(hasFocus && StringUtil.hasLength(et.getText().toString())){
					clearNewPassportBtn.setVisibility(View.VISIBLE);
				}else{
					clearNewPassportBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		activity_new_password_sure.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtil.hasLength(s.toString())){
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtil.hasLength(s.toString())){
					clearNewPassport2Btn.setVisibility(View.VISIBLE);
				}else{
					clearNewPassport2Btn.setVisibility(View.INVISIBLE);
				}
			}
		});
		activity_new_password_sure.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if(hasFocus && StringUtil.hasLength(et.getText().toString())){
					clearNewPassport2Btn.setVisibility(View.VISIBLE);
				}else{
					clearNewPassport2Btn.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_old_password_btn:
			// Clearing a field fires its afterTextChanged, which hides the clear button just
			// pressed.
			activity_old_password.getText().clear();
			break;
		case R.id.clear_new_password_btn:
			activity_new_password.getText().clear();
			break;
		case R.id.clear_confirm_new_password_btn:
			activity_new_password_sure.getText().clear();
			break;
		case R.id.head_btn_left:
			this.finish();
			break;
		case R.id.head_btn_right:
			Makesure();
			break;
		}
	}
   //修改密码 1
	private void Makesure() {
		// Nothing is sent unless validate passes. validate has already shown the reason when it
		// fails.
		BaseApplication app = (BaseApplication) this.getApplication();
		if(this.validate()){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("accountId", String.valueOf(app.getAccountId())));
			// Trimmed values are sent, so leading and trailing spaces never reach the server. The
			// confirmation field is used only locally, in validate.
			params.add(new BasicNameValuePair("oldPassword", activity_old_password.getText().toString().trim()));
			params.add(new BasicNameValuePair("newPassword", activity_new_password.getText().toString().trim()));
			AsyncHttpRequest http = new AsyncHttpRequest(this, GrowBookUtils.getBaseUrl(this) + "account/modifypwd", params);
			// "1" is the value that callBackFunction's only case handles.
			http.execute("1", "post");
		}
	}
	/**
	 * Checks run in this order: old blank, old length, new blank, new length, confirm blank,
	 * confirm length, then match. Each failure returns at once, so only one message appears.
	 * Example: old "abc" fails the length check with old_password_tip, and the new fields are
	 * never examined.
	 */
	private boolean validate() {
		boolean valid = true;
		String old_password = activity_old_password.getText().toString().trim();
		String new_password = activity_new_password.getText().toString().trim();
		String new_password_sure = activity_new_password_sure.getText().toString().trim();
		if (old_password.equals("")) {
			showMsg(getString(R.string.input_old_password));
			return valid = false;
		}
		// Lengths are measured after trimming, so 6 to 20 characters are accepted; "  abc12  "
		// counts as 5 and fails.
		if (old_password.length() < 6 || old_password.length() > 20) {
			showMsg(getString(R.string.old_password_tip));
			return valid = false;
		}
		if (new_password.equals("")) {
			showMsg(getString(R.string.password_blank_length_tip));
			return valid = false;
		}
		if (new_password.length() < 6 || new_password.length() > 20) {
			showMsg(getString(R.string.password_length_tip));
			return valid = false;
		}
		if (new_password_sure.equals("")) {
			showMsg(getString(R.string.password_re_blank_length_tip));
			return valid = false;
		}
		if (new_password_sure.length() < 6 || new_password_sure.length() > 20) {
			showMsg(getString(R.string.password_re_length_tip));
			return valid = false;
		}
		// This runs only after both new fields pass the blank and length checks, so the mismatch
		// message needs two valid-length entries. Example: "abcdef" and "abcdeg" both pass length
		// but fail here.
		if (!new_password_sure.equals(new_password)) {
			showMsg(getString(R.string.password_not_match));
			return valid = false;
		}
		return valid;
	}

	@Override
	public Object callBackFunction(String json, int requestType) {
		JSONObject jsonObj;
		String result;
		switch (requestType) {
		case 1:
			if (json != null &&!json.isEmpty()) {
				try {
					jsonObj = new JSONObject(json);
					// The result is read through JsonUtil.getString rather than calling
					// jsonObj.getString directly.
					result = JsonUtil.getString(jsonObj, "result");
					// Any non-"0" result is reported as a wrong old password, whatever the
					// server's actual reason.
					if("0".equals(result)) {
						// The success toast uses the application context, then finish closes the
						// screen without setting a result for the caller.
						ToastUtil.ImageToast(getApplicationContext(), R.drawable.add_success_right, getString(R.string.password_success), 0);
						finish();
					} else {
						showMsg(getString(R.string.old_password_error));
					}
				} catch (JSONException e) {
					// The tip is shown as a short Toast here, not through showMsg. An empty reply
					// below gets the same toast.
					Toast.makeText(this,
							R.string.net_disconnect_tip,
							Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this,
						R.string.net_disconnect_tip,
						Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		return null;
	}
	/**
	 * Opens SettingActivity and finishes this activity, so pressing back does not return here.
	 */
	private void link_setting() {
		Intent intent = new Intent();
		intent.setClass(this, SettingActivity.class);
		startActivity(intent);
		this.finish();
	}
}
