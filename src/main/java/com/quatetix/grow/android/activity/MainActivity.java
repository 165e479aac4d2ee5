/*
 * Launch activity. onCreate marks the app as started, registers the home-key receiver and push
 * service, and loads emoticon text on a background thread; every onResume then opens
 * WelcomeActivity. An int extra flag of 1 makes it finish, checked in onStart and onNewIntent, and
 * onDestroy undoes the started marker and the receiver registration.
 */
package com.quatetix.grow.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.EmotionUtil;
import com.quatetix.grow.android.util.HomeWatcherReceiver;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

/**
 * 应用启动入口界面：注册信鸽推送、加载表情，然后跳转到欢迎界面
 */
public class MainActivity extends Activity {
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	DebugUtils.d(LOG_TAG, "onCreate---------");
        super.onCreate(savedInstanceState);
        // Paired with the reset in onDestroy.
        BaseApplication.startedApp = true;
        HomeWatcherReceiver.registerHomeKeyReceiver(getApplicationContext());
        
        regToXgPush();
        
        initEmotion();
    }
    
    private void regToXgPush() {
    	XGPushConfig.enableDebug(getApplicationContext(), false);
		Context context = getApplicationContext();
		XGPushManager.registerPush(context, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int code) {
				DebugUtils.d(LOG_TAG, "======信鸽注册成功：result="+code);
			}

			@Override
			public void onFail(Object data, int code, String str) {
				DebugUtils.d(LOG_TAG, "======信鸽注册失败：result="+code+"----str:"+str);
			}
		});
		
		// Registration reports through the callback, so this token is whatever the push config
		// holds at this point, possibly before onSuccess has run.
		String token = XGPushConfig.getToken(getApplicationContext());
		DebugUtils.d(LOG_TAG,"----------"+token);
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
    }
    
    private void initEmotion() {
    	// Runs off the main thread so onCreate returns without waiting for the emoticon text.
    	new Thread(new Runnable() {			
			@Override
			public void run() {
				EmotionUtil.getInstace().getFileText(MainActivity.this.getApplication());
				
			}
		}).start();
    }
    
    @Override  
    protected void onStart() {  
    	DebugUtils.d(LOG_TAG, "onStart---------");
    	Intent intent = getIntent(); 
	    // The int extra becomes a string, so a missing extra gives "0" and only the value 1
	    // finishes the activity.
	    String flag = intent.getIntExtra("flag",0)+""; 
	         
    	if(flag.equals("1")){
    		this.finish();
    	}
        super.onStart();  
       
    } 
    
    @Override
    protected void onResume() {
    	DebugUtils.d(LOG_TAG, "onResume---------");
		Intent mIntent = new Intent();
     	mIntent.setClass(this, WelcomeActivity.class);
     	// Runs on every resume, so each time this activity returns to the front it opens
     	// WelcomeActivity again.
     	startActivity(mIntent);
		super.onResume();
	}

    @Override
	protected void onNewIntent(Intent intent) {
    	DebugUtils.d(LOG_TAG, "onNewIntent---------");
		// The flag is read from the newly delivered intent.
	    String flag = intent.getIntExtra("flag",0)+""; 
		if(flag.equals("1")){
    		this.finish();
    	}
    	super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		DebugUtils.d(LOG_TAG, "onPause---------");
		super.onPause();
	}

	@Override  
    protected void onStop() {  
		DebugUtils.d(LOG_TAG, "onStop---------");
        super.onStop();  
    }
	
	@Override
	protected void onDestroy() {
		DebugUtils.d(LOG_TAG, "onDestroy---------");
		BaseApplication.startedApp = false;
		super.onDestroy();
		// Unregistered after super.onDestroy, with the same application context used when
		// registering.
		HomeWatcherReceiver.unregisterHomeKeyReceiver(getApplicationContext());
	}
}
