package com.quatetix.grow.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quatetix.grow.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aurora";
  public static final int VERSION_CODE = 55;
  public static final String VERSION_NAME = "5.5";
  public static final boolean LOG_DEBUG = false;
  public static final String API_URL = "http://m.app.example/uploads/";
  public static final String WEIXIN_URL = "http://weixin.app.example/subscribe/";
}
