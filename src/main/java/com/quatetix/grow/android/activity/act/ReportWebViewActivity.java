package com.quatetix.grow.android.activity.act;

/**
 * 活动报表WEB
 */
public class ReportWebViewActivity extends WebViewWithTitleBarActivity{
}
