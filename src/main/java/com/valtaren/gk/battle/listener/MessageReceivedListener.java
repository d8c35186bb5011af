package com.valtaren.gk.battle.listener;

import com.valtaren.gk.battle.model.RealTimeMessage;

/**
 * 收到对战中其他玩家发来的数据.
 */
public interface MessageReceivedListener {
	public void onMessageReceived(RealTimeMessage message);
}
