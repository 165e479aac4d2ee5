/*
 * Process-wide static flags; BindActivity sets denglu to false when its header button is tapped.
 */
package com.quatetix.grow.android.activity;

public class Flag {
	public static boolean hasShow = false;
	public static boolean showed = false;
	public static boolean denglu = true;
	public static boolean onMainActivity = true;
	public static boolean canClick = true;
}
