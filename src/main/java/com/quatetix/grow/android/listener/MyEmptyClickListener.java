/*
 * A click listener whose onClick does nothing, for views that need a listener but no action.
 */
package com.quatetix.grow.android.listener;

import android.view.View;

public class MyEmptyClickListener implements View.OnClickListener {


    public MyEmptyClickListener() {

    }

    @Override
    public void onClick(View v) {

    }

}
