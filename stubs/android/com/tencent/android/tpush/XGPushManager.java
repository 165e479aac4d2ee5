// Stand-in for Tencent XG push's XGPushManager (no registry serves com.tencent.android.tpush): registering makes a device token once and keeps it, with the alias, in the "tpush" preferences (keys "token", "alias") where tests read them.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {
    static final String KEY_TOKEN = "token";
    static final String KEY_ALIAS = "alias";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tpush", Context.MODE_PRIVATE);
    }

    private static String register(Context context) {
        String token = XGPushConfig.getToken(context);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        callback.onSuccess(register(context), 0);
    }

    public static void registerPush(Context context, String alias) {
        register(context);
        prefs(context).edit().putString(KEY_ALIAS, alias).commit();
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove(KEY_ALIAS).commit();
    }
}
