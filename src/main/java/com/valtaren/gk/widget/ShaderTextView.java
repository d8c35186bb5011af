/*
 * Paints its text through a vertical linear gradient built from the text colour each time the
 * view's size changes.
 */
package com.valtaren.gk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 渐变色文字
 * 
 * A TextView whose text shades from top to bottom: from a light tint of the text colour down to
 * the text colour itself.
 */
public class ShaderTextView extends TextView {

	public ShaderTextView(Context context) {
		super(context);
	}

	public ShaderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShaderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The colour is read only when the size changes, so a later setTextColor shows only after
		// the next size change. For example, red 32, green 96, blue 160 gives a top colour of 143,
		// 175, 207 with the alpha kept.
		int bottom = getCurrentTextColor();
		// Halfway between the text colour and white.
		int top = Color.argb(Color.alpha(bottom), (Color.red(bottom) + 255) / 2, (Color.green(bottom) + 255) / 2,
				(Color.blue(bottom) + 255) / 2);
		// The gradient runs from y 0 to the view's height h and is clamped beyond that.
		getPaint().setShader(new LinearGradient(0, 0, 0, h, top, bottom, Shader.TileMode.CLAMP));
	}
}
