/*
 * Draws each frame scaled to the view's size; loading and timing are left to AnimationView.
 */
package com.valtaren.gk.defanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 缩放帧动画
 * 
 * Plays an .anu file like {@link AnimationView}, but every frame is stretched over the whole view,
 * so the frames follow the size the view is given. (x, y) moves the frames from the view's top
 * left corner.
 */
public class AnimationScaleView extends AnimationView {

	public AnimationScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationScaleView(Context context, int x, int y, int loop, String path) {
		super(context, x, y, loop, path);
	}

	@Override
	protected void drawFrame(Canvas canvas, Frame frame) {
		float left = mX + frame.dx;
		float top = mY + frame.dy;
		// A null source rect takes the whole bitmap. The target is a view-sized rect at (x + dx, y
		// + dy), so a 200 by 100 view draws every frame at 200 by 100.
		canvas.drawBitmap(frame.bitmap, null, new RectF(left, top, left + getWidth(), top + getHeight()), null);
	}
}
