/*
 * Static helpers: one turns milliseconds into a date string in a given pattern, the other turns a
 * count of seconds into countdown text.
 */
package com.valtaren.gk.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式工具.
 */
public class DateUtils {

	private static final long SECONDS_OF_DAY = 24L * 3600L;

	/**
	 * Formats a time in milliseconds with the SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss".
	 */
	public static String formatDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * Left time in seconds as "HH:mm:ss" under a day, e.g. 3725 gives "01:02:05". From a day on it
	 * gives the whole days only (callers write "还有" before it and "天" after it).
	 */
	public static String formatCountDown(long seconds) {
		if (seconds >= SECONDS_OF_DAY) {
			return String.valueOf(seconds / SECONDS_OF_DAY);
		}
		// 86399 gives 23 hours, 59 minutes and 59 seconds, so "23:59:59". 86400 takes the branch
		// above and gives "1".
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}
}
