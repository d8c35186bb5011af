/*
 * The player's own rank among the match's player count, plus the full ranking as MatchRankItem
 * entries.
 */
package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 比赛中的排名
 */
public interface MatchRank extends GacRestObject {

	public int getMatchRank();

	public int getMatchPlayerNum();

	public GacObjectList<MatchRankItem> getMatchRankList();
}
