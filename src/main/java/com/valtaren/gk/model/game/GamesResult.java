/*
 * Game list reply wrapping GameInfo entries in a GacObjectList.
 */
package com.valtaren.gk.model.game;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 游戏列表
 */
public interface GamesResult extends GacRestObject {

	public GacObjectList<GameInfo> getGameList();
}
