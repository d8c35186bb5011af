/*
 * Requests the user's message list with the message.get_list method and hands the answer, read as
 * a MessageListResult, to the callback.
 */
package com.valtaren.gk.logic;

import com.loopj.android.http.RequestParams;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.model.message.MessageListResult;
import com.valtaren.gk.net.GKHttpWrapper;

public class MessageModule {

    /**
     * 获取消息列表
     *
     * @param callback
     */
    public static void getMessageList(final RestCallback<MessageListResult> callback) {
        RequestParams params = new RequestParams();
        params.put("method", "message.get_list");
        GKHttpWrapper.get(params, MessageListResult.class, callback);
    }
}
