/*
 * Reply to signing up for a timed match: the Match plus the countdown to its start.
 */
package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.match.Match;

/**
 * 定时赛报名
 */
public interface SignUpFixedTime extends GacRestObject {

	public Match getMatchInfo();

	/** 距开赛的秒数 */
	public int getLeftTime();
}
