package com.valtaren.gk.callback;

import com.valtaren.gk.model.login.QqLoginResult;

/**
 * Result of a QQ login.auth request (CoreLogic.qqLogin).
 */
public interface QqLoginCallback extends RestCallback<QqLoginResult> {
}
