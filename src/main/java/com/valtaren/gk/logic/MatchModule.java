/*
 * Builds the requests for user info, matches, medals and player info, each by putting a method
 * name and its arguments into a fresh RequestParams and passing the answer type to
 * GKHttpWrapper.get. Three reads skip the network: two rebuild models from values cached in
 * DataCenter, and one reads the match table from SQLite. Each of those writes a JSONObject with
 * the server's keys and wraps it through GacObject.Factory, so callers get the same model types
 * either way. Cache reads return null when there is nothing usable.
 */
package com.valtaren.gk.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.loopj.android.http.RequestParams;
import com.valtaren.gk.GKClient;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.db.DBOpenHelper;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.match.ActivityMatchInfo;
import com.valtaren.gk.model.match.DivisionsResult;
import com.valtaren.gk.model.match.Match;
import com.valtaren.gk.model.match.MatchDesc;
import com.valtaren.gk.model.match.MatchListResult;
import com.valtaren.gk.model.match.MatchPlayerCountResult;
import com.valtaren.gk.model.match.UserBaseInfo;
import com.valtaren.gk.model.match.UserGameProperty;
import com.valtaren.gk.model.medal.MedalAward;
import com.valtaren.gk.model.medal.MedalListResult;
import com.valtaren.gk.net.GKHttpWrapper;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.XLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 比赛、用户信息、勋章和排行相关的请求
 */
public class MatchModule {

    /**
     * Log tag for cache read failures.
     */
    private static final String TAG = MatchModule.class.getSimpleName();

    /**
     * 获取用户基本信息（昵称、头像）
     *
     * @param callback
     */
    public static void getUserBaseInfo(final DefaultHttpRequestCallback<UserBaseInfo> callback) {
        RequestParams params = new RequestParams();
        // The method key names the server action; GKHttpWrapper.get sends the params and reads the
        // answer into the interface type given.
        params.put("method", "user.get_base_info");
        GKHttpWrapper.get(params, UserBaseInfo.class, callback);
    }

    /**
     * 从本地缓存读取用户基本信息
     *
     * @return 没有缓存（还没有昵称）时返回 null
     */
    public static UserBaseInfo getUserBaseInfoByCache() {
        DataCenter dataCenter = DataCenter.getDataCenter();
        // An empty nickname counts as no cache, whatever the avatar holds.
        if ("".equals(dataCenter.getNickname())) {
            return null;
        }
        try {
            // The keys are the ones JSONBacked derives from getter names, so the proxy reads this
            // object just like a server answer.
            JSONObject json = new JSONObject();
            json.put("nickname", dataCenter.getNickname());
            json.put("avatar", dataCenter.getAvatar());
            return GacObject.Factory.create(json, UserBaseInfo.class);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 获取用户当前游戏的属性（等级、碧币、元宝、智商...）
     *
     * @param callback
     */
    public static void getUserGameProperty(final DefaultHttpRequestCallback<UserGameProperty> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "user.get_game_property");
        GKHttpWrapper.get(params, UserGameProperty.class, callback);
    }

    /**
     * 从本地缓存读取用户游戏属性
     *
     * @return 智商还是默认值（从未保存过）时返回 null
     */
    public static UserGameProperty getUserGamePropertyByCache() {
        DataCenter dataCenter = DataCenter.getDataCenter();
        // Only this exact value means no cache; any other IQ, 0 and negatives included, counts as
        // cached.
        if (dataCenter.getGameIQ() == -99999) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            // Keys follow JSONBacked's getter mapping; for example, a getGameIQ getter reads
            // game_iq.
            json.put("game_level_title", dataCenter.getCurrGameLevelTitle());
            // bcoin is filled from getbCoin and gold from getIngot, so the DataCenter names differ
            // from the JSON keys.
            json.put("bcoin", dataCenter.getbCoin());
            json.put("gold", dataCenter.getIngot());
            json.put("game_iq", dataCenter.getGameIQ());
            json.put("game_exp", dataCenter.getCurrGameExp());
            json.put("game_ceil_level_exp", dataCenter.getCurrGameCeilLevelExp());
            json.put("master_score", dataCenter.getMasterScore());
            return GacObject.Factory.create(json, UserGameProperty.class);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 获取赛区列表
     *
     * @param callback
     */
    public static void getDivisions(final DefaultHttpRequestCallback<DivisionsResult> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "match.get_divisions");
        GKHttpWrapper.get(params, DivisionsResult.class, callback);
    }

    /**
     * 获取赛区下的比赛列表，divisionId 为空串时取全部
     *
     * @param divisionId
     * @param callback
     */
    public static void getMatchByDivisionId(String divisionId, final DefaultHttpRequestCallback<MatchListResult> callback) {
        RequestParams params = new RequestParams();
        params.put("division_id", divisionId);
        params.put("method", "match.get_match_list");
        GKHttpWrapper.get(params, MatchListResult.class, callback);
    }

    /**
     * 从数据库缓存（DivisionsListFragment 写入的 match 表）读取赛区下的比赛列表
     *
     * @param divisionId
     * @return 没有缓存时是空列表，读取出错时返回 null
     */
    public static GacObjectList<Match> getMatchByDivisionIdCache(String divisionId) {
        // Rows are collected as JSON objects so the result is the same JSON-backed list type that
        // a server answer gives.
        JSONArray matchArray = new JSONArray();
        // A new helper is made for each call; it is closed in finally, which also closes the
        // database it opened.
        DBOpenHelper dbHelper = new DBOpenHelper(GKClient.getInstance().getApplicationContext());
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Selects all columns of this division's rows, with the id bound as an argument rather
            // than spliced into the SQL.
            cursor = db.query("match", null, "division_id = ?", new String[]{divisionId}, null, null, null);
            while (cursor.moveToNext()) {
                JSONObject json = new JSONObject();
                // A missing column or a NULL cell comes back as an empty string through column(),
                // so every key is always present.
                json.put("division_id", column(cursor, "division_id"));
                json.put("match_id", column(cursor, "match_id"));
                json.put("competition_system_id", column(cursor, "competition_system_id"));
                json.put("match_name", column(cursor, "match_name"));
                // Counts are parsed back to numbers: "12" gives 12, while "" or "abc" gives 0.
                json.put("match_min_player_num", number(cursor, "match_min_player_num"));
                json.put("match_max_player_num", number(cursor, "match_max_player_num"));
                json.put("match_related_player_num", number(cursor, "match_related_player_num"));
                // Only the text "1" in primary_flag becomes true; "0", "" and "true" all give
                // false.
                json.put("primary", "1".equals(column(cursor, "primary_flag")));
                json.put("match_type", number(cursor, "match_type"));
                json.put("match_time", column(cursor, "match_time"));
                json.put("match_demand", column(cursor, "match_demand"));
                json.put("match_limit", column(cursor, "match_limit"));
                // The reward fields are nested under match_reward to match the server's shape,
                // with the icon as a number.
                JSONObject reward = new JSONObject();
                reward.put("icon", number(cursor, "match_reward_icon"));
                reward.put("reward", column(cursor, "match_reward"));
                reward.put("url", column(cursor, "match_reward_icon_url"));
                json.put("match_reward", reward);
                json.put("match_status", number(cursor, "match_status"));
                matchArray.put(json);
            }
        } catch (Exception e) {
            XLog.e(TAG, "read match cache failed: " + e.getMessage());
            return null;
        } finally {
            // cursor stays null if opening or the query threw, so it is closed only when it
            // exists.
            if (cursor != null) {
                cursor.close();
            }
            // Runs on both paths, after the catch has already fixed its null return value.
            dbHelper.close();
        }
        // Reached only without an error; no matching rows give an empty list, not null.
        return GacObject.Factory.createList(matchArray, Match.class);
    }

