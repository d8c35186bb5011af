/*
 * Thin wrapper over android.util.Log that checks every message against one static level, so
 * logging can be switched on while the app runs.
 */
package com.valtaren.gk.tools;

import android.util.Log;

import com.valtaren.gk.BuildConfig;

/**
 * 日志工具. Messages below the log level (an android.util.Log priority) are dropped; level 1, set
 * from the engineer mode's "print log" button, prints everything.
 */
public class XLog {
	private static final String TAG = "valtaren";

	/**
	 * Debug builds print everything. Release builds start at ASSERT, which is above ERROR, so
	 * nothing prints until setLogLevel lowers the level.
	 */
	private static int logLevel = BuildConfig.DEBUG ? Log.VERBOSE : Log.ASSERT;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void v(String tag, String msg) {
		// String.valueOf turns a null message into the text "null".
		if (logLevel <= Log.VERBOSE)
			Log.v(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (logLevel <= Log.DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (logLevel <= Log.INFO)
			Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (logLevel <= Log.ERROR)
			Log.e(tag, String.valueOf(msg));
	}
}
