/*
 * Fetches the list of plug-ins the server bans during matches with the plug.get_list method and
 * passes it as a PlugList to the callback.
 */
package com.valtaren.gk.logic;

import com.loopj.android.http.RequestParams;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.model.plug.PlugList;
import com.valtaren.gk.net.GKHttpWrapper;

public class PlugModule {

    /**
     * 获取禁止在比赛时运行的插件（外挂）列表
     *
     * @param callback
     */
    public static void getPlugList(final RestCallback<PlugList> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "plug.get_list");
        GKHttpWrapper.get(params, PlugList.class, callback);
    }
}
