package com.valtaren.gk.model.login;

import com.valtaren.gk.model.GacRestObject;

/**
 * QQ 登录结果
 */
public interface QqLoginResult extends GacRestObject {
}
