/*
 * Result of one free-match game: the outcome, the bcoin and game IQ it added, task and tip texts,
 * the bcoin requirement, and the rewards as RewardInfo items.
 */
package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 自由赛一局的结果
 */
public interface FreeMatchResult extends GacRestObject {

	public boolean getWin();

	public String getResult();

	public int getAddBcoin();

	public int getAddGameIq();

	public String getTaskDesc();

	public String getResultTips();

	public int getBcoinRequired();

	public GacObjectList<RewardInfo> getRewardInfo();
}
