/*
 * The server's pointer to the next game, whose three values line up with the arguments of
 * MatchStatus.reSet.
 */
package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 非自由赛一局的结果：下一局所在的阶段、轮、局
 */
public interface NonFreeBattleResult extends GacRestObject {

	public int getStep();

	public int getRound();

	public int getInning();
}
