/*
 * One message: sender avatar and nickname, a long send time, the content and a URL.
 */
package com.valtaren.gk.model.message;

import com.valtaren.gk.model.GacRestObject;

/**
 * 一条消息
 */
public interface MessageResult extends GacRestObject {

	public String getSenderAvatar();

	public String getSenderNickname();

	public long getSendTime();

	public String getMessageContent();

	public String getMessageUrl();
}
