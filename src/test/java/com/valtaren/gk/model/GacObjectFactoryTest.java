/*
 * Checks the JSON-backed models that GacObject.Factory builds. Getters read snake_case keys from
 * the wrapped JSONObject, coerce strings, numbers and 0/1 to the getter's type, and give null, 0
 * or false for absent keys. Nested models and GacObjectList wrap the response's own JSONObject and
 * JSONArray instances, so setters write into the response. A model's JSON text is enough to
 * rebuild it, and models can also be created empty.
 */
package com.valtaren.gk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.valtaren.gk.model.battle.FreeMatchResult;
import com.valtaren.gk.model.battle.SignUp;
import com.valtaren.gk.model.event.HotEvent;
import com.valtaren.gk.model.match.Match;
import com.valtaren.gk.model.match.MatchListResult;
import com.valtaren.gk.model.match.TopBoard;
import com.valtaren.gk.model.match.UserGameProperty;
import com.valtaren.gk.model.store.LoginGetBcoinResult;

/**
 * Models are made the way GKHttpWrapper makes them: GacObject.Factory.create(response, X.class).
 */
public class GacObjectFactoryTest {

	/**
	 * The first match fills most fields, with match_type as a string and primary as a boolean. The
	 * second has an integer match_type and an empty match_reward, so its absent keys can be
	 * tested.
	 */
	private static final String MATCH_LIST = "{\"ret\":0,\"msg\":\"ok\",\"match_list\":["
			+ "{\"match_id\":\"20204|1\",\"competition_system_id\":10104,\"match_name\":\"专家场\",\"match_type\":\"2\","
			+ "\"primary\":true,\"is_activity_match\":0,\"match_related_player_num\":537,\"match_time\":1393402835,"
			+ "\"match_reward\":{\"icon\":1,\"reward\":\"9000金币\",\"url\":\"http://static.example/r.png\"}},"
			+ "{\"match_id\":\"20205|1\",\"match_name\":\"大师场\",\"match_type\":0,\"match_reward\":{}}]}";

	@Test
	public void gettersReadSnakeCaseKeysWithCoercion() throws Exception {
		// game_iq arrives as a string and game_ceil_level_exp as a double, yet both getters return
		// ints, for example 300.0 becomes 300.
		UserGameProperty property = GacObject.Factory.create(new JSONObject(
				"{\"ret\":0,\"game_iq\":\"120\",\"game_level_title\":\"学士\",\"bcoin\":5000,\"game_ceil_level_exp\":300.0}"),
				UserGameProperty.class);
		assertEquals(0, property.getRet());
		assertEquals(120, property.getGameIQ());
		assertEquals("学士", property.getGameLevelTitle());
		assertEquals(5000, property.getBcoin());
		assertEquals(300, property.getGameCeilLevelExp());
		// msg and gold are absent from the response, and their getters give null and 0 instead of
		// throwing.
		assertNull(property.getMsg());
		assertEquals(0, property.getGold());

		Match match = GacObject.Factory.create(new JSONObject(MATCH_LIST), MatchListResult.class).getMatchList().get(0);
		// competition_system_id is a JSON number, but the getter returns its text.
		assertEquals("10104", match.getCompetitionSystemId());
		// match_type is the string "2" here and is read as the int 2.
		assertEquals(2, match.getMatchType());
		assertTrue(match.getPrimary());
		// is_activity_match is 0 and reads as false; can_get below is 1 and reads as true.
		assertFalse(match.getIsActivityMatch());
		assertEquals(1393402835L, match.getMatchTime());

		LoginGetBcoinResult bcoin = GacObject.Factory.create(new JSONObject("{\"ret\":0,\"can_get\":1}"),
				LoginGetBcoinResult.class);
		assertTrue(bcoin.getCanGet());
		HotEvent hotEvent = GacObject.Factory.create(new JSONObject("{\"server_time\":1.393402835156347E9,\"interval\":60}"),
				HotEvent.class);
		// server_time is in seconds with a fraction. Multiplying by 1000 and casting to long
		// truncates, so 1393402835.156347 becomes 1393402835156.
		assertEquals(1393402835156L, (long) (hotEvent.getServerTime() * 1000d));
		assertEquals(60, hotEvent.getInterval());
	}

