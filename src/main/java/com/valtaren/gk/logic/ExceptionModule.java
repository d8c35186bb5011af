/*
 * Sends a caller-filled exception report to the server as an exception.upload request and passes
 * the answer, read as a GacRestObject, to the callback.
 */
package com.valtaren.gk.logic;

import com.loopj.android.http.RequestParams;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.net.GKHttpWrapper;

public class ExceptionModule {

    /**
     * 上传异常信息，参数（excpetion_type、exception_str）由调用者放好
     *
     * @param params
     * @param callback
     */
    public static void uploadException(RequestParams params, final RestCallback<GacRestObject> callback) {
        // The method key is written into the caller's own params object, so that object is changed
        // by this call.
        params.put("method", "exception.upload");
        GKHttpWrapper.get(params, GacRestObject.class, callback);
    }
}
