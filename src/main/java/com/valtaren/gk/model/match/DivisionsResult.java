/*
 * Division list reply wrapping Divisions entries in a GacObjectList.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 赛区列表
 */
public interface DivisionsResult extends GacRestObject {

	public GacObjectList<Divisions> getDivisions();
}
