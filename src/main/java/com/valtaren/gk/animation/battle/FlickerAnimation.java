/*
 * Alternates a TextView's text colour between two fixed colours a set number of times within one
 * run of the animation.
 */
package com.valtaren.gk.animation.battle;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class FlickerAnimation extends Animation{

	private TextView mView;   
    private int index = 0;
    private int[] colors = new int[2];
    /**
     * The number of colour cycles within one run, separate from Animation's own repeat count.
     */
    private int repeatCount = 1;
	
	public FlickerAnimation(TextView view, int total, int duration) {
		mView = view;
		repeatCount = total;
		setDuration(duration);
		setFillBefore(true);
		setFillEnabled(true);
		colors[0] = Color.parseColor("#D55D75");
		colors[1] = Color.parseColor("#E4CE88");
	}
	
	@Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Switch colour every half of each repeat period
		if(interpolatedTime % (1f/repeatCount) > 1f/(repeatCount*2))
			index = 0;
		else
			index = 1;
		// With 4 cycles, each period is 0.25 and its half is 0.125. Time 0.1 leaves 0.1, so
		// colors[1] is used; time 0.2 leaves 0.2, which is above 0.125, so colors[0] is used.
		mView.setTextColor(colors[index]);
    }
	
	@Override
    public boolean willChangeBounds() {
        return true;
    }
}
