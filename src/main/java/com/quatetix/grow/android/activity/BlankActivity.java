/*
 * Shows a static blank layout; its only action is the header left button, which finishes the
 * activity.
 */
package com.quatetix.grow.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quatetix.grow.android.R;

public class BlankActivity extends Activity implements View.OnClickListener {

	private Button headBtnLeft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);
		headBtnLeft = (Button)findViewById(R.id.head_btn_left);
		headBtnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the header button uses this listener.
		switch (v.getId()) {
		case R.id.head_btn_left:
			finish();
			break;
		}
	}

}
