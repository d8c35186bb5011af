package com.valtaren.gk.battle;

import android.app.Activity;
import android.content.Context;

import com.valtaren.gk.R;

public class SignUpFixedTimeListener extends SignUpListener {
	/**
	 * Unused within this class.
	 */
	public static final int TIPS_5 = 0;
	public static final int TIPS_1 = 1;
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
		// Only shows the progress dialog; no sign-up request is sent from here.
		dialog.show();
	}

	/**
	 * Formats seconds as hours, minutes and seconds and drops zero parts, e.g. 3725 gives 1 hour 2
	 * minutes 5 seconds; 0 gives an empty string.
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
	
	public interface SignUpFixedTimeSuccessListener{
		public void onSuccess();
	}
}
