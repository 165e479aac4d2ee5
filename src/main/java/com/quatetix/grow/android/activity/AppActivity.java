package com.quatetix.grow.android.activity;

/**
 * Base of the screens shown before login. While show is false their messages are not shown.
 */
public abstract class AppActivity extends UIActivity {
	protected boolean show = true;

	@Override
	public void showMsg(String msg) {
		if (show) {
			super.showMsg(msg);
		}
	}
}
