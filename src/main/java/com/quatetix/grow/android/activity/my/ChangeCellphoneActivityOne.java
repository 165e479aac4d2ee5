/*
 * Takes a new phone number, checks it, asks the server to send a verification code and, when the
 * server answers with result "0", opens ChangeCellphoneActivityTwo with the number. The server
 * reply arrives through callBackFunction from AsyncHttpRequest. When the second step ends with
 * RESULT_OK, its data is passed up as this screen's result and this screen closes too, so both
 * steps leave together.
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

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.util.AsyncHttpRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号(第一页)
 */
public class ChangeCellphoneActivityOne extends BaseActivity implements
		View.OnClickListener, AsyncHttpRequest.HttpHandler {

	TextView headTitle;
	EditText cellphone_number;
	Button headBtnLeft, headBtnRight;
	Button send_code_check;
	private Button clear_cellphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_cellphone_activity_one);

		headTitle = (TextView) findViewById(R.id.head_title);
		cellphone_number = (EditText) findViewById(R.id.cellphone_number);
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		send_code_check = (Button) findViewById(R.id.send_code_check);
		headTitle.setText(R.string.input_cellphone);
		send_code_check.setOnClickListener(this);
		headBtnLeft.setOnClickListener(this);
		headBtnRight = (Button) findViewById(R.id.head_btn_right);
		// This screen has no right header action.
		headBtnRight.setVisibility(View.INVISIBLE);

		clear_cellphone = (Button) findViewById(R.id.btn_clear_cellphone);
		clear_cellphone.setOnClickListener(this);

		cellphone_number.addTextChangedListener(new TextWatcher() {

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
					clear_cellphone.setVisibility(View.VISIBLE);
				} else {
					clear_cellphone.setVisibility(View.INVISIBLE);
				}

			}
		});

		// The clear button is visible only while the field has focus and text; losing focus hides
		// it.
		cellphone_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (hasFocus) {
					if (StringUtil.hasLength(et.getText().toString())) {
						clear_cellphone.setVisibility(View.VISIBLE);
					} else {
						clear_cellphone.setVisibility(View.INVISIBLE);
					}
				}else {
					clear_cellphone.setVisibility(View.INVISIBLE);
				}
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear_cellphone:
			// Clearing the text also fires the TextWatcher, which hides the clear button.
			cellphone_number.getText().clear();
			break;
		case R.id.send_code_check:
			// The request is sent only after validate passes; validate shows its own message when
			// it fails.
			if (this.validate()) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("cellPhone",cellphone_number
						.getText().toString().trim()));
				params.add(new BasicNameValuePair("type", "1"));
				// The token is the XG push token prefixed with "android_".
				params.add(new BasicNameValuePair("token", ""+"android_" + XGPushConfig.getToken(this)));
				AsyncHttpRequest http = new AsyncHttpRequest(this,
						GrowBookUtils.getBaseUrl(this) + "verifycode/sendverify",
						params);
				// The reply comes back through callBackFunction, which handles only request code
				// 1.
				http.execute("1", "post");
			}
			break;
		case R.id.head_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	// 验证输入的手机号码
	private boolean validate() {
		String cellphone = cellphone_number.getText().toString().trim();
		// Only the length is checked: a 10-character input such as "1380013800" gets
		// cellphone_err, while any 11 characters pass.
		if (cellphone.equals("")) {
			showMsg(getString(R.string.cellphone_null));
			return false;
		} else if (cellphone.length() != 11) {
			showMsg(getString(R.string.cellphone_err));
			return false;
		}
		return true;

	}

	// 请求回调
	@Override
	public Object callBackFunction(String result, int requestCode) {

		switch (requestCode) {
		case 1:
			// A null or empty reply is treated as a lost connection.
			if (result == null || result.isEmpty()) {
				showMsg(getString(R.string.net_disconnect_tip));
				break;
			}
			try {
				JSONObject data = new JSONObject(result);
				String res = data.getString("result");
				if ("0".equals(res)) { // 0代表手机号码没有被注册过
					this.link_change_cellphone_two();// 跳转到验证码界面
				} else {
					showMsg(getString(R.string.cellphone_exist));
				}

			} catch (JSONException e) {
				// A reply that is not valid JSON, or lacks "result", shows the same network tip.
				showMsg(getString(R.string.net_disconnect_tip));
				e.printStackTrace();
			}
			break;

		}
		return null;
	}

	// 验证手机号码成功，链接到输入验证码界面
	private void link_change_cellphone_two() {
		Intent intent = new Intent();
		intent.setClass(this, ChangeCellphoneActivityTwo.class);
		intent.putExtra("new_cellphone", cellphone_number.getText().toString()
				.trim());
		// Started for a result so that onActivityResult can close this screen when step two
		// succeeds.
		startActivityForResult(intent, 1);
		Utils.enterAnim(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts. On RESULT_OK the data is forwarded only if present, but this
		// screen finishes either way; a cancelled step two leaves the user here.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				setResult(RESULT_OK, data);
			}
			finish();
		}

	}

}
