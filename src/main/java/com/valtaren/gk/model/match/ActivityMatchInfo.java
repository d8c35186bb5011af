/*
 * Activity match overview: status, time left, a tip, the player's rank, the ranking and two
 * ActivityMatchReward lists. ActivityMatchResult here resolves to this package's per-player type,
 * not the battle result.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 活动赛信息
 */
public interface ActivityMatchInfo extends GacRestObject {

	public int getMatchStatus();

	public long getLeftTime();

	public String getMatchTip();

	public int getMyRank();

	public GacObjectList<ActivityMatchResult> getActivityMatchResult();

	public GacObjectList<ActivityMatchReward> getActivityMatchReward();

	public GacObjectList<ActivityMatchReward> getMoreMatchReward();
}
