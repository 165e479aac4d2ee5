/*
 * Shows one school class's page in a WebView, taking the class id and title from the launching
 * intent. initData builds the page URL and per-class database and cache directories, and initWeb
 * applies them before loading. The cache mode depends on the network: normal loading when online,
 * cached content first when offline.
 */
package com.quatetix.grow.android.activity.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.NetworkUtil;

public class MyClassActivity extends BaseActivity {
	String url;
	long schoolClassId;
	TextView headTitle;
	WebView webView;
	String dbPath;
	String appCaceDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_class_activity);
		initViews();
		initData();
		initWeb();
	}

	private void initViews() {
		Button headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		headTitle = (TextView) findViewById(R.id.head_title);
		webView = (WebView) findViewById(R.id.web_myclass);

		headBtnLeft.setOnClickListener(this);
	}

	protected void initData() {
		String title = getIntent().getStringExtra("className");
		headTitle.setText(title);
		// Defaults to -1 when the extra is missing, which yields the URL ending myclass/-1 and
		// directories suffixed Class-1.
		schoolClassId = getIntent().getLongExtra("schoolClassId", -1);
		url = GrowBookUtils.getBaseUrl(this) + "kindergarten/myclass/" + schoolClassId;
		// Suffixing with the class id gives each class its own web database and cache directory,
		// so pages of different classes do not share stored data.
		dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath() + "/Class" + schoolClassId;
		appCaceDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath() + "/Class" + schoolClassId;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWeb() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// 开启 database storage API 功能
		webSettings.setDatabaseEnabled(true);

		webSettings.setDatabasePath(dbPath);

		// 开启 Application Caches 功能
		webSettings.setAppCacheEnabled(true);
		// Online the default cache mode is used with an 8 MB app cache cap; offline
		// LOAD_CACHE_ELSE_NETWORK serves previously cached pages first.
		if (NetworkUtil.isNetworkAvailableNoTip(this)) {
			// 设置 Application Caches 缓存目录
			webSettings.setAppCachePath(appCaceDir);
			// 设置缓存模式
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			// 设置 Application Caches 的最大缓存值 (8MB)
			webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
			webSettings.setAllowFileAccess(true);
		} else {
			webSettings.setAppCachePath(appCaceDir);
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webSettings.setAllowFileAccess(true);
		}
		// Loaded only after all settings are applied, so the chosen storage paths and cache mode
		// take effect for this page.
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_btn_left:
			finish();
			break;

		default:
			break;
		}
	}

}
