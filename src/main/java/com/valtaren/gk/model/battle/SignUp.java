/*
 * Sign-up reply: the match id and its Match, the stages as Step items, the socket ip and port, and
 * the battle player count.
 */
package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.match.Match;

/**
 * 报名结果
 */
public interface SignUp extends GacRestObject {

	public String getMatchId();

	public Match getMatchInfo();

	public GacObjectList<Step> getProgressInfo();

	public String getSocketIp();

	public int getSocketPort();

	public int getBattlePlayerNum();
}
