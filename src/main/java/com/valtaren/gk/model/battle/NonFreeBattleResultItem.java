/*
 * One player's line in a non-free result: rank, nickname, and the bargain and accuBargain values.
 */
package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 非自由赛结果中的一名玩家
 */
public interface NonFreeBattleResultItem extends GacRestObject {

	public int getRank();

	public String getNickname();

	public int getBargain();

	public int getAccuBargain();
}
