/*
 * Shows a small dialog-style screen whose message and two buttons depend on the integer "restCode"
 * extra of the launching intent. onCreate binds the views and then hands off to initUI, which
 * wires the close icon and switches on the code. One branch parses a Match from the "match" JSON
 * extra. Its buttons then either sign up for that match through SignUpNonFreeListener or sign out
 * through BattleModule. The other branch offers a choice whose first button simply closes the
 * screen.
 */
package com.valtaren.gk.app;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.battle.SignUpNonFreeListener;
import com.valtaren.gk.callback.BattleHttpRequestCallback;
import com.valtaren.gk.logic.BattleModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.battle.SignOut;
import com.valtaren.gk.model.match.Match;

import org.json.JSONObject;

public class DialogActivity extends FatherFragmentActivity{
	private TextView mMsgTv;
	private Button mButton1, mButton2;
	private ImageView mCloseIv;
	private int restCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws, so this
		// order cannot be swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rkgk_dialog);
		// The view fields must be bound before initUI, because every branch in it dereferences
		// them.
		findViews();
		initUI();
	}
	
	private void findViews() {
		mButton1 = (Button) findViewById(R.id.btn1);
		mButton2 = (Button) findViewById(R.id.btn2);
		mMsgTv = (TextView) findViewById(R.id.msg);
		mCloseIv = (ImageView) findViewById(R.id.close);
	}
	
	private void initUI() {
		// A missing extra yields 0. That matches no case below, so only the close icon is wired
		// and both buttons keep their layout defaults.
		restCode = getIntent().getIntExtra("restCode", 0);
		mCloseIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		switch (restCode) {
		case 10005:
			dealNotEnoughBcoin();
			break;
		case 30001:
			dealBeginFixedtimeMatch();
			break;
		}
	}
	
	/**
	 * Any failure while parsing the "match" extra lands in the catch below. The buttons are then
	 * left unshown and unwired, with only the stack trace printed.
	 */
	private void dealBeginFixedtimeMatch() {
		try {
			final Match match = GacObject.Factory.create(new JSONObject(getIntent().getStringExtra("match")), Match.class);
			mButton1.setVisibility(View.VISIBLE);
			mButton2.setVisibility(View.VISIBLE);
			mMsgTv.setText(String.format(getResources().getString(R.string.rkgk_fixedtime_1_tips), match.getMatchName()));
			mButton1.setBackgroundResource(R.drawable.rkgk_fixedtime_enter);
			mButton2.setBackgroundResource(R.drawable.rkgk_cancel);
			mButton2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Sign-out runs asynchronously and the screen finishes right away without
					// waiting. Its outcome is only logged on failure, so the user never sees it.
					BattleModule.signOut(new BattleHttpRequestCallback<SignOut>() {

						@Override
						public void onSuccess(SignOut result) {}

						@Override
						public void onFailure(int restCode, Throwable throwable) {
							throwable.printStackTrace();
						}
						
					}, match.getCompetitionSystemId(), "");		
					finish();
				}
			});
			mButton1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The click logic of SignUpNonFreeListener is reused by calling onClick
					// directly with a null view. closeOnFailure(true) is set first so the listener
					// knows to close this activity on failure.
					SignUpNonFreeListener listener = new SignUpNonFreeListener (
							DialogActivity.this, match.getCompetitionSystemId());
					listener.closeOnFailure(true);
					listener.onClick(null);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void dealNotEnoughBcoin() {
		mButton1.setVisibility(View.VISIBLE);
		mButton2.setVisibility(View.VISIBLE);
		mMsgTv.setText(getResources().getString(R.string.rkgk_not_enough_bcion));
		mButton1.setText(getResources().getString(R.string.rkgk_unrecharge_bcion));
		mButton2.setText(getResources().getString(R.string.rkgk_recharge_bcion));
		mButton2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(DialogActivity.this, "还未实现--TODO", Toast.LENGTH_SHORT).show();
			}
		});
		
		// The first button only dismisses the screen here; no other state changes.
		mButton1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
	}

	public void show() {
		
	}

}