	@Test
	public void missingKeysAndEmptyModels() throws Exception {
		// A failing ret with no other fields, and reward_info given as JSON null, which its getter
		// returns as null just like an absent key.
		FreeMatchResult result = GacObject.Factory.create(new JSONObject("{\"ret\":10005,\"reward_info\":null}"),
				FreeMatchResult.class);
		assertEquals(10005, result.getRet());
		assertNull(result.getMsg());
		assertFalse(result.getWin());
		assertEquals(0, result.getAddBcoin());
		assertNull(result.getRewardInfo());
		assertNull(result.getTaskDesc());

		// create without a JSON object wraps a new empty JSONObject, which is why it prints as {}.
		SignUp signUp = GacObject.Factory.create(SignUp.class);
		assertNull(signUp.getMatchInfo());
		assertEquals(0, signUp.getSocketPort());
		assertEquals("{}", signUp.getInnerJSONObject().toString());
		// createList without an array likewise wraps an empty JSONArray.
		GacObjectList<Match> matches = GacObject.Factory.createList(Match.class);
		assertEquals(0, matches.size());
		assertEquals("[]", matches.getInnerJSONArray().toString());
	}

	@Test
	public void nestedModelsAndListsAreViewsOfTheResponse() throws Exception {
		JSONObject response = new JSONObject(MATCH_LIST);
		GacObjectList<Match> matches = GacObject.Factory.create(response, MatchListResult.class).getMatchList();
		// The list wraps the response's own match_list array, not a copy.
		assertSame(response.getJSONArray("match_list"), matches.getInnerJSONArray());
		assertEquals(2, matches.size());
		StringBuilder names = new StringBuilder();
		// Iterating the list yields Match models in array order.
		for (Match match : matches) {
			names.append(match.getMatchName()).append(';');
		}
		assertEquals("专家场;大师场;", names.toString());
		assertEquals(1, matches.get(0).getMatchReward().getIcon());
		assertEquals("9000金币", matches.get(0).getMatchReward().getReward());
		// An empty match_reward object still gives a model, whose absent reward reads as null.
		assertNull(matches.get(1).getMatchReward().getReward());
		assertEquals(matches.get(0), matches.get(0));
		assertFalse(matches.get(0).equals(matches.get(1)));

		SignUp signUp = GacObject.Factory.create(new JSONObject("{\"ret\":0,\"socket_ip\":\"203.0.113.29\",\"socket_port\":9001,"
				+ "\"match_info\":{\"match_id\":\"20204|1\",\"match_type\":2},\"progress_info\":[{\"name\":\"初赛\",\"inning\":3}]}"),
				SignUp.class);
		assertEquals(9001, signUp.getSocketPort());
		assertEquals("20204|1", signUp.getMatchInfo().getMatchId());
		assertEquals(3, signUp.getProgressInfo().get(0).getInning());

		TopBoard topBoard = GacObject.Factory.create(new JSONObject("{\"all_players\":[{\"rk_uid\":\"1\"}],\"my_trend\":2}"),
				TopBoard.class);
		// getAllPlayers returns the response's own all_players array.
		assertSame(topBoard.getInnerJSONObject().getJSONArray("all_players"), topBoard.getAllPlayers());
	}

	@Test
	public void settersWriteThroughAndModelsSurviveTheirJsonText() throws Exception {
		JSONObject response = new JSONObject(MATCH_LIST);
		GacObjectList<Match> matches = GacObject.Factory.create(response, MatchListResult.class).getMatchList();
		// The setter writes into the shared JSONObject, so the change appears in the original
		// response.
		matches.get(1).setMatchRelatedPlayerNum(88);
		assertEquals(88, response.getJSONArray("match_list").getJSONObject(1).getInt("match_related_player_num"));
		assertEquals(88, matches.get(1).getMatchRelatedPlayerNum());

		// MainActivity keeps the list in its saved state, DialogActivity gets one match as text.
		GacObjectList<Match> restored = GacObject.Factory.createList(
				new JSONArray(matches.getInnerJSONArray().toString()), Match.class);
		assertEquals(88, restored.get(1).getMatchRelatedPlayerNum());
		Match match = GacObject.Factory.create(new JSONObject(matches.get(0).getInnerJSONObject().toString()), Match.class);
		assertEquals("20204|1", match.getMatchId());
		assertEquals("http://static.example/r.png", match.getMatchReward().getUrl());
		// A model's toString is its inner JSON object's text.
		assertEquals(match.getInnerJSONObject().toString(), match.toString());
	}
}
