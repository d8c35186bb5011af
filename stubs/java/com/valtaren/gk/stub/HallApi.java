package com.valtaren.gk.stub;

import static com.valtaren.gk.stub.Api.copy;
import static com.valtaren.gk.stub.Api.objects;
import static com.valtaren.gk.stub.GameServerStub.fail;
import static com.valtaren.gk.stub.GameServerStub.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Part of the game server stand-in (see GameServerStub): the hall's data, the player's profile,
 * medals, games, plug-ins and messages.
 */
final class HallApi {

	private HallApi() {
	}

	/** Answers the method, or returns null when it is not one of these. */
	static JSONObject answer(GameServerStub s, String method, Map<String, String> p, JSONObject me) throws JSONException {
		JSONObject data = s.data();
		if ("user.get_base_info".equals(method)) {
			return ok().put("nickname", me.getString("nickname")).put("avatar", me.getString("avatar"));
		}
		if ("user.get_game_property".equals(method)) {
			return pick(ok(), me, "game_level_title", "bcoin", "gold", "game_iq", "game_exp", "game_ceil_level_exp",
					"master_score");
		}
		if ("user.get_player_info".equals(method)) {
			JSONObject player = s.user(p.get("player_uid"));
			for (JSONObject other : objects(data.getJSONArray("players"))) {
				if (other.getString("rk_uid").equals(p.get("player_uid"))) {
					player = other;
				}
			}
			if (player == null) {
				return fail(1, "玩家不存在");
			}
			return pick(ok(), player, "nickname", "game_level_title", "bcoin", "game_iq", "champion_num",
					"non_champion_num");
		}
		if ("user.get_avatar_list".equals(method)) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < data.getJSONArray("avatars").length(); i++) {
				list.put(new JSONObject().put("avatar_url", s.url("img/" + data.getJSONArray("avatars").getString(i))));
			}
			return ok().put("avatar_list", list);
		}
		if ("user.modify_avatar".equals(method)) {
			String avatar = p.get("avatar");
			if (!data.getJSONArray("avatars").toString().contains("\"" + avatar + "\"")) {
				return fail(1, "头像不存在");
			}
			me.put("avatar", s.url("img/" + avatar));
			return ok().put("user_update", new JSONObject().put("avatar", me.getString("avatar")));
		}
		if ("user.modify_nickname".equals(method)) {
			String nickname = p.get("nickname") == null ? "" : p.get("nickname").trim();
			if (nickname.isEmpty() || nickname.length() > 12) {
				return fail(1, "昵称长度须为1到12个字");
			}
			me.put("nickname", nickname);
			return ok().put("user_update", new JSONObject().put("nickname", nickname));
		}
		if ("user.get_match_record".equals(method)) {
			return pick(ok(), me, "champion_num", "non_champion_num", "champion_num_today", "non_champion_num_today");
		}
		if ("user.get_level_desc".equals(method)) {
			return ok().put("level_desc", data.getJSONArray("level_desc"));
		}
		if ("achieve.get_list".equals(method)) {
			return medals(s, me);
		}
		if ("achieve.set_checked".equals(method) || "achieve.get_award".equals(method)) {
			for (JSONObject medal : objects(data.getJSONArray("achieves"))) {
				if (medal.getString("achieve_id").equals(p.get("achieve_id"))) {
					checked(me).put(medal.getString("achieve_id"), true);
					JSONArray awards = copy(medal.getJSONArray("awards"));
					for (JSONObject award : objects(awards)) {
						award.put("url", s.url(award.getString("url")));
					}
					return ok().put("awards", awards);
				}
			}
			return fail(1, "勋章不存在");
		}
		if ("match.get_divisions".equals(method)) {
			return ok().put("divisions", data.getJSONArray("divisions"));
		}
		if ("match.get_match_list".equals(method) || "match.get_player_count".equals(method)) {
			JSONArray list = new JSONArray();
			String division = p.get("division_id");
			if (division == null || division.isEmpty()) {
				// the hall's own division
				division = data.getString("hall_division");
			}
			for (JSONObject match : objects(copy(data.getJSONArray("matches")))) {
				if (division.equals(match.getString("division_id"))) {
					JSONObject reward = match.getJSONObject("match_reward");
					reward.put("url", s.url(reward.getString("url")));
					match.put("match_related_player_num", signedUp(s, match.getString("match_id")));
					list.put(match);
				}
			}
			return ok().put("match_list", list);
		}
		if ("match.get_match_desc".equals(method)) {
			return ok().put("match_desc", data.getString("match_desc"));
		}
		if ("match.get_activity_match_info".equals(method)) {
			JSONObject info = copy(data.getJSONObject("activity_match"));
			for (String key : new String[] { "activity_match_reward", "more_match_reward" }) {
				for (JSONObject reward : objects(info.getJSONArray(key))) {
					reward.put("reward_icon", s.url(reward.getString("reward_icon")));
				}
			}
			int rank = 1;
			for (JSONObject player : objects(data.getJSONArray("players"))) {
				if (player.optInt("activity_score") > me.optInt("activity_score")) {
					rank++;
				}
			}
			return Api.merge(ok(), info).put("my_rank", rank);
		}
		if ("game.get_list".equals(method)) {
			JSONArray games = copy(data.getJSONArray("games"));
			for (JSONObject game : objects(games)) {
				game.put("icon", s.url(game.getString("icon"))).put("android_url", s.url(game.getString("android_url")));
			}
			return ok().put("game_list", games);
		}
		if ("plug.get_list".equals(method)) {
			return ok().put("plug", data.getJSONArray("plugs"));
		}
		if ("message.get_list".equals(method)) {
			JSONArray messages = copy(data.getJSONArray("messages"));
			long now = System.currentTimeMillis() / 1000;
			for (JSONObject message : objects(messages)) {
				// send_time in the data is relative to the account's creation.
				message.put("send_time", me.getLong("created") + message.getLong("send_time"))
						.put("sender_avatar", s.url(message.getString("sender_avatar")))
						.put("message_url", s.url(message.getString("message_url")));
				if (message.getLong("send_time") > now) {
					message.put("send_time", now);
				}
			}
			return ok().put("message_list", messages);
		}
		return null;
	}

	private static JSONObject medals(GameServerStub s, JSONObject me) throws JSONException {
		JSONArray list = new JSONArray();
		int got = 0;
		for (JSONObject medal : objects(s.data().getJSONArray("achieves"))) {
			int max = medal.getInt("progress_bar_max");
			int progress = Math.min(max, progress(me, medal.getString("counter")));
			boolean isGet = progress >= max;
			String id = medal.getString("achieve_id");
			if (isGet) {
				got++;
				if (!me.has("medal_time_" + id)) {
					me.put("medal_time_" + id, String.valueOf(System.currentTimeMillis() / 1000));
				}
			}
			list.put(new JSONObject().put("achieve_id", id).put("name", medal.getString("name"))
					.put("icon", s.url(medal.getString("icon"))).put("desc", medal.getString("desc"))
					.put("is_get", isGet).put("get_time", me.optString("medal_time_" + id))
					.put("new", isGet && !checked(me).optBoolean(id)).put("progress_bar_max", max)
					.put("progress_bar_my", progress));
		}
		int max = list.length();
		return ok().put("achieve_my_num", got).put("achieve_max_num", max)
				.put("achieve_rank_per", String.valueOf(100 * got / max)).put("achieves", list);
	}

	/** Medals got since the last answer, each told once (the app queues a dialog for each). */
	static JSONArray newMedals(GameServerStub s, JSONObject me) throws JSONException {
		JSONArray got = new JSONArray();
		for (JSONObject medal : objects(s.data().getJSONArray("achieves"))) {
			String id = medal.getString("achieve_id");
			if (progress(me, medal.getString("counter")) >= medal.getInt("progress_bar_max") && !me.has("medal_told_" + id)) {
				me.put("medal_told_" + id, true);
				got.put(new JSONObject().put("achieve_id", id).put("icon", s.url(medal.getString("icon")))
						.put("name", medal.getString("name")));
			}
		}
		return got;
	}

	private static int progress(JSONObject me, String counter) {
		if ("battles".equals(counter)) {
			return me.optInt("champion_num") + me.optInt("non_champion_num");
		}
		return me.optInt(counter);
	}

	private static JSONObject checked(JSONObject me) throws JSONException {
		if (!me.has("medals_checked")) {
			me.put("medals_checked", new JSONObject());
		}
		return me.getJSONObject("medals_checked");
	}

	/** How many players are signed up for the match now. */
	private static int signedUp(GameServerStub s, String matchId) throws JSONException {
		int count = 0;
		for (JSONObject user : s.users()) {
			JSONObject signUp = user.optJSONObject("sign_up");
			if (signUp != null && signUp.getJSONObject("match_info").getString("match_id").equals(matchId)) {
				count++;
			}
		}
		return count;
	}

	static JSONObject pick(JSONObject into, JSONObject from, String... keys) throws JSONException {
		for (String key : keys) {
			into.put(key, from.opt(key));
		}
		return into;
	}
}
