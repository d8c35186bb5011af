/*
 * One recharge offer: a type, an rmb amount, the coin amount it gives, a reward id and a label
 * image URL.
 */
package com.valtaren.gk.model.store;

import com.valtaren.gk.model.GacRestObject;

public interface RechargeInfoItem extends GacRestObject {

	public int getType();
	public void setType(int type);
	public int getRmb();
	public void setRmb(int rmb);
	public int getBcoin();
	public void setBcoin(int bcoin);
	public String getRewardId();
	public void setRewardId(String rewardId);
	public String getLabelUrl();
	public void setLabelUrl(String labelUrl);
}
