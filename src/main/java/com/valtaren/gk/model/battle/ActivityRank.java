/*
 * One ranked player of an activity match, keyed by rk uid, with their highest win count and score.
 */
package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 活动赛排行中的一名玩家
 */
public interface ActivityRank extends GacRestObject {

	public String getRkUid();

	public int getRank();

	public String getNickname();

	public int getHighestWinNum();

	public int getScore();
}
