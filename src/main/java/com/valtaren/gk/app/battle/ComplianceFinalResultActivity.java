/*
 * Reads the final result JSON and shows the win or lose image, a tips line built from the inning
 * count and the wins, and the inning marks still held in BattleData. Back, by button or key
 * release, goes to the hall at once, without the confirm dialog the other compliance screens show.
 */
package com.valtaren.gk.app.battle;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 达标赛最终结果
 * 
 * End of a compliance match, from the JSON in the "finalResult" extra: "win" tells whether the
 * player reached the standard, "win_num" of "inning" battles won is shown under the inning marks.
 * Back leaves the match for the hall.
 */
public class ComplianceFinalResultActivity extends FatherFragmentActivity {

	private ImageView mResultIV;
	private LinearLayout mProgressLL;
	private TextView mTipsTV;
	private Button mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_compliance_final_result);
		mResultIV = (ImageView) findViewById(R.id.result_iv);
		mProgressLL = (LinearLayout) findViewById(R.id.progress_ll);
		mTipsTV = (TextView) findViewById(R.id.tips_tv);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				BattleCenter.backToGameHall(ComplianceFinalResultActivity.this,
						getString(R.string.rkgk_back_to_hall_tips), true);
			}
		});
		initUI();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release is caught, so the back key leaves through the same path as the button
		// rather than just finishing the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			mBackBtn.performClick();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void initUI() {
		JSONObject result = null;
		try {
			result = new JSONObject(getIntent().getStringExtra("finalResult"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// optBoolean defaults to false, so a result without win shows the lose image.
		mResultIV.setImageResource(result.optBoolean("win") ? R.drawable.rkgk_win : R.drawable.rkgk_lose);
		// optInt gives 0 for a missing key; inning goes to the format string before win_num, for
		// example 5 and then 3.
		mTipsTV.setText(getString(R.string.rkgk_compliance_final_tips, result.optInt("inning"), result.optInt("win_num")));
		// Shows the same progress array that BattleCenter filled in after each battle.
		CompliancePrepare.showProgress(mProgressLL, BattleData.getInstance().getComplianceProgress());
	}
}
