/*
 * Builds an animated result screen entirely in code, placing each child by design coordinates
 * scaled through FatherFragmentActivity's ratios. The FreeMatchResult constructor starts the
 * meteor loop and background stars, works out the coin balance before this match's reward, then
 * calls initLayout to lay out the scene, the score bar and the hidden buttons. When the banner's
 * scale animation ends, a ResultRolling task counts the coin display from the old balance up to
 * the new one. When the count finishes it reveals the back and play-again buttons and any combo
 * badge. Reward rows slide in at the moment the count starts, if the result has any. Two
 * self-repeating loops run beside this: star bursts restart from their AnimatorSet's end listener,
 * and a posted Runnable moves a meteor drawn in dispatchDraw, with recycle stopping both and
 * removing every child.
 */
package com.valtaren.gk.app.battle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.app.medal.NewMedalDialogManage;
import com.valtaren.gk.battle.BattleCenter;
import com.valtaren.gk.battle.FailedSignUpDialog;
import com.valtaren.gk.defanimation.AnimationScaleView;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.battle.FreeMatchResult;
import com.valtaren.gk.model.battle.RewardInfo;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.widget.meteor.Meteor;
import com.valtaren.gk.widget.meteor.Star;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Children draw in the order they are added. Background twinkle views come first, then the
 * rotating light, characters, banner, score views and buttons, and burst stars go on top, so later
 * views cover earlier ones.
 */
public class FreeResultWinView extends FrameLayout {

	/**
	 * Scratch reference for building layout params; each use assigns a fresh instance from
	 * getNewRLLP before adjusting gravity, so views already added keep their own params.
	 */
	FrameLayout.LayoutParams fllp;
	/**
	 * Coins this match added, and the balance before them; the roll counts from mCurrentCoin up to
	 * mCurrentCoin + mAddCoin.
	 */
	int mAddCoin = 0;

	int mCurrentCoin = 0;

	private FreeMatchResult mFreeMatchResult;
	Context context;
	private ImageView winIv;

	// BG ANIM

	RotateAnimation bgAnim;
	FrameLayout.LayoutParams rllp;

	/**
	 * View ids for the two buttons; onPostExecute finds them by these ids to make them visible, so
	 * no other child may reuse them.
	 */
	public final int CONTINUE_BUTTON = 20001;

	public final int BACK_BUTTON = 20002;

	boolean isHighest = true;

	/**
	 * Stars per burst, and also the modulus for each star's random value, so seeds come out as 0.0
	 * to 0.9 in steps of 0.1.
	 */
	private int mStarNum = 10;
	private ArrayList<ObjectAnimator> mAnimList;
	AnimatorSet mAnimatorSet;
	/**
	 * Burst radius in design units, scaled through modifyX and modifyY before use.
	 */
	private int mDistance = 200;
	private int screenWidth;
	private int screenHeight;
	private Matrix matrix;
	private Meteor currMeteor;
	private PaintFlagsDrawFilter filter;
	private Bitmap meteorBitmap;
	// 图标
	private Bitmap[] mBmpStars = new Bitmap[3];

	/**
	 * Pixels a meteor may travel past a screen edge before its pass ends; also the upper bound of
	 * the random start offsets.
	 */
	private int threshold = 250;
	/**
	 * Milliseconds to wait after one meteor pass ends before the next one starts moving.
	 */
	private int interval = 5000;
	/**
	 * Meteor templates keyed 0 and 1; the updater picks one with nextInt(size), so keys must stay
	 * contiguous from 0, and it always moves a clone so templates keep their start values.
	 */
	private HashMap<Integer, Meteor> meteors = new HashMap<Integer, Meteor>();
	private GacObjectList<RewardInfo> mRewardInfos;

