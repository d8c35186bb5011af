package com.valtaren.gk.app.battle;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.adpter.BattleResultAdapter;
import com.valtaren.gk.app.SoundClickListener;
import com.valtaren.gk.battle.BattleCenter;
import com.valtaren.gk.battle.BattleClient;
import com.valtaren.gk.battle.BattleData;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.battle.MatchStatus;
import com.valtaren.gk.model.battle.NonFreeBattleResultItem;
import com.valtaren.gk.model.battle.Step;
import com.valtaren.gk.widget.DivisionProgress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 非自由桌单局结果
 * 
 * Result of one battle of a non-free match, from the JSON in the "battleResult" extra. BattleCenter
 * has already counted the battle and stored the match status it carries (step, round, inning).
 * The ranking rows come from the result's "battle_result_list". While innings are left, play
 * again opens the matching screen for the next battle.
 */
public class NonFreeBattleResultActivity extends FatherFragmentActivity {

	private DivisionProgress mDivisionProgress;
	private TextView mStatusTV;
	private ListView mResultLV;
	private Button mPlayAgainBtn;
	private Button mBackBtn;
	/** 比赛是否已经结束 */
	private boolean mMatchOver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_nonfree_battle_result);
		findViews();
		initUI();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			mBackBtn.performClick();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void findViews() {
		mDivisionProgress = (DivisionProgress) findViewById(R.id.division_progress);
		mStatusTV = (TextView) findViewById(R.id.status_tv);
		mResultLV = (ListView) findViewById(R.id.battle_result_lv);
		mPlayAgainBtn = (Button) findViewById(R.id.play_again_btn);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mPlayAgainBtn.setBackgroundResource(R.drawable.rkgk_nonfree_match_play_again);
		mBackBtn.setBackgroundResource(R.drawable.rkgk_nonfree_match_back);
		mPlayAgainBtn.setOnClickListener(listener);
		mBackBtn.setOnClickListener(listener);
	}

	private void initUI() {
		ArrayList<NonFreeBattleResultItem> items = new ArrayList<NonFreeBattleResultItem>();
		try {
			JSONObject json = new JSONObject(getIntent().getStringExtra("battleResult"));
			JSONArray list = json.optJSONArray("battle_result_list");
			if (list != null) {
				items.addAll(GacObject.Factory.createList(list, NonFreeBattleResultItem.class));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mResultLV.setAdapter(new BattleResultAdapter(this, items));

		MatchStatus status = BattleData.getInstance().getMatchStatus();
		mStatusTV.setText(getString(R.string.rkgk_nonfree_battle_status, "" + status.getRound(), "" + status.getInning()));

		// Battles played against the innings of all steps of the sign-up.
		GacObjectList<Step> steps = BattleData.getInstance().getSignUp().getProgressInfo();
		int totalInnings = 0;
		if (steps != null && steps.size() != 0) {
			for (Step step : steps) {
				totalInnings += step.getInning();
			}
			mDivisionProgress.setDivision(steps);
			int played = Math.min(BattleData.getInstance().getmCurrentBattleNum(), totalInnings);
			mDivisionProgress.setProgress(played * 100 / totalInnings);
		}
		mMatchOver = BattleData.getInstance().getmCurrentBattleNum() >= totalInnings;
		mPlayAgainBtn.setVisibility(mMatchOver ? View.GONE : View.VISIBLE);
	}

	private View.OnClickListener listener = new SoundClickListener() {
		@Override
		public void onSoundClick(View v) {
			final String tips = getString(R.string.rkgk_back_to_hall_tips);
			if (v.getId() == R.id.play_again_btn) {
				// The next battle gets a new connection and room from the matching screen, so this
				// one is closed on purpose first.
				BattleCenter.disconnectInitiative = true;
				BattleClient.getInstance().disConnect();
				startActivity(new Intent(NonFreeBattleResultActivity.this, MatchingActivity.class));
				finish();
			} else if (v.getId() == R.id.back_btn) {
				if (mMatchOver) {
					BattleCenter.backToGameHall(NonFreeBattleResultActivity.this, tips, true);
				} else {
					// Leaving before the last inning gives up the match, so it is confirmed first.
					new DialogBackToHall(NonFreeBattleResultActivity.this, tips, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BattleCenter.backToGameHall(NonFreeBattleResultActivity.this, tips, true);
						}
					}).show();
				}
			}
		}
	};
}
