package com.quatetix.grow.android.activity.fragment;

/**
 * This class declares no fields or methods, so it provides no behaviour.
 */
public class FragmentFactory {
}
