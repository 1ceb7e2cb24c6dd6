/*
 * Formats a date with any pattern, such as LONG_DATE_FORMAT, in the US locale.
 */
package com.mellario.android.toolkit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

	public static final String LONG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private DateUtils() {
	}

	public static String convertDate2String(Date date, String pattern) {
		// SimpleDateFormat isn't thread-safe, so a fresh one per call lets threads share this
		// method.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
