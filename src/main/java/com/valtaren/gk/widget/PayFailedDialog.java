/*
 * Dialog shown after a failed payment with the error text, a close button and a button that
 * retries through gotoAlipay with the same price. Its animated image is started once the window
 * gains focus.
 */
package com.valtaren.gk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.logic.PaymentModule;

public class PayFailedDialog extends Dialog {
	private Activity context;
	private ImageView cry;

	public PayFailedDialog(Context context, final String currentPrice, String error_msg) {
		super(context, R.style.RkGacMainMenuTheme);
		setContentView(R.layout.rkgk_pay_failed1);
		// The context must be an Activity; any other Context makes this cast throw.
		this.context = (Activity) context;
		findViewById(R.id.zhifubao).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				PaymentModule.getInstance().gotoAlipay(context, currentPrice);
			}
		});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		((TextView) findViewById(R.id.failed_msg)).setText(error_msg == null ? "" : error_msg);
		cry = (ImageView) findViewById(R.id.cry);
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Set and started on each focus change, since an AnimationDrawable does not run before its
		// window is attached.
		cry.setImageResource(R.anim.rkgk_pay_failed_dd);
		AnimationDrawable rocketAnimation = (AnimationDrawable) cry.getDrawable();
		rocketAnimation.start();
	}

	@Override
	public void show (){
		// Showing is skipped while the activity is finishing, so no window is added for a closing
		// activity.
		if(context.isFinishing()){
		}else{
			super.show();
		}
	}
}
