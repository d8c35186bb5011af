/*
 * Answers the match.* requests and user.get_record_iq, keeping the player's sign-up as a "sign_up"
 * object on the user's JSON. Signing up copies the chosen match and checks the player's bcoin
 * against max_bcoin and the fee, naming another level on failure. It then deducts the fee and
 * stores it. Except for sign-up, sign-out and check_user_match, every call fails with 10001 unless
 * its match_id equals the stored one. Results parse battle_score and update streaks, iq, win
 * counts and the sign-up's totals. Ranks place the user ahead of the first listed player whose
 * score it reaches. Signing out before the battle starts gives back the fee.
 */
package com.valtaren.gk.stub;

import static com.valtaren.gk.stub.Api.copy;
import static com.valtaren.gk.stub.Api.objects;
import static com.valtaren.gk.stub.GameServerStub.fail;
import static com.valtaren.gk.stub.GameServerStub.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Map;

/**
 * Part of the game server stand-in (see GameServerStub): the match.* methods, the match list and
 * the battle results. A sign-up names the battle stand-in's address; a result follows the scores
 * the game submitted in battle_score, {"my_score": n, "opponent_score": m}.
 */
final class MatchApi {

	/** Sign-up failure codes the app handles itself (FailedSignUpDialog). */
	static final int RET_NOT_ENOUGH_BCOIN = 10005;
	static final int RET_OVER_BCOIN_LIMIT = 12019;

	private MatchApi() {
	}

	/** Answers match.* and user.get_record_iq. */
	static JSONObject answer(GameServerStub s, String method, Map<String, String> p, JSONObject me) throws JSONException {
		if ("match.sign_up".equals(method)) {
			return signUp(s, p.get("competition_system_id"), me);
		}
		if ("match.sign_up_fixedtime".equals(method)) {
			JSONObject answer = signUp(s, p.get("competition_system_id"), me);
			answer.remove("switch_competition_system_id"); // a fixed-time match has no other level to switch to
			JSONObject match = answer.optJSONObject("match_info");
			if (match != null) {
				// start_time is the match's daily start, "HH:mm" or "HH:mm:ss" local time.
				LocalDateTime now = LocalDateTime.now();
				LocalDateTime start = now.toLocalDate().atTime(LocalTime.parse(match.getString("start_time")));
				answer.put("left_time", Duration.between(now, start.isAfter(now) ? start : start.plusDays(1)).getSeconds());
			}
			return answer;
		}
		if ("match.check_user_match".equals(method)) {
			return ok();
		}
		if (method.endsWith("sign_out")) {
			JSONObject signUp = me.optJSONObject("sign_up");
			me.remove("sign_up");
			if (signUp != null && !signUp.optBoolean("started")) {
				// Leaving before the battle starts gives the fee back.
				return Api.addBcoin(ok(), me, signUp.getInt("fee"));
			}
			return ok();
		}
		JSONObject signUp = me.optJSONObject("sign_up");
		if (signUp == null || !signUp.getString("match_id").equals(p.get("match_id"))) {
			return fail(10001, "未报名该比赛");
		}
		JSONObject match = signUp.getJSONObject("match_info");
		if ("user.get_record_iq".equals(method)) {
			JSONObject player = player(s, p.get("player_uid"));
			return ok().put("game_iq", player.optInt("game_iq")).put("bargain", player.optInt("bargain"))
					.put("champion_num", player.optInt("champion_num"))
					.put("non_champion_num", player.optInt("non_champion_num"));
		}
		if ("match.start_battle".equals(method)) {
			signUp.put("started", true).put("battle_id", p.get("battle_id"));
			return ok().put("demand_num", match.getInt("sign_up_bcoin"))
					.put("game_task_desc", "本局目标：得分超过对手");
		}
		if ("match.get_sign_up_num".equals(method)) {
			return ok().put("sign_up_num", match.optInt("match_related_player_num"));
		}
		if ("match.get_score_desc".equals(method)) {
			return ok().put("score_desc", match.getJSONObject("match_reward").getString("reward"));
		}
		if ("match.exchange_bargain".equals(method)) {
			int bcoin = Integer.parseInt(p.get("exchange_bcoin_num"));
			if (bcoin > me.getInt("bcoin")) {
				return fail(RET_NOT_ENOUGH_BCOIN, "比币不足");
			}
			me.put("bargain", me.optInt("bargain") + bcoin);
			return Api.addBcoin(ok(), me, -bcoin);
		}
		if ("match.get_match_rank".equals(method)) {
			return matchRank(s, me, signUp);
		}
		if ("match.get_attainment_final_result".equals(method)) {
			// is_opponent_left is "1" when the opponent left.
			boolean left = "1".equals(p.get("is_opponent_left"));
			int wins = signUp.optInt("wins") + (left ? 1 : 0);
			boolean attained = left || wins * 2 > inning(match);
			JSONObject answer = ok().put("win", attained).put("win_num", wins).put("inning", inning(match));
			me.remove("sign_up");
			return attained ? Api.addBcoin(answer, me, 30) : answer;
		}
		// The rest are battle results.
		JSONObject score = new JSONObject(p.get("battle_score"));
		int mine = score.getInt("my_score");
		int theirs = score.getInt("opponent_score");
		boolean win = mine > theirs;
		signUp.put("started", false);
		if ("match.get_free_result".equals(method)) {
			return freeResult(s, me, signUp, win, mine, theirs);
		}
		if ("match.get_activity_match_result".equals(method)) {
			return activityResult(s, me, signUp, win, mine);
		}
		if ("match.get_attainment_result".equals(method)) {
			signUp.put("wins", signUp.optInt("wins") + (win ? 1 : 0));
			return ok().put("win", win).put("result", mine + ":" + theirs);
		}
		if ("match.submit_score".equals(method)) {
			return nonFreeResult(me, signUp, win, mine, theirs);
		}
		return fail(1, "unknown method " + method);
	}

