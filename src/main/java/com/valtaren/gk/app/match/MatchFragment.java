/*
 * Shows the player's profile header (avatar, nickname, level title, experience bar, coins, master
 * score, IQ) above a DivisionsFragment placed in its content area. loadData fills the header from
 * MatchModule's cached values. Where a cache is empty, it fetches from the server and stores the
 * result in DataCenter rather than writing the views. Later header changes arrive through update,
 * which receives NotificationCenter items between onCreateView and onDestroyView. A failed fetch
 * sets dataLoadFail so that the next switch to tab 0 reruns loadData, and taps open the login
 * dialog, hot-event popup, IQ leaderboard or recharge screen.
 */
package com.valtaren.gk.app.match;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.app.HotEventFragment;
import com.valtaren.gk.app.store.RechargeActivity;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.EventModule;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.model.event.HotEvent;
import com.valtaren.gk.model.login.LoginWidget;
import com.valtaren.gk.model.match.TopBoard;
import com.valtaren.gk.model.match.UserBaseInfo;
import com.valtaren.gk.model.match.UserGameProperty;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.widget.ProgressDialog;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

public class MatchFragment extends Fragment implements Observer,
		android.view.View.OnClickListener {
	private ImageView mAvatarIV;
	private TextView mNicknameTV;
	private ProgressBar mCurrGameExpProgressBar;
	private TextView mCurrGameLevelTitleTV;
	private TextView mBcoinTV;
	private TextView mMasterScoreTV;
	private TextView mIQTV;

	/**
	 * Set by a failed profile or property fetch in loadData, and cleared only after update reloads
	 * on a switch to tab 0.
	 */
	private boolean dataLoadFail = false;
	private Handler mHandler;

	private long mHotEventTimeInterval = 60000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.rkgk_match_view, null,
				false);
		mAvatarIV = (ImageView) root.findViewById(R.id.user_avatar_iv);
		mNicknameTV = (TextView) root.findViewById(R.id.username_tv);
		mCurrGameExpProgressBar = (ProgressBar) root
				.findViewById(R.id.curr_game_exp_progressbar);
		mCurrGameLevelTitleTV = (TextView) root
				.findViewById(R.id.curr_game_level_title_tv);
		mBcoinTV = (TextView) root.findViewById(R.id.bcoin_tv);
		mIQTV = (TextView) root.findViewById(R.id.iq_tv);
		mMasterScoreTV = (TextView) root.findViewById(R.id.master_score_tv);
		root.findViewById(R.id.login_btn).setOnClickListener(this);
		root.findViewById(R.id.hot_event_btn).setOnClickListener(this);
		mIQTV.setOnClickListener(this);
		mBcoinTV.setOnClickListener(this);
		// Registered with each view and deregistered in onDestroyView.
		NotificationCenter.defaultCenter().addObserver(this);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The child fragment swap is wrapped so that a failure is only logged and the header still
		// loads afterwards.
		try {
			DivisionsFragment fragment = new DivisionsFragment();
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fragment_content, fragment);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs here rather than in onCreateView because loadData calls getView(), which returns
		// the root only after onCreateView has returned.
		loadData();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void loadData() {

		UserBaseInfo userBaseInfo = MatchModule.getUserBaseInfoByCache();
		if (userBaseInfo != null) {
			ImageLoader.getInstance().displayImage(userBaseInfo.getAvatar(),
					mAvatarIV);
			mNicknameTV.setText(userBaseInfo.getNickname());

			// Only login type 2 keeps the login button visible; update re-decides this whenever
			// the nickname changes.
			if (DataCenter.getDataCenter().getLoginType() != 2) {
				getView().findViewById(R.id.login_btn).setVisibility(View.INVISIBLE);
			}
		} else {
			// The fetch callbacks write only to DataCenter, never to the views here, and a null
			// result is ignored without flagging a failure.
			MatchModule
					.getUserBaseInfo(new DefaultHttpRequestCallback<UserBaseInfo>() {
						@Override
						public void onSuccess(UserBaseInfo result) {
							if (result != null) {
								DataCenter.getDataCenter().setNickname(result.getNickname());
								DataCenter.getDataCenter().setAvatar(result.getAvatar());

							}
						}

						@Override
						public void onFailure(int restCode, Throwable throwable) {
							super.onFailure(restCode, throwable);
							dataLoadFail = true;
						}
					});
		}

		// Same cache-or-fetch pattern as the profile above, here for level, experience, coins,
		// master score and IQ.
		UserGameProperty userGameProperty = MatchModule
				.getUserGamePropertyByCache();
		if (userGameProperty != null) {
			mCurrGameLevelTitleTV.setText(userGameProperty.getGameLevelTitle());
			// The bar shows experience as a percentage of the current level's ceiling; see
			// expProgress.
			expProgress(userGameProperty.getGameExp(),
					userGameProperty.getGameCeilLevelExp());
			mBcoinTV.setText(String.valueOf(userGameProperty.getBcoin()));
			mMasterScoreTV
					.setText(String.valueOf(userGameProperty.getMasterScore()));
			mIQTV.setText(String.valueOf(userGameProperty.getGameIQ()));
		} else {
			MatchModule
					.getUserGameProperty(new DefaultHttpRequestCallback<UserGameProperty>() {
						@Override
						public void onSuccess(UserGameProperty result) {
							if (result != null) {
								DataCenter.getDataCenter().setCurrGameLevelTitle(
										result.getGameLevelTitle());
								DataCenter.getDataCenter().setBcoin(
										result.getBcoin());
								DataCenter.getDataCenter().setCurrExpAndCeilExp(
										result.getGameExp(),
										result.getGameCeilLevelExp());
								DataCenter.getDataCenter().setMasterScore(
										result.getMasterScore());
								DataCenter.getDataCenter().setGameIQ(
										result.getGameIQ());
								DataCenter.getDataCenter().setIngot(result.getGold());
							}
						}

						@Override
						public void onFailure(int restCode, Throwable throwable) {
							super.onFailure(restCode, throwable);
							dataLoadFail = true;
						}
					});
		}

		// The hot-event check runs on every loadData, including the reload triggered from update.
		showHotEvent();
	}

	private void showHotEvent() {
		// The wait dialog is dismissed on both success and failure, so it cannot outlive the
		// request.
		final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setTips(getActivity().getString(R.string.rkgk_wait));
		mProgressDialog.show();

		EventModule
				.getHotEvent(new DefaultHttpRequestCallback<HotEvent>() {
					@Override
					public void onSuccess(HotEvent result) {
						mProgressDialog.dismiss();
						// The dialog is dismissed before this check so it is never left showing
						// after the fragment has left its activity.
						if (getActivity() == null) {
							return;
						}

						// ms
						long interval = result.getInterval() * 1000;
						long serverTime = (long) (result.getServerTime() * 1000d);

						SharedPreferences sp = getActivity()
								.getSharedPreferences("hotEvent",
										Context.MODE_PRIVATE);
						// A stored 0 means no time has been saved yet: the first response only
						// records the server time and shows no popup.
						long time = sp.getLong("hot_event_last_time", 0);
						if (time == 0) {
							SharedPreferences.Editor edit = sp.edit();
							edit.putLong("hot_event_last_time", serverTime);
							edit.commit();
						} else {
							// Strictly greater: with a 3600 s interval (3,600,000 ms), a stored
							// 1,000,000 and a server time of 4,700,000 differ by 3,700,000 and
							// show the popup, while a gap of exactly 3,600,000 would not.
							if ((serverTime - time) > interval) {
								FragmentTransaction ft = getActivity()
										.getSupportFragmentManager()
										.beginTransaction();
								HotEventFragment hotEvent = new HotEventFragment();
								hotEvent.setHotEvent(result);
								hotEvent.show(ft, "hotEvent");
								SharedPreferences.Editor edit = sp.edit();
								edit.putLong("hot_event_last_time", serverTime);
								edit.commit();
							}
						}
					}

					@Override
					public void onFailure(int restCode, Throwable throwable) {
						super.onFailure(restCode, throwable);
						mProgressDialog.dismiss();
					}
				});
	}

	private void expProgress(int gameExp, int gameCeilLevelExp) {
		// Integer percent, truncated: 45 of 60 experience gives 4500 / 60 = 75. gameCeilLevelExp
		// must be nonzero.
		int progress = gameExp * 100 / gameCeilLevelExp;
		mCurrGameExpProgressBar.setProgress(progress);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_btn) {
			LoginWidget.popUpThirdPartLoginDialog(getActivity(), null);
		} else if (v.getId() == R.id.hot_event_btn) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			HotEventFragment hotEvent = new HotEventFragment();
			// Opened without setHotEvent, unlike the timed popup in showHotEvent.
			hotEvent.show(ft, "hotEvent");
		} else if (v.getId() == R.id.iq_tv) {
			final ProgressDialog dialog = new ProgressDialog(v.getContext());
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("method", "user.get_iq_rank");
			// Fetches the IQ ranking, then opens it as a TopBoardFragment dialog.
			GKHttpWrapper.get(params, TopBoard.class,
					new RestCallback<TopBoard>() {
						@Override
						public void onSuccess(TopBoard result) {
							dialog.dismiss();
							// No leaderboard is shown when the body is null or the fragment is
							// detached.
							if (result != null && getActivity() != null) {
								FragmentTransaction ft = getActivity()
										.getSupportFragmentManager()
										.beginTransaction();
								TopBoardFragment topBoard = new TopBoardFragment();
								// If history_highest_iq_rank is missing, setData is skipped and
								// the board opens empty, since TopBoardFragment fills its list
								// only when data was set.
								try {
									topBoard.setData(result.getAllPlayers(),
											result.getInnerJSONObject().getInt(
													"history_highest_iq_rank"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								topBoard.show(ft, "topboard");
							}
						}

						@Override
						public void onFailure(int restCode, Throwable throwable) {
							dialog.dismiss();
						}
					});
		} else if (v.getId() == R.id.bcoin_tv) {
			Intent intent = new Intent(getActivity(), RechargeActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the addObserver in onCreateView so that update never runs after the view
		// hierarchy, which it reads through getView(), is gone.
		NotificationCenter.defaultCenter().deleteObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Each notification type updates one header field, and the message is cast to what that
		// type carries: a String, an int[] of {experience, ceiling}, or an Integer.
		if (data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;
			if (item.getType() == NotificationItem.TYPE_AVATAR) {
				ImageLoader.getInstance().displayImage((String) item.getMessage(),
						mAvatarIV);
			} else if (item.getType() == NotificationItem.TYPE_NICKNAME) {
				mNicknameTV.setText((String) item.getMessage());
				// The login button shows only for login type 2 with a nickname starting with the
				// fixed prefix in this line; any other case hides it.
				if (DataCenter.getDataCenter().getLoginType() == 2 && mNicknameTV.getText().toString().startsWith("访客")) {
					getView().findViewById(R.id.login_btn).setVisibility(View.VISIBLE);
				} else {
					getView().findViewById(R.id.login_btn).setVisibility(View.INVISIBLE);
				}
			} else if (item.getType() == NotificationItem.TYPE_CURR_GAME_LEVEL_TITLE) {
				mCurrGameLevelTitleTV.setText((String) item.getMessage());
			} else if (item.getType() == NotificationItem.TYPE_CURR_GAME_EXP) {
				int[] gameExps = (int[]) item.getMessage();
				// Index 0 is current experience and index 1 is the level ceiling, matching
				// expProgress's parameters.
				expProgress(gameExps[0], gameExps[1]);
			} else if (item.getType() == NotificationItem.TYPE_BCOIN) {
				mBcoinTV.setText(String.valueOf((Integer) item.getMessage()));
			} else if (item.getType() == NotificationItem.TYPE_CURR_GAME_MASTER_SCORE) {
				int masterScore = (Integer) item.getMessage();
				mMasterScoreTV.setText(String.valueOf(masterScore));
			} else if (item.getType() == NotificationItem.TYPE_GAME_IQ) {
				mIQTV.setText(String.valueOf((Integer) item.getMessage()));
			} else if (item.getType() == NotificationItem.TYPE_CHANGE_TAB) {
				int tabIndex = (Integer) item.getMessage();
				// Reloads only after a failure and only when tab index 0 is selected; the flag is
				// cleared once loadData has started its requests.
				if (dataLoadFail) {
					if (tabIndex == 0) {
						loadData();
						dataLoadFail = false;
					}
				}
			}
		}
	}
}
