/*
 * Player totals of champion and non-champion finishes, together with game IQ and bargain values.
 */
package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 玩家战绩与智商
 */
public interface RecordIQ extends GacRestObject {

	public int getChampionNum();

	public int getNonChampionNum();

	public int getGameIq();

	public int getBargain();
}
