/*
 * Shows one student's name and phone number, both taken from intent extras. onCreate binds the
 * views and registers the click listeners, then initData fills in the values. The back button
 * closes the page. The right button opens MyIndexRecordsActivity for this student. Tapping the
 * phone opens the dialer, but only when a number exists.
 */
package com.quatetix.grow.android.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;

/**
 * @功能：我的学生个人信息
 */

public class PersonalInfo extends BaseActivity {
	private TextView tv_name;
	private TextView tv_cellphone;
	private Button btn_pi_back; //返回按钮
	private TextView tv_myRecord; //个人主页

	private String cellphone;
    private long  studentId;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_cellphone = (TextView) findViewById(R.id.tv_cellphone);
		btn_pi_back = (Button) findViewById(R.id.btn_pi_back);
		// This view is found by the btn_pi_right id, and onClick matches that same id to open the
		// records page.
		tv_myRecord = (TextView) findViewById(R.id.btn_pi_right);
		btn_pi_back.setOnClickListener(this);
		tv_myRecord.setOnClickListener(this);
		initData();
	}
	
	private void initData() {
		//接收传递过来的参数
		Intent intent  = getIntent();
		String name = intent.getStringExtra("name");
		cellphone = intent.getStringExtra("cellphone");
        // Defaults to -1 when absent and is forwarded unchanged to the records activity.
        studentId = intent.getLongExtra("studentId",-1);

		//将获取到的参数显示在界面上
		tv_name.setText(name);
        // An empty or missing number is shown as the placeholder text.
        if(cellphone == null || "".equals(cellphone)){
            tv_cellphone.setText("暂无手机号");
        } else {
            tv_cellphone.setText(cellphone);
        }
		
		//给手机号添加点击事件
		tv_cellphone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		//退出当前页面
		if (v.getId() == R.id.btn_pi_back) {
			finish();
			//跳到个人主页
		} else if (v.getId() == R.id.btn_pi_right) {
			Intent intent = new Intent(PersonalInfo.this,MyIndexRecordsActivity.class);
			intent.putExtra("refreshFlag", true);
            intent.putExtra("studentId",studentId);
			startActivity(intent);
			//点击打电话
		} else if (v.getId() == R.id.tv_cellphone && cellphone != null && !"".equals(cellphone)) {
			// ACTION_DIAL opens the dialer with the number filled in; the user still has to place
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + cellphone));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
