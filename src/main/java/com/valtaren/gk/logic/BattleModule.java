/*
 * Builds the battle and match requests. Each method fills a RequestParams with a "method" name
 * plus its arguments and passes it to GKHttpWrapper.get with the result class, and the parsed
 * object reaches the caller's callback. Most calls take the match id from the sign-up record held
 * in the BattleData singleton, so they need that record present: a null sign-up throws before any
 * request is sent. The score and result submissions also read the current room and match status
 * from BattleData. The exceptions are the sign-up calls, signOut, signOutCompliance,
 * checkUserMatch and getScoreDesc, which take their ids from arguments or from the current match.
 */
package com.valtaren.gk.logic;

import com.valtaren.gk.battle.BattleData;
import com.valtaren.gk.callback.BattleHttpRequestCallback;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.battle.ActivityMatchResult;
import com.valtaren.gk.model.battle.ComplianceFinalResult;
import com.valtaren.gk.model.battle.ComplianceSingleResult;
import com.valtaren.gk.model.battle.FreeMatchResult;
import com.valtaren.gk.model.battle.MatchRank;
import com.valtaren.gk.model.battle.MatchingPair;
import com.valtaren.gk.model.battle.NonFreeBattleResult;
import com.valtaren.gk.model.battle.NonFreeMatchResult;
import com.valtaren.gk.model.battle.RecordIQ;
import com.valtaren.gk.model.battle.RoundResult;
import com.valtaren.gk.model.battle.ScoreDesc;
import com.valtaren.gk.model.battle.SignOut;
import com.valtaren.gk.model.battle.SignUp;
import com.valtaren.gk.model.battle.SignUpFixedTime;
import com.valtaren.gk.model.battle.SignUpNum;
import com.valtaren.gk.model.battle.StartBattle;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BattleModule {

    /**
     * 报名
     *
     * @param competitionSystemId
     * @param callback
     */
    public static void signUp(String competitionSystemId, final BattleHttpRequestCallback<SignUp> callback) {
        // Needs no stored match id, so it can be the first call of a match.
        RequestParams params = new RequestParams();
        params.put("competition_system_id", competitionSystemId);
        params.put("method", "match.sign_up");
        GKHttpWrapper.get(params, SignUp.class, callback);
    }


    /**
     * 报名固定时间场次
     *
     * @param competitionSystemId
     * @param callback
     */
    public static void signUpFixedTime(String competitionSystemId, final BattleHttpRequestCallback<SignUpFixedTime> callback) {
        // Same parameter as signUp but a different server method and result type.
        RequestParams params = new RequestParams();
        params.put("competition_system_id", competitionSystemId);
        params.put("method", "match.sign_up_fixedtime");
        GKHttpWrapper.get(params, SignUpFixedTime.class, callback);
    }


    /**
     * 取消报名 free match
     *
     * @param callback
     */
    public static void signOutFree(final BattleHttpRequestCallback<GacRestObject> callback) {
        // Cancels using the match id from the stored sign-up record.
        RequestParams params = new RequestParams();
        params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        params.put("method", "match.free_sign_out");
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }

    /**
     * 取消报名 non-free match
     *
     * @param callback
     */
    public static void signOut(final BattleHttpRequestCallback<SignOut> callback,
                               String competitionSystemId,
                               String matchId) {
        // Both ids come from the caller rather than BattleData, so this can cancel a match other
        // than the stored one.
        RequestParams params = new RequestParams();
        params.put("match_id", matchId);
        params.put("competition_system_id", competitionSystemId);
        params.put("method", "match.sign_out");
        GKHttpWrapper.get(params, SignOut.class, callback);
    }


    /**
     * 取消报名 compliance match
     *
     * @param callback
     */
    public static void signOutCompliance(final BattleHttpRequestCallback<GacRestObject> callback,
                                         String matchId) {
        // Only the caller's match id is sent; no competition id is needed for this sign-out.
        RequestParams params = new RequestParams();
        params.put("match_id", matchId);
        params.put("method", "match.attainment_sign_out");
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }

    /**
     * 获取配对信息
     *
     * @param callback
     */
    public static void getMatchingPair(final BattleHttpRequestCallback<MatchingPair> callback) {
        // Plain pairing; getCompliancePair asks for the attainment pairing but parses into the
        // same MatchingPair type.
        RequestParams params = new RequestParams();
        params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        params.put("method", "match.get_pair");
        GKHttpWrapper.get(params, MatchingPair.class, callback);
    }

    /**
     * 获取配对信息
     *
     * @param callback
     */
    public static void getCompliancePair(final BattleHttpRequestCallback<MatchingPair> callback) {
        // Differs from getMatchingPair only in the server method name.
        RequestParams params = new RequestParams();
        params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        params.put("method", "match.get_attainment_pair");
        GKHttpWrapper.get(params, MatchingPair.class, callback);
    }

    /**
     * 获取战绩
     *
     * @param callback
     */
    public static void getRecordIQ(final BattleHttpRequestCallback<RecordIQ> callback, String player_id) {
        RequestParams params = new RequestParams();
        // The player id is sent as player_uid, and the record is scoped to the stored match.
        params.put("player_uid", player_id);
        params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        params.put("method", "user.get_record_iq");
        GKHttpWrapper.get(params, RecordIQ.class, callback);
    }

    /**
     * 开始战斗
     *
     * @param callback
     */
    public static void startBattle(final BattleHttpRequestCallback<StartBattle> callback, String room_id) {
        RequestParams params = new RequestParams();
        params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        // The caller's room id is sent as battle_id alongside the stored match id.
        params.put("battle_id", room_id);
        params.put("method", "match.start_battle");
        GKHttpWrapper.get(params, StartBattle.class, callback);
    }

    /**
     * 获取本轮结果
     *
     * @param callback
     */
    public static void getRoundResult(final BattleHttpRequestCallback<RoundResult> callback) {
        RequestParams params = new RequestParams();
        params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        // Round results are requested for the stored match only; no round number is sent.
        params.put("method", "match.get_round_result");
        GKHttpWrapper.get(params, RoundResult.class, callback);
    }

    /**
     * 检查用户是在在比赛中
     *
     * @param openByGame
     */
    public static void checkUserMatch(boolean openByGame) {
        RequestParams params = new RequestParams();
        params.put("method", "match.check_user_match");
        // Sent as the string "true" or "false".
        params.put("open_by_game", String.valueOf(openByGame));
        // Fire-and-forget: the result is ignored and a failure is only printed.
        GKHttpWrapper.get(params, GacRestObject.class, new BattleHttpRequestCallback<GacRestObject>() {
            @Override
            public void onSuccess(GacRestObject entity) {

            }

            @Override
            public void onFailure(int resultCode, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 获取报名人数
     *
     * @param callback
     */
    public static void getSignUpNum(final BattleHttpRequestCallback<SignUpNum> callback) {
        RequestParams params = new RequestParams();
        // The count is for the match id held in the stored sign-up record.
        params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        params.put("method", "match.get_sign_up_num");
        GKHttpWrapper.get(params, SignUpNum.class, callback);
    }

    /**
     * 获取分数描述
     *
     * @param callback
     */
    public static void getScoreDesc(final BattleHttpRequestCallback<ScoreDesc> callback) {
        RequestParams params = new RequestParams();
        // Reads the competition id from the current match, not from the sign-up record.
        params.put("competition_system_id", BattleData.getInstance().getCurrentMatch().getCompetitionSystemId());
        params.put("method", "match.get_score_desc");
        GKHttpWrapper.get(params, ScoreDesc.class, callback);
    }

    /**
     * 提交积分
     *
     * @param battleScore battle behavior json
     * @param callback
     */
    public static void submitBattleScore(String battleScore, final BattleHttpRequestCallback<NonFreeBattleResult> callback) {
        try {
            RequestParams params = new RequestParams();
            params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
            // Parsing and reserializing normalises the JSON, e.g. { "a" : 1 } becomes {"a":1}.
            // Malformed input throws, so no request is sent and the callback is never called.
            params.put("battle_score", new JSONObject(battleScore).toString());
            params.put("battle_id", BattleData.getInstance().getCurrentRoom().getRoomId());
            // step, round and inning are concatenated into strings, e.g. round 2 becomes "2".
            params.put("step", "" + BattleData.getInstance().getMatchStatus().getStep());
            params.put("round", "" + BattleData.getInstance().getMatchStatus().getRound());
            params.put("inning", "" + BattleData.getInstance().getMatchStatus().getInning());
            params.put("method", "match.submit_score");
            GKHttpWrapper.get(params, NonFreeBattleResult.class, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*----------------------------result manager----------------*/


    /**
     * 获取活动赛比赛结果
     *
     * @param result_score json
     * @param callback
     */
    public static void getActivityMatchResult(String result_score, final BattleHttpRequestCallback<ActivityMatchResult> callback) {
        try {
            RequestParams params = new RequestParams();
            params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
            // Same score handling as submitBattleScore, but without step, round or inning.
            params.put("battle_score", new JSONObject(result_score).toString());
            params.put("battle_id", BattleData.getInstance().getCurrentRoom().getRoomId());
            params.put("method", "match.get_activity_match_result");
            GKHttpWrapper.get(params, ActivityMatchResult.class, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取闯关赛比赛结果
     *
     * @param result_score
     * @param callback
     */
    public static void getFreeMatchResult(String result_score, final BattleHttpRequestCallback<FreeMatchResult> callback) {
        try {
            RequestParams params = new RequestParams();
            params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
            // Differs from getActivityMatchResult only in the server method and result type.
            params.put("battle_score", new JSONObject(result_score).toString());
            params.put("battle_id", BattleData.getInstance().getCurrentRoom().getRoomId());
            params.put("method", "match.get_free_result");
            GKHttpWrapper.get(params, FreeMatchResult.class, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getComplianceResult(String result_score, final BattleHttpRequestCallback<ComplianceSingleResult> callback) {
        try {
            RequestParams params = new RequestParams();
            params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
            // The attainment variant of the same score-plus-room request.
            params.put("battle_score", new JSONObject(result_score).toString());
            params.put("battle_id", BattleData.getInstance().getCurrentRoom().getRoomId());
            params.put("method", "match.get_attainment_result");
            GKHttpWrapper.get(params, ComplianceSingleResult.class, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void getComplianceFinalResult(final BattleHttpRequestCallback<ComplianceFinalResult> callback) {
        RequestParams params = new RequestParams();
        params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        // The opponent-left flag is sent as "1" or "0".
        params.put("is_opponent_left", BattleData.getInstance().isOpponentLeft() ? "1" : "0");
        params.put("method", "match.get_attainment_final_result");
        GKHttpWrapper.get(params, ComplianceFinalResult.class, callback);
    }


    public static void getNonFreeMatchResult(final BattleHttpRequestCallback<NonFreeMatchResult> callback) {
        RequestParams params = new RequestParams();
        params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        // Needs only the stored match id.
        params.put("method", "match.get_normal_result");
        GKHttpWrapper.get(params, NonFreeMatchResult.class, callback);
    }


    public static void getMatchRank(final BattleHttpRequestCallback<MatchRank> callback) {
        RequestParams params = new RequestParams();
        // Same server method as getRankInBattle, parsed into the typed MatchRank.
        params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        params.put("method", "match.get_match_rank");
        GKHttpWrapper.get(params, MatchRank.class, callback);
    }


    /*--------------------bargain------------------------------------------*/

    /**
     * 兑换 bcoin
     *
     * @param exchangeBcoinNum
     * @param callback
     */
    public static void exchangBargain(int exchangeBcoinNum, final BattleHttpRequestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        // The count is sent as a decimal string, e.g. 5 becomes "5".
        params.put("exchange_bcoin_num", "" + exchangeBcoinNum);
        params.put("method", "match.exchange_bargain");
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }

    /*-----------------rank-----------------*/
    public static void getRankInBattle(final RestCallback<GacRestObject> callback) {
        // Same request as getMatchRank but parsed into a generic GacRestObject and accepting any
        // RestCallback.
        RequestParams params = new RequestParams();
        params.put("match_id", BattleData.getInstance().getSignUp().getMatchId());
        params.put("method", "match.get_match_rank");
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }

}
