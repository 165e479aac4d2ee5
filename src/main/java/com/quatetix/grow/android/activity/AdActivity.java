/*
 * Shows a full-screen, title-less page that loads the ad URL from GrowBookUtils into a WebView
 * with JavaScript enabled. It also clears the "to_ad_page" preference. The page's script calls
 * startFunction through the "wst" bridge, which posts FINISH to mHandler. The handler then opens
 * MainFragmentActivity and finishes this activity.
 */
package com.quatetix.grow.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.PreferencesUtils;

@SuppressLint("SetJavaScriptEnabled")
public class AdActivity extends Activity{
	private WebView webView;
	private static final int FINISH = 1;
	/**
	 * Created with no Looper argument, so it is bound to the main thread that builds the activity;
	 * bridge calls arrive on a WebView thread and are passed here before the activity is started
	 * or finished.
	 */
	private Handler mHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            if(msg.what == FINISH){
				Intent intent = new Intent(AdActivity.this,MainFragmentActivity.class);
				startActivity(intent);
				finish();
			}
        }
    };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
		setContentView(R.layout.activity_ad);
		webView = (WebView)findViewById(R.id.web_view);
		initData();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initData() {
		// Reset to false each time the ad page opens.
		PreferencesUtils.setBooleanPreference(this, "growPreference", "to_ad_page", false);
		WebSettings webSettings = webView.getSettings();
		// The WebView uses this encoding only for pages that declare no charset of their own.
		webSettings.setDefaultTextEncodingName("gbk");
		webView.getSettings().setJavaScriptEnabled(true);
		// the ad page calls startFunction() through this bridge when it is done
		webView.addJavascriptInterface(this, "wst");
		webView.loadUrl(GrowBookUtils.getAdUrl(this));
	}
	
	@JavascriptInterface
	public void startFunction(){
		// Only queues the message and returns; the navigation runs later on the handler's thread.
		mHandler.sendEmptyMessage(FINISH);
	}
}
