/*
 * Weibo login reply with the same access-token and rk-uid pair as the guest login.
 */
package com.valtaren.gk.model.login;

import com.valtaren.gk.model.GacRestObject;

/**
 * 微博登录结果
 */
public interface WeiboLoginResult extends GacRestObject {

	public String getAccessToken();

	public String getRkUid();
}
