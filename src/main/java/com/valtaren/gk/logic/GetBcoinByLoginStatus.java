/*
 * Server answer for the login coin status, read through its status key.
 */
package com.valtaren.gk.logic;

import com.valtaren.gk.model.GacRestObject;

/**
 * 连续登录领取游戏币的结果
 */
public interface GetBcoinByLoginStatus extends GacRestObject {

    public int getStatus();
}
