/*
 * Response of the online coin claim: a status, plus the wait time and coin amount of the next
 * award, each with a paired getter and setter.
 */
package com.valtaren.gk.model.store;

import com.valtaren.gk.model.GacRestObject;

/**
 * 在线获取游戏币 返回数据
 *
 */
public interface GetBcoinByOnline extends GacRestObject {

	/**
	 * 获取状态
	 *
	 */
	public int getStatus();

	public void setStatus(int status);

	/**
	 * 下次获取所需要的时间
	 *
	 */
	public int getNextAwardTime();

	public void setNextAwardTime(int nextAwardTime);

	/**
	 * 下次获取的奖励
	 *
	 */
	public int getNextAwardBcoin();

	public void setNextAwardBcoin(int nextAwardBcoin);

}
