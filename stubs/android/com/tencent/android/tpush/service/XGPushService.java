// Stand-in for Tencent XG push's XGPushService (no registry serves com.tencent.android.tpush): no push server is reached here, so the service does nothing.
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
