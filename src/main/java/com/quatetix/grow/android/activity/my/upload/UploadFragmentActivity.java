/*
 * Hosts the upload queue screen with two tabs, an uploading list and an uploaded list, each shown
 * as a fragment inside R.id.content. initData reuses fragments the manager already holds under the
 * tags "uploading" and "uploaded", shows a full-screen cover dialog on the first visit, and then
 * selects tab 0. setTabSelection resets both tab styles, hides any existing fragment and adds or
 * shows the chosen one in a single transaction. The right head button, shown only on the uploaded
 * tab, sends a local broadcast that UploadedFragment answers by clearing its list.
 */
package com.quatetix.grow.android.activity.my.upload;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.util.PreferencesUtils;

public class UploadFragmentActivity extends BaseActivity {
	
    private static final String TAG = "UploadFragmentActivity";
    private TextView headTitle;
	private Button headBtnLeft;
	private Button headBtnRight;
	private RelativeLayout uploadingLayout;
	private TextView uploadingTV;
	private RelativeLayout uploadedLayout;
	private TextView uploadedTV;
	private FragmentManager fragmentManager;
	private UploadingFragment uploadingFragment;
	private UploadedFragment uploadedFragment;
	/**
	 * Created once by showCoverDiaolog and then reused; onDestroy dismisses it if it is still
	 * showing.
	 */
	private Dialog coverDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "------onCreate");
		setContentView(R.layout.activity_upload_fragment);
        setUpView();
        initData();
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "------onRestart");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "------onStart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "------onResume");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG, "------onRestoreInstanceState");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "------onSaveInstanceState");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "------onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "------onStop");
	}
	
	@Override
	protected void onDestroy() {
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed before super.onDestroy.
		if (coverDialog != null && coverDialog.isShowing()) {
			coverDialog.dismiss();
		}
		super.onDestroy();
		Log.d(TAG, "------onDestroy");
	}
	
	private void setUpView() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headBtnLeft= (Button) findViewById(R.id.head_btn_left);
		headBtnRight= (Button) findViewById(R.id.head_btn_right);
		
		uploadingLayout=(RelativeLayout) findViewById(R.id.uploading_layout);
		uploadingTV=(TextView) findViewById(R.id.tv_uploading);
		uploadedLayout=(RelativeLayout) findViewById(R.id.uploaded_layout);
		uploadedTV=(TextView) findViewById(R.id.tv_uploaded);
		
		// initData's setTabSelection(0) sets this to INVISIBLE straight away, and later tab
		// changes switch it between VISIBLE and INVISIBLE.
		headBtnRight.setVisibility(View.GONE);
		
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		uploadingLayout.setOnClickListener(this);
		uploadedLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_left:finish();
			break;
		case R.id.head_btn_right:
			// UploadedFragment's clearReceiver listens for this action and acts only when the
			// clearData extra is present; LocalBroadcastManager keeps the broadcast inside the app
			// process.
			Intent intent=new Intent(UploadedFragment.UPLOADED_RECEIVER);
			intent.putExtra("clearData","clearData");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			break;
		case R.id.uploading_layout:
			setTabSelection(0);
			break;
		case R.id.uploaded_layout:
			setTabSelection(1);
			break;
			
		// Clicks arrive here because showCoverDiaolog makes this activity the cover button's
		// listener; saving false keeps the dialog from appearing on later visits.
		case R.id.cover_btn_layout:
			PreferencesUtils.setBooleanPreference(this, "growPreference", "uploadCoverFlag",false);
			if(coverDialog!=null){
				coverDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	private void initData() {
		fragmentManager = getSupportFragmentManager();
		// Both are null on a first start; after a recreation the manager returns its restored
		// fragments, so setTabSelection shows them instead of adding duplicates.
		uploadingFragment = (UploadingFragment) fragmentManager.findFragmentByTag("uploading");
		uploadedFragment = (UploadedFragment) fragmentManager.findFragmentByTag("uploaded");
		headTitle.setText("上传队列");
		
		// The cover dialog appears only on the first visit. The flag defaults to true and is
		// stored as false when the cover button closes the dialog.
		boolean flag=PreferencesUtils.getBooleanPreference(this, "growPreference", "uploadCoverFlag", true);
		if(flag){
			showCoverDiaolog();
		}
		
		setTabSelection(0);
	}
	
	/**
	 * Index 0 selects the uploading tab and any other value the uploaded tab. Because both
	 * fragments are hidden before one is added or shown, at most one is visible after commit.
	 * Example: the first setTabSelection(1) hides the uploading fragment, adds a new
	 * UploadedFragment tagged "uploaded" and makes the right button visible.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		setHeadBtnRightVisiable(index);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
		switch (index) {
			case 0:
				uploadingLayout.setBackgroundResource(R.drawable.upload_active_bg);
				uploadingTV.setTextColor(getResources().getColor(R.color.deep_black));
				if (uploadingFragment == null) {
					uploadingFragment = new UploadingFragment();
					transaction.add(R.id.content, uploadingFragment, "uploading");
				} else {
					transaction.show(uploadingFragment);
				}
				break;
			default:
				uploadedLayout.setBackgroundResource(R.drawable.upload_active_bg);
				uploadedTV.setTextColor(getResources().getColor(R.color.deep_black));
				if (uploadedFragment == null) {
					uploadedFragment = new UploadedFragment();
					transaction.add(R.id.content, uploadedFragment, "uploaded");
				} else {
					transaction.show(uploadedFragment);
				}
				break;
		}
		transaction.commit();
	}
	
	private void setHeadBtnRightVisiable(int index) {
		// INVISIBLE rather than GONE, so the button keeps its space in the header on the uploading
		// tab.
		headBtnRight.setVisibility(1==index?View.VISIBLE:View.INVISIBLE);
	}
	
	private void clearSelection() {
		uploadingLayout.setBackgroundResource(R.drawable.upload_default_bg);
		uploadingTV.setTextColor(getResources().getColor(R.color.text_color_block));
		uploadedLayout.setBackgroundResource(R.drawable.upload_default_bg);
		uploadedTV.setTextColor(getResources().getColor(R.color.text_color_block));
	}
	
	private void hideFragments(FragmentTransaction transaction) {
		if (uploadingFragment != null) {
			transaction.hide(uploadingFragment);
		}
		if (uploadedFragment != null) {
			transaction.hide(uploadedFragment);
		}
	}
	
	private void showCoverDiaolog() {
		if (coverDialog == null) {
			coverDialog = new Dialog(this, R.style.FullHeightDialog);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_upload_cover, null);
			LinearLayout coverBtnLayout = (LinearLayout) view.findViewById(R.id.cover_btn_layout);
			coverBtnLayout.setOnClickListener(this);
			coverDialog.setContentView(view); 
			// Not cancelable, so the back key does not close it; only the cover button does.
			coverDialog.setCancelable(false);
			Window window = coverDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// Fill gravity plus full width and height make the dialog cover the whole screen.
			window.setGravity(Gravity.FILL);
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.FILL_PARENT;
			window.setAttributes(lp);
		}
		coverDialog.show();
	}
}
