/*
 * One awarded item, given as a URL and a count.
 */
package com.valtaren.gk.model.medal;

import com.valtaren.gk.model.GacRestObject;

/**
 * 勋章奖励中的一项
 */
public interface MedalAwardInfo extends GacRestObject {

	public String getUrl();

	public int getNum();
}
