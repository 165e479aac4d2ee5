/*
 * Formats and parses dates with patterns, and converts dates to and from strings of epoch
 * milliseconds.
 */
package com.quatetix.grow.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates go to and come from the server as millisecond strings.
 */
public class DateUtil {

	public static String parseDateToString(Date date, String pattern) {
		// A null date formats as an empty string instead of throwing.
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date parseStringToDate(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(text);
	}

	public static String convertDToString(Date date) {
		return String.valueOf(date.getTime());
	}

	public static Date convertSecondsToDate(String millis) {
		try {
			// Example: "1500" gives the Date 1500 ms after the epoch. Text that is not a number,
			// or null, returns null.
			return new Date(Long.parseLong(millis));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static String convertToDate(Date date) {
		return parseDateToString(date, "MM月dd日 HH:mm");
	}
}
