/*
 * Picks the answer for a logged-in call by its method name, building it with ok() or fail() from
 * seed data in s.data(). It reads and changes the caller's user object me, so later calls see
 * earlier ones: taken login days, submitted reward forms and the last rank seen on each board.
 * Calls not handled here go to HallApi, then StoreApi, and match.* or user.get_record_iq go to
 * MatchApi; anything else fails with ret 1. Seed arrays are copied before URLs are made absolute,
 * so the shared data keeps its relative paths.
 */
package com.valtaren.gk.stub;

import static com.valtaren.gk.stub.GameServerStub.fail;
import static com.valtaren.gk.stub.GameServerStub.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the game server stand-in (see GameServerStub): one answer per `method` the app sends,
 * computed from the request and the stand-in's in-memory state. stubs/API.md lists them.
 */
final class Api {

	private Api() {
	}

	static JSONObject answer(GameServerStub s, String method, Map<String, String> p, JSONObject me) throws JSONException {
		JSONObject data = s.data();
		if ("user.get_last_game".equals(method)) {
			if (p.containsKey("game")) {
				me.put("last_game", p.get("game"));
				return ok();
			}
			return ok().put("game", me.optString("last_game"));
		}
		if ("game.add_game".equals(method)) {
			// The stand-in can't verify a game's signature.
			return ok().put("sig_confirm", false);
		}
		if ("event.get_hot".equals(method)) {
			JSONObject event = copy(data.getJSONObject("hot_event"));
			for (JSONObject item : objects(event.getJSONArray("event_list"))) {
				item.put("event_url", s.url(item.getString("event_url")));
			}
			return merge(ok(), event).put("server_time", System.currentTimeMillis() / 1000d);
		}
		if ("clientupdate.is_updated".equals(method)) {
			JSONObject upgrade = data.getJSONObject("upgrade");
			boolean newer = Integer.parseInt(p.get("version_code")) < upgrade.getInt("version_code");
			return ok().put("has_new_version", newer ? 1 : 0)
					.put("compulsory_upgrade", newer ? upgrade.getInt("compulsory_upgrade") : 0)
					.put("apk_url", s.url(upgrade.getString("apk_url")))
					.put("update_content", upgrade.getString("update_content"))
					.put("version_name_config", upgrade.getString("version_name_config"));
		}
		if ("rank.rank_list".equals(method)) {
			return rank(s, me, p.get("rank_type"));
		}
		if ("user.get_iq_rank".equals(method)) {
			JSONObject answer = rank(s, me, "iq");
			return answer.put("history_highest_iq_rank", me.getInt("history_highest_iq_rank"));
		}
		if ("suggest.help".equals(method)) {
			return ok().put("help", data.getString("help"));
		}
		if ("suggest.about_us".equals(method)) {
			return ok().put("about_us", data.getString("about_us"));
		}
		if ("suggest.submit".equals(method) || "statistics.client_log".equals(method)) {
			s.kept.put(new JSONObject(p));
			return ok();
		}
		if ("bag.bag_list".equals(method)) {
			JSONArray bag = copy(data.getJSONArray("bag_list"));
			for (JSONObject item : objects(bag)) {
				item.put("icon", s.url(item.getString("icon")));
			}
			return ok().put("bag_list", bag);
		}
		if ("entity_reward.get_list".equals(method)) {
			return ok().put("reward_list", rewards(s, me));
		}
		if ("entity_reward.submit_info".equals(method)) {
			for (JSONObject reward : objects(rewards(s, me))) {
				if (reward.getString("order_id").equals(p.get("order_id"))) {
					for (String key : new String[] { "name", "mobile", "address", "postcode", "qq" }) {
						reward.put(key, p.get(key));
					}
					reward.put("reward_status", 2).put("post_status", "待发货");
					s.kept.put(new JSONObject(p));
					return ok();
				}
			}
			return fail(1, "订单不存在");
		}
		if ("activity.get_continue_login_bcoin".equals(method) || "activity.continue_login_bcoin".equals(method)) {
			JSONObject answer = ok();
			if (p.containsKey("login_days")) {
				Integer bcoin = loginBonus(s, me, Integer.parseInt(p.get("login_days")));
				if (bcoin == null) {
					return fail(1, "不能领取");
				}
				addBcoin(answer, me, 0);
			}
			JSONArray list = copy(data.getJSONArray("login_reward_list"));
			boolean canGet = false;
			for (JSONObject day : objects(list)) {
				int n = day.getInt("login_days");
				// 1: can be taken, 0: taken, 2: not reached yet
				int status = taken(me).has("" + n) ? 0 : n <= me.getInt("login_days") ? 1 : 2;
				day.put("status", status);
				canGet |= status == 1;
			}
			return answer.put("login_reward_list", list).put("can_get", canGet ? 1 : 0);
		}
		JSONObject answer = HallApi.answer(s, method, p, me);
		if (answer == null) {
			answer = StoreApi.answer(s, method, p, me);
		}
		if (answer != null) {
			return answer;
		}
		if (method.startsWith("match.") || "user.get_record_iq".equals(method)) {
			return MatchApi.answer(s, method, p, me);
		}
		return fail(1, "unknown method " + method);
	}

