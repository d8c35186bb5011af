/*
 * Draws a ring of pie-shaped rays with one gradient shader. The colour and ray-count setters
 * redraw at once. onDraw rebuilds the shader from the current size on every draw.
 */
package com.valtaren.gk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 光芒
 * 
 * Rays of light around the centre: arcNum wedges, each half of its share of the circle, filled
 * with a radial gradient from the centre colour to the edge colour. Callers turn it with a
 * rotation animator.
 */
public class RadianceView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCenterColor;
	private int mEdgeColor;
	private int mArcNum = 1;

	public RadianceView(Context context) {
		super(context);
	}

	public RadianceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGradientColor(int centerColor, int edgeColor) {
		mCenterColor = centerColor;
		mEdgeColor = edgeColor;
		invalidate();
	}

	public void setArcNum(int arcNum) {
		mArcNum = arcNum;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The smaller half-side becomes the radius, so the circle fits inside the view.
		float radius = Math.min(cx, cy);
		// RadialGradient rejects a radius of 0 or less, which happens before the first layout. A
		// ray count of 0 or less leaves nothing to draw either.
		if (radius <= 0 || mArcNum <= 0) {
			return;
		}
		mPaint.setShader(new RadialGradient(cx, cy, radius, mCenterColor, mEdgeColor, Shader.TileMode.CLAMP));
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		float share = 360f / mArcNum;
		for (int i = 0; i < mArcNum; i++) {
			// Angles run clockwise from three o'clock. With 8 rays, share is 45, so wedges start
			// at 0, 45, 90 and so on, each 22.5 degrees wide.
			canvas.drawArc(oval, i * share, share / 2, true, mPaint);
		}
	}
}
