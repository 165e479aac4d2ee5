// Stand-in for the WeChat SDK's WXAPIFactory and for WeChat itself: it reports WeChat installed, and answers each request
// as WeChat hands answers back, by starting the app's wxapi.WXEntryActivity with the response in the intent's extras
// (see BaseResp); handleIntent rebuilds that response there. A sign-in is answered with a code that stands for this
// device's WeChat user (the same each time), a share with success.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean isWXAppInstalled() {
                return true;
            }

            public boolean isWXAppSupportAPI() {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                BaseResp resp;
                if (req instanceof SendAuth.Req) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = deviceUser(context);
                    auth.state = ((SendAuth.Req) req).state;
                    resp = auth;
                } else if (req instanceof SendMessageToWX.Req) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                Bundle extras = new Bundle();
                resp.toBundle(extras);
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
                    return false;
                }
                int type = extras.getInt(BaseResp.KEY_TYPE);
                if (type == SendAuth.TYPE) {
                    handler.onResp(new SendAuth.Resp(extras));
                } else if (type == SendMessageToWX.TYPE) {
                    handler.onResp(new SendMessageToWX.Resp(extras));
                } else {
                    return false;
                }
                return true;
            }
        };
    }

    /** The WeChat user signed in on this device: made on first use, then kept. */
    private static String deviceUser(Context context) {
        SharedPreferences p = context.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
        String user = p.getString("user", null);
        if (user == null) {
            user = "wx-" + UUID.randomUUID();
            p.edit().putString("user", user).commit();
        }
        return user;
    }
}
