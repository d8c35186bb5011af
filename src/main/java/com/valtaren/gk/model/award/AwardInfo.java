/*
 * Award description with a title and its levels, each level an AwardInfoItem in a GacObjectList.
 */
package com.valtaren.gk.model.award;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 奖励说明
 */
public interface AwardInfo extends GacRestObject {

	public String getTitle();

	public GacObjectList<AwardInfoItem> getLevelInfo();
}
