/*
 * One reward as an icon and a name, listed by both FreeMatchResult and the activity-match result.
 */
package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 获得的奖励
 */
public interface RewardInfo extends GacRestObject {

	public String getIcon();

	public String getName();
}
