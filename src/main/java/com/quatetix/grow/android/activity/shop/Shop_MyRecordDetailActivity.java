package com.quatetix.grow.android.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quatetix.grow.android.activity.act.WebViewWithTitleBarActivity;
import com.quatetix.grow.android.activity.fragment.FindIndexFragmentNew;

/**
 * The in-app web page for shop, flower and discover menu links, opened on its "url" extra. A
 * "name" extra is the title. A "menuId" extra marks a discover menu, whose red dot is cleared once
 * the page opens. The page reloads when the user comes back to it, unless "isRefreash" is false.
 */
public class Shop_MyRecordDetailActivity extends WebViewWithTitleBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("menuId")) {
			Intent intent = new Intent(FindIndexFragmentNew.FIND_RECEIVER);
			intent.setPackage(getPackageName());
			intent.putExtra("clearFindMenuRedFlag", true);
			intent.putExtra("menuId", getIntent().getLongExtra("menuId", -1));
			sendBroadcast(intent);
		}
	}

	@Override
	protected void setData() {
		String name = getIntent().getStringExtra("name");
		if (!TextUtils.isEmpty(name)) {
			headTitle.setText(name);
		} else {
			super.setData();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (getIntent().getBooleanExtra("isRefreash", true)) {
			reloadUrl();
		}
	}
}
