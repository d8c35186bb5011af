/*
 * Receives a request's outcome: onSuccess gets the parsed result, and onFailure gets a code and a
 * cause.
 */
package com.valtaren.gk.callback;

import com.valtaren.gk.model.GacObject;

/**
 * Result of a REST call made through GKHttpWrapper. restCode is -1 for a transport error and the
 * server's ret otherwise; throwable carries the message to show.
 */
public interface RestCallback<T extends GacObject> {

	public void onSuccess(T result);

	public void onFailure(int restCode, Throwable throwable);
}
