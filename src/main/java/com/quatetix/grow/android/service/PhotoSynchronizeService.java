/*
 * Runs one SyncResource task on its own thread and starts a new one only when no earlier thread is
 * alive. This keeps repeated start commands from running the task twice at once. onStopTask ends
 * the loop, pauses the work and interrupts the thread, and onDestroy calls it.
 */
package com.quatetix.grow.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 
 * <p>Description: 照片同步服务，使用线程，为了下次启动不重复执行</p>
 */
public class PhotoSynchronizeService extends Service {

    private static final String TAG = PhotoSynchronizeService.class.getSimpleName();

    // 处理业务的线程
    private SyncResource task;
    private Thread oThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command that arrives while the thread is alive only returns the default result.
        if (oThread == null || !oThread.isAlive()) {
            task = new SyncResource(this);
            oThread = new Thread(task);
            oThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Clears oThread before interrupting it, so a later start command creates a fresh task and
     * thread. Does nothing when no task has been started.
     */
    public synchronized void onStopTask() {
        Log.i(TAG, "====onStopTask ~~~");
        if (oThread != null && task != null) {
            task.setLoopFlag(false);
            task.pauseAll();
            Thread dummy = oThread;
            oThread = null;
            dummy.interrupt();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onStopTask();
    }
}
