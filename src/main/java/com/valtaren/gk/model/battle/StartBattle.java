/*
 * Start-of-battle reply carrying a demand count and the game task text.
 */
package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 开始对战
 */
public interface StartBattle extends GacRestObject {

	public int getDemandNum();

	public String getGameTaskDesc();
}
