/*
 * Hot events reply: HotEventItem entries alongside an int interval and the server time as a
 * double.
 */
package com.valtaren.gk.model.event;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 热门活动
 */
public interface HotEvent extends GacRestObject {

	public GacObjectList<HotEventItem> getEventList();

	public int getInterval();

	public double getServerTime();
}
