// Stand-in for okhttputils' OkHttpUtils (not served under com.zhy.http.okhttp): it only sets timeouts, handed on to the builder of an okhttp3 client (the okhttp qiniu brings); nothing here builds the client, since okhttp 3.2 cannot find its trust manager under Robolectric.
package com.zhy.http.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public void setConnectTimeout(int timeout, TimeUnit unit) {
        clientBuilder.connectTimeout(timeout, unit);
    }

    public void setReadTimeout(int timeout, TimeUnit unit) {
        clientBuilder.readTimeout(timeout, unit);
    }
}
