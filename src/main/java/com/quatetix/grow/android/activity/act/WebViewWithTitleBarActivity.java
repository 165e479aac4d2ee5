/*
 * Shows a web page in a WebView under a title bar and lets the page's JavaScript drive the screen.
 * onCreate inflates the layout, then initData builds the final address from the "url" extra plus
 * session, phone and identity values and loads it, or shows the error view when offline. Page
 * scripts call the object registered as "wst", and each call becomes a message for MyHandler,
 * which updates the title, closes the activity or opens a new copy of it for another address.
 * Links with the same scheme and host stay in the WebView; all others go out through an
 * ACTION_VIEW intent.
 */
package com.quatetix.grow.android.activity.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.StringUtil;

import java.lang.ref.WeakReference;

public class WebViewWithTitleBarActivity extends BaseActivity {

	private static final String LOG_TAG = WebViewWithTitleBarActivity.class
			.getSimpleName();

	protected TextView headTitle;
	protected Button headBtnLeft;
	protected WebView webView;
	private View vLoadErr;

	private String url; // app传过来的页面地址

	// JS回调
	private static final int FINISH = 1; // js通知app关闭当前页面
	private static final int UPDATE_TITLE = 2; // js通知app更新页面标题
	private static final int WEB_VIEW_NEXT_PAGE = 3; // js通知app下级页面

	/**
	 * Created as a field, so the Handler binds to the looper of the thread that builds the
	 * activity, the main thread; JavaScript interface calls arrive on a WebView background thread
	 * and reach the views only through it.
	 */
	final MyHandler mHandler = new MyHandler(this);

	/**
	 * Holds the activity through a WeakReference so queued messages don't keep a finished activity
	 * alive; messages that arrive after the activity has been collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<WebViewWithTitleBarActivity> mActivity;

		public MyHandler(WebViewWithTitleBarActivity activity) {
			mActivity = new WeakReference<WebViewWithTitleBarActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WebViewWithTitleBarActivity act = mActivity.get();
			if (act != null) {
				switch (msg.what) {
				case FINISH:
					act.finishPage();
					break;
				case UPDATE_TITLE:
					act.setHeadTitle(msg.getData().getString("title"));
					break;
				case WEB_VIEW_NEXT_PAGE:
					act.gotoNextPage(msg.getData().getString("url"));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_with_title_bar);
		initViews();
		initData();
	}

	private void initViews() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		webView = (WebView) findViewById(R.id.web_view);
		vLoadErr = findViewById(R.id.v_load_err);

		headBtnLeft.setOnClickListener(this);
		vLoadErr.setOnClickListener(this);
	}

	/**
	 * Takes the header text from the "headTitle" extra; a missing or empty extra leaves the
	 * layout's default text. It is protected, so subclasses can change how the header is filled.
	 */
	protected void setData() {
		String title = getIntent().getStringExtra("headTitle");
		if (headTitle != null && !TextUtils.isEmpty(title)) {
			headTitle.setText(title);
		}
	}

	private void initData() {
		BaseApplication app = (BaseApplication) getApplication();
		setData();
		// The address passes through getWebUrlWithParams with the stored session id and cellphone
		// (null when never saved) and the application's current identity id and type, so every
		// load of this page carries them.
		url = getIntent().getStringExtra("url");
		url = GrowBookUtils.getWebUrlWithParams(
				url,
				PreferencesUtils.getStringPreference(this, "sharePreference",
						"sessionId", null),
				PreferencesUtils.getStringPreference(this, "sharePreference",
						"cellphone", null), app.getIdentityId(),
				app.getIdentityType());

		if (!(url.startsWith("http://") || url.startsWith("https://"))) {
			url = "http://" + url;
		}

		// Offline at start: the error view replaces the WebView, and tapping it later calls
		// reloadUrl.
		if(!NetworkUtil.isNetworkAvailableNoTip(this)){
			setWebViewVisibility(false);
		}
		
		setWebView(url);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void setWebView(String url) {
		WebSettings setting = webView.getSettings();
		setting.setDefaultTextEncodingName("gbk");
		// JavaScript must be on for pages to reach the "wst" bridge registered below.
		setting.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {

		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("mailto:") || url.startsWith("geo:")
						|| url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} else if (isSameOrigin(url)) {
					view.loadUrl(url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				}
				return true;
			}
		});

		// Loads only when online; otherwise the error view set up in initData stays until
		// reloadUrl succeeds.
		if (url != null && NetworkUtil.isNetworkAvailable(this)) {
			webView.loadUrl(url);
		}

		addJavascriptInterface();

	}

	private boolean isSameOrigin(String target) {
		Uri base = Uri.parse(url);
		Uri uri = Uri.parse(target);
		return base.getHost() != null && base.getScheme() != null
				&& base.getHost().equalsIgnoreCase(uri.getHost())
				&& base.getScheme().equalsIgnoreCase(uri.getScheme());
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	protected void addJavascriptInterface() {
		// Pages see this object as window.wst; only its @JavascriptInterface methods can be called
		// from script.
		webView.addJavascriptInterface(
				new AppJavascriptInterface(), "wst");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_left:
			doBackWebView();
			break;
		case R.id.v_load_err:
			reloadUrl();
			break;
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	protected void reloadUrl() {
		if (url != null && NetworkUtil.isNetworkAvailable(this)) {
			webView.loadUrl(url);
			setWebViewVisibility(true);
		}
	}

	private void setWebViewVisibility(boolean showWebView) {
		if (showWebView) {
			webView.setVisibility(View.VISIBLE);
			vLoadErr.setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.GONE);
			vLoadErr.setVisibility(View.VISIBLE);
		}
	}

	private void setHeadTitle(String title) {
		if (StringUtil.hasLength(title)) {
			headTitle.setText(title);
		}
	}

	/**
	 * Closes the activity rather than stepping back through WebView history, for both the header
	 * button and the hardware back key.
	 */
	private void doBackWebView() {
		finishPage();
	}

	@Override
	public void onBackPressed() {
		doBackWebView();
	}

	/**
	 * These methods run on the WebView's JavaScript thread, so each one only posts a message to
	 * mHandler instead of touching views.
	 */
	public class AppJavascriptInterface {
		@JavascriptInterface
		// js回调更新页面标题
		public void appTitle(String title) {
			// Empty titles are dropped here, and setHeadTitle checks again on the main thread.
			if (StringUtil.hasLength(title)) {
				Message msg = Message.obtain(mHandler);
				msg.what = UPDATE_TITLE;
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				msg.setData(bundle);
				mHandler.sendMessage(msg);

			}
		}

		@JavascriptInterface
		// js回调上级页面
		public void appBack() {
			mHandler.sendEmptyMessage(FINISH);
		}

		@JavascriptInterface
		// 支持Android调用
		public void androidBack() {
			appBack();
		}

		@JavascriptInterface
		// js回调进入下级页面
		public void appUrl(String url) {
			// No check on url here: a null or empty value is still forwarded to gotoNextPage.
			Message msg = Message.obtain(mHandler);
			msg.what = WEB_VIEW_NEXT_PAGE;
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

	};

	protected void finishPage() {
		// Reports RESULT_OK to the caller on every exit path, whether from JavaScript, the header
		// button or the back key.
		setResult(Activity.RESULT_OK);
		this.finish();
	}

	/**
	 * Opens another instance of this activity rather than navigating in place; the new one
	 * rebuilds the address with the same parameters and gets no "headTitle" extra, so its title
	 * comes from the layout or a later appTitle call.
	 */
	protected void gotoNextPage(String url){
		Intent intent = new Intent(this,
				WebViewWithTitleBarActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

}
