/*
 * One past exchange record: the reward's identity, type and name, the order id it produced, a
 * numeric status with its text form, and a time held as a long.
 */
package com.valtaren.gk.model.store;

import com.valtaren.gk.model.GacRestObject;

public interface IngotExchangeHistroy extends GacRestObject {
	public String getRewardId();

	public void setRewardId(String rewardId);

	public int getRewardType();

	public void setRewardType(int rewardType);

	public String getRewardName();

	public void setRewardName(String rewardName);

	public int getStatus();

	public void setStatus(int status);

	public String getOrderId();

	public void setOrderId(String orderId);

	public long getTime();

	public void setTime(long time);

	public String getStatusDesc();

	public void setStatusDesc(String status_desc);
}
