/*
 * Medal award reply listing MedalAwardInfo items.
 */
package com.valtaren.gk.model.medal;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 勋章奖励
 */
public interface MedalAward extends GacRestObject {

	public GacObjectList<MedalAwardInfo> getAwards();
}
