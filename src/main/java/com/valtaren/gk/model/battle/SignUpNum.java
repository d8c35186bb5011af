package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 报名人数
 */
public interface SignUpNum extends GacRestObject {
}
