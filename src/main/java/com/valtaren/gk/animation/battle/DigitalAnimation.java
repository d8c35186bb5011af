/*
 * Counts a TextView's number from one integer to another over the animation's duration.
 */
package com.valtaren.gk.animation.battle;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class DigitalAnimation extends Animation {
	
	private TextView mView;
    private int fromNumber;
    private int toNumber;
    
	public DigitalAnimation(TextView view, int from, int to) {
		mView = view;
		fromNumber = from;
		toNumber = to;
	}

	@Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int step = toNumber - fromNumber;
        // The cast truncates toward zero: going from 250 to 0 at time 0.3, the step is -250, which
        // gives -75 and the text 175.
        mView.setText("" + ((int)(step * interpolatedTime) + fromNumber));
    }
}
