package com.quatetix.grow.android.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.quatetix.grow.android.widget.MyTopToast;

/**
 * Base of every screen: a FragmentActivity that takes the clicks of its own views and shows short
 * messages at the top of the screen.
 */
public abstract class UIActivity extends FragmentActivity implements View.OnClickListener {

	public void showMsg(String msg) {
		MyTopToast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
	}
}
