/*
 * Handles the login reply: rc equal to the string "0" posts onLoginSuccess, anything else posts
 * onLoginFailed with the server's msg, both through battleHelper.handler.
 */
package com.valtaren.gk.battle;

import com.valtaren.gk.battle.listener.OnLoginListener;
import com.valtaren.gk.battle.model.SysMessageHandler;
import com.valtaren.gk.battle.tools.XLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgHandlerLogin extends SysMessageHandler {

	public MsgHandlerLogin(String action, BattleHelper battleHelper) {
		super(action, battleHelper);
	}

	@Override
	public void handleMessage(JSONObject sys_data) throws JSONException {
		if (sys_data.getString("rc").equals("0")) {
			notifySuccess();
		} else {
			notifyFailed(sys_data.getString("msg"));
		}
	}

	private final String TAG = "valtaren";

	private void notifyFailed(final String msg) {
		XLog.i(TAG, "=============================================对战服务器登录失败!");

		// The listener is read now on the receive thread, so the one captured here is called even
		// if it is replaced before the post runs.
		final OnLoginListener listener = battleHelper.onLoginListener;
		battleHelper.handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onLoginFailed(msg);
			}
		});
	}

	private void notifySuccess() {
		XLog.i(TAG, "=============================================对战服务器登录成功!");

		final OnLoginListener listener = battleHelper.onLoginListener;
		battleHelper.handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onLoginSuccess();
			}
		});
	}
}
