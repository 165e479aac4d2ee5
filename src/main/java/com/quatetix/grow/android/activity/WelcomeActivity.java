/*
 * Decides at launch where the user goes next: the guide, login, child setup or the main screen,
 * optionally through a once-a-day advert. Saved preferences decide whether to try a network login,
 * an offline login or no login at all. The login request and the identity lookup run on EventBus
 * background threads, and their result codes come back as main-thread events. Every route ends in
 * start, which waits on a worker thread and then hands an action code to mHandler; the handler
 * opens the target activity and finishes this one. Meanwhile MyThread fetches the next splash
 * image URL and caches it for the following launch.
 */
package com.quatetix.grow.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.act.AdvertActivity;
import com.quatetix.grow.android.activity.event.AsyncEvent;
import com.quatetix.grow.android.activity.event.MainThreadEvent;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;
import com.quatetix.grow.android.activity.my.AddChildActivity;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends LoginBaseActivity {
    private final String LOG_TAG = WelcomeActivity.class.getSimpleName();
    private EventBus eventBus = EventBus.getDefault();
    private String lastDate;
    /**
     * Recomputed in linkToMain and linkToAddChild; true only when an advert URL exists and this
     * phone number has not yet launched on today's date.
     */
    private boolean showAd = false;
    private String currDate;
    /**
     * Action codes carried in msg.what from start to mHandler; each one maps to one target
     * activity.
     */
    private static final int GO_LOGIN = 1;
    private static final int GO_GUIDE = 2;
    private static final int GO_MAIN = 3;
    private static final int GO_ADD_CHILD = 4;
    private String passport;
    private String sessionId;
    private String unionId;
    /**
     * Splash image URL cached by the previous launch's MyThread and shown now; welcome_url_loading
     * holds the URL fetched for the next launch.
     */
    private String welcome_url;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private ImageView welcome_pic;
    private String welcome_url_loading;

    @SuppressLint("SimpleDateFormat")
    protected void onCreate(Bundle savedInstanceState) {
        DebugUtils.d(LOG_TAG, "onCreate--------");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initWecomeImg();
        // Registration must come before initData, which may post events immediately; onDestroy
        // unregisters.
        eventBus.register(this);
        showAd = false;
        passport = PreferencesUtils
                .getStringPreference(this, "sharePreference",
                        "cellphone", null);
        // lastDate must be read before the write below replaces it with today's value; otherwise
        // the date comparison in linkToMain and linkToAddChild would always match and no advert
        // would show.
        lastDate = PreferencesUtils.getStringPreference(this, "growPreference", passport, null);
        // Month and day only, e.g. 13 March gives "0313"; it is stored in growPreference under the
        // phone number as key.
        currDate = new SimpleDateFormat("MMdd").format(Calendar.getInstance()
                .getTime());
        if(passport != null){
            PreferencesUtils.setStringPreference(this, "growPreference", passport, currDate);
        }

        show = false;
        initData();
    }

    private void initWecomeImg() {
        app = BaseApplication.getInstance();
        mImageLoader = app.getImageLoader();
        options = app.getViewPageImageOptions();

        welcome_pic = (ImageView) findViewById(R.id.welcome_pic);
        welcome_url = PreferencesUtils.getStringPreference(this,
                "welcome_url", "welcome_url", null);
        // A missing or empty cached URL falls back to the bundled default image.
        if (welcome_url != null && StringUtil.hasLength(welcome_url)) {
            mImageLoader.displayImage(welcome_url, welcome_pic, options);
        }
        else {
            welcome_pic.setBackgroundResource(R.drawable.default_start);
        }

        // Runs independently of the login flow; its result only affects the next launch.
        new MyThread().start();
    }

    @Override
    protected void onResume() {
        DebugUtils.d(LOG_TAG, "onResume--------");
        super.onResume();
    }

    @Override
    protected void onPause() {
        DebugUtils.d(LOG_TAG, "onPause--------");
        super.onPause();
    }

    @Override
    protected void onStop() {
        DebugUtils.d(LOG_TAG, "onStop--------");
        super.onStop();
    }

    protected void onDestroy() {
        DebugUtils.d(LOG_TAG, "onDestroy--------");
        eventBus.unregister(this);
        super.onDestroy();
    }

    private void initData() {
        DebugUtils.d(LOG_TAG, "======initData-------");
        long accountId = PreferencesUtils.getLongPreference(this,
                "sharePreference", "accountId", 0);
        passport = PreferencesUtils.getStringPreference(this,
                "sharePreference", "cellphone", null);
        sessionId = PreferencesUtils.getStringPreference(this,
                "sharePreference", "sessionId", null);

        // All three stored credentials are needed to attempt automatic login. If any is missing,
        // the user goes to the guide (while the flag is still at its default of true) or to login,
        // after a 2000 ms splash delay.
        if (accountId <= 0 || passport == null || sessionId == null) {
            if (PreferencesUtils.getBooleanPreference(this, "growPreference",
                    "to_guide_page", true)) {
                start(GO_GUIDE, 2000);
            }
            else {
                start(GO_LOGIN, 2000);
            }
        }
        else {
            // A network state of 0 is treated as offline, so the stored account is reused without
            // contacting the server.
            if (NetworkUtil.getNetworkState(this) == 0) {
                offLineLogin();
            }
            else {
                eventBus.post(new LoadAsyncEvent());
            }

        }
        show = false;
    }

    private class LoadAsyncEvent extends AsyncEvent {

    }

    private void offLineLogin() {
        long accountId = PreferencesUtils.getLongPreference(this,
                "sharePreference", "accountId", 0);
        // accountId is read again because this path is also reached after a network login returns
        // an unexpected code. A positive id is set on the application and the identity lookup runs
        // without the server.
        if (accountId > 0) {
            app.setAccountId(accountId);
            app.clearAppDao();
            eventBus.post(new LoginIdentityAsyncEvent());
        }
        else {
            if (PreferencesUtils.getBooleanPreference(this, "growPreference",
                    "to_guide_page", true)) {
                start(GO_GUIDE, 2000);
            }
            else {
                start(GO_LOGIN, 2000);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Runs on an EventBus background thread because of the onEventAsync name, so the blocking POST
     * does not stall the UI. deviceId, os, osVersion, model and appVersion are not declared in
     * this class and come from the base class.
     */
    public void onEventAsync(LoadAsyncEvent event) {
        DebugUtils.d(LOG_TAG, "==========LoadAsyncEvent-----------发送登陆请求");
        String url = GrowBookUtils.getBaseUrl(this)
                + "login";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("passport", passport));
        params.add(new BasicNameValuePair("sessionId", sessionId));
        params.add(new BasicNameValuePair("deviceId", deviceId));
        params.add(new BasicNameValuePair("os", os));
        params.add(new BasicNameValuePair("osVersion", osVersion));
        params.add(new BasicNameValuePair("model", model));
        params.add(new BasicNameValuePair("appVersion", appVersion));

        String jsonString = BaseRequest.postRequest(url, params);

        // The parsed code picks the route in onEventMainThread(LoadMainThreadEvent).
        int result = parseLoginData(jsonString, passport);
        eventBus.post(new LoadMainThreadEvent(result));
    }

    private class LoadMainThreadEvent extends MainThreadEvent {

        public LoadMainThreadEvent(int result) {
            super(result);
        }

    }

    public void onEventMainThread(LoadMainThreadEvent event) {
        DebugUtils.d(LOG_TAG, "=============LoadMainThreadEvent--------跳转到登陆页面");
        // Integer.MIN_VALUE leads to login, -999 and 4 lead to child setup, and 0 leads to the
        // identity lookup. Any other code falls back to offline login with the stored account.
        switch (event.result) {
            case Integer.MIN_VALUE:
                start(GO_LOGIN, 500);
                break;
            case -999:
            case 4:
                start(GO_ADD_CHILD, 500);
                break;
            case 0:
                eventBus.post(new LoginIdentityAsyncEvent());
                break;
            default:
                offLineLogin();
                break;
        }
    }

    /**
     * Second background step, reached after a login result of 0 or an offline login; it uses the
     * account id set on the application.
     */
    public void onEventAsync(LoginIdentityAsyncEvent event) {
        DebugUtils.d(LOG_TAG, "==========LoginIdentityAsyncEvent -------------");
        long accountId = app.getAccountId();
        int result = selectLoginIdentity(accountId);
        eventBus.post(new LoginMainEvent(result));
    }

    public void onEventMainThread(LoginMainEvent event) {
        DebugUtils.d(LOG_TAG, "==========LoginMainEvent -------------");
        // -999 opens child setup and 0 opens the main screen; any other code returns to login.
        switch (event.result) {
            case -999:
                start(GO_ADD_CHILD, 500);
                break;
            case 0:
                start(GO_MAIN, 500);
                break;
            default:
                start(GO_LOGIN, 500);
                break;
        }
    }

    /**
     * Sleeps on a new thread so the splash stays visible for waitTime milliseconds without
     * blocking the UI. It then posts action to mHandler, which runs on the main thread, where
     * activities can be started.
     */
    private void start(final int action, final long waitTime) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = Message.obtain(mHandler);
                msg.what = action;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Built in a field initializer, so it binds to the Looper of the thread that creates the
     * activity, the main thread. Unknown codes are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_GUIDE:
                    linkToGuide();
                    break;
                case GO_LOGIN:
                    DebugUtils.d(LOG_TAG, "=======handler 跳转的登陆页----------");
                    linkToLogin();
                    break;
                case GO_MAIN:
                    linkToMain();
                    break;
                case GO_ADD_CHILD:
                    linkToAddChild();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void linkToGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        this.finish();
    }

    private void linkToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        this.finish();
    }

    private void linkToMain() {
        showAd = false;
        // The advert shows when an advert URL is set and there is no stored date or the stored
        // date differs from today, e.g. lastDate "0312" and currDate "0313". It is skipped when no
        // network is available.
        if (!TextUtils.isEmpty(app.getAdUrl()) && (lastDate == null || !lastDate.equals(currDate))) {
            showAd = true;
        }
        Intent intent;
        if(showAd && NetworkUtil.isNetworkAvailableNoTip(WelcomeActivity.this)){
            intent = new Intent(this, AdvertActivity.class);
            // nextActivity tells AdvertActivity where to go afterwards: 1 means the main screen, 2
            // means child setup.
            intent.putExtra("nextActivity", 1);
        }else{
            intent = new Intent(this, MainFragmentActivity.class);
        }
        startActivity(intent);
        this.finish();
    }

    private void linkToAddChild() {
        showAd = false;
        if (!TextUtils.isEmpty(app.getAdUrl()) && (lastDate == null || !lastDate.equals(currDate))) {
            showAd = true;
        }
        Intent intent;
        if (showAd && NetworkUtil.isNetworkAvailableNoTip(WelcomeActivity.this)) {
            intent = new Intent(this, AdvertActivity.class);
            intent.putExtra("nextActivity", 2);
        }
        else {
            intent = new Intent(this, AddChildActivity.class);
        }
        startActivity(intent);
        this.finish();
    }

    class MyThread extends Thread {
        public MyThread() {
        }

        @Override
        public void run() {             String result = BaseRequest.getRequest("https://m.example/uploads/versions/version3.6");
                if(result!=null){
                    try {
                        JSONObject obj = new JSONObject(result);
                        // The image URL is built from baseUrl, startImageURL and a fixed file
                        // suffix. obj.getString throws JSONException when startImageURL is absent;
                        // the exception is caught below and the field stays unset.
                        welcome_url_loading = (JsonUtil.getString(obj, "baseUrl")) + obj.getString("startImageURL") + "5.png";

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (welcome_url_loading != null && StringUtil.hasLength(welcome_url_loading)) {
                    // The image is only preloaded into the loader, and its URL is saved for the
                    // next launch only after a successful load. A failed download therefore keeps
                    // the previously cached image.
                    mImageLoader.loadImage(welcome_url_loading, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            PreferencesUtils.setStringPreference(WelcomeActivity.this,
                                    "welcome_url", "welcome_url",welcome_url_loading);

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    });
                }
        }
    }
}
