/*
 * Keeps a queue of texts and shows them one at a time in a single PopupWindow. addBulletin
 * enqueues a text and starts the cycle when nothing is showing. showNext takes the head, shows it
 * and reposts itself after SHOW_TIME, so the popup stays open while texts remain and closes when
 * the queue runs dry.
 */
package com.valtaren.gk.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.GKClient;
import com.valtaren.gk.R;

import java.util.LinkedList;

/**
 * 公告窗：服务器下发的公告（new_notice）排队，在当前界面顶部逐条显示
 */
public class BulletinWindow {

	private static final long SHOW_TIME = 5000;

	private static BulletinWindow mInstance;

	private final LinkedList<String> mBulletins = new LinkedList<String>();

	/**
	 * Bound to the main looper, so the timed showNext always runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private PopupWindow mPop;

	private TextView mBulletinTV;

	private final Runnable mShowNext = new Runnable() {
		@Override
		public void run() {
			showNext();
		}
	};

	public static BulletinWindow getInstance() {
		if (mInstance == null) {
			mInstance = new BulletinWindow();
		}
		return mInstance;
	}

	/**
	 * 创建公告窗，应用启动时调用一次
	 */
	public void attachPop() {
		Context context = GKClient.getInstance().getApplicationContext();
		View view = LayoutInflater.from(context).inflate(R.layout.rkgk_bulletin_window, null);
		mBulletinTV = (TextView) view.findViewById(R.id.bulletin_tv);
		mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 加入一条公告；没有公告在显示时立即显示
	 */
	public void addBulletin(String bulletin) {
		mBulletins.add(bulletin);
		// While the popup is showing, a timer is already pending, so the new text just waits in
		// the queue. attachPop must have run before this, because mPop is read here.
		if (!mPop.isShowing()) {
			showNext();
		}
	}

	private void showNext() {
		Activity activity = FatherFragmentActivity.mCurrentActivity;
		if (mBulletins.isEmpty() || activity == null || activity.isFinishing()) {
			// 没有公告或没有可显示的界面时关闭，剩下的公告等下一条到来时再显示
			if (mPop.isShowing()) {
				mPop.dismiss();
			}
			return;
		}
		// poll removes the head, so each text is shown once.
		mBulletinTV.setText(mBulletins.poll());
		if (!mPop.isShowing()) {
			mPop.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
		}
		mHandler.postDelayed(mShowNext, SHOW_TIME);
	}
}
