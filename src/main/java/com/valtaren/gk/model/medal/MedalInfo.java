/*
 * One medal: id, name, icon and description, whether it is owned and whether it is new, when it
 * was obtained as a string, and progress as the player's value over a maximum.
 */
package com.valtaren.gk.model.medal;

import com.valtaren.gk.model.GacRestObject;

/**
 * 勋章
 */
public interface MedalInfo extends GacRestObject {

	public String getAchieveId();

	public String getName();

	public String getIcon();

	public String getDesc();

	public boolean getIsGet();

	public boolean getNew();

	public String getGetTime();

	public int getProgressBarMax();

	public int getProgressBarMy();
}
