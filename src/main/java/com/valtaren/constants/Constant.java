/*
 * Shared string constants: two gateway base URLs ending in "?" so query text can follow, the
 * carrier identifiers that MobileOperatorHelper returns, and the labels for the purchase prompt
 * and dialog.
 */
package com.valtaren.constants;

public class Constant {

	// 短代信息整合地址
	public static final String baseUrl = "http://gateway.example/plateformPay/?";

	public static final String baseUrl2 = "http://gateway.example/webpay/?";

	// 短代的短链秘钥
	public static final String shortKey = "SHORT_KEY_PLACEHOLDER";

	// 短代的联系电话
	public static final String connectNum = "1065000000";

	/**
	 * These three carrier values are the only results of getProvidersName besides its "N/A"
	 * default.
	 */
	public static final String CDMA = "CDMA";
	
	public static final String MobileGSM = "CMVSIM";
	
	public static final String UnicomGSM = "UnicomGSM";

	public static final String CardToast = "请用移动卡支付，购买道具！";

	public static final String DialogTitle = "购买";

	public static final String DialogPositiveButton = "确定";

	public static final String DialogNegativeButton = "取消";
}
