/*
 * Builds the screen shown after a lost free match as a FrameLayout whose children are placed at
 * design coordinates scaled by FatherFragmentActivity's ratios. Construction runs initLayout,
 * which stacks images, frame and property animations, the score rows from showScore, two buttons
 * and the match score. When the fail badge finishes scaling in, its listener calls floatSkull to
 * start the floating skulls. Stars from the fixed mBgStars table are drawn in onDraw, and a meteor
 * bitmap, when one exists, is painted behind the children in dispatchDraw. recycle tears down the
 * children, bitmaps, animators and the posted updater.
 */
package com.valtaren.gk.app.battle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.defanimation.AnimationScaleView;
import com.valtaren.gk.model.battle.FreeMatchResult;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.widget.meteor.Meteor;
import com.valtaren.gk.widget.meteor.Star;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class FreeResultLoseView extends FrameLayout {

	/** 结果 */
	int result = 16000;

	/** 历史最高 */
	boolean isHighest = true;

	/** 是否胜利 */
	boolean isYouWin = true;

	/** 等级 */
	int level = 0;

	/** 智商 */
	int iqPoint = 0;

	FrameLayout.LayoutParams rllp = null;

	/**
	 * Scratch layout params reused by initLayout and showScore; each addView keeps the object it
	 * was given, so reassigning this field afterwards does not move an earlier child.
	 */
	FrameLayout.LayoutParams fllp = null;

	private ImageView winIv;

	private ImageView imageEnemy;

	private ImageView imageMe;

	/**
	 * Kept as a field so recycle can free its bitmaps after the children are removed.
	 */
	AnimationScaleView cry = null;
	
	/**
	 * Opponent avatar's rocking rotation, which recycle cancels; floatSkull's local animators of
	 * the same name are reachable only through mAnimatorSet.
	 */
	ObjectAnimator anim1 = null;
	
	//组合动画
	AnimatorSet mAnimatorSet = null;
	
	//属性动画集合
	ArrayList<Animator> mAnimList = null;



	/**
	 * 陨石
	 */
	private int screenWidth;
	private int screenHeight;
	private int threshold = 250;
	private Matrix matrix;
	private Bitmap meteorBitmap;
	private PaintFlagsDrawFilter filter;
	/**
	 * 陨石下次出现的间隔时间（毫秒）
	 */
	private int interval = 5000;
	private Meteor currMeteor;
	private HashMap<Integer, Meteor> meteors = new HashMap<Integer, Meteor>();
	private static final int PLAYSHAKEANIMCODE = 0;
	private static final int PLAYTIPANIMCODE = 1;
	private FreeMatchResult mFreeMatchResult;
	/**
	 * (x, y, width, height)
	 */
	private int[][] mBgStars = {
			{225, 24, 5, 5},
			{68, 110, 5, 5},
			{113, 180, 5, 5},
			{68, 110, 5, 5},
			{127, 28, 5, 5},
			{175, 215, 5, 5},
			{885, 22, 5, 5},
			{933, 24, 5, 5},
			{1183, 52, 5, 5},
			{1203, 52, 5, 5},
			{1207, 130, 5, 5},
			{1183, 224, 5, 5},
			{885, 22, 5, 5},
			{1160, 216, 8, 8},
			{1201, 210, 10, 10},
			{1164, 131, 8, 8},
			{1193, 81, 14, 14},
			{1095, 141, 14, 14},
			{76, 62, 14, 14},
			{915, 22, 8, 8},
			{165, 243, 8, 8},
			{97, 310, 8, 8},
	};
	
	/**
	 * Filled once by initBgStars and walked by onDraw on every draw pass; it stays empty for the
	 * layout-file constructors, so onDraw then paints no stars.
	 */
	private ArrayList<Star> mBgStarsArray = new ArrayList<Star>();
	Context context;

	public FreeResultLoseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout(context);
	}

	public FreeResultLoseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initLayout(context);
	}

	/**
	 * mFreeMatchResult must be assigned before initLayout(), which reads it for the score line
	 * and, through showScore(), for the IQ change; the layout-file constructors have none, so both
	 * stay empty there. Only this constructor builds the background stars.
	 */
	public FreeResultLoseView(Context context, FreeMatchResult freeMatchResult) {
		super(context);
		mFreeMatchResult = freeMatchResult;
		this.context = context;
		initLayout(context);
		// Runs after initLayout, so its twinkle ImageViews are the last children added and draw
		// above everything else.
		initBgStars();
	}

	/**
	 * Wrap-content params anchored at the top-left; only the margins are scaled, x by radioX and y
	 * by radioY, then truncated to int.
	 */
	private FrameLayout.LayoutParams getNewRLLP(int x, int y) {
		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fllp.gravity = Gravity.LEFT | Gravity.TOP;
		fllp.leftMargin = (int) (x * FatherFragmentActivity.radioX);
		fllp.topMargin = (int) (y * FatherFragmentActivity.radioY);
		return fllp;
	}

	/**
	 * Sizes scale by the single scaleRadio while margins scale per axis, so positions follow the
	 * screen shape but images keep their aspect. Example with radioX 1.5, radioY 1.2, scaleRadio
	 * 1.2: (313, 50, 384, 373) gives margins 469 and 60 and a size of 460 by 447 after truncation.
	 */
	private FrameLayout.LayoutParams getNewRLLP(int x, int y, int w, int h) {
		// 单位为图片像素时需要缩放
		if (w != LayoutParams.WRAP_CONTENT && w != LayoutParams.MATCH_PARENT) {
			// WRAP_CONTENT and MATCH_PARENT are negative sentinels, so multiplying them would
			// yield an invalid size; the compound assignment casts the product back to int.
			w *= FatherFragmentActivity.scaleRadio;
		}
		if (h != LayoutParams.WRAP_CONTENT && h != LayoutParams.MATCH_PARENT) {
			h *= FatherFragmentActivity.scaleRadio;
		}
		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(w, h);
		fllp.gravity = Gravity.LEFT | Gravity.TOP;
		fllp.leftMargin = (int) (x * FatherFragmentActivity.radioX);
		fllp.topMargin = (int) (y * FatherFragmentActivity.radioY);
		return fllp;
	}
	
	private int modifyX(int x) {
		return (int) (x * FatherFragmentActivity.radioX);
	}
	
	private int modifyY(int y) {
		return (int) (y * FatherFragmentActivity.radioY);
	}

	/**
	 * Children are added in painting order, because a FrameLayout draws later children on top:
	 * star art, the rocking opponent, the crying animation, the fail badge, the banner,
	 * showScore's rows, the buttons, the match score and the task box. It reads mFreeMatchResult,
	 * so that must already be set.
	 */
	public void initLayout(Context context) {
		// Eleven-stop vertical gradient used as the background of the whole view.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff26384e, 0xff2a3748, 0xff37363e,
				0xff3f3639, 0xff55423c, 0xff675144, 0xff6c5648, 0xff6f5a49, 0xff7c634d, 0xff95755c, 0xff9f7e5f });
		setBackgroundDrawable(gd);

		ImageView iv = new ImageView(context);
		iv.setId(10006);
		Bitmap b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_gray_star1, FatherFragmentActivity.scaleRadio);
		iv.setImageBitmap(b);
		addView(iv, getNewRLLP(313, 50, 384, 373));

		ImageView iv1 = new ImageView(context);
		iv1.setId(10006);
		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_gray_star2, FatherFragmentActivity.scaleRadio);
		iv1.setImageBitmap(b);
		addView(iv1, getNewRLLP(620, 110));

		// 对手头像
		ImageView iv2 = new ImageView(context);
		iv2.setId(10006);
		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_fail_you1, FatherFragmentActivity.scaleRadio);
		iv2.setImageBitmap(b);
		// Opponent avatar, 200 by 160 design pixels before scaling.
		fllp = getNewRLLP(660, 173, 200, 160);
		fllp.gravity = Gravity.LEFT | Gravity.TOP;
		addView(iv2, fllp);
		
		// Swings from -20 to 20 and back to -20 degrees every 1500 ms; because it starts and ends
		// on the same angle, the infinite repeat loops without a jump.
		anim1 = ObjectAnimator.ofFloat(iv2, "rotation", -20, 20, -20);
		anim1.setRepeatCount(ObjectAnimator.INFINITE);
		anim1.setDuration(1500);
		anim1.start();
		
		//哭泣动画
		cry = new AnimationScaleView(getContext(), 0, 0, 0, "animation/cry/cry.anu");
		fllp = getNewRLLP(370, 40, 379, 380);
		addView(cry, fllp);

		ImageView iv3 = new ImageView(context);
		iv3.setId(10006);
		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_fail, FatherFragmentActivity.scaleRadio);
		// Grows from zero to full size around a pivot at the view's bottom-right corner (1.0
		// relative on both axes).
		ScaleAnimation animation = new ScaleAnimation(0, 1.0f, 0, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
		animation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				// The skulls start only when the badge has finished growing, about one second
				// after layout: a 500 ms delay plus a 500 ms duration.
				floatSkull();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationStart(Animation animation)
			{
				

			}

		});
		animation.setDuration(500);
		animation.setStartOffset(500);
		iv3.setImageBitmap(b);
		iv3.setAnimation(animation);

		addView(iv3, getNewRLLP(289, 69, 177, 122));
		animation.start();
		
		//show 失败动画
		AnimationScaleView shibaiView = new AnimationScaleView(getContext(), 0, 0, 0, "animation/shibai/shibai.anu");
		// Banner is 884 by 195 design pixels. CENTER_HORIZONTAL replaces the left-top gravity, so
		// the banner is centered and the zero left margin has no effect, while the default top
		// alignment still honors the 276 top margin.
		fllp = getNewRLLP(0, 276, 884, 195);
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(shibaiView, fllp);
		
		// Called at this point so the coin, gain and level rows sit above the banner and below the
		// buttons in drawing order.
		showScore();
		// 继续取消按钮
		ImageView iv4 = new ImageView(context);
		// Both buttons get fixed ids (20002 cancel, 20001 continue) so they can be found with
		// findViewById; no click listener is attached in this class.
		iv4.setId(20002);
		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_cancelbutton, FatherFragmentActivity.scaleRadio);
		iv4.setImageBitmap(b);
		addView(iv4, getNewRLLP(288, 593));

		// 再次比赛按钮
		ImageView iv5 = new ImageView(context);
		iv5.setId(20001);
		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_continuebutton, FatherFragmentActivity.scaleRadio);
		iv5.setImageBitmap(b);
		addView(iv5, getNewRLLP(676, 593));

		// 比分
		TextView tv = new TextView(context);
		tv.setId(10009);
		tv.setTextColor(0xff05cab6);
		// With no match result the string is empty, the loop below runs zero times and the
		// TextView stays blank.
		String score = mFreeMatchResult == null ? "" : mFreeMatchResult.getResult();
		SpannableStringBuilder builder = new SpannableStringBuilder(score);

		// Each character of the result is replaced by an image span. Characters other than ':' and
		// ',' go through Integer.parseInt, which throws NumberFormatException for a non-digit, so
		// the result string must hold only digits, ':' and ','.
		for (int j = 0; j < score.length(); j++) {
			char c = score.charAt(j);
			if (c == ':') {
				b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_num_per, FatherFragmentActivity.scaleRadio);
			} else if (c == ',') {
				b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_num_, FatherFragmentActivity.scaleRadio);
			} else {
				int index = Integer.parseInt(String.valueOf(c));
				// 数字图片资源 id 按 0-9 连续排列
				b = AppUtils.getScaledBitmap(context, 2130837738 + index, FatherFragmentActivity.scaleRadio);
			}
			// Each span covers exactly one character, so every glyph is drawn as its own bitmap.
			builder.setSpan(new ImageSpan(context, b), j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tv.setText(builder);

		tv.setTextAppearance(context, android.R.attr.textAppearanceLarge);
		// Centered horizontally at design y 490, just below the level bar that showScore places at
		// y 429.
		fllp = getNewRLLP(0, 490);
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(tv, fllp);

		// 右下角任务框
		TextView tv1 = new TextView(context);
		tv1.setId(20006);
		tv1.setBackgroundResource(R.drawable.rkgk_free_result_task_bg);
		tv1.setTextColor(Color.WHITE);
		tv1.setText("获得xxx颗钻石");
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// The task box keeps a wrap-content width but is fixed at 150 design pixels high.
		addView(tv1, getNewRLLP(758, 58, LayoutParams.WRAP_CONTENT, 150));

		

	}
	
	
	/**
	 * Adds three skull images and animates each one with five infinite animators: rotation, scale
	 * from zero on both axes, a fade in and out, and an upward lift. The skulls use periods of
	 * 1500, 2000 and 2500 ms and lifts of 15, 20 and 25 pixels, so they stay out of step. All
	 * fifteen animators run together in mAnimatorSet, which recycle cancels. Each call adds three
	 * more children and replaces mAnimatorSet and mAnimList.
	 */
	public void floatSkull(){
		mAnimList = new ArrayList<Animator>();
		//新建一个AnimatorSet对象，用来播放组合动画
		mAnimatorSet = new AnimatorSet();
		
		//1
		ImageView iv = new ImageView(context);
		Bitmap b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_skull, FatherFragmentActivity.scaleRadio);
		iv.setImageBitmap(b);
		addView(iv, getNewRLLP(436, 40));
		// This local shadows the anim1 field, so the field still holds the opponent's rotation.
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(iv, "rotation", -20, 20, -20, 20);
		anim1.setRepeatCount(ObjectAnimator.INFINITE);
		anim1.setDuration(1500);
		
		//缩放
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(iv, "scaleX", 0, 1.0f);
		anim2.setRepeatCount(ObjectAnimator.INFINITE);
		anim2.setDuration(1500);
		
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(iv, "scaleY", 0, 1.0f);
		anim3.setRepeatCount(ObjectAnimator.INFINITE);
		anim3.setDuration(1500);
		
		//透明度
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(iv, "alpha", 0, 1.0f, 0);
		anim4.setRepeatCount(ObjectAnimator.INFINITE);
		anim4.setDuration(1500);
		
		//平移到
		ObjectAnimator anim5 = ObjectAnimator.ofFloat(iv, "translationY", 0, -15);
		anim5.setRepeatCount(ObjectAnimator.INFINITE);
		anim5.setDuration(1500);
		
		mAnimList.add(anim1);
		mAnimList.add(anim2);
		mAnimList.add(anim3);
		mAnimList.add(anim4);
		mAnimList.add(anim5);
		
		
		//2
		ImageView iv1 = new ImageView(context);
		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_skull, FatherFragmentActivity.scaleRadio);
		iv1.setImageBitmap(b);
		addView(iv1, getNewRLLP(253, 150));
		anim1 = ObjectAnimator.ofFloat(iv1, "rotation", -20, 20, -20, 20);
		anim1.setRepeatCount(ObjectAnimator.INFINITE);
		anim1.setDuration(2000);
		
		//缩放
		anim2 = ObjectAnimator.ofFloat(iv1, "scaleX", 0, 1.0f);
		anim2.setRepeatCount(ObjectAnimator.INFINITE);
		anim2.setDuration(2000);
		
		anim3 = ObjectAnimator.ofFloat(iv1, "scaleY", 0, 1.0f);
		anim3.setRepeatCount(ObjectAnimator.INFINITE);
		anim3.setDuration(2000);
		
		//透明度
		anim4 = ObjectAnimator.ofFloat(iv1, "alpha", 0, 1.0f, 0);
		anim4.setRepeatCount(ObjectAnimator.INFINITE);
		anim4.setDuration(2000);
		
		//平移到
		anim5 = ObjectAnimator.ofFloat(iv1, "translationY", 0, -20);
		anim5.setRepeatCount(ObjectAnimator.INFINITE);
		anim5.setDuration(2000);
		
		mAnimList.add(anim1);
		mAnimList.add(anim2);
		mAnimList.add(anim3);
		mAnimList.add(anim4);
		mAnimList.add(anim5);
		
		//3
		ImageView iv2 = new ImageView(context);
		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_skull, FatherFragmentActivity.scaleRadio);
		iv2.setImageBitmap(b);
		addView(iv2, getNewRLLP(299, 195));
		anim1 = ObjectAnimator.ofFloat(iv2, "rotation", -20, 20, -20, 20);
		anim1.setRepeatCount(ObjectAnimator.INFINITE);
		anim1.setDuration(2500);
		
		//缩放
		anim2 = ObjectAnimator.ofFloat(iv2, "scaleX", 0, 1.0f);
		anim2.setRepeatCount(ObjectAnimator.INFINITE);
		anim2.setDuration(2500);
		
		anim3 = ObjectAnimator.ofFloat(iv2, "scaleY", 0, 1.0f);
		anim3.setRepeatCount(ObjectAnimator.INFINITE);
		anim3.setDuration(2500);
		
		//透明度
		anim4 = ObjectAnimator.ofFloat(iv2, "alpha", 0, 1.0f, 0);
		anim4.setRepeatCount(ObjectAnimator.INFINITE);
		anim4.setDuration(2500);
		
		//平移到
		anim5 = ObjectAnimator.ofFloat(iv2, "translationY", 0, -25);
		anim5.setRepeatCount(ObjectAnimator.INFINITE);
		anim5.setDuration(2500);
		
		mAnimList.add(anim1);
		mAnimList.add(anim2);
		mAnimList.add(anim3);
		mAnimList.add(anim4);
		mAnimList.add(anim5);
		
		
		//添加到集合
		mAnimatorSet.playTogether(mAnimList.toArray(new ObjectAnimator[mAnimList.size()]));
		mAnimatorSet.start();
		
		
	}

	

	/**
	 * Four-frame loop of me1, me2, me3, me2 at 150 ms each: a 600 ms cycle that passes back
	 * through the middle frame, so the image rocks back and forth. Each call decodes fresh scaled
	 * bitmaps.
	 */
	public AnimationDrawable failMeAnimation()
	{
		AnimationDrawable ad = new AnimationDrawable();
		Bitmap b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_fail_me1, FatherFragmentActivity.scaleRadio);
		BitmapDrawable bd = new BitmapDrawable(b);
		ad.addFrame(bd, 150);

		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_fail_me2, FatherFragmentActivity.scaleRadio);
		bd = new BitmapDrawable(b);
		ad.addFrame(bd, 150);

		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_fail_me3, FatherFragmentActivity.scaleRadio);
		bd = new BitmapDrawable(b);
		ad.addFrame(bd, 150);

		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_fail_me2, FatherFragmentActivity.scaleRadio);
		bd = new BitmapDrawable(b);
		ad.addFrame(bd, 150);

		return ad;
	}

	/**
	 * Single-frame animation that holds only the first opponent image for 80 ms.
	 */
	public AnimationDrawable failYouAnimation()
	{
		AnimationDrawable ad = new AnimationDrawable();
		Bitmap b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_fail_you1, FatherFragmentActivity.scaleRadio);
		BitmapDrawable bd = new BitmapDrawable(b);
		ad.addFrame(bd, 80);

		return ad;
	}

	/**
	 * Builds the coin total, the gain line and the level bar. The bar is a FrameLayout holding a
	 * horizontal row with the level title and experience bar on the left, and the IQ label at
	 * design x 346. Values come from DataCenter; the IQ change comes from mFreeMatchResult when it
	 * is present.
	 */
	protected void showScore() {
		TextView tv = new TextView(context);
		tv.setId(10012);
		tv.setTextColor(0xff05cab6);
		String score = String.valueOf(DataCenter.getDataCenter().getbCoin());

		// 每三位插入一个逗号
		StringBuffer temp = new StringBuffer(score);
		// Commas are inserted from right to left at index length - i + 1 for each i where i % 3 ==
		// 1, so earlier inserts never shift later positions. For "1234567", i = 4 inserts at 4 to
		// give "1234,567", then i = 7 inserts at 1 to give "1,234,567". Strings of three
		// characters or fewer are left unchanged.
		if (score.length() > 3) {
			for (int i = 3; i <= score.length(); i++) {
				if (i % 3 == 1) {
					temp.insert(score.length() - i + 1, ",");
				}
			}
		}
		// The leading '$' is mapped to the gold coin image in the loop below.
		temp.insert(0, '$');
		score = temp.toString();

		SpannableStringBuilder builder = new SpannableStringBuilder(score);
		for (int j = 0; j < score.length(); j++) {
			char c = score.charAt(j);
			Bitmap b = null;
			if (c == ':') {
				b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_num_per, FatherFragmentActivity.scaleRadio);
			} else if (c == ',') {
				b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_num_, FatherFragmentActivity.scaleRadio);
			} else if (c == '$') {
				b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_goldcoin, FatherFragmentActivity.scaleRadio);
			} else {
				int index = Integer.parseInt(String.valueOf(c));
				// 数字图片资源 id 按 0-9 连续排列
				b = AppUtils.getScaledBitmap(context, 2130837738 + index, FatherFragmentActivity.scaleRadio);
			}
			builder.setSpan(new ImageSpan(context, b), j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tv.setText(builder);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextAppearance(context, android.R.attr.textAppearanceLarge);
		// Full-width params plus CENTER_HORIZONTAL text gravity center the image spans across the
		// view.
		addView(tv, getNewRLLP(0, 295, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		TextView tv1 = new TextView(context);
		tv1.setId(10012);
		tv1.setTextColor(0xff1c8892);
		tv1.setText("本次获得   0");
		tv1.setGravity(Gravity.CENTER_HORIZONTAL);
		tv1.setTextAppearance(context, android.R.attr.textAppearanceLarge);
		addView(tv1, getNewRLLP(0, 365, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// 等级，经验
		int scoreBarWidth = 509;
		int friendPadding = 26;
		int scoreRlWidth = 251;

		FrameLayout barLayout = new FrameLayout(context);
		barLayout.setBackgroundResource(R.drawable.rkgk_free_result_score_bar);
		// The bar is 509 by 41 design pixels, centered horizontally at y 429.
		fllp = getNewRLLP(0, 429, scoreBarWidth, 41);
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(barLayout, fllp);

		LinearLayout levelLayout = new LinearLayout(context);
		levelLayout.setOrientation(LinearLayout.HORIZONTAL);
		// These margins also go through radioX and radioY, but they are relative to the bar, not
		// to the whole view.
		fllp = getNewRLLP(friendPadding, 0, scoreRlWidth, LayoutParams.WRAP_CONTENT);
		fllp.gravity = Gravity.CENTER_VERTICAL;
		levelLayout.setGravity(Gravity.CENTER_VERTICAL);
		barLayout.addView(levelLayout, fllp);

		TextView level = new TextView(context);
		level.setText("等级：");
		TextPaint tp = level.getPaint();
		tp.setFakeBoldText(true); // 中等字体
		// setTextSize with one argument uses sp, so the size is 11 sp times scaleRadio.
		level.setTextSize(11 * FatherFragmentActivity.scaleRadio);
		level.setTextColor(0xffffffff);

		levelLayout.addView(level, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ProgressBar expBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		expBar.setBackgroundResource(R.drawable.rkgk_battle_exp_bg);
		Drawable d = context.getResources().getDrawable(R.drawable.rkgk_progress_clip);
		expBar.setProgressDrawable(d);
		expBar.setProgress(1);

		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Margins of 10, 7, 5 and 7 design pixels, each scaled by scaleRadio.
		lllp.setMargins((int) (10 * FatherFragmentActivity.scaleRadio), (int) (7 * FatherFragmentActivity.scaleRadio),
				(int) (5 * FatherFragmentActivity.scaleRadio), (int) (7 * FatherFragmentActivity.scaleRadio));
		levelLayout.addView(expBar, lllp);

		TextView IQ = new TextView(context);
		IQ.setText("智商：");
		IQ.setTextSize(10 * FatherFragmentActivity.scaleRadio);
		IQ.setTextColor(0xffffffff);
		tp = IQ.getPaint();
		tp.setFakeBoldText(true); // 中等字体
		fllp = getNewRLLP(346, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fllp.gravity = Gravity.CENTER_VERTICAL;
		barLayout.addView(IQ, fllp);

		// A positive gain is shown in green with an explicit '+'. Zero or a loss is shown in red
		// with the raw value, whose own minus sign marks the loss, for example "(-3)". No suffix
		// is added when there is no match result.
		if (mFreeMatchResult != null && mFreeMatchResult.getAddGameIq() > 0) {
			
			IQ.append(Html.fromHtml(DataCenter.getDataCenter().getGameIQ() + "(<font color=\'#00C70A\'><b>" + "+" + mFreeMatchResult.getAddGameIq()
					+ "</b></font>)"));
		} else if (mFreeMatchResult != null) {
			IQ.append(Html.fromHtml(DataCenter.getDataCenter().getGameIQ() + "(<font color=\'#E83E58\'><b>" + mFreeMatchResult.getAddGameIq()
					+ "</b></font>)"));
		}

		// 等级显示
		level.append(DataCenter.getDataCenter().getCurrGameLevelTitle());
		// 经验条显示
		expBar.setProgress(DataCenter.getDataCenter().getCurrGameExp() * 100 / DataCenter.getDataCenter().getCurrGameCeilLevelExp());
	}
	
	 private void init() {
	        WindowManager windowManger = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	        Display display = windowManger.getDefaultDisplay();
	        screenWidth = display.getWidth();
	        screenHeight = display.getHeight();

	        filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	        //构造陨石对象
	        Drawable drawable = getResources().getDrawable(R.drawable.rkgk_meteor_icon);

	        meteorBitmap = ((BitmapDrawable) drawable).getBitmap();
	        //使用Matrix对象创建一个新的Bitmap对象
	        meteorBitmap = Bitmap.createBitmap(meteorBitmap, 0, 0, meteorBitmap.getWidth(), meteorBitmap.getHeight(), matrix, true);
	        meteors.put(0, new Meteor(-100, -100 - new Random().nextInt(threshold), 0, 25, 15, 210, meteorBitmap));
	        meteors.put(1, new Meteor(screenWidth + 100, -100 - new Random().nextInt(threshold), 1, -25, 15, -30, meteorBitmap));
	        Meteor meteor = meteors.get(new Random().nextInt(meteors.size()));
	        try {
	            currMeteor = (Meteor) meteor.clone();
	        } catch (CloneNotSupportedException e) {
	            e.printStackTrace();
	        }
	        postDelayed(mUpdater, 2000);
	    }
	    
	 private final Runnable mUpdater = new Runnable() {
	        private volatile boolean end = false;

	        @Override
	        public void run() {
	            currMeteor.setX(currMeteor.getX() + currMeteor.getDx());
	            currMeteor.setY(currMeteor.getY() + currMeteor.getDy());

	            switch (currMeteor.getDirection()) {
	                case 0:
	                    if (currMeteor.getY() > (screenHeight + threshold)
	                            || currMeteor.getX() > (screenWidth + threshold)) {
	                        end = true;
	                    }
	                    break;
	                case 1:
	                    if (currMeteor.getY() > (screenWidth + threshold) || currMeteor.getX() < -threshold) {
	                        end = true;
	                    }
	                    break;
	                case 2:
	                    if (currMeteor.getY() < -threshold || currMeteor.getX() > (screenWidth + threshold)) {
	                        end = true;
	                    }
	                    break;
	                case 3:
	                    if (currMeteor.getY() < -threshold || currMeteor.getX() < -threshold) {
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

	                    int y = currMeteor.getY();
	                    int x = currMeteor.getX();

	                    currMeteor.setY(y > 0 ? y + new Random().nextInt(threshold) : y - new Random().nextInt(100));
	                    currMeteor.setX(x > 0 ? x + new Random().nextInt(threshold) : x - new Random().nextInt(100));
	                } catch (CloneNotSupportedException e) {
	                    e.printStackTrace();
	                }
	                postDelayed(mUpdater, interval);
	                end = false;
	            } else {
	                invalidate();
	                postDelayed(mUpdater, 16);
	            }
	        }
	    };
	    
	    /**
	     * The meteor, when present, is painted before super.dispatchDraw, so every child draws
	     * over it; the draw filter is set on the canvas before that bitmap is drawn.
	     */
	    @Override
	    protected void dispatchDraw(Canvas canvas) {
	        canvas.setDrawFilter(filter);
	        if (currMeteor != null) {
	            canvas.drawBitmap(currMeteor.getBitmap(), currMeteor.getX(), currMeteor.getY(), new Paint());
	        }
	        super.dispatchDraw(canvas);
	    }
	
	/**
	 * For each table row, builds an oval ShapeDrawable sized at width and height times scaleRadio,
	 * places it at x and y times scaleRadio, and gives it a radial-gradient paint of radius 6;
	 * onDraw paints these ovals. It then adds four frame-animated twinkle views at randomly picked
	 * rows.
	 */
	private void initBgStars() {
		int i = 0;
		for (int[] star : mBgStars) {
			OvalShape circle = new OvalShape();
			circle.resize(mBgStars[i][2] * FatherFragmentActivity.scaleRadio, mBgStars[i][3] * FatherFragmentActivity.scaleRadio);
			ShapeDrawable drawable = new ShapeDrawable(circle);
			Star star1 = new Star(drawable);
			star1.setX(mBgStars[i][0] * FatherFragmentActivity.scaleRadio);
			star1.setY(mBgStars[i][1] * FatherFragmentActivity.scaleRadio);
			int middleColor = 0xffffffff; //中心颜色
			int red = (int) (Math.random() * 255);
			int green = (int) (Math.random() * 255);
			int blue = (int) (Math.random() * 255);
			middleColor = middleColor | (red << 16) | (green << 8) | blue;
			Paint paint = drawable.getPaint();
			int edgeColor = 0x66ffffff; //边缘颜色
			edgeColor = edgeColor | ((red / 4) << 16) | ((green / 4) << 8) | (blue / 4);
			RadialGradient gradient = new RadialGradient(mBgStars[i][0] * FatherFragmentActivity.scaleRadio / 2,
					mBgStars[i][1] * FatherFragmentActivity.scaleRadio / 2, 6, middleColor, edgeColor, Shader.TileMode.CLAMP);
			paint.setShader(gradient);
			star1.setPaint(paint);
			mBgStarsArray.add(star1);
			i++;
		}
		
		for (int j = 0; j < 4; j++) {
			// The index falls in 0 to 12, so only the first 13 rows are candidates, and the same
			// row can be picked more than once.
			int randomStar = (int) ((Math.random() * 1000000000) % 13);
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(R.anim.rkgk_star_frame);
			((AnimationDrawable)imageView.getBackground()).start();
			// Twinkles are placed with getNewRLLP, so their margins use radioX and radioY rather
			// than scaleRadio.
			addView(imageView, getNewRLLP(mBgStars[randomStar][0], mBgStars[randomStar][1]));
		}
	}
	
	/**
	 * Each star is drawn at its own offset; save and restore stop the translations from adding up
	 * across stars.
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
	 * Tears the view down: clears AppUtils' bitmaps, removes all children, frees the crying
	 * animation, cancels the opponent rotation and every skull animator, and drops any pending
	 * meteor update.
	 */
	public void recycle() {
		AppUtils.recycleBitmap();
		//释放内存，从后往前移除以免下标错位
		int count = this.getChildCount();
		for(int i = count - 1; i >= 0; i--) {
			View view = this.getChildAt(i);
			this.removeView(view);
		}
		
		if(cry != null){
			cry.recycleBitmap();
		}
		
		if(anim1 != null){
			anim1.cancel();
			anim1 = null;
		}
		
		if(mAnimatorSet != null){
			mAnimatorSet.cancel();
			// Canceling the set and then each child animator covers all fifteen skull animators;
			// mAnimList is reassigned to the set's children.
			mAnimList = mAnimatorSet.getChildAnimations();
			for(int i = 0 ; i < mAnimList.size();i++){
				Animator one = mAnimList.get(i);
				one.cancel();
			}
			
			
		}
		// Removes any posted mUpdater run so it cannot fire after teardown.
		removeCallbacks(mUpdater);  
		
	}

}
