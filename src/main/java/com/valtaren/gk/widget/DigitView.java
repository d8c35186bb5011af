/*
 * Builds a horizontal row of ImageViews, one for each decimal digit in a string. Each image is the
 * id of the set's 0 plus the digit.
 */
package com.valtaren.gk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 用图片显示的数字
 * 
 * Shows a number as a row of digit images. The images of one set are resources whose ids follow
 * each other from 0 to 9 (rkgk_big_0 ... rkgk_big_9), so the set is given by the id of its 0.
 */
public class DigitView extends LinearLayout {

	public DigitView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public DigitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * @param digits the number to show; characters other than 0-9 are left out
	 * @param zeroResId drawable id of the digit 0 of the image set
	 */
	public void setContent(String digits, int zeroResId) {
		// Old images are removed first, so each call replaces the number shown. A null string
		// throws when its length is read.
		removeAllViews();
		for (int i = 0; i < digits.length(); i++) {
			// Character.digit returns -1 for anything that is not a digit, so "1,024" shows four
			// images. It also accepts digits from other scripts.
			int digit = Character.digit(digits.charAt(i), 10);
			if (digit < 0) {
				continue;
			}
			ImageView iv = new ImageView(getContext());
			// 数字图片资源 id 按 0-9 连续排列
			iv.setImageResource(zeroResId + digit);
			addView(iv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
