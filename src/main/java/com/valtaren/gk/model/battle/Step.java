/*
 * One stage of a competition system, with a name and an inning count; SignUp lists them in order.
 */
package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 赛制中的一个阶段
 */
public interface Step extends GacRestObject {

	public String getName();

	public int getInning();
}
