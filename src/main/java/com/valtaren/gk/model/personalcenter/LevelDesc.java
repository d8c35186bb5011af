/*
 * One level row: level and title as strings, with its exp and master score values.
 */
package com.valtaren.gk.model.personalcenter;

import com.valtaren.gk.model.GacRestObject;

/**
 * 等级说明中的一级
 */
public interface LevelDesc extends GacRestObject {

	public String getLevel();

	public String getLevelTitle();

	public int getExp();

	public int getMasterScore();
}
