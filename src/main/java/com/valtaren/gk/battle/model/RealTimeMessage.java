/*
 * Pairs the sender's rkUid with the bytes received; the array is kept as passed in, not copied.
 */
package com.valtaren.gk.battle.model;

/**
 * 对战中收到的用户数据: the sender's rk_uid and the bytes it sent.
 */
public class RealTimeMessage {
	private String rkUid;
	private byte[] messageData;

	public RealTimeMessage(String rkUid, byte[] messageData) {
		this.rkUid = rkUid;
		this.messageData = messageData;
	}

	public String getRkUid() {
		return rkUid;
	}

	public byte[] getMessageData() {
		return messageData;
	}
}
