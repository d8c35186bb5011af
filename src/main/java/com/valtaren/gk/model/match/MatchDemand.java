/*
 * Entry-condition reply carrying a single description string.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacRestObject;

/**
 * 参赛条件
 */
public interface MatchDemand extends GacRestObject {

	public String getDemandDesc();
}