	public FreeResultWinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout(context);
	}

	public FreeResultWinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initLayout(context);
	}

	/**
	 * Order matters here: initBgStars adds its twinkle views before initLayout adds anything, so
	 * they draw underneath. mFreeMatchResult must also be set before initLayout, which reads it in
	 * showScore and for the result string.
	 */
	public FreeResultWinView(Context context, FreeMatchResult freeMatchResult) {
		super(context);
		this.context = context;

		init();
		initBgStars();

		mFreeMatchResult = freeMatchResult;
		mAddCoin = mFreeMatchResult.getAddBcoin();
		// Balance before this match: a stored balance of 1500 with 200 added gives 1300, and the
		// roll later climbs back to 1500.
		mCurrentCoin = DataCenter.getDataCenter().getbCoin() - mAddCoin;
		initLayout(context);
	}

	/**
	 * Wrap-content params anchored top-left, with design x and y scaled by radioX and radioY; for
	 * example x = 338 with radioX 1.5 gives a 507 px left margin.
	 */
	private FrameLayout.LayoutParams getNewRLLP(int x, int y) {

		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fllp.leftMargin = (int) (x * FatherFragmentActivity.radioX);
		fllp.topMargin = (int) (y * FatherFragmentActivity.radioY);
		fllp.gravity = Gravity.LEFT | Gravity.TOP;
		return fllp;
	}

	private FrameLayout.LayoutParams getNewRLLP(int x, int y, int w, int h) {

		// WRAP_CONTENT and MATCH_PARENT are negative sentinels, so they pass through unscaled; a
		// real size such as 200 with scaleRadio 0.75 becomes 150, while margins still use radioX
		// and radioY.
		if (w != ViewGroup.LayoutParams.WRAP_CONTENT
				&& w != ViewGroup.LayoutParams.MATCH_PARENT) {
			w = (int) ((w) * FatherFragmentActivity.scaleRadio);
		}

		if (h != ViewGroup.LayoutParams.WRAP_CONTENT
				&& h != ViewGroup.LayoutParams.MATCH_PARENT) {
			h = (int) ((h) * FatherFragmentActivity.scaleRadio);
		}

		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(w, h);
		fllp.gravity = Gravity.LEFT | Gravity.TOP;
		fllp.leftMargin = (int) (x * FatherFragmentActivity.radioX);
		fllp.topMargin = (int) (y * FatherFragmentActivity.radioY);
		return fllp;
	}

	/**
	 * Scales a design x or y to pixels the same way the margins in getNewRLLP do.
	 */
	private int modifyX(int x) {
		return (int) (x * FatherFragmentActivity.radioX);
	}

	private int modifyY(int y) {
		return (int) (y * FatherFragmentActivity.radioY);

	}

	private void initLayout(Context context) {
		// Eleven-stop vertical gradient painted behind every child as the view's background.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xFF26384E, 0xFF2A3748, 0xFF37363E, 0xFF3F3639,
						0xFF55423C, 0xFF675144, 0xFF6C5648, 0xFF6F5A49,
						0xFF7C634D, 0xFF95755C, 0xFF9F7E5F });
		setBackgroundDrawable(gd);

		ImageView iv = new ImageView(context);
		iv.setId(10007);
		Bitmap b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_bg_light, FatherFragmentActivity.scaleRadio);
		iv.setImageBitmap(b);
		fllp = getNewRLLP(0, 0);
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(iv, fllp);

		// Spins around its own centre (type 1 is RELATIVE_TO_SELF, pivot 0.5). 72000 degrees over
		// 1,000,000 ms is 200 turns, one every 5 seconds, repeating forever at constant speed.
		bgAnim = new RotateAnimation(0, 72000, 1, 0.5f, 1, 0.5f);
		bgAnim.setDuration(1000000);
		bgAnim.setRepeatCount(Animation.INFINITE);
		bgAnim.setInterpolator(new LinearInterpolator());
		iv.setAnimation(bgAnim);
		bgAnim.start();

		ImageView redStarView = new ImageView(context);
		redStarView.setId(10006);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_red_star, FatherFragmentActivity.scaleRadio);
		redStarView.setImageBitmap(b);
		addView(redStarView, getNewRLLP(338, 70));

		ImageView blueStarView = new ImageView(context);
		blueStarView.setId(10006);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_blue_star, FatherFragmentActivity.scaleRadio);
		blueStarView.setImageBitmap(b);
		addView(blueStarView, getNewRLLP(584, 119));

		ImageView youView = new ImageView(context);
		youView.setId(10006);
		// Uses the eight-frame sequence from winYouAnimation as the background; setOneShot(false)
		// below makes it loop.
		AnimationDrawable frameAnimation = winYouAnimation();
		youView.setBackgroundDrawable(frameAnimation);
		fllp = getNewRLLP(660, 173, 200, 160);
		fllp.gravity = Gravity.LEFT | Gravity.TOP;
		addView(youView, fllp);
		frameAnimation.setOneShot(false);
		frameAnimation.start();

		ImageView meView = new ImageView(context);
		meView.setId(10006);
		frameAnimation = winMeAnimation();
		meView.setBackgroundDrawable(frameAnimation);
		fllp = getNewRLLP(446, 13, 320, 380);
		fllp.gravity = Gravity.LEFT | Gravity.TOP;
		addView(meView, fllp);
		frameAnimation.setOneShot(false);
		frameAnimation.start();

		ImageView winView = new ImageView(context);
		winView.setId(10006);
		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_win,
				FatherFragmentActivity.scaleRadio);
		// Pivot (1, 1) relative to itself, so the banner grows from nothing to full size out of
		// its bottom-right corner, starting 200 ms in and lasting 500 ms.
		ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
		animation.setDuration(500L);
		animation.setStartOffset(200L);
		winView.setImageBitmap(b);
		winView.setAnimation(animation);
		addView(winView, getNewRLLP(336, 31));
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The coin roll starts only after the banner has landed; it runs from the
				// pre-match balance and adds mAddCoin.
				new ResultRolling().execute(mCurrentCoin, mAddCoin);

				// Reward rows are built only when the result carries at least one RewardInfo;
				// mRewardInfos is stored first because showFlagAnimation iterates it.
				if (mFreeMatchResult.getRewardInfo() != null
						&& mFreeMatchResult.getRewardInfo().size() != 0) {

					mRewardInfos = mFreeMatchResult.getRewardInfo();
					showFlagAnimation();
				}
			}
		});
		animation.start();

		AnimationScaleView scaleView = new AnimationScaleView(getContext(), 0,
				0, 0, "animation/piaodai/piaodai.anu");
		fllp = getNewRLLP(0, 276, 884, 195);
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(scaleView, fllp);

		// Adds the coin counter with id 10012 and the level and IQ bar; the roll later updates the
		// counter by looking up that id.
		showScore();

		TextView tv = new TextView(context);
		tv.setId(10009);
		tv.setTextColor(0xFF05CAB6);
		String score = mFreeMatchResult.getResult();
		SpannableStringBuilder builder = new SpannableStringBuilder(score);
		int j = 0;

		// Every character of the result string is covered by an image span. ':' and ',' get their
		// own images, and any other character is parsed as a digit 0-9, so anything else makes
		// Integer.parseInt throw NumberFormatException.
		for (j = 0; j < score.length(); j++) {
			char c = score.charAt(j);
			if (c == ':') {
				b = AppUtils.getScaledBitmap(context,
						R.drawable.rkgk_free_result_num_per,
						FatherFragmentActivity.scaleRadio);
			} else if (c == ',') {
				b = AppUtils.getScaledBitmap(context,
						R.drawable.rkgk_free_result_num_,
						FatherFragmentActivity.scaleRadio);
			} else {
				int index = Integer.parseInt(String.valueOf(c));
				// 数字图片资源按 0-9 连续排列
				b = AppUtils
						.getScaledBitmap(context,
								2130837738 + index,
								FatherFragmentActivity.scaleRadio);
			}
			builder.setSpan(new ImageSpan(context, b), j, j + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tv.setText(builder);
		tv.setTextAppearance(context, android.R.attr.textAppearanceLarge);

		fllp = getNewRLLP(0, 490);
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(tv, fllp);

		TextView tipView = new TextView(context);
		tipView.setId(20006);
		tipView.setBackgroundResource(R.drawable.rkgk_free_result_task_bg);
		tipView.setTextColor(0xFFFFFFFF);
		tipView.setText("获得xxx颗钻石");
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		addView(tipView, getNewRLLP(758, 58, ViewGroup.LayoutParams.WRAP_CONTENT,
				150));

		// Random fraction 0.00 to 0.99 from a clock-seeded generator; the burst centre lands
		// between one and two thirds of the width and height, e.g. power 0.5 on a 1200 px width
		// gives X = 400 + 200 = 600.
		float power = Math
				.abs(new Random(System.currentTimeMillis()).nextInt()) % 100.0f / 100.0f;
		int X = (int) (getWidth() / 3 + getWidth() / 3 * power);
		int Y = (int) (getHeight() / 3 + getHeight() / 3 * power);

		starExplosion(getContext(), X, Y);

		// 返回按钮
		ImageView backView = new ImageView(context);
		backView.setId(BACK_BUTTON);
		backView.setImageResource(R.drawable.rkgk_nonfree_match_back);
		addView(backView, getNewRLLP(288, 593, 312, 90));
		// Both buttons stay invisible until ResultRolling.onPostExecute shows them, so neither can
		// be tapped before the count finishes.
		backView.setVisibility(View.INVISIBLE);
		backView.setOnClickListener(mBackToHallListener);

		// 再战按钮
		ImageView playAgainView = new ImageView(context);
		playAgainView.setId(CONTINUE_BUTTON);
		playAgainView.setImageResource(R.drawable.rkgk_nonfree_match_play_again);
		addView(playAgainView, getNewRLLP(676, 593, 312, 90));
		playAgainView.setVisibility(View.INVISIBLE);
		playAgainView.setOnClickListener(mContinueGameListener);

	}

	/**
	 * Adds a badge at design (873, 226) showing num over the combo image, then pops it in by
	 * scaling both axes from 2x down to 0.5x and back to 1x over 750 ms.
	 */
	private void addComboWin(int num) {
		RelativeLayout combo = new RelativeLayout(context);
		Bitmap b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_combo_win, FatherFragmentActivity.scaleRadio);
		combo.setBackgroundDrawable(new BitmapDrawable(b));
		addView(combo, getNewRLLP(873, 226, 153, 170));

		TextView comboTv = new TextView(context);
		TextPaint tp = comboTv.getPaint();
		tp.setFakeBoldText(true);
		tp.setShadowLayer(0.5f, 2, 2, 0xFF6F1D18);

		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Text sits 25 scaled units below the badge's top, centred horizontally.
		rllp.topMargin = (int) (25f * FatherFragmentActivity.scaleRadio);

		// Text size grows by 15 px over the TextView default.
		comboTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				comboTv.getTextSize() + 15);
		comboTv.setText(String.valueOf(num));
		comboTv.setTextColor(0xFFFFFFFF);

		combo.addView(comboTv, rllp);

		AnimatorSet set = new AnimatorSet();
		AnimatorSet.Builder builders = set.play(ObjectAnimator.ofFloat(combo,
				"scaleX", 2.0f, 0.5f, 1));
		builders.with(ObjectAnimator.ofFloat(combo, "scaleY", 2.0f, 0.5f, 1));
		set.setDuration(750L);
		set.start();
	}

	/**
	 * 角色1动画
	 */
	private AnimationDrawable winYouAnimation() {
		// Eight 80 ms frames play images 1 to 5 and back through 4, 3, 2, so looping gives a 640
		// ms back-and-forth cycle in which neither end image is shown twice in a row.
		AnimationDrawable ad = new AnimationDrawable();
		Bitmap b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_you1, FatherFragmentActivity.scaleRadio);

		BitmapDrawable frame = new BitmapDrawable(b);
		ad.addFrame(frame, 80);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_you2, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 80);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_you3, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 80);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_you4, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 80);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_you5, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 80);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_you4, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 80);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_you3, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 80);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_you2, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 80);
		return ad;
	}

	/**
	 * 角色2动画
	 */
	private AnimationDrawable winMeAnimation() {
		// Fifteen frames totalling 1400 ms: a 500 ms hold on the first image, then mostly 50 ms
		// steps. Images 4 and the second 11 pause for 150 ms, and the sequence runs back through 7
		// and 6 before the loop returns to image 1.
		AnimationDrawable ad = new AnimationDrawable();
		Bitmap b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me1, FatherFragmentActivity.scaleRadio);

		BitmapDrawable frame = new BitmapDrawable(b);
		ad.addFrame(frame, 500);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me2, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 50);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me3, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 50);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me4, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 150);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me5, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 50);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me6, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 50);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me7, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 50);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me8, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 50);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me9, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 50);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me10, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 50);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me11, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 50);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me10, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 50);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me11, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 150);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me7, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 50);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_me6, FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 50);
		return ad;
	}

	private void showScore() {
		TextView tv = new TextView(context);
		tv.setId(10012);
		tv.setTextColor(0xFF05CAB6);
		String score = String.valueOf(mCurrentCoin);
		StringBuffer temp = new StringBuffer(score);
		// Inserts commas from the right: for "1234567" (length 7), i = 4 inserts at 4 giving
		// "1234,567", then i = 7 inserts at 1 giving "1,234,567". Working right to left keeps
		// later insert positions valid, and lengths of 3 or less get none.
		if (score.length() > 3) {
			for (int i = 3; i <= score.length(); i++) {
				if (i % 3 == 1) {
					temp.insert(score.length() - i + 1, ",");
				}
			}
		}
		// The leading '$' becomes the coin image below; a negative balance would send '-' to
		// Integer.parseInt and throw.
		temp.insert(0, '$');
		score = temp.toString();
		SpannableStringBuilder builder = new SpannableStringBuilder(score);
		int j = 0;

		for (j = 0; j < score.length(); j++) {
			char c = score.charAt(j);
			Bitmap b;
			if (c == ':') {
				b = AppUtils.getScaledBitmap(context,
						R.drawable.rkgk_free_result_num_per,
						FatherFragmentActivity.scaleRadio);
			} else if (c == ',') {
				b = AppUtils.getScaledBitmap(context,
						R.drawable.rkgk_free_result_num_,
						FatherFragmentActivity.scaleRadio);
			} else if (c == '$') {
				b = AppUtils.getScaledBitmap(context,
						R.drawable.rkgk_free_result_goldcoin,
						FatherFragmentActivity.scaleRadio);
			} else {
				int index = Integer.parseInt(String.valueOf(c));
				b = AppUtils
						.getScaledBitmap(context,
								2130837738 + index,
								FatherFragmentActivity.scaleRadio);
			}
			builder.setSpan(new ImageSpan(context, b), j, j + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tv.setText(builder);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextAppearance(context, android.R.attr.textAppearanceLarge);

		addView(tv, getNewRLLP(0, 290, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView coinTv = new TextView(context);
		// coinTv shares id 10012 with the counter; findViewById walks children in order, so
		// lookups by 10012 return the counter, which was added first.
		coinTv.setId(10012);
		coinTv.setTextColor(0xFF1C8892);
		// Static line with this match's added coins; the roll never updates it.
		coinTv.setText("获得金币   +" + mAddCoin);
		coinTv.setGravity(Gravity.CENTER_HORIZONTAL);
		coinTv.setTextAppearance(context, android.R.attr.textAppearanceLarge);
		addView(coinTv, getNewRLLP(0, 365,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 等级和智商
		FrameLayout barLayout = new FrameLayout(context);
		barLayout.setBackgroundResource(R.drawable.rkgk_free_result_score_bar);

		// The bar holds the level label and experience bar on the left and the IQ text at design x
		// 346.
		fllp = getNewRLLP(0, 429, 509, 41);
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(barLayout, fllp);
		LinearLayout levelLayout = new LinearLayout(context);
		levelLayout.setOrientation(LinearLayout.HORIZONTAL);
		fllp = getNewRLLP(26, 0, 251, ViewGroup.LayoutParams.WRAP_CONTENT);
		fllp.gravity = Gravity.CENTER_VERTICAL;
		levelLayout.setGravity(Gravity.CENTER_VERTICAL);
		barLayout.addView(levelLayout, fllp);

		TextView level = new TextView(context);
		level.setText("等级：");
		TextPaint tp = level.getPaint();
		tp.setFakeBoldText(true);
		level.setTextSize(11 * FatherFragmentActivity.scaleRadio);
		level.setTextColor(0xFFFFFFFF);
		levelLayout.addView(level, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ProgressBar expBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		expBar.setBackgroundResource(R.drawable.rkgk_battle_exp_bg);
		Drawable progressDrawable = context.getResources().getDrawable(
				R.drawable.rkgk_progress_clip);
		expBar.setProgressDrawable(progressDrawable);
		expBar.setProgress(1);
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		barParams.setMargins((int) (10f * FatherFragmentActivity.scaleRadio),
				(int) (7f * FatherFragmentActivity.scaleRadio),
				(int) (5f * FatherFragmentActivity.scaleRadio),
				(int) (7f * FatherFragmentActivity.scaleRadio));
		levelLayout.addView(expBar, barParams);

		TextView IQ = new TextView(context);
		IQ.setText("智商：");
		IQ.setTextSize(10 * FatherFragmentActivity.scaleRadio);
		IQ.setTextColor(0xFFFFFFFF);
		tp = IQ.getPaint();
		tp.setFakeBoldText(true);
		fllp = getNewRLLP(346, 0);
		fllp.gravity = Gravity.CENTER_VERTICAL;
		barLayout.addView(IQ, fllp);

		// A positive delta is shown green with an explicit '+'; zero or negative is shown red as
		// is, so a loss carries its own minus sign.
		if (mFreeMatchResult.getAddGameIq() > 0) {
			IQ.append(Html.fromHtml(DataCenter.getDataCenter().getGameIQ()
					+ "(<font color='#00C70A'><b>+"
					+ mFreeMatchResult.getAddGameIq() + "</b></font>)"));
		} else {
			IQ.append(Html.fromHtml(DataCenter.getDataCenter().getGameIQ()
					+ "(<font color='#E83E58'><b>"
					+ mFreeMatchResult.getAddGameIq() + "</b></font>)"));
		}

		level.append(DataCenter.getDataCenter().getCurrGameLevelTitle());
		// Experience as a whole-number percentage of the level ceiling, matching ProgressBar's
		// default maximum of 100: 45 of 180 gives 4500 / 180 = 25, and a ceiling of 0 would throw
		// ArithmeticException.
		expBar.setProgress(DataCenter.getDataCenter().getCurrGameExp() * 100
				/ DataCenter.getDataCenter().getCurrGameCeilLevelExp());
	}

	/**
	 * Starts one burst: mStarNum stars at (startX, startY), each adding four animators, all played
	 * together after a 1 s delay, with the set forcing every child's duration to 750 ms.
	 */
	private void starExplosion(Context context, int startX, int startY) {
		System.gc();
		if (mAnimatorSet == null) {
			mAnimatorSet = new AnimatorSet();
		}
		// A fresh list per burst, since each call creates new star views and animators.
		mAnimList = new ArrayList<ObjectAnimator>();
		for (int i = 0; i < mStarNum; i++) {
			createOneStar(context, startX, startY, i);
		}
		mAnimatorSet.playTogether(mAnimList.toArray(new ObjectAnimator[mAnimList
				.size()]));
		mAnimatorSet.setStartDelay(1000);
		mAnimatorSet.setDuration(750L).start();
		// Adding the listener after start still delivers onAnimationEnd, since the set cannot end
		// before its 1 s delay has passed.
		if (listener != null) {
			mAnimatorSet.addListener(listener);
		}
	}

	/**
	 * Set by recycle so the end listener stops chaining new bursts.
	 */
	private boolean isStop = false;
	/**
	 * Chains bursts: when a set ends it is dropped and a new burst starts at a fresh random point
	 * between one and two thirds of the view's size, unless isStop is set or the set is already
	 * gone.
	 */
	AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			float power = Math.abs(new Random(System
					.currentTimeMillis()).nextInt()) % 100.0f / 100.0f;
			int X = (int) (getWidth() / 3 + getWidth() / 3 * power);
			int Y = (int) (getHeight() / 3 + getHeight() / 3 * power);
			if (mAnimatorSet != null && !isStop) {
				// The old set loses its listeners before being discarded, so it cannot trigger
				// this listener again.
				mAnimatorSet.removeAllListeners();
				mAnimatorSet = null;
				starExplosion(getContext(), X, Y);
			}
		}
	};

	/**
	 * Adds one star view at the origin and queues four animators for it: a straight-line move, a
	 * spin, and matching X and Y scale keyframes. All four are delayed by 500 * seed ms, so stars
	 * in a burst leave at staggered times.
	 */
	private void createOneStar(Context context, int startX, int StartY, int i) {
		// power is a random whole number 0 to 9. seed = power / 10 sets direction, delay and spin,
		// and power % 3 picks one of the three cached star images, loaded on first use.
		float power = (float) (Math.abs(new Random()
				.nextInt()) % mStarNum);
		float seed = power / 10;
		final ImageView view = new ImageView(context);
		int index = (int) power % 3;
		if (mBmpStars[index] == null) {
			// 星星图片资源连续排列
			mBmpStars[index] = AppUtils.getScaledBitmap(context,
					2130837754 + index, FatherFragmentActivity.scaleRadio);
		}
		view.setImageBitmap(mBmpStars[index]);
		addView(view, getNewRLLP(0, 0));
		view.setAlpha(0);

		int distanceX = modifyX(mDistance);
		int distanceY = modifyY(mDistance);

		// 调用自定义路径
		AnimatorPath path1 = new AnimatorPath();
		path1.setAnimatorProxy(AnimatorProxy.wrap(view));
		path1.moveTo(modifyX(startX), modifyY(StartY));

		// Direction comes from seed in 36-degree steps, and y subtracts the sine because screen y
		// grows downward. Seed 0.2 gives 72 degrees; with both ratios at 1 and distance 200, the
		// star lands 61 right and 190 up from the start.
		int angle = (int) (360 * seed);
		int destX = modifyX((int) (distanceX * Math.cos(Math.toRadians(angle))))
				+ modifyX(startX);
		int destY = modifyY(StartY)
				- modifyY((int) (distanceY * Math.sin(Math.toRadians(angle))));

		path1.lineTo(destX, destY);

		// Drives the path's "Loc" property through its points with PathEvaluator; path1 was given
		// the proxy wrapping the star view beforehand.
		ObjectAnimator anim1 = ObjectAnimator.ofObject(path1, "Loc",
				new PathEvaluator(), path1.getPoints().toArray());
		anim1.setStartDelay((long) (500 * seed));

		ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "rotation", 0,
				360 * 2 * seed);
		anim2.setStartDelay((long) (500 * seed));

		// Keyframes pop the star to full size, hold it, then shrink it to half and to nothing
		// across the set's 750 ms.
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "scaleX", 0, 1, 1,
				1, 1, 1, 0.5f, 0);
		anim3.setStartDelay((long) (500 * seed));

		ObjectAnimator anim4 = ObjectAnimator.ofFloat(view, "scaleY", 0, 1, 1,
				1, 1, 1, 0.5f, 0);
		anim4.setStartDelay((long) (500 * seed));
		// Only anim3 carries this listener: it shows the view when it starts and removes it when
		// it ends, so each burst leaves no star views behind.
		anim3.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				view.setAlpha(255);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				removeView(view);
			}

		});
		mAnimList.add(anim1);
		mAnimList.add(anim2);
		mAnimList.add(anim3);
		mAnimList.add(anim4);
	}

	/**
	 * Builds a vertical panel: a header row with a looping five-frame flag (150 ms each, 750 ms
	 * per cycle) beside a plane image, then one row per reward with its name and an icon loaded by
	 * ImageLoader. The whole panel then slides in from the left.
	 */
	private void showFlagAnimation() {
		LinearLayout parentLayout = new LinearLayout(context);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		AnimationDrawable ad = new AnimationDrawable();

		Bitmap b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_flag1, FatherFragmentActivity.scaleRadio);

		BitmapDrawable frame = new BitmapDrawable(b);
		ad.addFrame(frame, 150);
		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_flag2,
				FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 150);
		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_flag3,
				FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 150);
		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_flag4,
				FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 150);
		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_flag5,
				FatherFragmentActivity.scaleRadio);
		frame = new BitmapDrawable(b);
		ad.addFrame(frame, 150);
		ad.setOneShot(false);
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(ad);
		rowLayout.addView(iv, new LinearLayout.LayoutParams(
				(int) (158f * FatherFragmentActivity.scaleRadio),
				LinearLayout.LayoutParams.MATCH_PARENT));
		ad.start();

		ImageView planeView = new ImageView(context);
		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_plane,
				FatherFragmentActivity.scaleRadio);
		planeView.setImageBitmap(b);
		rowLayout.addView(planeView);

		parentLayout.addView(rowLayout);

		// mRewardInfos is non-empty here, because the only caller checks its size first.
		for (RewardInfo rewardInfo : mRewardInfos) {
			LinearLayout childLayout = new LinearLayout(context);
			childLayout.setOrientation(LinearLayout.HORIZONTAL);
			childLayout.setGravity(Gravity.CENTER_VERTICAL);
			ImageView iv2 = new ImageView(context);
			childLayout.addView(iv2, (int) (50f * FatherFragmentActivity.scaleRadio),
					(int) (50 * FatherFragmentActivity.scaleRadio));
			ImageLoader.getInstance().displayImage(rewardInfo.getIcon(), iv2);

			TextView tv = new TextView(context);
			tv.setText(rewardInfo.getName());
			tv.setTextSize(11f * FatherFragmentActivity.scaleRadio);
			tv.setTextColor(0xFFFFFFFF);
			TextPaint tp = tv.getPaint();
			tp.setFakeBoldText(true);
			tp.setShadowLayer(1.0f, 2.0f, 2.0f, 0xFF05B6A2);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			childLayout.addView(tv, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

			parentLayout.addView(childLayout);
		}
		parentLayout.setPadding(4, 0, 0, 0);
		addView(parentLayout, getNewRLLP(0, 166));

		// Slides from translationX -260 px to 0 over 1.5 s, slowing toward the end; the later
		// setRepeatCount(0) replaces INFINITE, so it plays once.
		ObjectAnimator anim = ObjectAnimator.ofFloat(parentLayout,
				"translationX", -260, 0);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setRepeatCount(ObjectAnimator.INFINITE);
		anim.setDuration(1500l);
		anim.setRepeatCount(0);
		anim.start();

	}

	/**
	 * Prepares the meteor effect: records the display size for the off-screen checks, builds the
	 * smoothing draw filter, loads the meteor bitmap and creates the two templates. It then clones
	 * a random template as the current meteor and schedules the first tick 2 s later.
	 */
	private void init() {
		WindowManager windowManger = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManger.getDefaultDisplay();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		filter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		Resources resources = getResources();
		Drawable drawable = resources.getDrawable(R.drawable.rkgk_meteor_icon);
		BitmapDrawable bd = (BitmapDrawable) drawable;
		meteorBitmap = bd.getBitmap();
		meteorBitmap = Bitmap.createBitmap(meteorBitmap, 0, 0,
				meteorBitmap.getWidth(), meteorBitmap.getHeight(), matrix, true);

		// Two templates, one built at -100 and one at screenWidth + 100, both with a second
		// coordinate of -100 less a random 0 to 249.
		meteors.put(0, new Meteor(-100, -100
				- new Random().nextInt(threshold), 0, 25, 15, 210,
				meteorBitmap));
		meteors.put(1, new Meteor(screenWidth + 100, -100
				- new Random().nextInt(threshold), 1, -25, 15, -30,
				meteorBitmap));

		// The current meteor is a clone, so moving it never alters a template.
		Meteor meteor = meteors.get(new Random().nextInt(meteors.size()));
		try {
			currMeteor = (Meteor) meteor.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		postDelayed(mUpdater, 2000);
	}

	/**
	 * Drawing the meteor before super.dispatchDraw puts it above the background and onDraw's stars
	 * but beneath every child view; the filter smooths the bitmap and child drawing.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.setDrawFilter(filter);
		if (currMeteor != null) {
			canvas.drawBitmap(currMeteor.getBitmap(), currMeteor.getX(),
					currMeteor.getY(), new Paint());
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * Play again needs the current balance to cover getBcoinRequired. If it falls short a
	 * FailedSignUpDialog is shown; otherwise MatchingActivity starts and the current activity
	 * finishes.
	 */
	private OnClickListener mContinueGameListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (mFreeMatchResult.getBcoinRequired() > DataCenter
					.getDataCenter().getbCoin()) {// 如果钻石已低于继续所需钻石,则弹出提示
				FailedSignUpDialog dialog = new FailedSignUpDialog(
						FatherFragmentActivity.mCurrentActivity,
						10005, "", 0, null);
				dialog.show();
			} else {
				Intent intent = new Intent(context, MatchingActivity.class);
				context.startActivity(intent);
				FatherFragmentActivity.mCurrentActivity.finish();

			}
		}
	};

	/**
	 * Returns to the hall through BattleCenter, passing the back-to-hall tip string.
	 */
	private OnClickListener mBackToHallListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String tips = getResources().getString(
					R.string.rkgk_back_to_hall_tips);
			BattleCenter.backToGameHall(FatherFragmentActivity.mCurrentActivity, tips, true);
		}
	};

	/**
	 * Background counter that publishes a formatted coin string every 50 ms, from params[0] up to
	 * params[0] + params[1], and reveals the buttons when it finishes.
	 */
	private class ResultRolling extends
			AsyncTask<Integer, SpannableStringBuilder, Integer> {

		SpannableStringBuilder builder;

		@Override
		protected Integer doInBackground(Integer... params) {
			// params[0] is the start balance and params[1] the amount added; the step size grows
			// with that amount so larger amounts need fewer steps per coin.
			int start = params[0];
			int result = params[1];
			int bits = 0;
			int ten = 5;
			int hundred = 7;
			while (start < (params[0] + result)) {

				start++;
				// Above 1000, each step moves up one hundred and sets the tens and units from the
				// cycling ten and bits counters, so the low digits keep spinning. From 5000 with
				// 2000 added the steps go 5161, 5272, 5383, and after about 20 steps the clamp
				// stops the count at 7000.
				if (result > 1000) {
					int temp = start / 100 + 1;
					bits++;
					ten++;
					hundred++;
					if (bits >= 10) {
						bits = 0;
					}
					if (ten >= 10) {
						ten = 0;
					}

					start = (temp * 100) + (ten * 10) + bits;
				} else if (result > 100) {
					int temp = start / 10 + 1;
					bits++;
					ten++;
					if (bits >= 10) {
						bits = 0;
					}
					start = (temp * 10) + bits;
				} else if (result > 10) {
					int temp = start / 10 + 1;
					bits++;
					if (bits >= 10) {
						bits = 0;
					}
					start = (temp * 10) + bits;
				}

				// Clamp so the last published value is exactly the target.
				if (start > params[0] + result) {
					start = params[0] + result;
				}

				// Same comma grouping and image spans as showScore, rebuilt for each value.
				String score = String.valueOf(start);
				StringBuffer temp = new StringBuffer(score);
				if (score.length() > 3) {
					for (int i = 3; i <= score.length(); i++) {
						if (i % 3 == 1) {
							temp.insert(score.length() - i + 1, ",");
						}
					}
				}
				temp.insert(0, '$');
				score = temp.toString();
				builder = new SpannableStringBuilder(score);
				int j = 0;

				for (j = 0; j < score.length(); j++) {
					char c = score.charAt(j);
					Bitmap b;
					if (c == ':') {
						b = AppUtils.getScaledBitmap(getContext(),
								R.drawable.rkgk_free_result_num_per,
								FatherFragmentActivity.scaleRadio);
					} else if (c == ',') {
						b = AppUtils.getScaledBitmap(getContext(),
								R.drawable.rkgk_free_result_num_,
								FatherFragmentActivity.scaleRadio);
					} else if (c == '$') {
						b = AppUtils.getScaledBitmap(getContext(),
								R.drawable.rkgk_free_result_goldcoin,
								FatherFragmentActivity.scaleRadio);
					} else {
						int index = Integer.parseInt(String.valueOf(c));
						b = AppUtils
								.getScaledBitmap(getContext(),
										2130837738
												+ index,
										FatherFragmentActivity.scaleRadio);
					}
					builder.setSpan(new ImageSpan(getContext(), b), j, j + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Spans are built on this worker thread; publishProgress hands each one to
				// onProgressUpdate on the UI thread, then the thread waits 50 ms.
				publishProgress(builder);
				SystemClock.sleep(50);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs once the count reaches its target: shows the medal dialog, reveals both buttons
			// by id, and adds the combo badge only when the result JSON has highest_win_num.
			NewMedalDialogManage.getInstance().show(true);
			findViewById(BACK_BUTTON).setVisibility(View.VISIBLE);
			findViewById(CONTINUE_BUTTON).setVisibility(View.VISIBLE);

			JSONObject json = mFreeMatchResult.getInnerJSONObject();

			if (json.has("highest_win_num")) {
				try {
					int num = json.getInt("highest_win_num");
					addComboWin(num);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onProgressUpdate(SpannableStringBuilder... values) {
			super.onProgressUpdate(values);
			// Finds the counter by id 10012. After recycle has removed the children it is gone, so
			// the task cancels itself instead, and onPostExecute will then not run.
			TextView mTextView = (TextView) findViewById(10012);
			if (mTextView == null) {
				cancel(true);
			} else {
				mTextView.setText(values[0]);
			}
		}

	}

	/**
	 * Meteor loop on the UI thread: each tick moves the current meteor by its step, redraws and
	 * reposts itself 16 ms later, about 60 ticks a second. Once the meteor is past the edge for
	 * its direction, it is replaced by a jittered clone and the next tick waits interval ms.
	 */
	private final Runnable mUpdater = new Runnable() {
		private volatile boolean end = false;

		@Override
		public void run() {

			currMeteor.setX(currMeteor.getX() + currMeteor.getDx());
			currMeteor.setY(currMeteor.getY() + currMeteor.getDy());

			// 流星飞出屏幕范围后结束本轮
			switch (currMeteor.getDirection()) {
			case 0:
				if ((currMeteor.getY() > (screenHeight + threshold))
						|| currMeteor.getX() > (screenWidth + threshold)) {
					end = true;
				}
				break;
			case 1:
				if ((currMeteor.getY() > (screenWidth + threshold))
						|| currMeteor.getX() < -threshold) {
					end = true;
				}
				break;
			case 2:
				if ((currMeteor.getY() < -threshold)
						|| (currMeteor.getX() > (screenWidth + threshold))) {
					end = true;
				}
				break;
			case 3:
				if ((currMeteor.getY() < -threshold) || currMeteor.getX() < -threshold) {
					end = true;
				}
				break;

			default:
				break;
			}

			if (end) {
				Meteor meteor = meteors.get(new Random().nextInt(meteors.size()));
				try {
					currMeteor = (Meteor) meteor.clone();
					// Jitter: a positive coordinate moves further out by 0 to 249, and a zero or
					// negative one moves further negative by 0 to 99, so each pass starts
					// somewhere new.
					int y = currMeteor.getY();
					int x = currMeteor.getX();
					currMeteor
							.setY((y > 0 ? (new Random().nextInt(threshold) + y)
									: (y - new Random().nextInt(100))));
					currMeteor
							.setX((x > 0 ? (new Random().nextInt(threshold) + x)
									: (x - new Random().nextInt(100))));
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				postDelayed(mUpdater, interval);
				// end is cleared after scheduling so the new meteor's first tick moves it instead
				// of ending again at once.
				end = false;
			} else {
				invalidate();
				FreeResultWinView.this.postDelayed(mUpdater, 16);
			}
		}
	};
	/** 安卓需要适配的背景上星星的坐标以及大小 */
	private int[][] mBgStars = { { 225, 24, 5, 5 }, { 68, 110, 5, 5 },
			{ 113, 180, 5, 5 }, { 68, 110, 5, 5 }, { 127, 28, 5, 5 },
			{ 175, 215, 5, 5 }, { 885, 22, 5, 5 }, { 933, 24, 5, 5 },
			{ 1183, 52, 5, 5 }, { 1203, 52, 5, 5 }, { 1207, 130, 5, 5 },
			{ 1183, 224, 5, 5 }, { 885, 22, 5, 5 }, { 1160, 216, 8, 8 },
			{ 1201, 210, 10, 10 }, { 1164, 131, 8, 8 }, { 1193, 81, 14, 14 },
			{ 1095, 141, 14, 14 }, { 76, 62, 14, 14 }, { 915, 22, 8, 8 },
			{ 165, 243, 8, 8 }, { 97, 310, 8, 8 } };

	/**
	 * Shape stars drawn in onDraw, one per row of mBgStars.
	 */
	private ArrayList<Star> mBgStarsArray = new ArrayList<Star>();

	/** 初始化背景上的星星 */
	private void initBgStars() {
		int i = 0;
		for (int[] data : mBgStars) {
			OvalShape circle = new OvalShape();
			// Index i advances with the loop, so row i's width and height size the oval and its x
			// and y place the star, all scaled by scaleRadio.
			circle.resize(mBgStars[i][2] * FatherFragmentActivity.scaleRadio, mBgStars[i][3]
					* FatherFragmentActivity.scaleRadio);
			ShapeDrawable drawable = new ShapeDrawable(circle);
			Star star = new Star(drawable);
			star.setX(mBgStars[i][0] * FatherFragmentActivity.scaleRadio);
			star.setY(mBgStars[i][1] * FatherFragmentActivity.scaleRadio);

			int red = (int) (Math.random() * 255);
			int green = (int) (Math.random() * 255);
			int blue = (int) (Math.random() * 255);
			int color = red << 16 | 0xffffffff | green << 8 | blue;
			Paint paint = drawable.getPaint();
			int darkColor = 0x66ffffff | (red / 4) << 16 | (green / 4) << 8
					| blue / 4;
			// The gradient is centred at half the star's scaled position with a 6 px radius, and
			// random channel values feed both of its colours.
			RadialGradient gradient = new RadialGradient(
					mBgStars[i][0] * FatherFragmentActivity.scaleRadio / 2,
					mBgStars[i][1] * FatherFragmentActivity.scaleRadio / 2, 6, color, darkColor,
					Shader.TileMode.CLAMP);
			paint.setShader(gradient);
			star.setPaint(paint);
			mBgStarsArray.add(star);
			i++;
		}

		// Four frame-animated twinkle views sit on rows picked with % 13, so only the first 13 of
		// the 22 rows can get one, and a row may be picked twice. Their positions go through
		// getNewRLLP, scaled by radioX and radioY.
		for (int j = 0; j < 4; j++) {
			int randomStar = (int) (Math.random() * 1000000000) % 13;
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(R.anim.rkgk_star_frame);
			((AnimationDrawable) imageView.getBackground()).start();
			addView(imageView,
					getNewRLLP(mBgStars[randomStar][0], mBgStars[randomStar][1]));
		}

	}

	/**
	 * Draws each background star by moving the canvas to its position and drawing its shape; save
	 * and restore stop each translation adding to the next.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);

		for (int i = 0; i < mBgStarsArray.size(); i++) {
			Star star = mBgStarsArray.get(i);
			canvas.save();
			canvas.translate(star.getX(), star.getY());
			star.getShape().draw(canvas);
			canvas.restore();
		}

	}

	/**
	 * Stops the star bursts, removes every child and stops the meteor
	 * loop. Removing the children also makes a running coin roll cancel itself on its next update.
	 */
	public void recycle() {
		AppUtils.recycleBitmap();
		// The cancel below ends the set, whose listener then starts no new burst.
		isStop = true;
		if (mAnimatorSet != null) {
			mAnimatorSet.cancel();
			mAnimatorSet.removeAllListeners();
			// Clearing the field means any later starExplosion adds no end listener.
			listener = null;
			mAnimatorSet = null;
		}

		mAnimList = null;

		int count = getChildCount();
		View v;
		// 从后往前移除，避免下标错位
		for (int i = count - 1; i >= 0; i--) {
			v = getChildAt(i);
			removeView(v);
		}
		// Drops the pending meteor tick; since mUpdater is only rescheduled from its own run, this
		// ends the loop.
		removeCallbacks(mUpdater);
	}
}