	private static JSONObject signUp(GameServerStub s, String competitionSystemId, JSONObject me) throws JSONException {
		JSONObject match = null;
		for (JSONObject m : objects(s.data().getJSONArray("matches"))) {
			if (m.getString("competition_system_id").equals(competitionSystemId)) {
				match = copy(m);
			}
		}
		if (match == null) {
			return fail(10002, "比赛不存在");
		}
		int fee = match.getInt("sign_up_bcoin");
		int bcoin = me.getInt("bcoin");
		if (bcoin > match.optInt("max_bcoin", Integer.MAX_VALUE)) {
			return fail(RET_OVER_BCOIN_LIMIT, "比币超过" + match.getInt("max_bcoin") + "，请参加更高级的比赛")
					.put("switch_competition_system_id", otherLevel(s, match, bcoin, true));
		}
		if (bcoin < fee) {
			return fail(RET_NOT_ENOUGH_BCOIN, "比币不足，报名需要" + fee + "比币")
					.put("switch_competition_system_id", otherLevel(s, match, bcoin, false));
		}
		JSONObject signUp = ok().put("match_id", match.getString("match_id") + "-" + me.getString("rk_uid"))
				.put("socket_ip", s.battleHost()).put("socket_port", s.battlePort())
				.put("battle_player_num", match.getInt("match_min_player_num"))
				.put("is_activity_match", match.getBoolean("is_activity_match"))
				.put("progress_info", match.getJSONArray("progress_info"))
				.put("match_info", match);
		me.put("sign_up", copy(signUp).put("fee", fee));
		return Api.addBcoin(signUp, me, -fee);
	}

	/**
	 * A match of the same type, a level up (higher fee) or down (lower fee), that the player's bcoin
	 * lets him enter; "" when there is none.
	 */
	private static String otherLevel(GameServerStub s, JSONObject match, int bcoin, boolean up) throws JSONException {
		for (JSONObject m : objects(s.data().getJSONArray("matches"))) {
			int fee = m.getInt("sign_up_bcoin");
			if (m.getInt("match_type") == match.getInt("match_type") && !m.getBoolean("is_activity_match")
					&& (up ? fee > match.getInt("sign_up_bcoin") : fee < match.getInt("sign_up_bcoin")) && fee <= bcoin
					&& bcoin <= m.optInt("max_bcoin", Integer.MAX_VALUE)) {
				return m.getString("competition_system_id");
			}
		}
		return "";
	}

	private static JSONObject freeResult(GameServerStub s, JSONObject me, JSONObject signUp, boolean win, int mine,
			int theirs) throws JSONException {
		int streak = win ? me.optInt("win_streak") + 1 : 0;
		me.put("win_streak", streak);
		me.put("highest_win_num", Math.max(streak, me.optInt("highest_win_num")));
		int bcoin = win ? 2 * signUp.getInt("fee") : 0;
		int iq = win ? 10 : -5;
		me.put("game_iq", me.getInt("game_iq") + iq);
		count(me, win);
		JSONArray rewards = new JSONArray();
		if (win) {
			for (JSONObject reward : objects(copy(s.data().getJSONArray("free_win_rewards")))) {
				rewards.put(reward.put("icon", s.url(reward.getString("icon"))));
			}
		}
		JSONObject answer = ok().put("win", win).put("result", mine + ":" + theirs).put("add_bcoin", bcoin)
				.put("add_game_iq", iq).put("task_desc", "得分超过对手").put("result_tips", win ? "恭喜获胜！" : "")
				.put("bcoin_required", signUp.getInt("fee")).put("reward_info", rewards)
				.put("highest_win_num", me.getInt("highest_win_num"));
		Api.addBcoin(answer, me, bcoin);
		answer.getJSONObject("user_update").put("game_iq", me.getInt("game_iq"));
		return answer;
	}

