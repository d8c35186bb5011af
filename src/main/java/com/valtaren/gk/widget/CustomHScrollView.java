/*
 * A horizontal scroll view that snaps to columns of equal width. fling is overridden to aim at a
 * column edge. On finger lift or cancel, onTouchEvent snaps to the nearest column when no fling
 * happened. mFlung carries that fact from fling back to onTouchEvent within a single event.
 */
package com.valtaren.gk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 等宽分栏的横向滚动视图
 * 
 * Once setEquelWidth has given the column width, a scroll always comes to rest on a column edge:
 * a fling moves one column in its direction, a slow drag settles on the nearest column.
 */
public class CustomHScrollView extends HorizontalScrollView {

	private int mEquelWidth;
	/**
	 * Set by fling during the ACTION_UP handling, so onTouchEvent knows the fling already snapped.
	 */
	private boolean mFlung;

	public CustomHScrollView(Context context) {
		super(context);
	}

	public CustomHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param width column width in pixels; 0 or less scrolls freely
	 */
	public void setEquelWidth(int width) {
		mEquelWidth = width;
	}

	@Override
	public void fling(int velocityX) {
		if (mEquelWidth <= 0) {
			super.fling(velocityX);
			return;
		}
		mFlung = true;
		// The column at the left edge, then one further when flinging towards the right.
		int column = getScrollX() / mEquelWidth;
		if (velocityX > 0) {
			column++;
		}
		smoothScrollTo(column * mEquelWidth, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Cleared first, so that only a fling started by this same super call counts.
			mFlung = false;
			boolean handled = super.onTouchEvent(ev);
			if (!mFlung && mEquelWidth > 0) {
				// With width 200 and scrollX 450, 2.25 rounds to 2 and the view settles at 400. At
				// 510, 2.55 rounds to 3 and it settles at 600.
				int column = Math.round(getScrollX() / (float) mEquelWidth);
				smoothScrollTo(column * mEquelWidth, 0);
			}
			return handled;
		}
		return super.onTouchEvent(ev);
	}
}
