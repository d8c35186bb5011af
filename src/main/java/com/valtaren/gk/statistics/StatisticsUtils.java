/*
 * Sends a statistics request to the server reporting a login event. loginEvent builds query
 * parameters that name the server method and the event id, and passes them to GKHttpWrapper.get,
 * whose callbacks here take no action on the outcome.
 */
package com.valtaren.gk.statistics;

import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

public class StatisticsUtils {
	/**
	 * Each call builds a new RequestParams and starts its own request, so calling this twice
	 * reports two login events.
	 */
	public static void loginEvent() {
		RequestParams params = new RequestParams();
		params.put("method", "statistics.client_log");
		params.put("event_id", "login");
		GKHttpWrapper.get(params, GacRestObject.class,
				new DefaultHttpRequestCallback() {

					@Override
					public void onSuccess(GacObject object) {

					};

					@Override
					public void onFailure(int restCode, Throwable e) {
					};
				});
	}
}
