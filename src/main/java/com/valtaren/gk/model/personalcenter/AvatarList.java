/*
 * Avatar choices reply wrapping Avatar entries in a GacObjectList.
 */
package com.valtaren.gk.model.personalcenter;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 可选头像列表
 */
public interface AvatarList extends GacRestObject {

	public GacObjectList<Avatar> getAvatarList();
}
