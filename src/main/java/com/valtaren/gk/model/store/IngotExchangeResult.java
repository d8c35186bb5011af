/*
 * Result of one exchange: the order id it created and the remaining count afterward.
 */
package com.valtaren.gk.model.store;

import com.valtaren.gk.model.GacRestObject;

/**
 * 兑换返回数据
 */
public interface IngotExchangeResult extends GacRestObject {

	public String getOrderId();

	public void setOrderId(String orderId);

	public int getRemainNum();

	public void setRemainNum(int remain_num);

}
