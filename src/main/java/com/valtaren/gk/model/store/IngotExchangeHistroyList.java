/*
 * Wraps the exchange history as one reward list of IngotExchangeHistroy records, with getter and
 * setter of the same list type.
 */
package com.valtaren.gk.model.store;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

public interface IngotExchangeHistroyList extends GacRestObject {
	/**
	 * 奖品列表
	 */
	public GacObjectList<IngotExchangeHistroy> getRewardList();

	public void setRewardList(GacObjectList<IngotExchangeHistroy> list);
}
