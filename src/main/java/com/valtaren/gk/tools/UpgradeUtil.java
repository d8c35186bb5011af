/*
 * Reads this app's own versionCode from the package manager.
 */
package com.valtaren.gk.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 升级工具.
 */
public class UpgradeUtil {

	/**
	 * versionCode of this app, sent as version_code and asked about in clientupdate.is_updated; 0
	 * when it cannot be read.
	 */
	public static int getVerCode(Context context) {
		try {
			// Flags 0 asks for no extra package data, since only versionCode is needed.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			XLog.e("UpgradeUtil", e.getMessage());
		}
		return 0;
	}
}
