/*
 * Helpers for the battle module: reading the game id from the app's manifest, and escaping text
 * for JSON that is built by hand.
 */
package com.valtaren.gk.battle.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valtaren.gk.battle.Constants;

/**
 * 对战模块工具.
 */
public class GKTools {

	/**
	 * The game id from the manifest's meta-data VALTAREN_APPID, or "" when it has none.
	 */
	public static String getAppid(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// The value is fetched as an Object, so a number given in the manifest is turned into
			// its decimal text by String.valueOf.
			if (info.metaData != null && info.metaData.get(Constants.KEY_APPID) != null)
				return String.valueOf(info.metaData.get(Constants.KEY_APPID));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Escapes what may only stand escaped inside a JSON string: a backslash is doubled, control
	 * characters and every character above ASCII become \\uXXXX. The message built around the values
	 * holds none of these, so only the values (a nickname with a backslash, a line break or Chinese
	 * text) change: the text stays valid JSON and goes out as plain ASCII.
	 */
	public static String stringEscape(String content) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < content.length(); i++) {
			char c = content.charAt(i);
			if (c == '\\')
				sb.append("\\\\");
			else if (c < 0x20 || c > 0x7e)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
