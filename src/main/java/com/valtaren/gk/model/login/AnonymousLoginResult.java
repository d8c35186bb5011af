/*
 * Guest login reply carrying an access token and an rk uid.
 */
package com.valtaren.gk.model.login;

import com.valtaren.gk.model.GacRestObject;

/**
 * 游客登录结果
 */
public interface AnonymousLoginResult extends GacRestObject {

	public String getAccessToken();

	public String getRkUid();
}
