/*
 * Match list reply wrapping Match entries in a GacObjectList.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 比赛列表
 */
public interface MatchListResult extends GacRestObject {

	public GacObjectList<Match> getMatchList();
}
