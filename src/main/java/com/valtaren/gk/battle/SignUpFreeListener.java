/*
 * On click, either launches the game named in MainActivity.mCurrentGameInfo when it is not
 * running, or sends a sign-up request. On success the request resets BattleData for the match and
 * opens MatchingActivity, finishing the caller unless it is MainActivity. Failure codes 10005 and
 * 12019 open a FailedSignUpDialog that is handed this same callback.
 */
package com.valtaren.gk.battle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.app.battle.MatchingActivity;
import com.valtaren.gk.callback.BattleHttpRequestCallback;
import com.valtaren.gk.logic.BattleModule;
import com.valtaren.gk.model.battle.SignUp;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.widget.ToastUtils;

public class SignUpFreeListener extends SignUpListener {

	public SignUpFreeListener(Activity act, String competitionSystemId) {
		super(competitionSystemId, act);
	}

	@Override
	public void onClick() {
		// Sign-up happens only when there is no game info or the game is already running;
		// otherwise this click just tries to bring up the game.
		if (MainActivity.mCurrentGameInfo != null && MainActivity.mCurrentGameInfo.length > 0 &&
				!AppUtils.isAppIsRunning(context, MainActivity.mCurrentGameInfo[0])) {
			try {
				// Index 0 is used as the package and index 1 as the class. Any exception while
				// building or starting the intent shows the toast, and no sign-up is sent.
				ComponentName componentName = new ComponentName(MainActivity.mCurrentGameInfo[0], MainActivity.mCurrentGameInfo[1]);
				Intent intent = new Intent();
				intent.setComponent(componentName);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
				return;
			} catch (Exception e) {
				ToastUtils.showToast("游戏不存在，请检查是否已安装游戏", context);
			}
		} else {
			// The dialog is skipped for a finishing activity, but the request is still sent.
			if (!context.isFinishing()) {
				dialog.show();
			}
			BattleModule.signUp(competitionSystemId, mCallback);
		}
	}

	BattleHttpRequestCallback<SignUp> mCallback = new BattleHttpRequestCallback<SignUp>() {

		@Override
		public void onSuccess(final SignUp result) {
			// When the activity is finishing, the dialog stays up and BattleData is not changed.
			if (!context.isFinishing()) {
				dialog.dismiss();
				initPlayer();

				BattleData.getInstance().setCurrentMatch(
						result.getMatchInfo());
				BattleData.getInstance().setSignUp(result);
				BattleData.getInstance().setmCurrentBattleNum(0);
				Intent intent = new Intent(context, MatchingActivity.class);
				context.startActivity(intent);

				if (!context.getComponentName().getClassName().equals("com.valtaren.gk.app.MainActivity"))
					context.finish();
			}
		}

		@Override
		public void onFailure(int restCode, Throwable throwable) {
			dialog.dismiss();
			// Both codes get the same dialog, which receives mCallback; every other code goes to
			// the base handler.
			if (restCode == 10005) {
				FailedSignUpDialog signup_dialog = new FailedSignUpDialog(MainActivity.mCurrentActivity, 
						restCode, throwable.getMessage(), 0, mCallback);
				signup_dialog.show();
			}else if(restCode == 12019){
				FailedSignUpDialog signup_dialog = new FailedSignUpDialog(MainActivity.mCurrentActivity, 
						restCode, throwable.getMessage(), 0, mCallback);
				signup_dialog.show();
			}else{
				super.onFailure(restCode, throwable);
			}
		}

	};

}
