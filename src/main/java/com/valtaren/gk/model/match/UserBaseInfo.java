/*
 * A user's nickname and avatar.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacRestObject;

/**
 * 用户基本信息
 */
public interface UserBaseInfo extends GacRestObject {

	public String getNickname();

	public String getAvatar();
}
