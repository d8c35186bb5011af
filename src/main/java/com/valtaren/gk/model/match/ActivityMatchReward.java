/*
 * One activity reward, given as an icon and a text description.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacRestObject;

/**
 * 活动赛奖励
 */
public interface ActivityMatchReward extends GacRestObject {

	public String getRewardIcon();

	public String getRewardDesc();
}
