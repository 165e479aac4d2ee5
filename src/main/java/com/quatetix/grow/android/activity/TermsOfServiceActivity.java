/*
 * Shows the user registration agreement by loading the page named by the privacy_uri string
 * resource into a WebView, with a header back button that closes the screen.
 */
package com.quatetix.grow.android.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.quatetix.grow.android.R;

public class TermsOfServiceActivity extends AppActivity {
	private TextView headTitle;
	private Button headBtnLeft;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_of_service);
		initViews();
		initData();
	}

	private void initViews() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		webView = (WebView) findViewById(R.id.web_view);

		headTitle.setText("用户注册协议");
		headBtnLeft.setOnClickListener(this);
	}

	private void initData() {
		// The page is fetched each time the screen is created.
		webView.loadUrl(getString(R.string.privacy_uri));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_left:
			finish();
			break;
		}
	}
}
