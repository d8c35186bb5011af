/*
 * Per-match player counts. The getter is named getMatchList, but it yields MacthPlayerCount
 * entries.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 各比赛的参赛人数
 */
public interface MatchPlayerCountResult extends GacRestObject {

	public GacObjectList<MacthPlayerCount> getMatchList();
}
