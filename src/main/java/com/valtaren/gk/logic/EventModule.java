/*
 * Requests the hot-event list with method event.get_hot and hands the parsed HotEvent to the
 * caller's callback through GKHttpWrapper.
 */
package com.valtaren.gk.logic;

import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.model.event.HotEvent;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

public class EventModule {


    /**
     * 获取热门事件
     *
     * @param callback
     */
    public static void getHotEvent(final DefaultHttpRequestCallback<HotEvent> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("method", "event.get_hot");
        GKHttpWrapper.get(requestParams, HotEvent.class, callback);
    }


}
