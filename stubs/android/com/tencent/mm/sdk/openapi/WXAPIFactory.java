// Stand-in for the WeChat SDK's WXAPIFactory: WeChat is never installed here, so nothing is sent; handleIntent rebuilds the response carried in the intent's extras (see BaseResp).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean isWXAppInstalled() {
                return false;
            }

            public boolean isWXAppSupportAPI() {
                return false;
            }

            public boolean sendReq(BaseReq req) {
                return false;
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
}
