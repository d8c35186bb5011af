/*
 * Reads one string value from the app's manifest meta-data by key, returning null if the package
 * lookup fails or the key is absent.
 */
package com.valtaren.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * MetadataHelper是一个meta-data的数据读取封装类，使用者只需要在AndroidManifest.xml中定义name和value
 * 就可以在程序获取到对应的meta-data
 * 
 */
public class MetadataHelper {
	private final static String TAG = "PaymentForSms.java";

	public static String getMetaData(Context context, String key) {
		String value = null;
		try {
			// GET_META_DATA is needed, because without it the returned ApplicationInfo carries no
			// metaData bundle.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString(key);
			Log.i(TAG, "meta-data:" + value);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Stays null when NameNotFoundException was caught.
		return value;
	}
}
