/*
 * Defines one shared string constant, the key name KEY_APPID.
 */
package com.valtaren.gk.battle;

public class Constants {

	public static final String KEY_APPID = "VALTAREN_APPID";
}
