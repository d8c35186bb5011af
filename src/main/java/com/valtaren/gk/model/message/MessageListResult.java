/*
 * Message list reply wrapping MessageResult entries in a GacObjectList.
 */
package com.valtaren.gk.model.message;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 消息列表
 */
public interface MessageListResult extends GacRestObject {

	public GacObjectList<MessageResult> getMessageList();
}
