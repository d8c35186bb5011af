/*
 * Floats a single panel over other apps that lists the current match's ranking, pinned to the
 * top-right corner. As with the battle panel, it is created and registered with NotificationCenter
 * when the class loads. It adds or removes its window as the game app's visibility changes, and
 * shows or hides the panel as the game activity's visibility changes. Showing requests the ranking
 * through BattleModule and fills the list with the current user's entry moved to the top; hiding
 * resets the list and both counters. Tapping the title collapses or expands the list.
 */
package com.valtaren.gk.battle.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.gk.GKClient;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.adpter.MatchRankWindowAdapter;
import com.valtaren.gk.battle.BattleCenter;
import com.valtaren.gk.battle.BattleData;
import com.valtaren.gk.callback.BattleHttpRequestCallback;
import com.valtaren.gk.logic.BattleModule;
import com.valtaren.gk.model.battle.MatchRank;
import com.valtaren.gk.model.battle.MatchRankItem;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MatchRankWindow implements Observer {

	private static MatchRankWindow floatWindow = new MatchRankWindow();

	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;

	private TextView mTitleTv;
	private TextView mMyRank;
	private TextView mMatchPlayerNum;
	private LinearLayout mRankContent;
	private LinearLayout mMatchRankPop;
	private ListView mRankLv;

	private boolean attach = false;

	private Context context = GKClient.getInstance().getApplicationContext();

	private View view;

	// 获取入口后就一直监听
	static {
		// Runs after the field initializer above, so floatWindow is already built when it is
		// registered.
		NotificationCenter.defaultCenter().addObserver(floatWindow);
	}

	private MatchRankWindow() {
		view = LayoutInflater.from(context).inflate(
				R.layout.rkgk_match_rank_window, null);
		createView();
	}

	public static MatchRankWindow getInstance() {
		return floatWindow;
	}

	private void createView() {
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// The width is 150 dp in pixels, and the height wraps, so the panel grows with the list.
		wmParams.gravity = Gravity.TOP | Gravity.RIGHT;
		wmParams.x = AppUtils.getPixels(5, context);
		wmParams.y = AppUtils.getPixels(5, context);
		wmParams.width = AppUtils.getPixels(150, context);
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.RGBA_8888;
		mMatchRankPop = (LinearLayout) view.findViewById(R.id.match_rank_pop);
		mRankContent = (LinearLayout) view.findViewById(R.id.rank_content);
		mTitleTv = (TextView) view.findViewById(R.id.title);
		mMyRank = (TextView) view.findViewById(R.id.my_rank);
		mMatchPlayerNum = (TextView) view.findViewById(R.id.match_player_num);
		mRankLv = (ListView) view.findViewById(R.id.rank);
		// A transparent cache colour hint and no divider let the list sit on the panel's own
		// background without separator lines.
		mRankLv.setCacheColorHint(0);
		mRankLv.setDivider(null);

		mTitleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the content is toggled; the title stays visible so it can be tapped again.
				if (mRankContent.getVisibility() == View.VISIBLE) {
					mRankContent.setVisibility(View.GONE);
				} else {
					mRankContent.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void reset() {
		// The list gets an adapter built with null data, and both counters are set back to "0".
		mRankLv.setAdapter(new MatchRankWindowAdapter(context, null));
		mMyRank.setText("0");
		mMatchPlayerNum.setText("0");
	}

	private void setRankWindowVisible(boolean isVisible) {
		if (isVisible) {
			mMatchRankPop.setVisibility(View.VISIBLE);
			initUI();
		} else {
			mMatchRankPop.setVisibility(View.GONE);
			reset();
		}
	}

	private void initUI() {
		// The request is asynchronous. On success it fills the counters and the list; on failure
		// it changes nothing, so the values left by reset or by an earlier success stay.
		BattleModule.getMatchRank(new BattleHttpRequestCallback<MatchRank>() {
			@Override
			public void onSuccess(MatchRank result) {
				// Concatenating with "" turns the int into text; passing the int to setText would
				// treat it as a string resource id.
				mMyRank.setText("" + result.getMatchRank());
				mMatchPlayerNum.setText("" + result.getMatchPlayerNum());
				mRankLv.setAdapter(new MatchRankWindowAdapter(context, resort(result)));
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {

			}
		});
	}

	/**
	 * Keeps the server's order except that the current user's entry moves to the front. Example:
	 * [A, Me, B] becomes [Me, A, B]. If no entry matches, the order is unchanged; if several
	 * match, only the last one is kept and moved.
	 */
	private ArrayList<MatchRankItem> resort(MatchRank result){
		ArrayList<MatchRankItem> data = new ArrayList<>();
		MatchRankItem myResult = null;
		for (MatchRankItem item : result.getMatchRankList()){
			// equals is called on the uid from DataCenter, so that uid must be non-null, while an
			// item's uid may be null.
			if (!DataCenter.getDataCenter().getRKUid().equals(item.getRkUid())){
				data.add(item);
			}else{
				myResult = item;
			}
		}
		if (myResult != null){
			data.add(0,myResult);
		}
		return data;
	}

	public void clearPop() {
		if (attach) {
			wm.removeView(view);
			attach = false;
		}
	}

	public void attachPop() {
		if (!attach) {
			wm.addView(view, wmParams);
			attach = true;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data != null && data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;
			if (item.getType() == NotificationItem.TYPE_GAME_APP_VISIBILITY_CHANGED) {
				Boolean isForGround = (Boolean) item.getMessage();
				if (isForGround) {
					attachPop();
				} else {
					clearPop();
				}
			} else if (item.getType() == NotificationItem.TYPE_GAME_ACTIVITY_VISIBILITY_CHANGED) {
				Boolean isFinish = (Boolean) item.getMessage();
				// This panel also needs the current match's type to differ from 2. Because of
				// short-circuiting, getCurrentMatch is called only when the first two conditions
				// hold, and it must then be non-null.
				if (isFinish && BattleCenter.isBattleStarted && BattleData.getInstance().getCurrentMatch().getMatchType() != 2 ) {
					setRankWindowVisible(true);
				} else {
					setRankWindowVisible(false);
				}
			}
		}
	}

}
