/*
 * Single-method callback that LoginFactory calls when its WebView reaches the Weibo redirect URL.
 */
package com.valtaren.gk.model.login;

import com.loopj.android.http.RequestParams;

/**
 * 第三方登录网页授权的结果：成功时 params 是已带好授权信息的 login.auth 请求参数，失败时为 null
 */
public interface ThirdPartLoginResultCallback {

    public void LoginResultCallBack(int status, RequestParams params);
}
