/*
 * Failure handling shared by match and battle requests: it logs the code and message, then toasts
 * the message, and subclasses supply onSuccess.
 */
package com.valtaren.gk.callback;

import com.valtaren.gk.GKClient;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.tools.XLog;
import com.valtaren.gk.widget.ToastUtils;

/**
 * Callback for match and battle requests. The sign-up listeners handle only some codes
 * themselves and leave the others here, so a failure shows the server's message to the user.
 */
public abstract class BattleHttpRequestCallback<T extends GacObject> implements RestCallback<T> {

	private static final String TAG = BattleHttpRequestCallback.class.getSimpleName();

	@Override
	public void onFailure(int restCode, Throwable throwable) {
		String msg = throwable == null ? null : throwable.getMessage();
		XLog.e(TAG, "restCode: " + restCode + ", " + msg);
		// A null throwable or an empty message is only logged, so the user sees nothing.
		if (msg != null && !msg.equals("")) {
			ToastUtils.showToast(msg, GKClient.getInstance().getApplicationContext());
		}
	}
}
