/*
 * Sign-up handler for paid competition rooms whose battle can start right away. After the base
 * checks, onClick refuses when the game signature flag on MainActivity is false and launches the
 * game if it is not running. Otherwise it shows the wait dialog and sends the sign-up with
 * mCallback. On success the callback stores the result in BattleData, notifies the optional
 * listener and opens the sign-up status screen.
 */
package com.valtaren.gk.battle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.app.battle.SignUpStatusImmediateActivity;
import com.valtaren.gk.callback.BattleHttpRequestCallback;
import com.valtaren.gk.logic.BattleModule;
import com.valtaren.gk.model.battle.SignUp;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.widget.ToastUtils;

/**
 * 报名的，直接就可以对战的竞赛房－－非免费
 *
 */
public class SignUpNonFreeListener extends SignUpListener {
	private OnSignUpImmediateSuccess listener;
	private boolean failClose = false;
	public SignUpNonFreeListener(Activity context,String competitionSystemId){
		super(competitionSystemId,context);
	}

	public SignUpNonFreeListener(Activity context, String competitionSystemId, OnSignUpImmediateSuccess listener) {
		super(competitionSystemId, context);
		this.listener = listener;
	}

	/**
	 * Off by default; when set, the hosting activity is finished after any failed sign-up,
	 * whatever the code.
	 */
	public void closeOnFailure(boolean failClose) {
		this.failClose = failClose;
	}

	@Override
	public void onClick() {
		if (!MainActivity.mainAct.mCurrentGameSigIsRight) {
			ToastUtils.showToast("当前游戏安全验证不通过，请您从正规渠道下载游戏！", context);
		} else if (!AppUtils.isAppIsRunning(context, DataCenter.getDataCenter().getGamePackage())) {
			try {
				ComponentName componentName = new ComponentName(DataCenter.getDataCenter().getGamePackage(), DataCenter.getDataCenter().getGameActivity());

				Intent intent = new Intent();
				intent.setComponent(componentName);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
			} catch (Exception e) {
				ToastUtils.showToast("游戏不存在，请检查是否已安装游戏", context);
			}

		} else {
			dialog.show();
			BattleModule.signUp(competitionSystemId, mCallback);
		}
	}

	BattleHttpRequestCallback<SignUp> mCallback = new BattleHttpRequestCallback<SignUp>(){
		@Override
		public void onSuccess(SignUp result) {
			// Returns before dismissing the dialog, so nothing is touched on an activity that is
			// going away.
			if (context.isFinishing()) {
				return;
			}
			dialog.dismiss();
			initPlayer();
			if (listener != null) {
				listener.onSignUpImmediateSuccess();
			}
			BattleData.getInstance().setCurrentMatch(result.getMatchInfo());
			BattleData.getInstance().setSignUp(result);
			// The battle counter restarts at 0 for the new match.
			BattleData.getInstance().setmCurrentBattleNum(0);

			Intent intent = new Intent(context, SignUpStatusImmediateActivity.class);
			context.startActivity(intent);
			// The main screen stays on the back stack; any other hosting activity is closed once
			// the status screen has been started.
			if (!context.getComponentName().getClassName().equals("com.valtaren.gk.app.MainActivity")) {
				context.finish();
			}
		}

		@Override
		public void onFailure(int restCode, Throwable throwable) {
			dialog.dismiss();
			
			// Both codes get the same FailedSignUpDialog, which is shown on the current activity
			// rather than on context and handed mCallback. All other codes fall through to the
			// default handling in the base callback.
			if (restCode == 10005) {
				FailedSignUpDialog mFailedSignUpDialog = new FailedSignUpDialog(MainActivity.mCurrentActivity,
						restCode, throwable.getMessage(),0,mCallback);
				mFailedSignUpDialog.show();
			}else if(restCode == 12019){
				FailedSignUpDialog mFailedSignUpDialog = new FailedSignUpDialog(MainActivity.mCurrentActivity,
						restCode, throwable.getMessage(),0,mCallback);
				mFailedSignUpDialog.show();
			}
			else {
				super.onFailure(restCode,throwable);
			}
			if(failClose){
				context.finish();
			}
		}
	};

	public static interface OnSignUpImmediateSuccess{
		public void onSignUpImmediateSuccess();
	}
}
