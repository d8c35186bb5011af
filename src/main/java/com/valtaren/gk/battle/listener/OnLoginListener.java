package com.valtaren.gk.battle.listener;

/**
 * 对战服务器登录结果.
 */
public interface OnLoginListener {
	public void onLoginSuccess();

	public void onLoginFailed(String cause);
}
