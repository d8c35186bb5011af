/*
 * Version update reply. The new-version and compulsory flags arrive as ints, not booleans, next to
 * the APK URL, the update notes and a version-name string.
 */
package com.valtaren.gk.model.login;

import com.valtaren.gk.model.GacRestObject;

/**
 * 版本更新信息
 */
public interface Upgrade extends GacRestObject {

	public int getHasNewVersion();

	public int getCompulsoryUpgrade();

	public String getApkUrl();

	public String getUpdateContent();

	public String getVersionNameConfig();
}
