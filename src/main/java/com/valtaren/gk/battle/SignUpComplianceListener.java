/*
 * On click, shows the base dialog and sends a sign-up request for the competition system id. On
 * success it resets BattleData for the new match, fills a per-inning progress array and opens
 * CompliancePrepare, finishing the current activity unless it is MainActivity. Failure codes 10005
 * and 12019 open a FailedSignUpDialog that is handed this same callback.
 */
package com.valtaren.gk.battle;

import android.app.Activity;
import android.content.Intent;

import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.app.battle.CompliancePrepare;
import com.valtaren.gk.callback.BattleHttpRequestCallback;
import com.valtaren.gk.logic.BattleModule;
import com.valtaren.gk.model.battle.SignUp;

public class SignUpComplianceListener extends SignUpListener {

	public SignUpComplianceListener(Activity act, String competitionSystemId) {
		super(competitionSystemId, act);
	}
	
	@Override
	public void onClick() {
		dialog.show();
		BattleModule.signUp(competitionSystemId, mCallback);
	}

	BattleHttpRequestCallback<SignUp> mCallback = new BattleHttpRequestCallback<SignUp>() {

		@Override
		public void onSuccess(final SignUp result) {
			// If the activity is finishing, nothing runs, not even the dialog dismissal.
			if (!context.isFinishing()) {
				dialog.dismiss();
				initPlayer();

				BattleData.getInstance().setCurrentMatch(
						result.getMatchInfo());
				BattleData.getInstance().setSignUp(result);
				BattleData.getInstance().setmCurrentBattleNum(0);
				
				// The inning count comes from the first progress entry, so the progress list must
				// not be empty. Every slot starts at 3; for example, 2 innings give {3, 3}.
				int totleBattleNum = result.getProgressInfo().get(0).getInning();
				int[] progress = new int[totleBattleNum];
				for(int i = 0;i<totleBattleNum;i++)
					progress[i] = 3;
				BattleData.getInstance().setComplianceProgress(progress);
				
				Intent intent = new Intent(context, CompliancePrepare.class);
				context.startActivity(intent);

				// Finishes the calling activity unless it is MainActivity, so the main screen
				// stays in the back stack.
				if (!context.getComponentName().getClassName()
						.equals("com.valtaren.gk.app.MainActivity"))
					context.finish();
			}
		}

		@Override
		public void onFailure(int restCode, Throwable throwable) {
			dialog.dismiss();
			// 10005 and 12019 get the failed sign-up dialog; other codes go to the base handler.
			if (restCode == 10005) {
				// The dialog gets mCallback, so anything it reports back goes through this same
				// handler.
				FailedSignUpDialog signup_dialog = new FailedSignUpDialog(
						MainActivity.mCurrentActivity, restCode,
						throwable.getMessage(), 0, mCallback);
				signup_dialog.show();
			}else if(restCode == 12019){
				FailedSignUpDialog signup_dialog = new FailedSignUpDialog(
						MainActivity.mCurrentActivity, restCode,
						throwable.getMessage(), 0, mCallback);
				signup_dialog.show();
			}else{
				super.onFailure(restCode, throwable);
			}
		}

	};

}
