/*
 * True only for a non-null string with at least one character.
 */
package com.quatetix.grow.android.util;

public class StringUtil {

	public static boolean hasLength(String str) {
		return str != null && str.length() > 0;
	}
}
