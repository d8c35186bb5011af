/*
 * A TextView fixed to the monospace typeface. Both constructors set it, so views built in code and
 * views inflated from layout keep even digit widths.
 */
package com.valtaren.gk.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时
 * 
 * Shows a countdown such as "01:59:58". All digits have the same width, so the text keeps its
 * size while it ticks.
 */
public class TimeView extends TextView {

	public TimeView(Context context) {
		super(context);
		setTypeface(Typeface.MONOSPACE);
	}

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typeface.MONOSPACE);
	}
}
