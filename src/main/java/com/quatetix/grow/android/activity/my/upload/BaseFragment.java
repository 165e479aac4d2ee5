/*
 * Base for the upload fragments: onCreate stores the hosting activity and the current account id
 * from BaseApplication, so subclasses can use both from their own onCreate onward.
 */
package com.quatetix.grow.android.activity.my.upload;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.util.DebugUtils;

public abstract class BaseFragment extends Fragment{
	private static final String TAG = "BaseFragment";
	public Activity parentActivity;
	public long accountId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentActivity = getActivity();
		accountId=BaseApplication.getInstance().getAccountId();
		DebugUtils.d(TAG, "------onCreate");
	}

	public void onViewStateRestored(Bundle savedInstanceState) {
	}
	
}
