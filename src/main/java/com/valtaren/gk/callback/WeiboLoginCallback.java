package com.valtaren.gk.callback;

import com.valtaren.gk.model.login.WeiboLoginResult;

/**
 * Result of a Weibo login.auth request (CoreLogic.weiboLogin).
 */
public interface WeiboLoginCallback extends RestCallback<WeiboLoginResult> {
}
