/*
 * Overrides the inherited initData to set the header from the "schoolName" extra, prefix the "url"
 * extra with the app's base URL, and build database and cache directory paths that end in
 * schoolClassId, so each class gets its own storage.
 */
package com.quatetix.grow.android.activity.my;

import android.content.Context;

import com.quatetix.grow.android.util.GrowBookUtils;

public class MyKindergartenActivity extends MyClassActivity{
	
	@Override
	protected void initData(){
		String title = getIntent().getStringExtra("schoolName");
		headTitle.setText(title);
		url = getIntent().getStringExtra("url");
		url =  GrowBookUtils.getBaseUrl(this) + url;
		dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath()+"/KindergarGarten"+schoolClassId;
		appCaceDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath()+"/KindergarGarten"+schoolClassId;
	}
}
