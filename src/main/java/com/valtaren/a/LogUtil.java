/*
 * Both methods have empty bodies, so info and debug calls produce no output.
 */
package com.valtaren.a;

public class LogUtil {
	public static void info(String tag, String msg){
	}
	public static void debug(String tag, String msg){
	}
}
