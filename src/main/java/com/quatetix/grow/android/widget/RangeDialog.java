/*
 * Shows a full-width dialog at the bottom of the screen with two choice rows, each marked by a
 * check image that is visible only for the current choice. The constructor builds the whole view,
 * because the layout and window attributes are applied there and not in onCreate. Picking a row
 * updates the marks and dismisses the dialog, and every dismissal reports the current boolean
 * choice to the listener.
 */
package com.quatetix.grow.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quatetix.grow.android.R;

public class RangeDialog extends Dialog implements View.OnClickListener {

	private MyListenner myListenner;
	private RelativeLayout range_public, range_personal;
	private ImageView iv_public, iv_personal;
	/**
	 * true means the range_public row is marked; only a rangtype of 1 starts it true, and any
	 * other value starts it false.
	 */
	private boolean range = true;

	public RangeDialog(Context context, int rangtype,
			MyListenner myListenner) {
		super(context, R.style.myDialogTheme);
		if(rangtype==1){
			range = true;
		}else {
			range = false;
		}
		this.myListenner = myListenner;
		setContentView(R.layout.new_record_info_tip);
		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.style.dateDialogStyle);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 此处可以设置dialog显示的位置
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
		// Touching outside also dismisses the dialog, which calls the listener with the unchanged
		// choice.
		setCanceledOnTouchOutside(true);
		range_public = (RelativeLayout) findViewById(R.id.range_public);
		range_personal = (RelativeLayout) findViewById(R.id.range_personal);
		iv_public = (ImageView) findViewById(R.id.iv_public);
		iv_personal = (ImageView) findViewById(R.id.iv_personal);
		range_public.setOnClickListener(this);
		range_personal.setOnClickListener(this);
		if(range){
			iv_public.setVisibility(View.VISIBLE);
			iv_personal.setVisibility(View.INVISIBLE);
		}else {
			iv_personal.setVisibility(View.VISIBLE);
			iv_public.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.range_public:
			iv_public.setVisibility(View.VISIBLE);
			iv_personal.setVisibility(View.INVISIBLE);
			range= true;
			// range is set before dismiss so that the listener receives the new value.
			dismiss();
			break;
		case R.id.range_personal:
			iv_personal.setVisibility(View.VISIBLE);
			iv_public.setVisibility(View.INVISIBLE);
			range= false;
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();

		myListenner.refreshActivity(range);
	}

	public interface MyListenner {

		public void refreshActivity(boolean range_value);

	}
}
