/*
 * One player in an activity ranking, distinct from battle.ActivityMatchResult, which is a whole
 * game's result.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacRestObject;

/**
 * 活动赛排行中的一名玩家
 */
public interface ActivityMatchResult extends GacRestObject {

	public String getRkUid();

	public String getNickname();

	public String getGotReward();
}
