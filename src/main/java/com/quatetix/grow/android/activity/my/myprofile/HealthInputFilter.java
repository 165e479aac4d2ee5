package com.quatetix.grow.android.activity.my.myprofile;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the health field a plain number: whole centimetres for height, kilograms with one decimal
 * for weight, three integer digits at most. Text that would break the form is cut to its longest
 * fitting start, so a ruler value such as "12.599999" shows as "12.5".
 */
public class HealthInputFilter implements InputFilter {
	private final HealthActivity activity;

	public HealthInputFilter(HealthActivity activity) {
		this.activity = activity;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String pattern = activity.isHeight ? "\\d{0,3}" : "\\d{0,3}(\\.\\d?)?";
		String before = dest.subSequence(0, dstart).toString();
		String after = dest.subSequence(dend, dest.length()).toString();
		for (int i = end; i >= start; i--) {
			if ((before + source.subSequence(start, i) + after).matches(pattern)) {
				return i == end ? null : source.subSequence(start, i);
			}
		}
		return "";
	}
}
