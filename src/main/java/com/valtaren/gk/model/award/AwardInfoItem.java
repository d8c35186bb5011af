/*
 * One level as returned by AwardInfo.getLevelInfo, pairing a requirement text with its award and
 * an int finish value.
 */
package com.valtaren.gk.model.award;

import com.valtaren.gk.model.GacRestObject;

/**
 * 奖励说明中的一级
 */
public interface AwardInfoItem extends GacRestObject {

	public String getIcon();

	public String getAward();

	public String getRequirement();

	public int getFinish();
}
