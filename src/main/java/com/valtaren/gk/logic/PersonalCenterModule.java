/*
 * Sends the personal center requests: each method puts its method name and arguments into a fresh
 * RequestParams and lets GKHttpWrapper.get read the answer into the named model interface for the
 * callback. Nothing is stored here. The two modify calls read a bare GacRestObject, so the caller
 * has only ret and msg to tell whether the change took.
 */
package com.valtaren.gk.logic;

import com.loopj.android.http.RequestParams;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.personalcenter.AvatarList;
import com.valtaren.gk.model.personalcenter.LevelDescList;
import com.valtaren.gk.model.personalcenter.MatchRecord;
import com.valtaren.gk.model.personalcenter.RewardBaseInfo;
import com.valtaren.gk.net.GKHttpWrapper;

/**
 * 个人中心：头像、昵称、战绩、等级说明和实物奖品详情
 */
public class PersonalCenterModule {

    /**
     * 获取可选头像列表
     *
     * @param callback
     */
    public static void getAvatarList(final DefaultHttpRequestCallback<AvatarList> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "user.get_avatar_list");
        GKHttpWrapper.get(params, AvatarList.class, callback);
    }

    /**
     * 修改头像
     *
     * @param avatar 头像文件名
     * @param callback
     */
    public static void modifyAvatar(String avatar, final DefaultHttpRequestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        params.put("avatar", avatar);
        params.put("method", "user.modify_avatar");
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }

    /**
     * 修改昵称
     *
     * @param nickname
     * @param callback
     */
    public static void modifyNickname(String nickname, final DefaultHttpRequestCallback<GacRestObject> callback) {
        RequestParams params = new RequestParams();
        // No length or content check happens here; the nickname is sent exactly as given.
        params.put("nickname", nickname);
        params.put("method", "user.modify_nickname");
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }

    /**
     * 获取比赛战绩（冠军/非冠军次数，总数和今天）
     *
     * @param callback
     */
    public static void getMatchRecord(final DefaultHttpRequestCallback<MatchRecord> callback) {
        RequestParams params = new RequestParams();
        // The record is fetched each time; unlike the user info in MatchModule, nothing here is
        // cached locally.
        params.put("method", "user.get_match_record");
        GKHttpWrapper.get(params, MatchRecord.class, callback);
    }

    /**
     * 获取等级说明
     *
     * @param callback
     */
    public static void getLevelDesc(final RestCallback<LevelDescList> callback) {
        RequestParams params = new RequestParams();
        // getLevelDesc and getRewardDetail take a RestCallback while the others take a
        // DefaultHttpRequestCallback, and GKHttpWrapper.get accepts both.
        params.put("method", "user.get_level_desc");
        GKHttpWrapper.get(params, LevelDescList.class, callback);
    }

    /**
     * 获取实物奖品详情
     *
     * @param orderId
     * @param callback
     */
    public static void getRewardDetail(String orderId, final RestCallback<RewardBaseInfo> callback) {
        RequestParams params = new RequestParams();
        // The order id goes under order_id, and the answer is read as RewardBaseInfo.
        params.put("order_id", orderId);
        params.put("method", "entity_reward.get_detail");
        GKHttpWrapper.get(params, RewardBaseInfo.class, callback);
    }
}
