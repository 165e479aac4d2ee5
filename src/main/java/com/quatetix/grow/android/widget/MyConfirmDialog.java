package com.quatetix.grow.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.quatetix.grow.android.R;

/**
 * Dialog whose content is a caller's layout. showDialog sets the layout, offsets the window by x
 * and y from the centre and shows it; callers then find the layout's views through findViewById.
 */
public class MyConfirmDialog extends Dialog {

	public MyConfirmDialog(Context context) {
		super(context, R.style.myDialogTheme);
	}

	public void showDialog(int layoutResID, int x, int y) {
		setContentView(layoutResID);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = x;
		params.y = y;
		window.setAttributes(params);
		show();
	}
}
