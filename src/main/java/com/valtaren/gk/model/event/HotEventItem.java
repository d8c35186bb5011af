/*
 * One hot event, given as a label and the URL it points to.
 */
package com.valtaren.gk.model.event;

import com.valtaren.gk.model.GacRestObject;

/**
 * 一个热门活动
 */
public interface HotEventItem extends GacRestObject {

	public String getEventLabel();

	public String getEventUrl();
}