    /**
     * Returns the cell as text, or "" when the table has no such column or the cell is NULL, so
     * callers never get null.
     */
    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        // getColumnIndex gives -1 for an unknown name, and that is checked before isNull, so no
        // bad index reaches the cursor.
        return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
    }

    // 数字列按 String 写入，读回时转成数字；空值或非数字记为 0
    private static long number(Cursor cursor, String name) {
        try {
            // Long.parseLong doesn't trim, so " 5" also falls to 0, as does any value outside the
            // long range.
            return Long.parseLong(column(cursor, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 获取赛区下各比赛的报名人数
     *
     * @param divisionId
     * @param callback
     */
    public static void getMatchPlayerCount(String divisionId, final RestCallback<MatchPlayerCountResult> callback) {
        RequestParams params = new RequestParams();
        params.put("division_id", divisionId);
        params.put("method", "match.get_player_count");
        GKHttpWrapper.get(params, MatchPlayerCountResult.class, callback);
    }

    /**
     * 获取比赛说明（HTML）
     *
     * @param matchId
     * @param callback
     */
    public static void getMatchDesc(String matchId, final DefaultHttpRequestCallback<MatchDesc> callback) {
        RequestParams params = new RequestParams();
        params.put("match_id", matchId);
        params.put("method", "match.get_match_desc");
        GKHttpWrapper.get(params, MatchDesc.class, callback);
    }

    /**
     * 获取活动赛信息
     *
     * @param competitionSystemId
     * @param callback
     */
    public static void getActivityMatchInfo(String competitionSystemId, final DefaultHttpRequestCallback<ActivityMatchInfo> callback) {
        RequestParams params = new RequestParams();
        params.put("competition_system_id", competitionSystemId);
        params.put("method", "match.get_activity_match_info");
        GKHttpWrapper.get(params, ActivityMatchInfo.class, callback);
    }

    /**
     * 获取勋章列表
     *
     * @param callback
     */
    public static void getMedalList(final RestCallback<MedalListResult> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "achieve.get_list");
        GKHttpWrapper.get(params, MedalListResult.class, callback);
    }

    /**
     * 标记新勋章已查看
     *
     * @param achieveId
     * @param callback
     */
    public static void setMedalChecked(String achieveId, final RestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        params.put("achieve_id", achieveId);
        params.put("method", "achieve.set_checked");
        // The answer type is the bare GacRestObject, which exposes ret, msg and the raw JSON.
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }

    /**
     * 获取新勋章的奖励
     *
     * @param medalId
     * @param callback
     */
    public static void getNewMedalAward(String medalId, final RestCallback<MedalAward> callback) {
        RequestParams params = new RequestParams();
        // The medalId argument is sent as achieve_id, the same key setMedalChecked uses.
        params.put("achieve_id", medalId);
        params.put("method", "achieve.get_award");
        GKHttpWrapper.get(params, MedalAward.class, callback);
    }

    /**
     * 获取排行榜上某个玩家的信息
     *
     * @param rkUid
     * @param callback
     */
    public static void getTopBoardPlayerInfo(String rkUid, final RestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        // The uid is sent as player_uid; the answer is read as a bare GacRestObject, so the
        // callback gets ret, msg and the raw JSON through getInnerJSONObject.
        params.put("player_uid", rkUid);
        params.put("method", "user.get_player_info");
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }
}
