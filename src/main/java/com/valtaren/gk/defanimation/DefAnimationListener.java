/*
 * Gets onFinish once a finite animation ends; an endless one never calls it.
 */
package com.valtaren.gk.defanimation;

/**
 * Told when an {@link AnimationView} has played its last frame for the last time.
 */
public interface DefAnimationListener {

	public void onFinish();
}