	private static JSONObject rank(GameServerStub s, JSONObject me, String type) throws JSONException {
		final String key = "iq".equals(type) ? "game_iq" : type;
		List<JSONObject> players = new ArrayList<JSONObject>();
		for (JSONObject player : objects(s.data().getJSONArray("players"))) {
			players.add(player);
		}
		for (JSONObject user : s.users()) {
			players.add(user);
		}
		Collections.sort(players, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt(key) - a.optInt(key);
			}
		});
		JSONArray all = new JSONArray();
		int myRank = 0;
		for (int i = 0; i < players.size(); i++) {
			JSONObject player = players.get(i);
			if (player == me) {
				myRank = i + 1;
			}
			all.put(new JSONObject().put("rk_uid", player.getString("rk_uid"))
					.put("nickname", player.getString("nickname"))
					.put("avatar", s.url(player.getString("avatar")))
					.put("rank", i + 1)
					.put("number", player.optInt(key))
					.put("game_iq", player.optInt("game_iq"))
					.put("game_level_title", player.optString("game_level_title"))
					.put("bcoin", player.optInt("bcoin"))
					.put("champion_num", player.optInt("champion_num"))
					.put("non_champion_num", player.optInt("non_champion_num")));
		}
		int best = me.getInt("history_highest_iq_rank");
		if ("game_iq".equals(key) && (best == 0 || myRank < best)) {
			me.put("history_highest_iq_rank", myRank);
		}
		// my_trend: places gained on this board since the player last looked at it (0 the first time)
		int trend = me.has("rank_" + type) ? me.getInt("rank_" + type) - myRank : 0;
		me.put("rank_" + type, myRank);
		return ok().put("all_players", all).put("my_trend", trend)
				.put("my_rank_desc", "我的排名：<font color='#ff9900'>第" + myRank + "名</font>");
	}

	/** Takes the login bonus of that day when it can be taken: the bcoin given, else null. */
	static Integer loginBonus(GameServerStub s, JSONObject me, int days) throws JSONException {
		if (days > me.getInt("login_days") || taken(me).has("" + days)) {
			return null;
		}
		taken(me).put("" + days, true);
		int bcoin = s.data().getJSONArray("login_reward_list").getJSONObject(days - 1).getInt("bcoin");
		me.put("bcoin", me.getInt("bcoin") + bcoin);
		return bcoin;
	}

	private static JSONObject taken(JSONObject me) throws JSONException {
		if (!me.has("login_days_taken")) {
			me.put("login_days_taken", new JSONObject());
		}
		return me.getJSONObject("login_days_taken");
	}

	static JSONArray rewards(GameServerStub s, JSONObject me) throws JSONException {
		if (me.optJSONArray("reward_list") == null) {
			JSONArray list = copy(s.data().getJSONArray("reward_list"));
			for (JSONObject reward : objects(list)) {
				reward.put("reward_icon", s.url(reward.getString("reward_icon")));
			}
			me.put("reward_list", list);
		}
		return me.getJSONArray("reward_list");
	}

	/** Changes the user's bcoin and tells the app through user_update. */
	static JSONObject addBcoin(JSONObject answer, JSONObject me, int bcoin) throws JSONException {
		me.put("bcoin", me.getInt("bcoin") + bcoin);
		return answer.put("user_update", new JSONObject().put("bcoin", me.getInt("bcoin")));
	}

	static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	static JSONObject copy(JSONObject object) throws JSONException {
		return new JSONObject(object.toString());
	}

	static JSONArray copy(JSONArray array) throws JSONException {
		return new JSONArray(array.toString());
	}

	static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
		for (java.util.Iterator<String> keys = from.keys(); keys.hasNext();) {
			String key = keys.next();
			into.put(key, from.get(key));
		}
		return into;
	}
}
