/*
 * Failure handling for ordinary requests: it logs the code and message and leaves onSuccess to
 * subclasses.
 */
package com.valtaren.gk.callback;

import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.tools.XLog;

/**
 * Callback for ordinary requests. A failure is only logged here; screens that want to tell the
 * user override onFailure and call super.
 */
public abstract class DefaultHttpRequestCallback<T extends GacObject> implements RestCallback<T> {

	private static final String TAG = DefaultHttpRequestCallback.class.getSimpleName();

	@Override
	public void onFailure(int restCode, Throwable throwable) {
		// A null throwable logs "null" as the message instead of failing.
		XLog.e(TAG, "restCode: " + restCode + ", " + (throwable == null ? null : throwable.getMessage()));
	}
}
