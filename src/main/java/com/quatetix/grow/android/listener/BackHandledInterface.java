/*
 * Lets an implementer be told which IndexBaseFragment is currently selected.
 */
package com.quatetix.grow.android.listener;

import com.quatetix.grow.android.activity.fragment.IndexBaseFragment;

public interface BackHandledInterface {
	void setSelectedFragment(IndexBaseFragment selectedFragment);
}
