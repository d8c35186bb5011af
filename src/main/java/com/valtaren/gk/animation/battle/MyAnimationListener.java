/*
 * Implements all three AnimationListener callbacks as empty methods, so a subclass or anonymous
 * class overrides only the callback it needs.
 */
package com.valtaren.gk.animation.battle;

import android.view.animation.Animation;

/**
 * AnimationListener that does nothing, so callers override only the callback they need.
 */
public class MyAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
