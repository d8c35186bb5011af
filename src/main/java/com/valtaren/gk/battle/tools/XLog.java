/*
 * Filters the module's log calls by one static level. Debug builds start at VERBOSE and print
 * everything; release builds start at ASSERT, where d and i print nothing.
 */
package com.valtaren.gk.battle.tools;

import android.util.Log;

import com.valtaren.gk.BuildConfig;

/**
 * 对战模块日志. Messages below the log level (an android.util.Log priority) are dropped; level 1
 * prints everything.
 */
public class XLog {
	private static final String TAG = "valtaren";

	private static int logLevel = BuildConfig.DEBUG ? Log.VERBOSE : Log.ASSERT;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void d(String msg) {
		// After setLogLevel(Log.INFO), i still prints and d does not.
		if (logLevel <= Log.DEBUG)
			Log.d(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (logLevel <= Log.INFO)
			Log.i(tag, msg);
	}
}
