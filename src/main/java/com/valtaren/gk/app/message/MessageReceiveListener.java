package com.valtaren.gk.app.message;

/**
 * 收到新消息后通知未读数
 */
public interface MessageReceiveListener {

    public void onMessageReceiveListener(int num);
}
