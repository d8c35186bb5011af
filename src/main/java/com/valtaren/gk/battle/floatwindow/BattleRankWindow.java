/*
 * Floats a single score panel for a battle above other apps through the WindowManager. The
 * instance is built when the class loads: it starts a listener thread and inflates the view, and a
 * static block registers it with NotificationCenter. Notifications that the game app became
 * visible or hidden add or remove the window. Notifications about the game activity show the
 * panel, with avatars and zero scores, only once a battle has started, and otherwise hide and
 * reset it. disableFloatWindow stops the listener and unregisters, and enabling again starts a
 * fresh listener and registers again.
 */
package com.valtaren.gk.battle.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.GKClient;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.battle.BattleCenter;
import com.valtaren.gk.battle.BattleClient;
import com.valtaren.gk.battle.BattleData;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.tools.XLog;

import java.util.Observable;
import java.util.Observer;

public class BattleRankWindow implements Observer {

	/**
	 * Static initializers run in text order, so this instance exists before the static block below
	 * registers it.
	 */
	private static BattleRankWindow floatWindow = new BattleRankWindow();

	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;

	private ImageView mMyScore;
	private ImageView mOponentScore;

	private ImageView mMyAvatar;
	private ImageView mOponentAvatar;

	private LinearLayout mBattleRankPop;

	/**
	 * True while the view is added to the WindowManager; it keeps attachPop from adding the view
	 * twice and clearPop from removing it when it is not attached.
	 */
	private boolean attach = false;

	/**
	 * Index equals the digit shown, which is why setScore clamps both scores to 0..9.
	 */
	private int score_nums[] = new int[] {
			R.drawable.rkgk_battle_rank_window_num_0,
			R.drawable.rkgk_battle_rank_window_num_1,
			R.drawable.rkgk_battle_rank_window_num_2,
			R.drawable.rkgk_battle_rank_window_num_3,
			R.drawable.rkgk_battle_rank_window_num_4,
			R.drawable.rkgk_battle_rank_window_num_5,
			R.drawable.rkgk_battle_rank_window_num_6,
			R.drawable.rkgk_battle_rank_window_num_7,
			R.drawable.rkgk_battle_rank_window_num_8,
			R.drawable.rkgk_battle_rank_window_num_9 };

	private ForGroundListener mForGroundListener;

	private Context context = GKClient.getInstance().getApplicationContext();

	private View view;

	// 获取入口后就一直监听
	static {
		NotificationCenter.defaultCenter().addObserver(floatWindow);
	}

	private BattleRankWindow() {
		// Started in the constructor, so the thread runs from the moment the class loads.
		mForGroundListener = new ForGroundListener(context);
		mForGroundListener.start();
		view = LayoutInflater.from(context).inflate(
				R.layout.rkgk_battle_rank_window, null);
		createView();
	}

	public static BattleRankWindow getInstance() {
		return floatWindow;
	}

	private void createView() {
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		wmParams = new WindowManager.LayoutParams();
		// x and y are offsets from the bottom right corner.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// The overlay does not take input focus, so the app underneath keeps receiving key input.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		wmParams.x = AppUtils.getPixels(5, context);
		wmParams.y = AppUtils.getPixels(5, context);
		// Example: on a display 1080 pixels wide the window is 432 by 86 pixels (2160 / 25
		// truncated), a strip of about 5:1.
		wmParams.width = width * 2 / 5;
		wmParams.height = width * 2 / 25;
		wmParams.format = PixelFormat.RGBA_8888;
		mBattleRankPop = (LinearLayout) view.findViewById(R.id.battle_rank_pop);

		mMyScore = (ImageView) view.findViewById(R.id.my_score);
		mOponentScore = (ImageView) view.findViewById(R.id.oponent_score);

		mMyAvatar = (ImageView) view.findViewById(R.id.my_avatar);
		mOponentAvatar = (ImageView) view.findViewById(R.id.oponent_avatar);
	}

