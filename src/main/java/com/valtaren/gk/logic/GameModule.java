/*
 * Requests the game list with the game.get_list method; GKHttpWrapper.get sends it and hands the
 * answer, read as GamesResult, to the callback.
 */
package com.valtaren.gk.logic;

import com.loopj.android.http.RequestParams;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.model.game.GamesResult;
import com.valtaren.gk.net.GKHttpWrapper;

public class GameModule {

    /**
     * 获取游戏列表
     *
     * @param callback
     */
    public static void getGames(final DefaultHttpRequestCallback<GamesResult> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "game.get_list");
        GKHttpWrapper.get(params, GamesResult.class, callback);
    }
}
