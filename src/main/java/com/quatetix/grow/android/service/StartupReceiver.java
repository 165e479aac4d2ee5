/*
 * Starts the photo sync service for every broadcast it receives, without reading the intent's
 * action or extras.
 */
package com.quatetix.grow.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatetix.grow.android.util.GrowBookUtils;

/**
 * 
 * <p>Description: 启动同步服务的广播接收器</p>
 */
public class StartupReceiver extends BroadcastReceiver {

    public static final String PHOTO_SYNC_RECEIVER = 
            "com.quatetix.grow.android.service.photoSyncReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        GrowBookUtils.startSyncService(context);
    }

}
