/*
 * Shows the match name, a tips line built from the inning count and the current inning, and the
 * row of inning marks. Before drawing, it marks the current inning as next if it is still
 * unplayed. showProgress is shared within the package and also draws the marks on both compliance
 * result screens. Start opens MatchingActivity; back asks for confirmation before leaving for the
 * hall.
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
import com.valtaren.gk.battle.BattleData;

/**
 * 达标赛准备
 * 
 * Shown after a sign-up to a compliance match: one mark per inning of the match, and start to
 * play the first battle through the matching screen.
 */
public class CompliancePrepare extends FatherFragmentActivity {

	/** 进度：0 负，1 胜，2 下一局，3 未开始 */
	static final int PROGRESS_LOSS = 0;
	static final int PROGRESS_WIN = 1;
	static final int PROGRESS_NEXT = 2;
	/**
	 * Drawn dimmed by showProgress, which treats any value not listed here the same way.
	 */
	static final int PROGRESS_NOT_PLAYED = 3;

	private TextView mMatchNameTV;
	private TextView mTipsTV;
	private LinearLayout mProgressLL;
	private Button mStartBtn;
	private Button mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_compliance_prepare);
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
		mMatchNameTV = (TextView) findViewById(R.id.match_name_tv);
		mTipsTV = (TextView) findViewById(R.id.tips_tv);
		mProgressLL = (LinearLayout) findViewById(R.id.progress_ll);
		mStartBtn = (Button) findViewById(R.id.start_btn);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mStartBtn.setOnClickListener(listener);
		mBackBtn.setOnClickListener(listener);
	}

	private void initUI() {
		int[] progress = BattleData.getInstance().getComplianceProgress();
		// Counts the battles already played, so it indexes the coming inning and must stay below
		// progress.length; with five innings and none played it is 0.
		int current = BattleData.getInstance().getmCurrentBattleNum();
		// The sign-up marks every inning as not played; the one about to be played is marked as
		// the next, as BattleCenter marks the following ones after each result.
		if (progress[current] == PROGRESS_NOT_PLAYED) {
			progress[current] = PROGRESS_NEXT;
		}
		mMatchNameTV.setText(BattleData.getInstance().getCurrentMatch().getMatchName());
		// The arguments are the inning total and the current inning counted from one, for example
		// 5 and 1 before the first battle.
		mTipsTV.setText(getString(R.string.rkgk_compliance_prepare_tips, progress.length, current + 1));
		showProgress(mProgressLL, progress);
	}

	/**
	 * Fills the row with one mark per inning: won, lost, next, or dimmed when not played yet.
	 */
	static void showProgress(LinearLayout row, int[] progress) {
		// Cleared first, so a second call redraws the marks instead of appending another set.
		row.removeAllViews();
		for (int i = 0; i < progress.length; i++) {
			ImageView iv = new ImageView(row.getContext());
			switch (progress[i]) {
			case PROGRESS_WIN:
				iv.setImageResource(R.drawable.rkgk_in_battle_rank_win_img);
				break;
			case PROGRESS_LOSS:
				iv.setImageResource(R.drawable.rkgk_in_battle_rank_loss_img);
				break;
			case PROGRESS_NEXT:
				iv.setImageResource(R.drawable.rkgk_in_battle_rank_process_img);
				break;
			// Covers PROGRESS_NOT_PLAYED and any unknown value: the next-inning image at 30%
			// opacity.
			default:
				iv.setImageResource(R.drawable.rkgk_in_battle_rank_process_img);
				iv.setAlpha(0.3f);
				break;
			}
			// One mark per array entry, added in inning order.
			row.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	private View.OnClickListener listener = new SoundClickListener() {
		@Override
		public void onSoundClick(View v) {
			if (v.getId() == R.id.start_btn) {
				// finish takes this screen off the back stack once matching starts.
				startActivity(new Intent(CompliancePrepare.this, MatchingActivity.class));
				finish();
			} else if (v.getId() == R.id.back_btn) {
				final String tips = getString(R.string.rkgk_back_to_hall_tips);
				// Leaving needs confirmation; backToGameHall runs only from the dialog's listener.
				new DialogBackToHall(CompliancePrepare.this, tips, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BattleCenter.backToGameHall(CompliancePrepare.this, tips, true);
					}
				}).show();
			}
		}
	};
}
