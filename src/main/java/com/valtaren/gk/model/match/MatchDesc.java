/*
 * Match description reply holding the HTML as a single string.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacRestObject;

/**
 * 比赛说明（HTML）
 */
public interface MatchDesc extends GacRestObject {

	public String getMatchDesc();
}
