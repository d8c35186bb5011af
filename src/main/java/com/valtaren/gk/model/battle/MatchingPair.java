package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 配对结果
 */
public interface MatchingPair extends GacRestObject {
}
