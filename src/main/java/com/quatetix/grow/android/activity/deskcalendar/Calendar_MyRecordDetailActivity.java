package com.quatetix.grow.android.activity.deskcalendar;

import com.quatetix.grow.android.activity.act.WebViewWithTitleBarActivity;

/**
 * The desk-calendar web page, opened on its "url" extra; closing it returns RESULT_OK.
 */
public class Calendar_MyRecordDetailActivity extends WebViewWithTitleBarActivity {
}
