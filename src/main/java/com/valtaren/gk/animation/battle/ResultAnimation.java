/*
 * Plays a staged result sequence over four text views, each stage started from the end listener of
 * the one before. text1 flickers, text2 fades in, and text3 counts up to the current score and
 * back down. Once that countdown starts, text4 counts up to the accumulated score while ten stars
 * fly from text3 to text4. A last flicker of text4 sets the flag that isFinish reports. setScore
 * must be called before start, because the counting stages read the scores when they are built.
 */
package com.valtaren.gk.animation.battle;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.gk.R;

public class ResultAnimation {

	/**
	 * Used both as each star's size in pixels and to centre the stars on the text views, so
	 * changing them after construction puts the stars off centre.
	 */
	public static int star_start_width = 30;
	public static int star_start_height = 30;
	private ImageView[] star = new ImageView[10];
	private TextView text1, text2, text3, text4;
	private int currentScore;
	private int accuScore;
	private boolean finish;
	
	
	public ResultAnimation(TextView t1, TextView t2, TextView t3, TextView t4) {
		text1 = t1;
		text2 = t2;
		text3 = t3;
		text4 = t4;
		initStar();
	}
	
	public void setScore(int current, int acc){
		currentScore = current;
		accuScore = acc;
	}
	
	/**
	 * Stars are added to text1's root view, so text1 must already sit in a hierarchy whose root is
	 * a ViewGroup when the constructor runs. The stars stay GONE until the fly stage.
	 */
	private void initStar(){
		for(int i=0; i<10; i++){
			star[i] = new ImageView(text1.getContext());
			star[i].setImageResource(R.drawable.rkgk_star);
			star[i].setVisibility(View.GONE);
			ViewGroup.LayoutParams vg = new ViewGroup.LayoutParams(star_start_width, star_start_height);
			((ViewGroup) text1.getRootView()).addView(star[i], vg);
		}
	}

	public void start(){
		
		// Hiding all four first lets each stage reveal its own view when its animation begins.
		text1.setVisibility(View.INVISIBLE);
		text2.setVisibility(View.INVISIBLE);
		text3.setVisibility(View.INVISIBLE);
	    text4.setVisibility(View.INVISIBLE);
		
		startAnimation();
	}
	
	public boolean isFinish(){
		return finish;
	}
	
	private void startAnimation(){
		text1.setVisibility(View.VISIBLE);
		// Four colour cycles within one second.
		Animation animation = new FlickerAnimation(text1, 4, 1000);
		animation.setFillEnabled(true);
		animation.setFillBefore(true);
		animation.setAnimationListener(new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            	startAnimation2();
            }
        });
		text1.startAnimation(animation);
	}
	
	private void startAnimation2(){
		text2.setVisibility(View.VISIBLE);
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		animation.setAnimationListener(new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            	startAnimation3();
            }
        });
		text2.startAnimation(animation);
	}
	
	private void startAnimation3(){
		text3.setVisibility(View.VISIBLE);
		Animation animation = new DigitalAnimation(text3, 0, currentScore);
		animation.setDuration(1000);
		animation.setAnimationListener(new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            	// The countdown waits 500 ms after the count-up ends, then animates the score back
            	// to zero.
            	Animation animation_down = new DigitalAnimation(text3, currentScore, 0);
            	animation_down.setDuration(1000);
            	animation_down.setStartOffset(500);
            	animation_down.setAnimationListener(new MyAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    	// text4 and the stars start together with the countdown, so text3 empties
                    	// while text4 fills.
                    	startAnimation4();
                    	startStarAnimation();
                    }
                });
            	text3.startAnimation(animation_down);
            }
        });
		text3.startAnimation(animation);
	}
	
	private void startAnimation4(){
		text4.setVisibility(View.VISIBLE);
		// Counts from the total without this score: with an accumulated 900 and a current 150, it
		// counts from 750 to 900.
		Animation animation = new DigitalAnimation(text4, accuScore-currentScore, accuScore);
		animation.setDuration(1000);
		animation.setStartOffset(500);
		animation.setAnimationListener(new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            	Animation animationFlicker = new FlickerAnimation(text4, 4, 500);
            	animationFlicker.setFillEnabled(true);
            	animationFlicker.setFillBefore(true);
            	animationFlicker.setAnimationListener(new MyAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    	// Set only after the final flicker, the last stage of the chain.
                    	finish = true;
                    }
                });
            	text4.startAnimation(animationFlicker);
            }
        });
		text4.startAnimation(animation);
	}
	
	// Stars fly from the centre of text3 towards the centre of text4, one after another
	private void startStarAnimation(){
		int[] location3 = new int[2];
		text3.getLocationInWindow(location3);
		int[] location4 = new int[2];
		text4.getLocationInWindow(location4);
		
		// Subtracting half the star size turns each text view's centre into the star's top-left
		// corner. For example, a 100-wide text3 at x 40 gives 40 + 50 - 15 = 75.
		final int start_x = location3[0] + text3.getWidth() / 2 - star_start_width / 2;
		final int start_y = location3[1] + text3.getHeight() / 2 - star_start_height / 2;
		final int end_x = location4[0] + text4.getWidth() / 2 - star_start_width / 2;
		final int end_y = location4[1] + text4.getHeight() / 2 - star_start_height / 2;
		
		for(int i=0; i<10; i++){
			final int index = i;
			star[i].setVisibility(View.VISIBLE);

			Animation animation = new ArcTranslateAnimation(Animation.ABSOLUTE, start_x, Animation.ABSOLUTE, end_x, Animation.ABSOLUTE, start_y, Animation.ABSOLUTE, end_y, star[i]);
			animation.setDuration(300);
			// Each star leaves 120 ms after the previous one. With 300 ms flights, the tenth star
			// starts at 1080 ms and lands at 1380 ms.
			animation.setStartOffset(i*120);
			animation.setAnimationListener(new MyAnimationListener() {
	            @Override
	            public void onAnimationEnd(Animation animation) {
	            	// Each star hides itself on landing and stays in the hierarchy for the next
	            	// run.
	            	star[index].setVisibility(View.GONE);
	            }
	        });
			star[i].startAnimation(animation);
		}
	}
}
