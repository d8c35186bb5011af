package com.valtaren.gk.model.login;

import com.loopj.android.http.RequestParams;

/**
 * 第三方登录页面的结果回调：status 为登录状态，params 为发给服务器的登录参数
 */
public interface ThirdPartLoginResultCallback {
	public void LoginResultCallBack(int status, RequestParams params);
}
