/*
 * Parses the single result to pick the win or lose image, draws the inning marks from BattleData,
 * and compares the inning count with the battles already counted to decide what continue does.
 * Continue either hands over to MatchingActivity for the next battle, or asks BattleModule for the
 * final result and opens ComplianceFinalResultActivity with it. Back, by button or key, asks for
 * confirmation before leaving for the hall.
 */
package com.valtaren.gk.app.battle;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.app.SoundClickListener;
import com.valtaren.gk.battle.BattleCenter;
import com.valtaren.gk.battle.BattleClient;
import com.valtaren.gk.battle.BattleData;
import com.valtaren.gk.callback.BattleHttpRequestCallback;
import com.valtaren.gk.logic.BattleModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.battle.ComplianceFinalResult;
import com.valtaren.gk.model.battle.ComplianceSingleResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 达标赛单局结果
 * 
 * Result of one battle of a compliance match, from the JSON in the "battleResult" extra.
 * BattleCenter has already written it into the progress and counted the battle. While innings are
 * left, continue plays the next one; after the last, it fetches the final result.
 */
public class ComplianceBattleResult extends FatherFragmentActivity {

	private ImageView mResultIV;
	private LinearLayout mProgressLL;
	private TextView mTipsTV;
	private Button mContinueBtn;
	private Button mBackBtn;
	/** 是否还有未进行的局 */
	private boolean mHasNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_compliance_battle_result);
		findViews();
		initUI();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of the back key is caught and turned into a back-button click, so the
		// confirm dialog appears instead of the activity finishing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			mBackBtn.performClick();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void findViews() {
		mResultIV = (ImageView) findViewById(R.id.result_iv);
		mProgressLL = (LinearLayout) findViewById(R.id.progress_ll);
		mTipsTV = (TextView) findViewById(R.id.tips_tv);
		mContinueBtn = (Button) findViewById(R.id.continue_btn);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mContinueBtn.setOnClickListener(listener);
		mBackBtn.setOnClickListener(listener);
	}

	private void initUI() {
		ComplianceSingleResult result = null;
		try {
			result = GacObject.Factory.create(new JSONObject(getIntent().getStringExtra("battleResult")),
					ComplianceSingleResult.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mResultIV.setImageResource(result.getWin() ? R.drawable.rkgk_win : R.drawable.rkgk_lose);

		int[] progress = BattleData.getInstance().getComplianceProgress();
		CompliancePrepare.showProgress(mProgressLL, progress);
		// Example: five innings with two battles counted leave 3, so continue offers the next
		// battle; with five counted, 0 are left and continue becomes the final-result button.
		int left = progress.length - BattleData.getInstance().getmCurrentBattleNum();
		// Decided once, here; the click handler relies on this flag rather than reading BattleData
		// again.
		mHasNext = left > 0;
		if (mHasNext) {
			mTipsTV.setText(getString(R.string.rkgk_compliance_left_tips, left));
			mContinueBtn.setText(R.string.rkgk_compliance_continue);
		} else {
			mTipsTV.setText(R.string.rkgk_compliance_all_played_tips);
			mContinueBtn.setText(R.string.rkgk_compliance_final_result);
		}
	}

	private View.OnClickListener listener = new SoundClickListener() {
		@Override
		public void onSoundClick(View v) {
			final String tips = getString(R.string.rkgk_back_to_hall_tips);
			if (v.getId() == R.id.continue_btn) {
				if (mHasNext) {
					// The next battle gets a new connection and room from the matching screen, so
					// this one is closed on purpose first.
					BattleCenter.disconnectInitiative = true;
					BattleClient.getInstance().disConnect();
					// finish keeps this result screen off the back stack.
					startActivity(new Intent(ComplianceBattleResult.this, MatchingActivity.class));
					finish();
				} else {
					showFinalResult();
				}
			} else if (v.getId() == R.id.back_btn) {
				// The hall is left only once the dialog is confirmed, since backToGameHall runs
				// from its listener.
				new DialogBackToHall(ComplianceBattleResult.this, tips, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BattleCenter.backToGameHall(ComplianceBattleResult.this, tips, true);
					}
				}).show();
			}
		}
	};

	private void showFinalResult() {
		// Only success is handled here; failures fall to BattleHttpRequestCallback, and the player
		// stays on this screen.
		BattleModule.getComplianceFinalResult(new BattleHttpRequestCallback<ComplianceFinalResult>() {
			@Override
			public void onSuccess(ComplianceFinalResult result) {
				Intent intent = new Intent(ComplianceBattleResult.this, ComplianceFinalResultActivity.class);
				// The whole response is passed as its JSON string, the form
				// ComplianceFinalResultActivity parses from the finalResult extra.
				intent.putExtra("finalResult", result.getInnerJSONObject().toString());
				startActivity(intent);
				finish();
			}
		});
	}
}
