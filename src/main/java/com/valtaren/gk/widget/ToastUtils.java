/*
 * Static wrapper that makes a Toast and shows it in one call.
 */
package com.valtaren.gk.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages for the user.
 */
public class ToastUtils {

	public static void showToast(String text, Context context) {
		// The String form always uses the short duration.
		showToast(text, context, Toast.LENGTH_SHORT);
	}

	/**
	 * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public static void showToast(CharSequence text, Context context, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
