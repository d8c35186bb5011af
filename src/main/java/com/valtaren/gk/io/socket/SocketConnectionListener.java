/*
 * Callbacks through which a socket session reports connect success, failure and disconnection.
 */
package com.valtaren.gk.io.socket;

public interface SocketConnectionListener {
	
	public void onConnectionComplete();
	public void onConnectionFail();
	public void onDisconnected();

}
