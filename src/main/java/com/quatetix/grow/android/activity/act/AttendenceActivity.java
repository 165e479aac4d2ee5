package com.quatetix.grow.android.activity.act;

/**
 * The attendance web page, opened on its "url" extra.
 */
public class AttendenceActivity extends WebViewWithTitleBarActivity {
}
