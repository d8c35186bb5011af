/*
 * A user's game standing: level title, exp against the current level's exp ceiling, game IQ,
 * bcoin, gold and master score.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacRestObject;

/**
 * 用户游戏属性
 */
public interface UserGameProperty extends GacRestObject {

	public String getGameLevelTitle();

	public int getGameExp();

	public int getGameCeilLevelExp();

	public int getGameIQ();

	public int getBcoin();

	public int getGold();

	public int getMasterScore();
}
