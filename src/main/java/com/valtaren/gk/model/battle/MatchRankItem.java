/*
 * One player in a MatchRank list, keyed by rk uid, with rank, nickname, bargain value and avatar.
 */
package com.valtaren.gk.model.battle;

import com.valtaren.gk.model.GacRestObject;

/**
 * 排名中的一名玩家
 */
public interface MatchRankItem extends GacRestObject {

	public String getRkUid();

	public int getRank();

	public String getNickname();

	public int getBargain();

	public String getAvatar();
}
