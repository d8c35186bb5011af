/*
 * One exchangeable reward as the client reads it: identity, type, name and icon, the gold price,
 * and limit data (count, description, flag, type, minimum and remaining count). Every field has a
 * getter and a setter of the same type, so a response object can be filled and read back the same
 * way.
 */
package com.valtaren.gk.model.store;

import com.valtaren.gk.model.GacRestObject;

public interface IngotExchange extends GacRestObject {
	public String getRewardId();

	public void setRewardId(String rewardId);

	public int getRewardType();

	public void setRewardType(int rewardType);

	public String getRewardName();

	public void setRewardName(String rewardName);

	public String getRewardIcon();

	public void setRewardIcon(String rewardIcon);

	public int getNeedGold();

	public void setNeedGold(int needGold);

	public int getLimitNum();

	public void setLimitNum(int limitNum);

	public String getLimitDesc();

	public void setLimitDesc(String limitDesc);

	public boolean getLimitFlag();

	public void setLimitFlag(boolean limit_flag);

	public String getLimitType();

	public void setLimitType(String limit_type);

	public int getLimitMinNum();

	public void setLimitMinNum(int limit_min_num);

	public int getRemainNum();

	public void setRemainNum(int remain_num);
}
