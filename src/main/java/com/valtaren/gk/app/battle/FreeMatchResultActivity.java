/*
 * Shows a free match's outcome: the intent's JSON string extra "matchResult" is parsed into a
 * FreeMatchResult, whose win flag decides whether a win or a lose view becomes the whole content,
 * each with its own sound. After that view is set, findViews binds the buttons and the task text
 * by fixed ids inside it, and initUI then fills them. Continue signs up for the same competition
 * system again. Back, and the hardware back key, return to the game hall.
 */
package com.valtaren.gk.app.battle;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valtaren.gk.BiBiApplication;
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.app.SoundClickListener;
import com.valtaren.gk.battle.BattleCenter;
import com.valtaren.gk.battle.BattleData;
import com.valtaren.gk.battle.SignUpFreeListener;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.battle.FreeMatchResult;
import com.valtaren.gk.model.match.Match;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.tools.ImageUtil;
import com.valtaren.gk.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeMatchResultActivity extends FatherFragmentActivity {

	FreeResultWinView mWinView;
	FreeResultLoseView mLoseView;
	private View mContinueGameBtn;
	private View mBackToHallBtn;
	private FreeMatchResult mFreeMatchResult;
	private TextView mTastDesc;

	/**
	 * Image names accepted in the task description's HTML; each index pairs with the same index of
	 * taskDescDrawable, which initTaskDrawable fills.
	 */
	private String[] taskDescIcon = { "bcoin", "gold", "master_score",
			"lottery" };
	private Drawable[] taskDescDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViews();
		initUI();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of the back key is consumed, and it goes through the back-to-hall
		// button so it gets the same sound, tips and music rewind; key-down and other keys get the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			mBackToHallBtn.performClick();
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only one of the two result views is built, so each is null-checked; the win view also
		// has its children removed before recycling.
		if (mWinView != null) {
			mWinView.removeAllViews();
			mWinView.recycle();
			mWinView = null;
		}
		if (mLoseView != null) {
			mLoseView.recycle();
			mLoseView = null;
		}
		System.gc();
	}

	private void findViews() {
		((BiBiApplication)getApplication()).backgroundMusic.stopBackgroundMusic();
		// The extra must hold a JSON object string; a parse error is only printed.
		try {
			mFreeMatchResult = GacObject.Factory.create(new JSONObject(getIntent().getStringExtra("matchResult")),
					FreeMatchResult.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The ids looked up below belong to the view chosen here, so setContentView must come
		// before those lookups.
		if (mFreeMatchResult.getWin()) {
			mWinView = new FreeResultWinView(this, mFreeMatchResult);
			setContentView(mWinView);
			((BiBiApplication) getApplication()).soundPlayer
					.playSound("free win");
		} else {
			mLoseView = new FreeResultLoseView(this, mFreeMatchResult);
			setContentView(mLoseView);
			((BiBiApplication) getApplication()).soundPlayer
					.playSound("free lose");
		}

		// view ids assigned by the result views
		mContinueGameBtn = findViewById(20001);
		mContinueGameBtn.setOnClickListener(mContinueGameListener);
		mBackToHallBtn = findViewById(20002);
		mBackToHallBtn.setOnClickListener(mBackToHallListener);
		mTastDesc = (TextView) findViewById(20006);
	}

	private void initUI() {
		// The drawables must exist before Html.fromHtml runs, because imageGetter reads
		// taskDescDrawable for each img tag it meets.
		initTaskDrawable();
		// A null or empty description hides the text view instead of leaving blank space.
		if (mFreeMatchResult.getTaskDesc() == null
				|| mFreeMatchResult.getTaskDesc().equals("")) {
			mTastDesc.setVisibility(View.GONE);
		} else {
			mTastDesc.setText(Html.fromHtml(mFreeMatchResult.getTaskDesc(),
					imageGetter, null));
		}

		if (mFreeMatchResult.getResultTips() != null
				&& !mFreeMatchResult.getResultTips().equals(""))
			ToastUtils.showToast(mFreeMatchResult.getResultTips(),
					FreeMatchResultActivity.this);
	}

	private void initTaskDrawable() {
		Drawable bcoin = getResources().getDrawable(R.drawable.rkgk_bcoin_icon);
		Drawable gold = getResources().getDrawable(
				R.drawable.rkgk_blue_diamonds_icon);
		Drawable master_score = getResources().getDrawable(
				R.drawable.rkgk_master_score_icon);
		Drawable lottery = getResources().getDrawable(
				R.drawable.rkgk_lottery_icon);
		// Each icon becomes a 16 dp square, since Html draws an inline image only within its
		// bounds.
		int length = AppUtils.getPixels(16, this);
		bcoin.setBounds(0, 0, length, length);
		gold.setBounds(0, 0, length, length);
		master_score.setBounds(0, 0, length, length);
		lottery.setBounds(0, 0, length, length);
		taskDescDrawable = new Drawable[] { bcoin, gold, master_score, lottery };
	}

	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		// Replaces the loaded image with a copy rounded at a 12 dp radius; the target view must be
		// an ImageView.
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			((ImageView) view).setImageBitmap(ImageUtil.toRoundCorner(
					loadedImage,
					AppUtils.getPixels(
							12,
							FreeMatchResultActivity.this)));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	private Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			// Linear search of the four names; an img src not among them gets null.
			for (int i = 0; i < taskDescIcon.length; i++) {
				if (source.equals(taskDescIcon[i]))
					return taskDescDrawable[i];
			}

			return null;
		}
	};

	private View.OnClickListener mContinueGameListener = new SoundClickListener() {

		@Override
		public void onSoundClick(View v) {
			((BiBiApplication)getApplication()).backgroundMusic.rewindBackgroundMusic();
			Match match = BattleData.getInstance().getCurrentMatch();
			new SignUpFreeListener(
					FreeMatchResultActivity.this, match
							.getCompetitionSystemId()).onClick(null);

		}
	};

	private View.OnClickListener mBackToHallListener = new SoundClickListener() {

		@Override
		public void onSoundClick(View v) {
			// The hall is reached with the back-to-hall tip text and a true flag, and the
			// background music is rewound afterwards.
			String tips = FreeMatchResultActivity.this.getResources()
					.getString(R.string.rkgk_back_to_hall_tips);
			BattleCenter.backToGameHall(FreeMatchResultActivity.this, tips,true);
			((BiBiApplication)getApplication()).backgroundMusic.rewindBackgroundMusic();
		}
	};
}
