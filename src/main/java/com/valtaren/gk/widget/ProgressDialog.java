/*
 * A dialog with no title and a transparent window, showing a spinner layout and an optional line
 * of tips.
 */
package com.valtaren.gk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;

/**
 * Waiting dialog shown while a request runs: a spinner and, after setTips, a line of text.
 */
public class ProgressDialog extends Dialog {

	private TextView mTipsTV;

	public ProgressDialog(Context context) {
		super(context);
		// The title feature has to be requested before setContentView, otherwise the window
		// refuses it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rkgk_progress_dialog);
		// The window background is transparent so that only the layout's own shapes show.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mTipsTV = (TextView) findViewById(R.id.progress_tips_tv);
	}

	/**
	 * A dialog on the activity in front (FatherFragmentActivity.mCurrentActivity), for callers
	 * that have no context at hand.
	 */
	public static ProgressDialog newInstance() {
		return new ProgressDialog(FatherFragmentActivity.mCurrentActivity);
	}

	public void setTips(String tips) {
		mTipsTV.setText(tips);
		// null or empty text hides the line so the spinner stands alone. Any other text makes the
		// line visible.
		mTipsTV.setVisibility(tips == null || tips.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
