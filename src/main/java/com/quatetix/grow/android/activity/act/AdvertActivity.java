/*
 * Shows the advert web page after the splash screen, then forwards the user to the main screen or
 * to child setup, as chosen by the nextActivity extra. Script in the page can call androidBack,
 * appUrl and androidCheckNet through the "wst" bridge; appUrl and androidCheckNet pass their URL
 * to mHandler as a message. A 45-second timer and the error callback mark the page as failed,
 * which changes what Back does. Opening a report page waits for its result, and an OK result
 * leaves the advert.
 */
package com.quatetix.grow.android.activity.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.deskcalendar.Calendar_MyRecordDetailActivity;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;
import com.quatetix.grow.android.activity.my.AddChildActivity;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;

@SuppressLint({"SetJavaScriptEnabled","JavascriptInterface"})
public class AdvertActivity extends BaseActivity {
    private WebView webView;
    // Handler message codes; JUMP_CALENDAR_FINISH is also the request code for the report page.
    private final int RELOAD_WEB_URL=2;
    private static final int JUMP_CALENDAR=0x102;//跳转到日历页面
    private static final int JUMP_CALENDAR_FINISH=0x103;//日历页面的返回标记
    private static final int LOAD_ERROR=0x100;
    private static final int LOAD_TIMEOUT=0x101;
    private long accountId;
    private String sessionId = "";
    private String passport = "";
    // Read from the nextActivity extra, defaulting to 1; 1 leads to the main screen and 2 to child
    // setup.
    int nextActivity = 0;
    // Starts true and is only ever set to false, by the error callback or by the timeout.
    private boolean webPageLoadSuccess=true;//标记webpage加载是成功还是失败的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);
        initViews();
        initData();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
    }

    @SuppressWarnings("deprecation")
	private void initData() {
        passport=PreferencesUtils.getStringPreference(this, "sharePreference", "cellphone", null);
        sessionId=PreferencesUtils.getStringPreference(this, "sharePreference", "sessionId", null);
        accountId=BaseApplication.getInstance().getAccountId();
        webView.getSettings().setDefaultTextEncodingName("gbk");
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods to page script under the name wst.
        webView.addJavascriptInterface(this, "wst");

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String adHost = Uri.parse(BaseApplication.getInstance().getAdUrl()).getHost();
                // Links to a host other than the advert's open in an external app, and the
                // disconnect message shows if no app handles them. When the advert URL has no
                // host, every link stays in the WebView.
                if (adHost != null && !adHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (android.content.ActivityNotFoundException e) {
                        showMsg(getString(R.string.net_disconnect_tip));
                    }
                    return true;
                }
                if (NetworkUtil.isNetworkAvailableNoTip(AdvertActivity.this)) {
                    view.loadUrl(url);
                } else {
                    showMsg(getString(R.string.net_disconnect_tip));
                }
                // Returning true in both branches means the WebView never navigates on its own;
                // same-host pages load only when a network is available.
                return true;
            }

            //			webView 加载页面
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start schedules a timeout, and onPageFinished removes all pending
                // ones.
                mHandler.sendEmptyMessageDelayed(LOAD_TIMEOUT,45000);//45秒无响应当做错误处理
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mHandler.sendEmptyMessage(LOAD_ERROR);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mHandler.removeMessages(LOAD_TIMEOUT);
            }
        });
        String url = BaseApplication.getInstance().getAdUrl();
        webView.loadUrl(url);

        nextActivity = getIntent().getIntExtra("nextActivity", 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are cleared before the WebView is destroyed so that a late timeout
        // cannot stop a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        // While the page is working, Back only sends the task to the background and keeps the
        // advert; after a failure it moves on to the next screen.
        if(webPageLoadSuccess){
            moveTaskToBack(true);
        }else{
            exitAdActivity();
        }
    }

    @JavascriptInterface
    public void androidBack() {
        exitAdActivity();
    }

    @JavascriptInterface
    public void appUrl(String url) {
        Message msg = Message.obtain(mHandler);
        msg.what = JUMP_CALENDAR;
        Bundle bundle=new Bundle();
        bundle.putString("url", url);
        msg.setData(bundle);
        mHandler.sendMessage(msg );
    }
    @JavascriptInterface
    public void androidCheckNet(String url){
        Message msg = mHandler.obtainMessage();
        msg.what = RELOAD_WEB_URL;
        Bundle data = new Bundle();
        data.putString("url", url);
        msg.setData(data);
        mHandler.sendMessage(msg);

    }
    private void reloadWebUrl(String url){
        if (NetworkUtil.isNetworkAvailableNoTip(this)) {
            webView.loadUrl(url);
        } else {
            showMsg(getString(R.string.net_disconnect_tip));
        }
    }

    private void exitAdActivity() {
        mHandler.removeMessages(LOAD_TIMEOUT);
        Intent intent = null;
        if (nextActivity == 1) {
            intent = new Intent(this, MainFragmentActivity.class);
        } else if (nextActivity == 2) {
            intent = new Intent(this, AddChildActivity.class);
        }
        startActivity(intent);
        finish();
    }
    //设置路径携带userId
    private String setUrlTokenAndPass(int types,String urls){
        // Appends the account id and, when types is 1, the app markers. For example, with id 42,
        // "report" becomes "report?userId=42&&from=app&&ad=true" and "report?p=1" becomes
        // "report?p=1&&userId=42&&from=app&&ad=true".
        if (!urls.contains("?")) {
            urls += "?userId=" + accountId;
        } else {
            urls += "&&userId=" + accountId;
        }
        if (types == 1) {
            urls += "&&from=app&&ad=true";
        }
        return urls;
    }
    @SuppressWarnings("deprecation")
    public void gotoReportPage(String url,String headTitle) {
        //页面跳转
        Intent intent = new Intent(this, Calendar_MyRecordDetailActivity.class);
        intent.putExtra("url", setUrlTokenAndPass(1,url));
        // The request code lets onActivityResult recognise this page's return.
        startActivityForResult(intent,JUMP_CALENDAR_FINISH);
    }
    //handler处理
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RELOAD_WEB_URL:
                    // Drops calls that repeat too quickly, and requires a network before opening
                    // the report page.
                    if (!BtnClickUtils.isFastDoubleClick()) {
                        Bundle data = msg.getData();
                        if (null != data) {
                            String nextUrl = data.getString("url");
                            if (NetworkUtil.isNetworkAvailable(AdvertActivity.this)) {
                                gotoReportPage(nextUrl, "");
                            }
                        }
                    }

                    break;
                case LOAD_ERROR:

                    webPageLoadSuccess=false;
                    break;
                case LOAD_TIMEOUT:
                    // Stops the stalled load and marks the page as failed, so Back then exits
                    // instead of moving the task to the background.
                    if (null != webView) webView.stopLoading();
                    showMsg(getString(R.string.net_disconnect_tip));
                    webPageLoadSuccess=false;
                    break;
                case JUMP_CALENDAR_FINISH:
                    exitAdActivity();
                    break;
            }
        }

    };

    @SuppressWarnings("deprecation")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the report page ends the advert, passed through mHandler to
        // exitAdActivity; any other result stays on the advert.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {

                    case JUMP_CALENDAR_FINISH:
                        Message msg=Message.obtain(mHandler);
                        msg.what=JUMP_CALENDAR_FINISH;
                        mHandler.sendMessage(msg);
                        break;
                }
                break;

            default:
                break;
        }
    }

}
