package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 一轮的结果
 */
public interface RoundResult extends GacRestObject {
}
