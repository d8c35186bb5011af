/*
 * Medal list reply: owned and total medal counts, a rank-percentage string and the MedalInfo
 * entries.
 */
package com.valtaren.gk.model.medal;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 勋章列表
 */
public interface MedalListResult extends GacRestObject {

	public int getAchieveMyNum();

	public int getAchieveMaxNum();

	public String getAchieveRankPer();

	public GacObjectList<MedalInfo> getAchieves();
}
