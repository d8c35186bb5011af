package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 达标赛最终结果（界面直接读 JSON）
 */
public interface ComplianceFinalResult extends GacRestObject {
}
