/*
 * Prize list reply wrapping RewardBaseInfo entries in a GacObjectList.
 */
package com.valtaren.gk.model.personalcenter;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 实物奖品列表
 */
public interface RewardList extends GacRestObject {

	public GacObjectList<RewardBaseInfo> getRewardList();
}
