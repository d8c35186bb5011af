/*
 * One division: an id paired with its display name.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacRestObject;

/**
 * 赛区
 */
public interface Divisions extends GacRestObject {

	public String getDivisionId();

	public String getDivisionName();
}
