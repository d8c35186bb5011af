/*
 * Base activity that fills shared static display values and the app's running and
 * launched-from-game flags in BiBiApplication, and handles results of carrier SMS payments.
 * onCreate and onResume record the front activity in mCurrentActivity, and onStop clears the
 * running flag only when this activity is still recorded there. While the activity is resumed, a
 * receiver watches for home-key presses and forwards them as a broadcast when the app was launched
 * from a game and is still running. onActivityResult sends request codes 46100-46199 to a Unicom
 * server check and 46003 to a delayed Telecom check. It hands every other code to the QQ login
 * widget, and each path shows a toast for success or failure.
 */
package com.valtaren.gk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.PaymentModule;
import com.valtaren.gk.logic.StoreModule;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.login.LoginWidget;
import com.valtaren.gk.tools.XLog;
import com.valtaren.gk.widget.ProgressDialog;
import com.valtaren.gk.widget.ToastUtils;

public class FatherFragmentActivity extends FragmentActivity {

	protected static final int MESSAGEACTIVITY_RESULTCODE = 101;
	/**
	 * Static values shared by this class and all its subclasses; each onCreate overwrites them
	 * with the values of the activity created last.
	 */
	public static float screenWidth;
	public static float screenHeight;
	public static float radioX;
	public static float radioY;
	public static float scaleRadio;
	public static int mOrientation;
	/**
	 * Set in onCreate and onResume, so it holds the activity that came to the front most recently;
	 * onStop compares against it.
	 */
	public static FragmentActivity mCurrentActivity;
	/**
	 * Progress dialog shown while a payment is checked with the server; closeDialog hides it.
	 */
	protected ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Per-axis scale against a 1280x720 layout: a 1920x1080 screen gives radioX = radioY =
		// 1.5.
		radioX = screenWidth / 1280f;
		radioY = screenHeight / 720f;
		// Ratio of the screen diagonal to the 1280x720 diagonal: 1920x1080 gives
		// sqrt((1920²+1080²)/(1280²+720²)) = 1.5, and a 720x1280 portrait screen gives 1.0 while
		// radioX is 0.5625.
		scaleRadio = (float) Math.sqrt((Math.pow(screenWidth, 2) + Math.pow(
				screenHeight, 2))
				/ (Math.pow(1280, 2) + Math.pow(720, 2)));
		mCurrentActivity = this;
		mOrientation = getResources().getConfiguration().orientation;
		BiBiApplication.isAppRunning = true;

