package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 定时赛报名
 */
public interface SignUpFixedTime extends GacRestObject {
}
