/*
 * Result of one activity-match game: the outcome and win streak, the score it added and the new
 * total, where the player now ranks, timing values, and ActivityRank and RewardInfo lists. It is a
 * different type from model.match.ActivityMatchResult, which is one player of an activity ranking.
 */
package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 活动赛一局的结果
 */
public interface ActivityMatchResult extends GacRestObject {

	public boolean getWin();

	public int getContinuousBattleWinNum();

	public int getAddScore();

	public int getTotalScore();

	public int getMyRank();

	public int getPlayersNum();

	public long getLeftTime();

	public long getThresholdTime();

	public int getBcoinRequired();

	public GacObjectList<ActivityRank> getActivityRank();

	public GacObjectList<RewardInfo> getRewardInfo();

	public String getResultTips();
}
