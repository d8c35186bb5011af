/*
 * Holds the recharge offers as one list of RechargeInfoItem entries, read and replaced whole.
 */
package com.valtaren.gk.model.store;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

public interface RechargeInfo extends GacRestObject {

	public GacObjectList<RechargeInfoItem> getInfo();
	public void setInfo(GacObjectList<RechargeInfoItem> rechargeInfo);
}