	private static JSONObject activityResult(GameServerStub s, JSONObject me, JSONObject signUp, boolean win,
			int mine) throws JSONException {
		JSONObject activity = s.data().getJSONObject("activity_match");
		int streak = win ? signUp.optInt("streak") + 1 : 0;
		int total = signUp.optInt("total_score") + mine;
		signUp.put("streak", streak).put("total_score", total);
		me.put("activity_score", total);
		me.put("activity_streak", Math.max(streak, me.optInt("activity_streak")));
		JSONArray ranks = new JSONArray();
		int myRank = 0;
		int rank = 1;
		for (JSONObject player : objects(s.data().getJSONArray("players"))) {
			if (myRank == 0 && total >= player.optInt("activity_score")) {
				myRank = rank++;
				ranks.put(activityRank(me, myRank));
			}
			ranks.put(activityRank(player, rank++));
		}
		if (myRank == 0) {
			myRank = rank;
			ranks.put(activityRank(me, myRank));
		}
		return ok().put("win", win).put("continuous_battle_win_num", streak).put("add_score", mine)
				.put("total_score", total).put("my_rank", myRank).put("players_num", ranks.length())
				.put("left_time", activity.getLong("left_time")).put("threshold_time", activity.getLong("threshold_time"))
				.put("bcoin_required", signUp.getInt("fee")).put("activity_rank", ranks)
				.put("reward_info", new JSONArray()).put("result_tips", win ? "连胜" + streak + "场" : "");
	}

	private static JSONObject activityRank(JSONObject player, int rank) throws JSONException {
		return new JSONObject().put("rk_uid", player.getString("rk_uid")).put("nickname", player.getString("nickname"))
				.put("rank", rank).put("score", player.optInt("activity_score"))
				.put("highest_win_num", player.optInt("activity_streak"));
	}

	private static JSONObject nonFreeResult(JSONObject me, JSONObject signUp, boolean win, int mine, int theirs)
			throws JSONException {
		int inning = signUp.optInt("inning", 1);
		int bargain = signUp.optInt("bargain") + mine;
		signUp.put("bargain", bargain).put("inning", inning + 1);
		count(me, win);
		JSONArray rows = new JSONArray()
				.put(new JSONObject().put("rank", win ? 1 : 2).put("nickname", me.getString("nickname"))
						.put("bargain", mine).put("accu_bargain", bargain))
				.put(new JSONObject().put("rank", win ? 2 : 1).put("nickname", "对手").put("bargain", theirs)
						.put("accu_bargain", theirs));
		return ok().put("step", 1).put("round", 1).put("inning", inning).put("win", win)
				.put("result", mine + ":" + theirs).put("battle_result_list", rows);
	}

	private static JSONObject matchRank(GameServerStub s, JSONObject me, JSONObject signUp) throws JSONException {
		JSONArray list = new JSONArray();
		int mine = signUp.optInt("bargain");
		int rank = 1;
		int myRank = 0;
		for (JSONObject player : objects(s.data().getJSONArray("players"))) {
			int bargain = player.optInt("match_win_week");
			if (myRank == 0 && mine >= bargain) {
				myRank = rank;
				list.put(rankItem(s, me, rank++, mine));
			}
			list.put(rankItem(s, player, rank++, bargain));
		}
		if (myRank == 0) {
			myRank = rank;
			list.put(rankItem(s, me, rank, mine));
		}
		return ok().put("match_rank", myRank).put("match_player_num", list.length()).put("match_rank_list", list);
	}

	private static JSONObject rankItem(GameServerStub s, JSONObject player, int rank, int bargain) throws JSONException {
		return new JSONObject().put("rk_uid", player.getString("rk_uid")).put("nickname", player.getString("nickname"))
				.put("avatar", s.url(player.getString("avatar"))).put("rank", rank).put("bargain", bargain)
				.put("status", rank <= 3 ? 1 : 2);
	}

	private static JSONObject player(GameServerStub s, String uid) throws JSONException {
		JSONObject user = s.user(uid);
		if (user != null) {
			return user;
		}
		for (JSONObject player : objects(s.data().getJSONArray("players"))) {
			if (player.getString("rk_uid").equals(uid)) {
				return player;
			}
		}
		// A player the server doesn't know (the battle stand-in's own seat) has no record yet.
		return new JSONObject();
	}

	private static int inning(JSONObject match) throws JSONException {
		return match.getJSONArray("progress_info").getJSONObject(0).getInt("inning");
	}

	private static void count(JSONObject me, boolean win) throws JSONException {
		String key = win ? "champion_num" : "non_champion_num";
		me.put(key, me.optInt(key) + 1);
		me.put(key + "_today", me.optInt(key + "_today") + 1);
	}
}
