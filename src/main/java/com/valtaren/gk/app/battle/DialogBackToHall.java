/*
 * Shows a message in a themed dialog with three controls: the close icon and the continue button
 * only dismiss it, while the back-to-hall button runs the caller's listener and then dismisses.
 */
package com.valtaren.gk.app.battle;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.gk.R;

public class DialogBackToHall extends Dialog {

	private ImageView close;
	private TextView mMessage;
	private Button backToHall;
	private Button continueGame;

	private View.OnClickListener backToHallListener;

	public DialogBackToHall(Context context, String msg,
			View.OnClickListener backToHallListener) {
		super(context, R.style.RkGacMainMenuTheme);
		setContentView(R.layout.rkgk_sys_back_to_hall);
		this.backToHallListener = backToHallListener;

		close = (ImageView) findViewById(R.id.close);
		backToHall = (Button) findViewById(R.id.back_to_hall);
		continueGame = (Button) findViewById(R.id.continue_game);

		mMessage = (TextView) findViewById(R.id.msg);
		mMessage.setText(msg);

		// Both listener fields are already set here, because Java runs field initializers after
		// super() returns and before the rest of the constructor body.
		close.setOnClickListener(closeListener);
		continueGame.setOnClickListener(closeListener);
		backToHall.setOnClickListener(backToHallListener_inner);
	}

	private View.OnClickListener backToHallListener_inner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The caller's listener runs before dismiss(); a null listener given to the
			// constructor throws NullPointerException here, on click.
			backToHallListener.onClick(v);
			dismiss();
		}
	};

	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
}