		// A non-null gameInfos array means a game launched the app; this class only ever sets the
		// flag to true, and the home-key receiver depends on it.
		String[] gameInfos = getIntent().getStringArrayExtra("gameInfos");
		if (gameInfos != null) {
			BiBiApplication.isStartFromGame = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCurrentActivity = this;
		// Registered while the activity is in front so home presses are seen; onDestroy
		// unregisters it.
		registerReceiver(homePressReceiver, homeFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An activity that stops after another of the app's has come to the front leaves the flag.
		if (mCurrentActivity == this) {
			BiBiApplication.isAppRunning = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (homePressReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the empty catch ignores it.
			try {
				unregisterReceiver(homePressReceiver);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An existing activity that receives a new intent marks the app running again and checks
		// gameInfos the same way onCreate does.
		BiBiApplication.isAppRunning = true;
		String[] gameInfos = intent.getStringArrayExtra("gameInfos");
		if (gameInfos != null) {
			BiBiApplication.isStartFromGame = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		XLog.d("payment result: ", "resultCode: " + resultCode);

		// Integer division sends every request code from 46100 to 46199 here, and the last two
		// digits are the amount: 46150 / 100 = 461 and moneny = 46150 - 46100 = 50.
		if (requestCode / 100 == 461) {
			XLog.d("payment result: ", "联通支付");
			// The default of 1 makes a missing extra count as a failure.
			int result = data.getIntExtra("result", 1);// 支付结果，0为成功
			if (result == 0) {
				mDialog = new ProgressDialog(this);
				mDialog.show();
				int moneny = requestCode - 46100;

				// The server confirms the charge. On success mHandler shows the success toast; on
				// failure PaymentModule is told and the user is asked to check their balance.
				StoreModule.checkPaymentResultUnicom(moneny,
						new RestCallback<GacRestObject>() {

							@Override
							public void onSuccess(GacRestObject object) {
								closeDialog();
								mHandler.sendEmptyMessage(0);
							}

							@Override
							public void onFailure(int resultCode,
									Throwable error) {
								closeDialog();
								PaymentModule.getInstance().smsChargeFailed(FatherFragmentActivity.this);
								ToastUtils.showToast("短信支付失败，请您查询手机余额后重新支付！", FatherFragmentActivity.this);
							}
						});
			} else {
				String errorMsg = data.getStringExtra("errorstr");
				PaymentModule.getInstance().smsChargeFailed(FatherFragmentActivity.this);
				ToastUtils.showToast("短信支付失败，请您查询手机余额后重新支付！", this);
			}
		} else if (requestCode == 46003) {
			XLog.d("payment result: ", "电信支付");
			Bundle bdl = data.getExtras();
			// Telecom reports success as resultCode 0 in the extras bundle.
			int payResultCode = bdl.getInt("resultCode");

			if (payResultCode == 0) {
				XLog.v("pay-success", "success");
				mDialog = new ProgressDialog(FatherFragmentActivity.this);
				mDialog.show();
				String requestId = bdl.getString("requestId");
				// The id sent to the server is the text between the first and second 'Z' of
				// requestId, so "abcZ123" gives "123"; a requestId with no 'Z' makes split[1]
				// throw.
				String[] split = requestId.split("Z");
				String requestID = split[1];
				checkTelecomPaymentResultFromServe(requestID);
			} else {
				XLog.v("pay-failed", "failed");
				PaymentModule.getInstance().smsChargeFailed(FatherFragmentActivity.this);
				ToastUtils.showToast("短信支付失败，请您查询手机余额后重新支付！", this);
			}
		} else {
			// QQ回调
			LoginWidget.onQQActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Every message shows the success toast, whatever its what value. Built without a Looper, it
	 * runs on the thread that created the activity, so network callbacks reach the UI through it.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ToastUtils.showToast("充值成功，祝您游戏愉快", FatherFragmentActivity.this);
		}
	};

	final String SYSTEM_DIALOG_REASON_KEY = "reason";
	final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	/**
	 * The system sends ACTION_CLOSE_SYSTEM_DIALOGS with the reason "homekey" when Home is pressed.
	 */
	final IntentFilter homeFilter = new IntentFilter(
			Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

	private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null
						&& reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					// A home press is forwarded only while the app was launched from a game and is
					// still marked running; it goes out as a broadcast with the action
					// com.valtaren.key.home.
					if (BiBiApplication.isStartFromGame
							&& BiBiApplication.isAppRunning
							&& FatherFragmentActivity.this != null) {
						Intent i = new Intent("com.valtaren.key.home");
						i.setData(Uri.parse("package:abc"));
						FatherFragmentActivity.this.sendBroadcast(i);
					}
				}
			}
		}
	};

	/**
	 * Attempt counter shared by every Telecom check of this activity; it returns to 0 after the
	 * third failure.
	 */
	int mRetryTime = 0;
	/**
	 * Delay in ms before each check, the first one included.
	 */
	int mRetryDelay = 5000;

	/**
	 * Each call schedules one server check mRetryDelay ms later, and each failure schedules the
	 * next. Three failures in a row (fail, fail, fail) show the failure toast after about 15 s,
	 * reset the counter and close the dialog. A success posts the success message and closes the
	 * dialog.
	 */
	protected void checkTelecomPaymentResultFromServe(final String requestID) {

		// new Handler() binds to the calling thread's Looper, so the check is posted back to that
		// thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				StoreModule.checkPaymentResultTelecom(requestID,
						new RestCallback<GacRestObject>() {
							@Override
							public void onSuccess(GacRestObject object) {
								mHandler.sendEmptyMessage(0);
								closeDialog();
							}

							@Override
							public void onFailure(int resultCode, Throwable error) {
								mRetryTime += 1;
								if (mRetryTime >= 3) {
									ToastUtils.showToast("短信支付失败，请您查询手机余额后重新支付！",
											FatherFragmentActivity.this);
									mRetryTime = 0;
									closeDialog();
								} else {
									checkTelecomPaymentResultFromServe(requestID);
								}

							}
						});
			}
		}, mRetryDelay);

	}

	/**
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	private void closeDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

}
