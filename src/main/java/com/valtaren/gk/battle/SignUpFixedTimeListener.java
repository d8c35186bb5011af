/*
 * Signs up for a fixed-time match. On click it shows the dialog and sends the request. On success
 * it arms one reminder alarm through GKAlarmMananger, using a copy of the match JSON with title,
 * content and type added. It then toasts the time left as hours, minutes and seconds and notifies
 * the optional success listener.
 */
package com.valtaren.gk.battle;

import android.app.Activity;
import android.content.Context;

import com.valtaren.gk.R;
import com.valtaren.gk.callback.BattleHttpRequestCallback;
import com.valtaren.gk.logic.BattleModule;
import com.valtaren.gk.model.battle.SignUpFixedTime;
import com.valtaren.gk.model.match.Match;
import com.valtaren.gk.widget.GKAlarmMananger;
import com.valtaren.gk.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFixedTimeListener extends SignUpListener {
	/**
	 * Reminder types that GKAlarmReceiver reads: 5 minutes before the start a toast, 1 minute before a dialog.
	 */
	public static final int TIPS_5 = 0;
	public static final int TIPS_1 = 1;
	/**
	 * Null when the two-argument constructor is used; onSuccess checks before calling it.
	 */
	private SignUpFixedTimeSuccessListener listener;
	public SignUpFixedTimeListener(Activity act, String competitionSystemId) {
		super(competitionSystemId, act);
	}
	
	public SignUpFixedTimeListener(Activity act, String competitionSystemId,SignUpFixedTimeSuccessListener listener) {
		super(competitionSystemId, act);
		this.listener = listener;
	}
	
	@Override
	public void onClick() {
		dialog.show();
		BattleModule.signUpFixedTime(competitionSystemId, new BattleHttpRequestCallback<SignUpFixedTime>() {

			@Override
			public void onSuccess(SignUpFixedTime result) {
				dialog.dismiss();
				int leftTime = result.getLeftTime();
				// One reminder is armed: 5 minutes before the start, or 1 minute before when less is left.
				int type = leftTime > 300 ? TIPS_5 : TIPS_1;
				Match match = result.getMatchInfo();
				try {
					// Re-parsing the string makes a separate object, so the keys added below do
					// not change the match's own JSON.
					JSONObject j = new JSONObject(match.getInnerJSONObject().toString());
					j.put("title", match.getMatchName());
					j.put("content", context.getResources().getString(type == TIPS_5 ? R.string.rkgk_fixedtime_5_tips
							: R.string.rkgk_fixedtime_1_tips, match.getMatchName()));
					j.put("type", type);
					// Delay is the time left minus the lead, floored at 0. For example, leftTime
					// 900 gives TIPS_5 and a delay of 600; leftTime 200 gives TIPS_1 and 140;
					// leftTime 30 gives TIPS_1 and max(0, -30) = 0.
					GKAlarmMananger.addAlarm(context, System.currentTimeMillis(), Math.max(0, leftTime - (type == TIPS_5 ? 300 : 60)), j);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtils.showToast("报名成功，距比赛开始还有" + convertTime(leftTime, context), context);
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				dialog.dismiss();
				super.onFailure(restCode, throwable);
			}
		});
	}

	/**
	 * Appends only the non-zero parts, each followed by its unit string. For example, 3725 gives 1
	 * hour, 2 minutes and 5 seconds, while 0 gives an empty string.
	 */
	private String convertTime(int seconds, Context context) {
		int hour = seconds / 3600;
		int minuts = (seconds % 3600) / 60;
		int second = seconds % 60;
		String hourStr = context.getResources().getString(R.string.rkgk_hour);
		String minutsStr = context.getResources().getString(R.string.rkgk_minuts);
		String secondStr = context.getResources().getString(R.string.rkgk_second);
		StringBuilder sb = new StringBuilder();
		if (hour != 0) {
			sb.append(hour).append(hourStr);
		}
		if (minuts != 0) {
			sb.append(minuts).append(minutsStr);
		}
		if (second != 0) {
			sb.append(second).append(secondStr);
		}
		return sb.toString();
	}
	
	/**
	 * Called after a successful fixed-time sign-up, once the alarm has been set and the toast
	 * shown.
	 */
	public interface SignUpFixedTimeSuccessListener{
		public void onSuccess();
	}
}
