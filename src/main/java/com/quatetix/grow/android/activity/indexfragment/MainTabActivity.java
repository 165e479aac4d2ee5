/*
 * Activity subclass whose only addition is a log tag built from its simple class name.
 */
package com.quatetix.grow.android.activity.indexfragment;

import com.quatetix.grow.android.activity.BaseActivity;

public class MainTabActivity extends BaseActivity {

    private static final String LOG_TAG = MainTabActivity.class.getSimpleName();
}
