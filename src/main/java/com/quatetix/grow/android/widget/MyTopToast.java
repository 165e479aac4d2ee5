/*
 * Shows a text message in a top-centred system Toast with a custom layout. A single static Toast
 * is created on first use and then reused, and each call inflates a fresh view, sets its text and
 * swaps it in before showing.
 */
package com.quatetix.grow.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.util.ScreenUtil;

/**
 * 自定义Toast，用于全局提示
 * 先得到Toast ， 当已经存在时，则不再调用
 */
public class MyTopToast {

	protected static Toast toast = null;

	/**
	 * 显示Toast提示
	 * 
	 * @param context
	 * @param s
	 *            所要提示的文本
	 * @param duration
	 *            显示的时长
	 */
	public static void makeText(Context context, String s, int duration) {
		// A null context or null text is ignored, and nothing is shown.
		if(context == null || s == null){
			return;
		}
		try {
			View v = LayoutInflater.from(context).inflate(R.layout.toast_top_tip, null);
			TextView title = (TextView) v.findViewById(R.id.title);
			title.setText(s);
			
			if (toast == null) {
				toast = Toast.makeText(context, s, duration);
			}

			// Places the toast 48 dp below the top edge, converted to pixels by ScreenUtil.
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, ScreenUtil.dip2px(context, 48));
			toast.setView(v);
			toast.show();
			
		} catch (Exception e) {
			// Failures while inflating or showing are printed and swallowed, so this method never
			// passes an exception to its caller.
			e.printStackTrace();
		}
	}

	/**
	 * 显示Toast提示
	 * 
	 * @param context
	 * @param resId
	 *            所要提示的key
	 */
	public static void makeText(Context context, int resId) {
		makeText(context, context.getString(resId), Toast.LENGTH_LONG);
	}
	
	
	/**
	 * 显示Toast提示
	 * 
	 * @param context
	 * @param str
	 *            所要提示的文本
	 */
	public static void makeText(Context context, String str) {
		makeText(context, str, Toast.LENGTH_LONG);
	}
}
