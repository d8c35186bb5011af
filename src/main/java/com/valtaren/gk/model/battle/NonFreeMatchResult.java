package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 非自由赛比赛结果
 */
public interface NonFreeMatchResult extends GacRestObject {
}
