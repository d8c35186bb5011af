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
 * Part of the game server stand-in (see GameServerStub): the store, the blue-diamond exchange and
 * the payment checks. Payment checks answer unpaid unless a test's own call sets paid.
 */
final class StoreApi {

	static final int RET_UNPAID = 13001;
	static final int RET_NOT_ENOUGH_GOLD = 13002;

	private StoreApi() {
	}

	/** Answers the method, or returns null when it is not one of these. */
	static JSONObject answer(GameServerStub s, String method, Map<String, String> p, JSONObject me) throws JSONException {
		JSONObject data = s.data();
		if ("store.get_recharge_info".equals(method)) {
			JSONArray info = copy(data.getJSONArray("recharge_info"));
			for (JSONObject item : objects(info)) {
				item.put("label_url", s.url(item.getString("label_url")));
			}
			return ok().put("info", info);
		}
		if ("store.get_ingot_exchange_list".equals(method)) {
			JSONArray list = new JSONArray();
			for (JSONObject item : objects(data.getJSONArray("exchange_list"))) {
				// limit_flag: the limit is met; limit_num: how far the user is
				list.put(copy(item).put("reward_icon", s.url(item.getString("reward_icon")))
						.put("limit_flag", !limited(me, item)).put("limit_num", played(me, item)));
			}
			return ok().put("reward_list", list);
		}
		if ("store.get_ingot_exchange_history".equals(method)) {
			return ok().put("reward_list", history(me));
		}
		if ("store.ingot_exchange".equals(method)) {
			for (JSONObject item : objects(data.getJSONArray("exchange_list"))) {
				if (item.getString("reward_id").equals(p.get("reward_id"))) {
					return exchange(s, me, item);
				}
			}
			for (JSONObject offer : objects(data.getJSONArray("recharge_info"))) {
				// a blue-diamond offer of the recharge screen: rmb blue diamonds for its bcoin
				if (offer.getInt("type") == 1 && offer.getString("reward_id").equals(p.get("reward_id"))) {
					if (me.getInt("gold") < offer.getInt("rmb")) {
						return fail(RET_NOT_ENOUGH_GOLD, "蓝钻不足");
					}
					me.put("gold", me.getInt("gold") - offer.getInt("rmb"));
					JSONObject answer = Api.addBcoin(ok(), me, offer.getInt("bcoin"));
					answer.getJSONObject("user_update").put("gold", me.getInt("gold"));
					return answer;
				}
			}
			return fail(1, "商品不存在");
		}
		if (method.startsWith("payment.check_")) {
			if (!s.paid()) {
				return fail(RET_UNPAID, "未查询到支付结果");
			}
			int bcoin = 100 * Integer.parseInt(p.containsKey("amount") ? p.get("amount") : "1");
			return Api.addBcoin(ok(), me, bcoin);
		}
		if ("activity.get_login_bcoin_status".equals(method)) {
			// Takes the next login bonus that can be taken; status 0 once there is none.
			for (JSONObject day : objects(data.getJSONArray("login_reward_list"))) {
				if (Api.loginBonus(s, me, day.getInt("login_days")) != null) {
					return Api.addBcoin(ok().put("status", 1), me, 0);
				}
			}
			return ok().put("status", 0);
		}
		if ("entity_reward.get_detail".equals(method)) {
			for (JSONObject reward : objects(Api.rewards(s, me))) {
				if (reward.getString("order_id").equals(p.get("order_id"))) {
					return Api.merge(ok(), reward);
				}
			}
			return fail(1, "订单不存在");
		}
		if ("exception.upload".equals(method)) {
			s.kept.put(new JSONObject(p));
			return ok();
		}
		return null;
	}

	private static boolean limited(JSONObject me, JSONObject item) throws JSONException {
		if ("match_num".equals(item.getString("limit_type"))) {
			return played(me, item) < item.getInt("limit_min_num");
		}
		return false;
	}

	private static int played(JSONObject me, JSONObject item) throws JSONException {
		if ("match_num".equals(item.getString("limit_type"))) {
			return me.optInt("champion_num") + me.optInt("non_champion_num");
		}
		return item.getInt("limit_num");
	}

	private static JSONObject exchange(GameServerStub s, JSONObject me, JSONObject item) throws JSONException {
		if (item.getInt("remain_num") <= 0) {
			return fail(1, "已兑换完");
		}
		if (limited(me, item)) {
			return fail(1, item.getString("limit_desc"));
		}
		int gold = item.getInt("need_gold");
		if (me.getInt("gold") < gold) {
			return fail(RET_NOT_ENOUGH_GOLD, "蓝钻不足");
		}
		item.put("remain_num", item.getInt("remain_num") - 1);
		me.put("gold", me.getInt("gold") - gold);
		String orderId = "o" + (history(me).length() + 1) + me.getString("rk_uid");
		history(me).put(new JSONObject().put("reward_id", item.getString("reward_id"))
				.put("reward_type", item.getInt("reward_type")).put("reward_name", item.getString("reward_name"))
				.put("status", 1).put("status_desc", "已兑换").put("order_id", orderId)
				.put("time", System.currentTimeMillis() / 1000));
		if (item.getInt("reward_type") != 2) {
			// A real reward waits for the player's address (entity_reward.submit_info).
			Api.rewards(s, me).put(new JSONObject().put("order_id", orderId).put("reward_name", item.getString("reward_name"))
					.put("reward_icon", s.url(item.getString("reward_icon"))).put("reward_time", "")
					.put("reward_type", item.getInt("reward_type")).put("reward_status", 0).put("reason_desc", "蓝钻兑换")
					.put("post_status", "").put("express_delivery", ""));
		}
		JSONObject answer = ok().put("order_id", orderId).put("remain_num", item.getInt("remain_num"));
		Api.addBcoin(answer, me, item.getInt("bcoin"));
		answer.getJSONObject("user_update").put("gold", me.getInt("gold"));
		return answer;
	}

	private static JSONArray history(JSONObject me) throws JSONException {
		if (!me.has("exchange_history")) {
			me.put("exchange_history", new JSONArray());
		}
		return me.getJSONArray("exchange_history");
	}
}
