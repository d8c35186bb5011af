/*
 * Builds the login.auth requests for three platforms: guest, qq and weibo. Each sets the platform
 * name and the device id, adds the platform's credentials and passes the parsed login result to
 * the callback through GKHttpWrapper. Optional fields are sent only when non-null.
 */
package com.valtaren.gk.logic;

import com.valtaren.gk.callback.QqLoginCallback;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.callback.WeiboLoginCallback;
import com.valtaren.gk.model.login.AnonymousLoginResult;
import com.valtaren.gk.model.login.QqLoginResult;
import com.valtaren.gk.model.login.WeiboLoginResult;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

public class CoreLogic {

    /**
     * 匿名登录
     *
     * @param mac
     * @param callback
     */
    public static void anonymousLogin(String mac, final RestCallback<AnonymousLoginResult> callback) {
        RequestParams params = new RequestParams();
        // Guest login sends the device id under mac_addr, while the qq and weibo logins use the
        // key mac.
        params.put("platform", "guest");
        params.put("mac_addr", mac);
        params.put("method", "login.auth");
        GKHttpWrapper.get(params, AnonymousLoginResult.class, callback);
    }

    /**
     * qq 登录
     *
     * @param mac
     * @param qq_access_token
     * @param oauth_consumer_key
     * @param openid
     * @param qq
     * @param qq_friend
     * @param callback
     */
    public static void qqLogin(String mac,
                               String qq_access_token,
                               String oauth_consumer_key,
                               String openid,
                               String qq,
                               String qq_friend,
                               final QqLoginCallback callback) {
        RequestParams params = new RequestParams();
        params.put("platform", "qq");
        params.put("mac", mac);
        // The token and openid come from the QQ authorization result, and oauth_consumer_key
        // carries the app id.
        params.put("qq_access_token", qq_access_token);
        params.put("oauth_consumer_key", oauth_consumer_key);
        params.put("openid", openid);
        // qq and qq_friend are left out of the request entirely when null, as onQQLoginResult
        // passes them.
        if (qq != null) {
            params.put("qq", qq);
        }
        if (qq_friend != null) {
            params.put("qq_friend", qq_friend);
        }

        params.put("method", "login.auth");
        GKHttpWrapper.get(params, QqLoginResult.class, callback);
    }

    /**
     * weibo 登录
     *
     * @param mac
     * @param weibo_access_token
     * @param uid
     * @param appid
     * @param callback
     */
    public static void weiboLogin(String mac,
                                  String weibo_access_token,
                                  String uid,
                                  String appid,
                                  final WeiboLoginCallback callback) {
        RequestParams params = new RequestParams();
        params.put("platform", "weibo");
        params.put("mac", mac);
        // The weibo token and uid are sent as given; only appid is optional.
        params.put("weibo_access_token", weibo_access_token);
        params.put("uid", uid);
        // appid is sent only when the caller supplies one.
        if (appid != null) {
            params.put("appid", appid);
        }
        params.put("method", "login.auth");
        GKHttpWrapper.get(params, WeiboLoginResult.class, callback);
    }


}
