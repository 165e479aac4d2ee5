/*
 * Holds one integer result, set through the constructor and left publicly writable.
 */
package com.quatetix.grow.android.activity.event;

public class MainThreadEvent {
	public int result = 0;

	public MainThreadEvent(int result) {
		super();
		this.result = result;
	}

}