	/**
	 * 设置比分
	 */
	public void setScore(int myScore, int oponentScore) {
		// Example: setScore(12, -3) shows the images for 9 and 0.
		if (myScore >= 10) {
			myScore = 9;
		}
		if (myScore < 0) {
			myScore = 0;
		}
		if (oponentScore >= 10) {
			oponentScore = 9;
		}
		if (oponentScore < 0) {
			oponentScore = 0;
		}
		mMyScore.setImageResource(score_nums[myScore]);
		mOponentScore.setImageResource(score_nums[oponentScore]);
	}

	private void reset() {
		mMyScore.setImageResource(score_nums[0]);
		mOponentScore.setImageResource(score_nums[0]);

		// Only the opponent's avatar is reset here; initUI reloads both avatars on the next show.
		mOponentAvatar.setImageResource(R.drawable.rkgk_default_avatar);
	}

	private void setRankWindowVisible(boolean isVisible) {
		if (isVisible) {
			mBattleRankPop.setVisibility(View.VISIBLE);
			initUI();
		} else {
			mBattleRankPop.setVisibility(View.GONE);
			// Hiding also resets, so the next show starts from default images and zero scores.
			reset();
		}
	}

	private void initUI() {
		// A player without an avatar gets the default image, as the opponent does.
		if (BattleClient.getInstance().getPlayer().getAvatar() == null) {
			mMyAvatar.setImageResource(R.drawable.rkgk_default_avatar);
		} else {
			ImageLoader.getInstance().displayImage(
					BattleClient.getInstance().getPlayer().getAvatar().toString(),
					mMyAvatar);
		}

		// Any exception here, such as having no opponent or no avatar yet, falls back to the
		// default image.
		try {
			ImageLoader.getInstance().displayImage(
					BattleData.getInstance().getOponent().getAvatar()
							.toString(), mOponentAvatar);
		} catch (Exception e) {
			e.printStackTrace();
			mOponentAvatar.setImageResource(R.drawable.rkgk_default_avatar);
		}

		mMyScore.setImageResource(score_nums[0]);
		mOponentScore.setImageResource(score_nums[0]);
	}

	/**
	 * 禁止前台监听，此时不会弹出
	 */
	public void disableFloatWindow(boolean isDisable) {
		if (isDisable) {
			// Only clears the listener's run flag; the thread ends when its own code sees the
			// flag, not here.
			if (mForGroundListener.isAlive()) {
				mForGroundListener.run = false;
			}

			// While the window is unregistered, visibility notifications no longer add or remove
			// the overlay.
			NotificationCenter.defaultCenter().deleteObserver(floatWindow);
			setVisiable(false);
		} else {
			// A Thread can be started only once: a new listener takes over from the one disabling
			// ended (or is ending).
			if (!mForGroundListener.run || !mForGroundListener.isAlive()) {
				// A listener that is still alive with its flag set is kept as it is; otherwise it
				// is replaced.
				mForGroundListener = new ForGroundListener(context);
				mForGroundListener.start();
			}

			NotificationCenter.defaultCenter().addObserver(floatWindow);
			setVisiable(true);
		}
	}

	public void clearPop() {
		XLog.d("////////////clearPop/////////////");
		if (attach) {
			wm.removeView(view);
			attach = false;
		}
	}

	public void attachPop() {
		XLog.d("////////////attachPop/////////////：" + attach);
		if (!attach) {
			wm.addView(view, wmParams);
			attach = true;
		}
	}

	public void setVisiable(boolean isVisiable) {
		setRankWindowVisible(isVisiable);
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data != null && data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;
			if (item.getType() == NotificationItem.TYPE_GAME_APP_VISIBILITY_CHANGED) {
				Boolean isForGround = (Boolean) item.getMessage();
				// Unboxing needs a non-null Boolean message: true adds the overlay and false
				// removes it.
				if (isForGround) {
					attachPop();
				} else {
					clearPop();
				}
			} else if (item.getType() == NotificationItem.TYPE_GAME_ACTIVITY_VISIBILITY_CHANGED) {
				Boolean isFinish = (Boolean) item.getMessage();
				// The panel is shown only when the message is true and a battle has started; any
				// other case hides and resets it.
				if (isFinish && BattleCenter.isBattleStarted) {
					setRankWindowVisible(true);
				} else {
					setRankWindowVisible(false);
				}
			}
		}
	}

}
