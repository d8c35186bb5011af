/*
 * Wraps the catalog of exchangeable rewards as one GacObjectList of IngotExchange entries, read
 * and replaced whole.
 */
package com.valtaren.gk.model.store;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

public interface IngotExchangeList extends GacRestObject {
	/**
	 * 奖品列表
	 */
	public GacObjectList<IngotExchange> getRewardList();

	public void setRewardList(GacObjectList<IngotExchange> list);
}
