/*
 * Opens MainActivity only when BaseApplication.startedApp is false, then finishes itself in every
 * case, so it never stays on screen.
 */
package com.quatetix.grow.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quatetix.grow.android.BaseApplication;

public class DummyActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    if (!BaseApplication.startedApp) {
	        Intent intent = new Intent(this, MainActivity.class);
	        startActivity(intent);
	    }
	    finish();
	}

}
