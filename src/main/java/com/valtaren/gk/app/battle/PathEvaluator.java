package com.valtaren.gk.app.battle;

import android.graphics.PointF;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * Point between two keyframes of an AnimatorPath: the segments are straight, so the point moves
 * linearly with the fraction.
 */
public class PathEvaluator implements TypeEvaluator<PointF> {

	@Override
	public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
		return new PointF(startValue.x + fraction * (endValue.x - startValue.x),
				startValue.y + fraction * (endValue.y - startValue.y));
	}
}
