/*
 * One match: its ids, name and type, flags, demand and limit texts, player bounds, time, status
 * and MatchReward. The related player count is the only value with a setter, so a held Match can
 * have that count changed in place.
 */
package com.valtaren.gk.model.match;

import com.valtaren.gk.model.GacRestObject;

/**
 * 比赛
 */
public interface Match extends GacRestObject {

	public String getMatchId();

	public String getDivisionId();

	public String getCompetitionSystemId();

	public String getMatchName();

	public int getMatchType();

	public boolean getPrimary();

	public boolean getIsActivityMatch();

	public String getMatchDemand();

	public String getMatchLimit();

	public int getMatchMinPlayerNum();

	public int getMatchMaxPlayerNum();

	public int getMatchRelatedPlayerNum();

	public void setMatchRelatedPlayerNum(int match_related_player_num);

	public long getMatchTime();

	public int getMatchStatus();

	public MatchReward getMatchReward();
}
