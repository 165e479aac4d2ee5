/*
 * Shows a message as a toast-type window pinned to the top of the screen, plays an enter animation
 * and hides it after a set number of seconds with an exit animation. makeText inflates the layout
 * and stores it as the pending view; show adds it through the WindowManager, starts the
 * in-animation and posts a delayed timeout message. The handler turns that message into cancel,
 * and the listener on the out-animation finally removes the view. The shown view is held in a
 * static field shared by all instances, so showing one toast first removes whichever one was on
 * screen.
 */
package com.quatetix.grow.android.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quatetix.grow.android.R;

public class MyToast {
	private WindowManager wdm;
    private static final int MESSAGE_TIMEOUT = 2;
	private WindowManager.LayoutParams params;
	private View mNextView;
	private Context appContext;
	private WorkerHandler mHandler;
	/**
	 * Static, so it tracks the single on-screen toast across instances; show compares it with
	 * mNextView to avoid adding the same view twice.
	 */
	private static View mView;
	private View llContentLayout;//内容区ll layout
	private double time;
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Removal waits for the exit animation to end so that the animation can play on an
			// attached view.
			if (mView != null) {

				if (mView.getParent() != null) {
					wdm.removeView(mView);

				}
				mView = null;
			}
		}
	};
	private class WorkerHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_TIMEOUT:
					cancel();
					break;
			}
		}

	}
	private MyToast(Context context, String text, double time, int x, int y) {
		wdm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		appContext = context.getApplicationContext();
		// The no-argument Handler binds to the calling thread's Looper, so MyToast must be created
		// on a thread that has one, normally the main thread.
		mHandler = new WorkerHandler();
		setParams(x, y);

	}

	private void setParams(int x, int y) {
		params = new WindowManager.LayoutParams();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.setTitle("Toast");
		params.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
		// The window takes no focus or touches, so input reaches the screen underneath, and it
		// keeps the screen on while it is shown.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.x = x;
		params.y = y;

	}

	public static MyToast makeText(Context context, String text, double time,
								   int x, int y) {
		MyToast result = new MyToast(context, text, time, x, y);
		View v = LayoutInflater.from(context).inflate(
				R.layout.toast_top_tip, null);
		View llContentLayout = v.findViewById(R.id.ll_content_layout);
		TextView tvContent = (TextView) v.findViewById(R.id.tv_content);
		tvContent.setText(text);
		result.mNextView = v;
		result.llContentLayout = llContentLayout;

		result.time = time;

		return result;
	}

	private void setView(View v) {
		mView = v;
	}

	public void show() {
		// A second show on the same instance while its view is current does nothing.
		if (mView != mNextView) {
			// Detaches any toast that another instance left on screen before this one takes its
			// place.
			handleHide();

			mView = mNextView;
			Context context = mView.getContext().getApplicationContext();
			if (context == null) {

				context = mView.getContext();
			}

			wdm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			if (mView.getParent() != null) {

				wdm.removeView(mView);
			}


			wdm.addView(mView, params);


			Animation startAnim = AnimationUtils.loadAnimation(context,
					R.anim.mytoast_in);

			llContentLayout.startAnimation(startAnim);

			// time is in seconds: 2.5 becomes a 2500 ms delay.
			mHandler.sendEmptyMessageDelayed(MESSAGE_TIMEOUT, (long) (time * 1000));
		}
	}

	private void handleHide() {
		if (mView != null) {

			if (mView.getParent() != null) {

				wdm.removeView(mView);
				mHandler.removeCallbacksAndMessages(null);
			}

			mView = null;
		}
	}

	/**
	 * Only starts the exit animation; the view is removed in mAnimationListener when the animation
	 * ends.
	 */
	private void cancel() {
		Animation endAnim = AnimationUtils.loadAnimation(appContext,
				R.anim.mytoast_out);
		endAnim.setAnimationListener(mAnimationListener);
		llContentLayout.startAnimation(endAnim);
	}

}
