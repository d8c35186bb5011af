/*
 * One game entry: display name and icon, its appid, its package file name and its Android URL.
 */
package com.valtaren.gk.model.game;

import com.valtaren.gk.model.GacRestObject;

/**
 * 游戏
 */
public interface GameInfo extends GacRestObject {

	public String getName();

	public String getIcon();

	public String getAppid();

	public String getPackageFileName();

	public String getAndroidUrl();
}
