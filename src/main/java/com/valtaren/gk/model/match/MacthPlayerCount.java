/*
 * A single player-count entry, as listed by MatchPlayerCountResult.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacRestObject;

/**
 * 比赛的参赛人数
 */
public interface MacthPlayerCount extends GacRestObject {

	public int getMatchRelatedPlayerNum();
}
