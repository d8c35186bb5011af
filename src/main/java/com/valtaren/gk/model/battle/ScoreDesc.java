package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 积分说明
 */
public interface ScoreDesc extends GacRestObject {
}
