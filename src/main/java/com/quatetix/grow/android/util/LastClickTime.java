/*
 * Debounces taps: isFastDoubleClick is true within 500 ms of the last accepted tap.
 */
package com.quatetix.grow.android.util;

public class LastClickTime {
	private static long mLastClickTime = 0;

	private LastClickTime() {
	}

	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		boolean result;
		long timeD = time - mLastClickTime;
		if (0 < timeD && timeD < 500) {
			result = true;
		} else {
			// Only accepted taps move the clock: taps at t, t+300, t+600 give false, true, false.
			mLastClickTime = time;
			result = false;
		}
		return result;
	}
}
