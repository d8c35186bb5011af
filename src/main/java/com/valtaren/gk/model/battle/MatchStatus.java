/*
 * Plain mutable holder: reSet overwrites all three values at once and the getters read them back.
 * Fields start at 0 until the first reSet, and no value is range-checked.
 */
package com.valtaren.gk.model.battle;

/**
 * 当前比赛进行到的阶段、轮、局；每局结果（NonFreeBattleResult）返回后重置，
 * 下一次请求时再带给服务器。
 */
public class MatchStatus {
	private int step;
	private int round;
	private int inning;

	public void reSet(int step, int round, int inning) {
		this.step = step;
		this.round = round;
		this.inning = inning;
	}

	public int getStep() {
		return step;
	}

	public int getRound() {
		return round;
	}

	public int getInning() {
		return inning;
	}
}
