/*
 * One selectable avatar, given only as its image URL.
 */
package com.valtaren.gk.model.personalcenter;

import com.valtaren.gk.model.GacRestObject;

/**
 * 可选头像
 */
public interface Avatar extends GacRestObject {

	public String getAvatarUrl();
}
