/*
 * Index-page fragment that only overrides onBackPressed to return false and otherwise inherits
 * everything from its base.
 */
package com.quatetix.grow.android.activity.indexfragment;

import com.quatetix.grow.android.activity.fragment.IndexBaseFragment;

public class IndexClassFragment  extends IndexBaseFragment {

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}
