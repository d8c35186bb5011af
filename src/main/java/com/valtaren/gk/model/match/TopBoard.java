/*
 * Leaderboard whose players come back as a raw JSONArray rather than typed items.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacRestObject;

import org.json.JSONArray;

/**
 * 排行榜
 */
public interface TopBoard extends GacRestObject {

	public JSONArray getAllPlayers();
}
