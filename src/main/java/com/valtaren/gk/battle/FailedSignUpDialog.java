/*
 * Shows a dialog after a failed sign-up, picking its layout from the recId error code and wiring
 * buttons that retry the sign-up, open payment, or close. Retry passes the stored competition id
 * and callback to BattleModule.signUp and then dismisses.
 */
package com.valtaren.gk.battle;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.callback.BattleHttpRequestCallback;
import com.valtaren.gk.logic.BattleModule;
import com.valtaren.gk.logic.PaymentModule;
import com.valtaren.gk.model.battle.SignUp;

public class FailedSignUpDialog extends Dialog implements View.OnClickListener {
	private BattleHttpRequestCallback<SignUp> mCallback;
	private String mCompetitionSystemId;

	public FailedSignUpDialog(Context context, int recId, String competitionSystemId, int type,
			BattleHttpRequestCallback<SignUp> callback) {
		super(context, com.valtaren.gk.R.style.RkGacMainMenuTheme);
		mCallback = callback;
		mCompetitionSystemId = competitionSystemId;
		// recId 12019 shows the layout with the upper button, 10005 the one with lower and
		// recharge buttons.
		switch (recId) { // 判定错误类型
		case 12019:
			setContentView(com.valtaren.gk.R.layout.rkgk_failed_sign_up_layout_1);
			findViewById(com.valtaren.gk.R.id.rkgk_failed_sign_up_goto_upper_iv).setOnClickListener(this);
			break;

		case 10005:
			setContentView(com.valtaren.gk.R.layout.rkgk_failed_sign_up_layout_2);
			// A null or blank competition id hides the lower button, leaving recharge and close.
			if (null == competitionSystemId || competitionSystemId.trim().equals("")) {
				findViewById(com.valtaren.gk.R.id.rkgk_failed_sign_up_goto_lower_iv).setVisibility(View.GONE);
			}
			findViewById(com.valtaren.gk.R.id.rkgk_failed_sign_up_goto_lower_iv).setOnClickListener(this);
			findViewById(com.valtaren.gk.R.id.rkgk_failed_sign_up_recharge_iv).setOnClickListener(this);
			break;
		}
		findViewById(com.valtaren.gk.R.id.close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Upper and lower both retry the same sign-up with the same id; they differ only in which
		// layout shows them.
		if (v.getId() == com.valtaren.gk.R.id.rkgk_failed_sign_up_goto_lower_iv
				|| v.getId() == com.valtaren.gk.R.id.rkgk_failed_sign_up_goto_upper_iv) {
			BattleModule.signUp(mCompetitionSystemId, mCallback);
			dismiss();
		} else if (v.getId() == com.valtaren.gk.R.id.rkgk_failed_sign_up_recharge_iv) {
			// Payment starts from the app's current activity rather than this dialog's context.
			PaymentModule.getInstance().gotoPayment(FatherFragmentActivity.mCurrentActivity, "50000金币", String.valueOf(5), v);
			dismiss();
		} else if (v.getId() == com.valtaren.gk.R.id.close) {
			dismiss();
		}
	}
}
