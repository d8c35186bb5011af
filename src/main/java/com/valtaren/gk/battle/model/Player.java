/*
 * Holds a player's nickname, rkUid and avatar Uri; Participant copies these three fields by hand,
 * so a field added here does not reach a seat.
 */
package com.valtaren.gk.battle.model;

import android.net.Uri;

/**
 * 玩家信息, as sent with the login.
 */
public class Player {
	private String nickname;
	private String rkUid;
	private Uri avatar;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRkUid() {
		return rkUid;
	}

	public void setRkUid(String rkUid) {
		this.rkUid = rkUid;
	}

	public Uri getAvatar() {
		return avatar;
	}

	public void setAvatar(Uri avatar) {
		this.avatar = avatar;
	}
}
