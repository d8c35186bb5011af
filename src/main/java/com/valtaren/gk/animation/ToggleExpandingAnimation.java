/*
 * Animates a view's layout width between 0 and a given width, growing when expanding is true and
 * shrinking otherwise.
 */
package com.valtaren.gk.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ToggleExpandingAnimation extends Animation {

	private View mView;
	private boolean mExpanding;
    private int mExpandedWidth;
	
	public ToggleExpandingAnimation(View view, boolean expanding, int expandedWidth) {
        mView = view;
        mExpanding = expanding;
        mExpandedWidth = expandedWidth;
    }
	
	@Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int newWidth;
        if (mExpanding) {   // expand
            // Width is truncated to int: with 200 at time 0.25 this gives 50 when expanding and
            // 150 when collapsing.
            newWidth = (int) (mExpandedWidth * interpolatedTime);
        } else {            // collapse
            newWidth = (int) (mExpandedWidth * (1 - interpolatedTime));
        }
        mView.getLayoutParams().width = newWidth;
        // Changing the layout params alone does not relayout the view; this request applies the
        // new width on each frame.
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
