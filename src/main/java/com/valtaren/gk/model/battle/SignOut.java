package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 退出报名
 */
public interface SignOut extends GacRestObject {
}
