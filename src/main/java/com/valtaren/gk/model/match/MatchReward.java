/*
 * A match's reward. Its icon is an int here, unlike the String icons elsewhere; the reward text
 * and a URL come with it.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacRestObject;

/**
 * 比赛奖励（Match.getMatchReward）
 */
public interface MatchReward extends GacRestObject {

	public int getIcon();

	public String getReward();

	public String getUrl();
}
