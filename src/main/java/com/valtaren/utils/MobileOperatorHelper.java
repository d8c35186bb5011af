/*
 * Works out the SIM's carrier from the prefix of its IMSI, returning one of Constant's three
 * carrier strings, or "N/A" for any other prefix or when reading the IMSI throws.
 */
package com.valtaren.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valtaren.constants.Constant;

/**
 * 获取手机的服务提供商
 * 
 */
public class MobileOperatorHelper {
	private final static String TAG = "PaymentForSms.java";

	public static String getProvidersName(Context context) {
		String ProvidersName = "N/A";
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any exception, such as a null IMSI failing startsWith or a missing phone-state
		// permission, is caught and leaves the result at "N/A".
		try {
			// 获取IMSI,IMSI 是唯一识别运营商的号码
			String IMSI = telephonyManager.getSubscriberId();
			Log.i(TAG, "IMSI:" + IMSI);
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				// CMVSIM
				ProvidersName = Constant.MobileGSM;
			}
			// A plain if rather than else-if does no harm, because a 46000 or 46002 prefix can
			// never also match 46001 or 46003.
			if (IMSI.startsWith("46001")) {
				// UnicomGSM
				ProvidersName = Constant.UnicomGSM;
			} else if (IMSI.startsWith("46003")) {
				// CDMA
				ProvidersName = Constant.CDMA;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ProvidersName;
	}

}
