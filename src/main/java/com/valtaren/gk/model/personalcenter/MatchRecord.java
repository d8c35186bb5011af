/*
 * Champion and non-champion counts, both for today and in total.
 */
package com.valtaren.gk.model.personalcenter;

import com.valtaren.gk.model.GacRestObject;

/**
 * 比赛战绩
 */
public interface MatchRecord extends GacRestObject {

	public int getChampionNumToday();

	public int getNonChampionNumToday();

	public int getChampionNum();

	public int getNonChampionNum();
}
