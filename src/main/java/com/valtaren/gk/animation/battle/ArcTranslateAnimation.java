/*
 * Works out the arc once, in initialize, and then only evaluates it on each frame. initialize
 * resolves the four end values against the view's size, its parent's size or its window position,
 * then derives the control point. applyTransformation samples the quadratic curve at the
 * interpolated time and sets the result as a translation.
 */
package com.valtaren.gk.animation.battle;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view like TranslateAnimation, but along an arc: a quadratic curve whose control point
 * lies midway between the two ends and raised above the higher one by half the horizontal
 * distance. ABSOLUTE values are window coordinates; they are turned into offsets from where the
 * view itself sits in the window.
 */
public class ArcTranslateAnimation extends Animation {

	private int mFromXType, mToXType, mFromYType, mToYType;
	private float mFromXValue, mToXValue, mFromYValue, mToYValue;
	private View mView;

	private float mStartX, mStartY, mControlX, mControlY, mEndX, mEndY;

	public ArcTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType,
			float fromYValue, int toYType, float toYValue, View view) {
		mFromXType = fromXType;
		mFromXValue = fromXValue;
		mToXType = toXType;
		mToXValue = toXValue;
		mFromYType = fromYType;
		mFromYValue = fromYValue;
		mToYType = toYType;
		mToYValue = toYValue;
		mView = view;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		int[] location = new int[2];
		// Read once, at initialize, so the view must already sit in its window for the ABSOLUTE
		// conversion to come out right.
		mView.getLocationInWindow(location);

		mStartX = resolve(mFromXType, mFromXValue, width, parentWidth, location[0]);
		mEndX = resolve(mToXType, mToXValue, width, parentWidth, location[0]);
		mStartY = resolve(mFromYType, mFromYValue, height, parentHeight, location[1]);
		mEndY = resolve(mToYType, mToYValue, height, parentHeight, location[1]);

		mControlX = (mStartX + mEndX) / 2;
		// Example: start (0, 100) and end (200, 40) give control x 100 and control y 40 − 100 =
		// −60, so the curve rises above both ends.
		mControlY = Math.min(mStartY, mEndY) - Math.abs(mEndX - mStartX) / 2;
	}

	private float resolve(int type, float value, int size, int parentSize, int windowPosition) {
		if (type == ABSOLUTE) {
			// A window coordinate becomes an offset from the view's own window position; for
			// example, value 300 with the view at x 120 gives 180.
			return value - windowPosition;
		}
		return resolveSize(type, value, size, parentSize);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float u = 1 - interpolatedTime;
		// At time 0 this is the start point and at time 1 the end point; at 0.5 it is a quarter of
		// each end plus half the control point.
		float x = u * u * mStartX + 2 * u * interpolatedTime * mControlX + interpolatedTime * interpolatedTime * mEndX;
		float y = u * u * mStartY + 2 * u * interpolatedTime * mControlY + interpolatedTime * interpolatedTime * mEndY;
		t.getMatrix().setTranslate(x, y);
	}
}
