/*
 * A pair of an int type and an untyped payload, passed through NotificationCenter to observers
 * such as GKClient. The constants group type codes by range: 1-6 for session events such as token
 * expiry and login, 100-112 for single user or game profile fields, and 1000-1009 for visibility,
 * room and socket events. Single codes cover third-party login, the store tab, tab changes and
 * upgrades. A receiver switches on getType and casts the payload to whatever that type carries.
 */
package com.valtaren.gk;

public class NotificationItem {
	
	public static final int TYPE_TOKEN_EXPIRED = 0x01;
	
	public static final int TYPE_REFRESH_SCORE = 0x03;
	
	public static final int TYPE_REPLACE_SCORE = 0x04;
	
	public static final int TYPE_LOGIN_FINISH = 0x05;
	
	public static final int TYPE_INSTALLAPP_FINISH = 0x06;
	
	/**
	 * Codes 100-112 each name one user or game profile field.
	 */
	public static final int TYPE_NICKNAME = 100;
	public static final int TYPE_AVATAR = 101;
	public static final int TYPE_BCOIN = 102;
	public static final int TYPE_USER_LEVEL_TITLE = 103;
	public static final int TYPE_USER_EXP = 104;
	public static final int TYPE_USER_CEIL_LEVEL_EXP = 105;
	public static final int TYPE_CURR_GAME_LEVEL_TITLE = 106;
	public static final int TYPE_CURR_GAME_EXP = 107;
	public static final int TYPE_CURR_GAME_CEIL_LEVEL_EXP = 108;
	public static final int TYPE_CURR_GAME_MASTER_SCORE = 109;
	public static final int TYPE_FEEDBACK = 110;
	public static final int TYPE_GAME_IQ = 111;
	public static final int TYPE_INGOT = 112;
	
	/**
	 * Codes from 1000 cover app and activity visibility, room and socket events.
	 */
	public static final int TYPE_GAME_APP_VISIBILITY_CHANGED = 1000;
	public static final int TYPE_GAME_ACTIVITY_VISIBILITY_CHANGED = 1001;
	public static final int TYPE_ROOM_ONLEFTROOM = 1002;
	public static final int TYPE_ROOM_ONROOMFULL = 1003;
	public static final int TYPE_ROOM_ONROOMCREATE = 1004;
	public static final int TYPE_ROOM_ONROOMCREATEFAILED = 1005;
	public static final int TYPE_ROOM_ONPEERJOINED = 1006;
	public static final int TYPE_ROOM_ONPEERLEFT = 1007;
	public static final int TYPE_SOCKET_DISCONNECT = 1008;
	public static final int TYPE_APP_VISIBILITY_CHANGED = 1009;
	public static final int TYPE_APPLICATION_UPGRADE = 5001;
	
	// tab's activity change
	public static final int TYPE_CHANGE_TAB = 4001;
	
	public static final int TYPE_GOTO_STORE_TAB = 3001;
	
	public static final int TYPE_THIRD_PART_ACCOUNT_LOGIN = 2001;
	
	/**
	 * The default constructor leaves type at 0, which matches no constant here, and message at
	 * null.
	 */
	private int type;
	
	/**
	 * Untyped payload that each receiver casts by type; GKClient, for example, unboxes the
	 * TYPE_TOKEN_EXPIRED message as an Integer code.
	 */
	private Object message;

	public NotificationItem() {
		super();
	}

	public NotificationItem(int type, Object message) {
		super();
		this.type = type;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getMessage() {
		return message;
	}

	public void setMessage(Object message) {
		this.message = message;
	}
	
}
