/*
 * Lets the user edit one profile field of a child and saves it to the server. onCreate finds the
 * views, attaches listeners, then initData reads the MyProfileItem and childId extras and closes
 * the screen if either is missing. The right head button runs validate, which stores the trimmed
 * text in content, and then posts UpdateProfileEvent. onEventAsync sends content with the child id
 * to the child/update URL and posts a RefreshMainEvent carrying the boolean result.
 * onEventMainThread re-enables the button and, on success, returns the updated item with
 * RESULT_OK, so validate must have set content before the request is sent.
 */
package com.quatetix.grow.android.activity.my.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.myentity.MyProfileItem;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyProfileEditActivity extends BaseActivity {

	private TextView headTitle;
	private Button headBtnLeft;
	private Button headBtnRight;
	private EditText editText;
	private Button clearBtn;
	/**
	 * The field being edited; its type picks the input length limit, the validation rule and the
	 * request key.
	 */
	private MyProfileItem mfi;
	/**
	 * Defaults to -1 when the extra is absent, which makes initData close the screen.
	 */
	private long childId;
	/**
	 * Trimmed text set by validate, then sent by onEventAsync and copied into mfi when the update
	 * succeeds.
	 */
	private String content;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_edit);
        setUpView();
        setUpListener();
        initData();
    }
	
	private void setUpView() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headBtnLeft= (Button) findViewById(R.id.head_btn_left);
		headBtnRight= (Button) findViewById(R.id.head_btn_right);
		editText=(EditText) findViewById(R.id.editText);
		clearBtn=(Button) findViewById(R.id.clear_btn);
	}
	

	private void setUpListener() {
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		
		// The clear button is shown only while the field holds at least one character.
		editText.addTextChangedListener(new TextWatcher() {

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
				if(StringUtil.hasLength(s.toString())){
					clearBtn.setVisibility(View.VISIBLE);
				}else{
					clearBtn.setVisibility(View.GONE);
				}
				
			}
		});
		
		// Losing focus hides the clear button even if text remains; regaining focus shows it again
		// only when the field is non-empty.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et= (EditText) v;
				if (hasFocus && StringUtil.hasLength(et.getText().toString())) {
					clearBtn.setVisibility(View.VISIBLE);
				} else {
					clearBtn.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void initData() {
		mfi = (MyProfileItem) getIntent().getSerializableExtra("myProfileItem");
		childId = getIntent().getLongExtra("childId",-1L);
		// finish() only schedules the close, so this else branch is what keeps a null mfi from
		// being read below.
		if(null==mfi || childId<=0){
			finish();
		}else{
			headTitle.setText(mfi.getName());
			editText.setText(mfi.getValue());
			// Type 11 allows 100 characters and every other type 10; the filter limits typing, and
			// validate checks the trimmed text again.
			if(mfi.getType()==11){
				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
			}else{
				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_left:
			finish();
			break;
		case R.id.head_btn_right:
			updateProfile();
			break;
		case R.id.clear_btn:
			editText.getText().clear();
			break;
		default:
			break;
		}
	}

	private void updateProfile() {
		// The button is disabled so a second tap cannot post another request; onEventMainThread
		// enables it again whatever the result.
		if(validate()&&NetworkUtil.isNetworkAvailable(this)){
			headBtnRight.setEnabled(false);
			eventBus.post(new UpdateProfileEvent());
		}
	}
	
	private boolean validate() {
		 content = editText.getText().toString().trim();
		// Type 2 must be non-empty and, through the fall-through, at most 10 characters; types 3,
		// 8 and 9 may be empty but not longer than 10; type 11 allows 100; other types pass.
		// Example: type 3 with " abcdefghijk " trims to 11 characters and fails.
		switch (mfi.getType()) {
		case 2:
			if (!StringUtil.hasLength(content)) {
				showMsg(mfi.getName() + "\u4e0d\u80fd\u4e3a\u7a7a");
				return false;
			}
			// falls through: the name is also limited to 10 characters
		case 3:
		case 8:
		case 9:
			if (content.length() > 10) {
				showMsg(mfi.getName() + "\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc710\u4e2a\u5b57");
				return false;
			}
			break;
		case 11:
			if (content.length() > 100) {
				showMsg(mfi.getName() + "\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc7100\u4e2a\u5b57");
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	private class UpdateProfileEvent{}
	
	/**
	 * On failure the screen stays open with a network message so the user can try again.
	 */
	public void onEventMainThread(RefreshMainEvent event){
		headBtnRight.setEnabled(true);
		if(event.flag){
			mfi.setValue(content);
			Intent intent=new  Intent();
			intent.putExtra("myProfileItem", mfi);
			setResult(RESULT_OK,intent);
			finish();
		}else{
			showMsg(getString(R.string.net_disconnect_tip));
		}
	}
	
	@SuppressWarnings("unused")
	private class RefreshMainEvent{
		public boolean flag;
		public int type;
		
		public RefreshMainEvent(boolean flag,int type) {
			this.flag = flag;
			this.type = type;
		}
	}
	
	/**
	 * Sends the child id under "id" plus the edited text under a key chosen by the field type, for
	 * example type 8 sends fatherName.
	 */
	public void onEventAsync(UpdateProfileEvent event) {
		String url = GrowBookUtils.getBaseUrl(this)+ "child/update";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("id", String
				.valueOf(childId)));
		String key = "";
		switch (mfi.getType()) {
		case 2:
			key = "name";
			break;
		case 3:
			key = "nickName";
			break;
		case 8:
			key = "fatherName";
			break;
		case 9:
			key = "matherName";
			break;
		case 11:
			key = "iLike";
			break;
		default:
			break;
		}
		values.add(new BasicNameValuePair(key,content.trim()));
		// The boolean returned by GrowBookUtils.zan becomes the event flag that onEventMainThread
		// uses to choose success or failure.
		eventBus.post(new RefreshMainEvent(GrowBookUtils.zan(url, values),mfi.getType()));
	}
}
