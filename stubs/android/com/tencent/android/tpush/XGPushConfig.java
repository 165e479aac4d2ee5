// Stand-in for Tencent XG push's XGPushConfig (no registry serves com.tencent.android.tpush): the token is the one XGPushManager made on this device, kept in the "tpush" preferences.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
    }

    public static String getToken(Context context) {
        return XGPushManager.prefs(context).getString(XGPushManager.KEY_TOKEN, null);
    }
}
