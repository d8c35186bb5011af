/*
 * Collects points in call order and moves a view through them. moveTo and lineTo both append, so
 * the first point added is the start whichever is called. setLoc turns each point into translation
 * X and Y through the AnimatorProxy.
 */
package com.valtaren.gk.app.battle;

import android.graphics.PointF;

import com.nineoldandroids.view.animation.AnimatorProxy;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 动画路径
 * 
 * A path of straight segments for an ObjectAnimator: getPoints() gives its keyframes, and the
 * animator's property "Loc" (setLoc) moves the wrapped view through them by translation.
 */
public class AnimatorPath {

	private ArrayList<PointF> mPoints = new ArrayList<PointF>();
	private AnimatorProxy mAnimatorProxy;

	public void setAnimatorProxy(AnimatorProxy proxy) {
		mAnimatorProxy = proxy;
	}

	/**
	 * Starts the path at (x, y).
	 */
	public void moveTo(int x, int y) {
		mPoints.add(new PointF(x, y));
	}

	/**
	 * Adds a straight segment from the last point to (x, y).
	 */
	public void lineTo(int x, int y) {
		mPoints.add(new PointF(x, y));
	}

	public Collection<PointF> getPoints() {
		// Returns the live list, so later additions change the keyframes.
		return mPoints;
	}

	/**
	 * Called by the animator on every frame with the point PathEvaluator computed.
	 */
	public void setLoc(PointF loc) {
		// setAnimatorProxy must be called first. Translation is an offset from the view's layout
		// position, so the points are offsets too.
		mAnimatorProxy.setTranslationX(loc.x);
		mAnimatorProxy.setTranslationY(loc.y);
	}
}
