/*
 * Reads one string value, by key, from the meta-data declared under the application element of the
 * calling app's own package.
 */
package com.valtaren.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 类描述：读取 <application/> 下的 meta-data 的工具类
 */
public class MetaDataReader {
	public static String getMetaData(Context context, String meta_name){
		String meta_value = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName() , PackageManager.GET_META_DATA);
			meta_value = ai.metaData.getString(meta_name);
			Log.i("PaymentForSms.java", "meta-data:" + meta_value);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Stays null when the package lookup fails, because that exception is only printed, or
		// when the key is absent.
		return meta_value;
	}
}
