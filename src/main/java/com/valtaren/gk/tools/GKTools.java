/*
 * Small static helpers for screens: a network check that warns the user, a dp conversion, a short
 * display of large gold amounts and a text shadow.
 */
package com.valtaren.gk.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.widget.ToastUtils;

/**
 * 界面工具.
 */
public class GKTools {

	/**
	 * Whether a network is connected. Without one the user is told so.
	 */
	public static boolean checkNetWork(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active. That counts as not connected,
		// the same as a network that is still connecting.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		ToastUtils.showToast(activity.getString(R.string.rkgk_nonetwork), activity);
		return false;
	}

	/**
	 * dp to pixels (the same conversion as AppUtils.getPixels, arguments the other way round).
	 */
	public static int getPixels(Activity activity, int dp) {
		return AppUtils.getPixels(dp, activity);
	}

	/**
	 * Numbers of 7 or more digits drop their last 4 digits and get "万" appended, without rounding:
	 * 1234567 becomes "123万", while 999999 is left as is.
	 */
	public static String int2GoldString(int gold) {
		String s = String.valueOf(gold);
		// Seven digits means one million and up. 12345678 keeps its first four digits and shows
		// "1234万".
		if (s.length() >= 7) {
			s = s.substring(0, s.length() - 4) + "万";
		}
		return s;
	}

	/**
	 * Dark shadow under the text, so light text stays readable on the medal pictures.
	 */
	public static void setShadow(TextView textView) {
		// Blur radius of 2 pixels, with the shadow shifted one pixel right and one pixel down.
		textView.setShadowLayer(2f, 1f, 1f, Color.BLACK);
	}
}
