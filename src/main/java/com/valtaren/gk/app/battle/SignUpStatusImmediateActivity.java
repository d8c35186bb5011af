package com.valtaren.gk.app.battle;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.app.SoundClickListener;
import com.valtaren.gk.battle.BattleCenter;
import com.valtaren.gk.battle.BattleData;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.battle.SignUp;
import com.valtaren.gk.model.battle.Step;
import com.valtaren.gk.model.match.Match;
import com.valtaren.gk.widget.DivisionProgress;

/**
 * 报名成功（直接对战的竞赛房）
 * 
 * Shown after a sign-up to a non-free match succeeded. It reads everything from BattleData: the
 * match, and the steps of the sign-up drawn as a DivisionProgress. Start opens the matching
 * screen; back asks before leaving the match.
 */
public class SignUpStatusImmediateActivity extends FatherFragmentActivity {

	private TextView mMatchNameTV;
	private TextView mMatchLimitTV;
	private TextView mStatusTV;
	private DivisionProgress mDivisionProgress;
	private Button mStartBtn;
	private Button mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_sign_up_status_immediate);
		findViews();
		initUI();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key does what the back button does.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			mBackBtn.performClick();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void findViews() {
		mMatchNameTV = (TextView) findViewById(R.id.match_name_tv);
		mMatchLimitTV = (TextView) findViewById(R.id.match_limit_tv);
		mStatusTV = (TextView) findViewById(R.id.status_tv);
		mDivisionProgress = (DivisionProgress) findViewById(R.id.division_progress);
		mStartBtn = (Button) findViewById(R.id.start_btn);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mStartBtn.setOnClickListener(listener);
		mBackBtn.setOnClickListener(listener);
	}

	private void initUI() {
		Match match = BattleData.getInstance().getCurrentMatch();
		SignUp signUp = BattleData.getInstance().getSignUp();
		mMatchNameTV.setText(match.getMatchName());
		mMatchLimitTV.setText(match.getMatchLimit());

		GacObjectList<Step> steps = signUp.getProgressInfo();
		int totalInnings = 0;
		if (steps != null && steps.size() != 0) {
			for (Step step : steps) {
				totalInnings += step.getInning();
			}
			mDivisionProgress.setDivision(steps);
			mDivisionProgress.setProgress(BattleData.getInstance().getmCurrentBattleNum() * 100 / totalInnings);
		}
		mStatusTV.setText(getString(R.string.rkgk_sign_up_status_tips, totalInnings));
	}

	private View.OnClickListener listener = new SoundClickListener() {
		@Override
		public void onSoundClick(View v) {
			if (v.getId() == R.id.start_btn) {
				startActivity(new Intent(SignUpStatusImmediateActivity.this, MatchingActivity.class));
				finish();
			} else if (v.getId() == R.id.back_btn) {
				final String tips = getString(R.string.rkgk_back_to_hall_tips);
				new DialogBackToHall(SignUpStatusImmediateActivity.this, tips, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BattleCenter.backToGameHall(SignUpStatusImmediateActivity.this, tips, true);
					}
				}).show();
			}
		}
	};
}
