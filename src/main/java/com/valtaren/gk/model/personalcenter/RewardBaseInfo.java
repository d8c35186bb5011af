/*
 * One prize order: its id, prize name, icon and time, an int type and status with a reason text,
 * the recipient's contact and postal details, and post and delivery status strings.
 */
package com.valtaren.gk.model.personalcenter;

import com.valtaren.gk.model.GacRestObject;

/**
 * 实物奖品
 */
public interface RewardBaseInfo extends GacRestObject {

	public String getOrderId();

	public String getRewardName();

	public String getRewardIcon();

	public String getRewardTime();

	public int getRewardType();

	public int getRewardStatus();

	public String getReasonDesc();

	public String getName();

	public String getMobile();

	public String getQq();

	public String getAddress();

	public String getPostcode();

	public String getPostStatus();

	public String getExpressDelivery();
}
