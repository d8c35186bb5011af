package com.valtaren.gk.battle.listener;

/**
 * 对战服务器连接状态. Called on the main thread.
 */
public interface OnConnectListener {
	public void preConnect();

	public void onConnectSuccess();

	public void onConnectionFail();

	public void onDisconnected();
}
