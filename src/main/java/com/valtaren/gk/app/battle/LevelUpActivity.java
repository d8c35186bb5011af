/*
 * Plays a level-up screen: the previous level's title and experience range come from a JSON extra,
 * the new title from DataCenter. When the window first gains focus the old panel slides down and
 * the new one slides up; once the upward slide ends, a rotating light is placed behind the new
 * panel and four stars start blinking at random spots around it. Both effects loop without end, so
 * their animators are kept in mAnimators and cancelled in onDestroy. The back button only finishes
 * the activity.
 */
package com.valtaren.gk.app.battle;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.widget.RadianceView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class LevelUpActivity extends FatherFragmentActivity {

	private LinearLayout mLevelInfoBefore;
	private LinearLayout mLevelInfoAfter;
	private RelativeLayout mAfterBg;
	private TextView mAfterLevelTitle, mBeforeLevelTitle;
	private TextView mAfterExp, mBeforeExp;
	private TranslateAnimation beforeAnimation, afterAnimation;
	/**
	 * Makes the slides play on the first focus gain only, not each time the window regains focus.
	 */
	private boolean hasShowAnimation = false;
	private Button back;
	private RelativeLayout mRoot;
	private Random random = new Random();
	// The stars' and the light's endless animators, cancelled in onDestroy
	private ArrayList<Animator> mAnimators = new ArrayList<Animator>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_levelup);
		findview();
		initUI(getIntent().getStringExtra("levelup_info"));
		initAnimation();
	}

	private void initUI(String levelUpInfo) {

		try {
			// A missing key or bad JSON is swallowed: texts set before the failure stay, the rest
			// keep their layout values, and the back button is wired either way.
			JSONObject info = new JSONObject(levelUpInfo);
			mAfterLevelTitle.setText(DataCenter.getDataCenter()
					.getCurrGameLevelTitle());
			mBeforeLevelTitle.setText(info.getString("pre_game_level_title"));
			mAfterExp.setText(format(info.getInt("game_floor_level_exp")) + "-"
					+ format(info.getInt("game_ceil_level_exp")));
			mBeforeExp.setText(format(info.getInt("pre_game_floor_level_exp"))
					+ "-" + format(info.getInt("pre_game_ceil_level_exp")));
		} catch (Exception e) {
		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LevelUpActivity.this.finish();
			}
		});
	}

	private String format(int number) {

		String text = String.valueOf(number);
		// Numbers of seven or more digits drop their last four and get the 万 suffix: 1234567
		// becomes "123万", while 999999 stays as it is.
		if (text.length() >= 7) {
			text = text.substring(0, text.length() - 4) + "万";
		}
		return text;
	}

	private void findview() {

		mLevelInfoBefore = (LinearLayout) findViewById(R.id.before_level_info);
		mLevelInfoAfter = (LinearLayout) findViewById(R.id.after_level_info);
		mAfterBg = (RelativeLayout) findViewById(R.id.after_bg);

		mAfterLevelTitle = (TextView) findViewById(R.id.after_level_title);
		mBeforeLevelTitle = (TextView) findViewById(R.id.before_level_title);
		mAfterExp = (TextView) findViewById(R.id.after_exp);
		mBeforeExp = (TextView) findViewById(R.id.before_exp);

		back = (Button) findViewById(R.id.back);

		mRoot = (RelativeLayout) findViewById(R.id.root);
	}

	private void initAnimation() {

		// Moves the new panel up by 20% of its own height in 500 ms and, with fillAfter, holds it
		// there; the effects subtract the same 20% so they line up with the moved panel.
		afterAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -0.2f);
		afterAnimation.setInterpolator(new AccelerateInterpolator());
		afterAnimation.setDuration(500);
		afterAnimation.setFillAfter(true);
		afterAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The effects start only after the slide has finished; four calls give four
				// independent stars.
				showRotateLight();
				showShineStar();
				showShineStar();
				showShineStar();
				showShineStar();
			}
		});

		beforeAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.2f);
		beforeAnimation.setInterpolator(new AccelerateInterpolator());
		beforeAnimation.setDuration(500);
		beforeAnimation.setFillAfter(true);
	}

	/**
	 * Adds one star that scales up and then back down, 300 ms per phase. On each end it jumps to a
	 * new random spot and restarts after up to 1 s, until onDestroy cancels it.
	 */
	private void showShineStar() {
		final ImageView lightStar=new ImageView(this);
		lightStar.setImageResource(R.drawable.rkgk_light_star);
		mRoot.addView(lightStar,generateLayoutParam());
		
		// The outer set's setDuration is what gives each child, and so each grow or shrink phase,
		// its 300 ms.
		ObjectAnimator anim2 = ObjectAnimator
				.ofFloat(lightStar, "scaleX", 0f, 1f);
		anim2.setInterpolator(new LinearInterpolator());
		
		ObjectAnimator anim1 = ObjectAnimator
				.ofFloat(lightStar, "scaleY", 0f, 1f);
		anim1.setInterpolator(new LinearInterpolator());
		
		ObjectAnimator anim3 = ObjectAnimator
				.ofFloat(lightStar, "scaleX", 1f, 0f);
		anim3.setInterpolator(new LinearInterpolator());
		
		ObjectAnimator anim4 = ObjectAnimator
				.ofFloat(lightStar, "scaleY", 1f, 0f);
		anim4.setInterpolator(new LinearInterpolator());
		
		AnimatorSet animatorSetBig=new AnimatorSet();
		animatorSetBig.playTogether(anim1,anim2);
		AnimatorSet animatorSetSmall=new AnimatorSet();
		animatorSetSmall.playTogether(anim3,anim4);
		
		final AnimatorSet animatorSet=new AnimatorSet();
		animatorSet.setDuration(300);
		animatorSet.playSequentially(animatorSetBig,animatorSetSmall);
		// The first start waits up to 299 ms so the four stars blink out of step.
		animatorSet.setStartDelay(random.nextInt(300));
		animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mRoot.updateViewLayout(lightStar, generateLayoutParam());
				animatorSet.setStartDelay(random.nextInt(1000));
				animatorSet.start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {				
			}
		});
		
		animatorSet.start();
		mAnimators.add(animatorSet);
		
	}
	
	/**
	 * Sizes a star at d = 50 dp and places it around mAfterBg: left = bg x − d/2 + random in [0,
	 * width − d/2), top likewise from bg y and height, minus 20% of the new panel's height. The
	 * view animation does not change the location getLocationOnScreen reports, so that 20% slide
	 * is subtracted by hand. Example with d = 150 px, bg at x 100 and 400 px wide: left falls
	 * between 25 and 349.
	 */
	private RelativeLayout.LayoutParams generateLayoutParam(){
		int[] location=new int[2];
		mAfterBg.getLocationOnScreen(location);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(AppUtils.getPixels(50, this), AppUtils.getPixels(50, this));
		params.leftMargin=location[0]-AppUtils.getPixels(50, this)/2+random.nextInt(mAfterBg.getWidth()-AppUtils.getPixels(50, this)/2); 
		params.topMargin=location[1]-((int)(mLevelInfoAfter.getHeight()*0.2))-AppUtils.getPixels(50, this)/2+random.nextInt(mAfterBg.getHeight()-AppUtils.getPixels(50, this)/2);
		return params;
	}
	
	/**
	 * Centres a 300 dp square on mAfterBg, raised by the same 20% of the new panel's height: with
	 * 300 dp = 900 px, bg x 100 and width 400, left = 100 − 250 = −150. It turns once every 4 s at
	 * linear speed, and insertion at index 1 puts it above the root's first child but beneath the
	 * later ones.
	 */
	private void showRotateLight(){
		
		int[] location=new int[2];
		mAfterBg.getLocationOnScreen(location);
		
		RadianceView radianceView=new RadianceView(this);
		radianceView.setGradientColor(0xFFFFFF19, 0x00FFFF19);
		radianceView.setArcNum(15);
		ObjectAnimator anim = ObjectAnimator.ofFloat(radianceView, "rotation", 0f,
				360f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(ValueAnimator.INFINITE);
		anim.setDuration(4000);
		anim.start();
		mAnimators.add(anim);
		
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(AppUtils.getPixels(300, this), AppUtils.getPixels(300, this));
		params.topMargin=location[1]-(AppUtils.getPixels(300, this)-mAfterBg.getHeight())/2-((int)(mLevelInfoAfter.getHeight()*0.2));
		params.leftMargin=location[0]-(AppUtils.getPixels(300, this)-mAfterBg.getWidth())/2;
		mRoot.addView(radianceView,1,params);
		
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// The panels are laid out by the first focus gain, and their sizes are what
		// generateLayoutParam and showRotateLight read when the slide ends.
		if (hasFocus && !hasShowAnimation) {
			mLevelInfoAfter.setAnimation(afterAnimation);
			afterAnimation.start();
			mLevelInfoBefore.setAnimation(beforeAnimation);
			beforeAnimation.start();
			hasShowAnimation = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Without its listener a star's set no longer starts again when it is cancelled.
		for (Animator animator : mAnimators) {
			animator.removeAllListeners();
			animator.cancel();
		}
		super.onDestroy();
	}
}
