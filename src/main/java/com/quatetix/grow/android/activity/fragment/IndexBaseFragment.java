/*
 * Base for the main screen's tab fragments: each requires its host activity to implement
 * BackHandledInterface and, on every start, registers itself with the host as the selected
 * fragment so back presses can be routed to its onBackPressed. A static factory maps a tab tag to
 * one of three concrete fragments, and resume and pause bracket a "MainScreen" page in Umeng
 * analytics.
 */
package com.quatetix.grow.android.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.my.upload.BaseFragment;
import com.quatetix.grow.android.listener.BackHandledInterface;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.widget.MyTopToast;
import com.umeng.analytics.MobclickAgent;

public abstract class IndexBaseFragment extends BaseFragment {

    private static final String TAG = IndexBaseFragment.class.getSimpleName();

    /**
     * Copied once when this class is initialized; later changes to
     * MainFragmentActivity.curFragmentTag are not seen here.
     */
    public static String curFragmentTag = MainFragmentActivity.curFragmentTag;
    public FragmentManager mFragmentManager;
    public FragmentTransaction mFragmentTransaction;

    protected BackHandledInterface mBackHandledInterface;

    protected abstract boolean onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails in onCreate so the cast here and the call in onStart never meet a host without the
        // interface.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.mBackHandledInterface = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the most recently started fragment is the one the host holds as
        // selected.
        mBackHandledInterface.setSelectedFragment(this);
    }

    /**
     * Compares the tag with string resources; an unknown or null tag returns null, so callers must
     * check.
     */
    public static IndexBaseFragment newInstance(Context context, String tag) {
        IndexBaseFragment baseFragment = null;
        if (TextUtils.equals(tag, context.getString(R.string.class_room_fg))) {
            baseFragment = new ClassIndexFragment();
        } else if (TextUtils.equals(tag, context.getString(R.string.find_fg))) {
            baseFragment = new FindIndexFragmentNew();
        } else if (TextUtils.equals(tag, context.getString(R.string.my_room_fg))) {
            baseFragment = new MyIndexFragment();
        }
        return baseFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugUtils.d(TAG, "onResume------");
        // Paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugUtils.d(TAG, "onPause------");
        MobclickAgent.onPageEnd("MainScreen");
    }

    public void showMsg(String msg) {
        MyTopToast.makeText(getActivity().getApplicationContext(), msg,
                Toast.LENGTH_SHORT);
    }
}
