/*
 * Base for handlers of system messages: each one is made for one action string and is given the
 * BattleHelper to act on, and subclasses decide what handleMessage does with the JSON.
 */
package com.valtaren.gk.battle.model;

import com.valtaren.gk.battle.BattleHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息处理器: handles the type-0 messages whose "action" equals its own.
 */
public abstract class SysMessageHandler {
	private String action;
	protected BattleHelper battleHelper;

	public SysMessageHandler(String action, BattleHelper battleHelper) {
		this.action = action;
		this.battleHelper = battleHelper;
	}

	public String getAction() {
		return action;
	}

	public abstract void handleMessage(JSONObject sys_data) throws JSONException;
}
