/*
 * Result of one compliance-match game, exposing only whether it was won.
 */
package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 达标赛一局的结果
 */
public interface ComplianceSingleResult extends GacRestObject {

	public boolean getWin();
}
