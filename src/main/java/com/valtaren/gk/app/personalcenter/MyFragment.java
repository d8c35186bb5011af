/*
 * Shows the player's profile page: avatar, nickname, level title, experience bar, currency and
 * score counters, match tallies, and a list of real rewards. Counters are first filled from the
 * DataCenter cache, then a delayed batch of requests refreshes user data, writing most results
 * back into DataCenter. The nickname, avatar, level title and experience widgets are set only in
 * update(), which receives NotificationItem messages from NotificationCenter. The fragment
 * registers as an observer in onCreate and removes itself in onDestroy. Clicks open the settings
 * dialog, an IQ ranking board or the recharge screen.
 */
package com.valtaren.gk.app.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.valtaren.gk.app.match.TopBoardFragment;
import com.valtaren.gk.app.store.RechargeActivity;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.logic.PersonalCenterModule;
import com.valtaren.gk.model.match.TopBoard;
import com.valtaren.gk.model.match.UserBaseInfo;
import com.valtaren.gk.model.match.UserGameProperty;
import com.valtaren.gk.model.personalcenter.MatchRecord;
import com.valtaren.gk.model.personalcenter.RewardBaseInfo;
import com.valtaren.gk.model.personalcenter.RewardList;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.widget.ProgressDialog;
import com.valtaren.gk.widget.ToastUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

public class MyFragment extends Fragment implements View.OnClickListener, Observer{
	//my_view
	private ImageView mAvatarIV;
	private TextView mNicknameTV;
	private ProgressBar mCurrGameExpProgressBar;
	private TextView mCurrGameLevelTitleTV;
	private TextView mBcoinTV, mIngotTV;
	private TextView mTodayMatchNumTV;
	private TextView mMatchNumTV;
	private TextView mIQTV;
	private TextView mMasterScoreTV;
	private TextView mNoRewardTv;
	private ViewGroup mSettingLayout;
	private ViewGroup mRewardListLayout;
	/**
	 * Kept from onCreateView so reward rows can be inflated later, when the network reply arrives.
	 */
	private LayoutInflater mInflater;
	/**
	 * Last list from entity_reward.get_list; null until that request succeeds.
	 */
	private List<RewardBaseInfo> mRewardList;
	/**
	 * Sends only a method parameter. A successful reply goes to setRealRewardView. A failure is
	 * ignored, so the no-reward text and the list stay as laid out.
	 */
	private void getRealRewardInfoFromServer(){
		RequestParams params = new RequestParams();
		params.put("method", "entity_reward.get_list");
		GKHttpWrapper.get(params, RewardList.class, new RestCallback<RewardList>() {
			@Override
			public void onSuccess(RewardList result) {
				mRewardList = result.getRewardList();
				setRealRewardView();
			}
			@Override
			public void onFailure(int restCode, Throwable throwable) {
			}
		});
	}
	
	private void setRealRewardView(){
		// A null or empty list leaves both the no-reward text and the list container untouched.
		if(mRewardList!=null && mRewardList.size()!=0){
			mNoRewardTv.setVisibility(View.GONE);
			// The container switches to wrap_content so the added rows decide its height.
			mRewardListLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mRewardListLayout.requestLayout();
			// Rows are added to whatever the container already holds and nothing is removed first,
			// so each call adds another full set.
			for(RewardBaseInfo one : mRewardList){
				ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.rkgk_real_reward_list_item, null);
				ImageView rewardIcon = (ImageView)layout.findViewById(R.id.rkgk_real_pride_icon_iv);
				TextView name = (TextView)layout.findViewById(R.id.rkgk_real_pride_detail_name_tv);
				TextView time = (TextView)layout.findViewById(R.id.rkgk_real_pride_detail_time_tv);
				TextView info = (TextView)layout.findViewById(R.id.rkgk_real_pride_detail_info_tv);
				ImageLoader.getInstance().displayImage(one.getRewardIcon(), rewardIcon);
				// append keeps any text the item layout already has, so each value follows that
				// text.
				name.append(one.getRewardName());
				time.append(one.getRewardTime());
				info.append(one.getReasonDesc());
				
				mRewardListLayout.addView(layout);
				 
				// Captured per row so each click asks for the details of its own order.
				final String rewardID = one.getOrderId();
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						// The progress dialog stays up until the detail request ends, and both
						// callbacks dismiss it.
						final ProgressDialog pDialog = new ProgressDialog(v.getContext());
						pDialog.setTips("获取数据中");
						pDialog.show();
						
						PersonalCenterModule.getRewardDetail(rewardID, new RestCallback<RewardBaseInfo>() {
							
							@Override
							public void onSuccess(RewardBaseInfo result) {
								// The reply may come after the fragment has left its activity.
								// With no fragment manager to show the dialog, only the progress
								// dialog is closed.
								if (getActivity() == null) {
									pDialog.dismiss();
									return;
								}
								FragmentTransaction ft = getActivity().getSupportFragmentManager()
										.beginTransaction();
								RealPrideDialogFragment newFragment = RealPrideDialogFragment.newInstance();
								newFragment.setData(result);
								newFragment.show(ft, "real_pride");
								pDialog.dismiss();
							}
							
							@Override
							public void onFailure(int restCode, Throwable throwable) {
								// Uses the clicked view's context because the fragment may no
								// longer have an activity.
								ToastUtils.showToast("获取数据失败，请重试", v.getContext());
								pDialog.dismiss();
							}
						});
					}
				});
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any view exists, but update() writes to widget fields that are set in
		// onCreateView.
		NotificationCenter.defaultCenter().addObserver(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.rkgk_my_view, container, false);
		//初始化控件
		mAvatarIV = (ImageView) view.findViewById(R.id.user_avatar_iv);
		mNicknameTV = (TextView) view.findViewById(R.id.username_tv);
		mCurrGameExpProgressBar = (ProgressBar)view.findViewById(R.id.curr_game_exp_progressbar);
		mCurrGameLevelTitleTV = (TextView) view.findViewById(R.id.curr_game_level_title_tv);
		mBcoinTV = (TextView) view.findViewById(R.id.bcoin_tv);
		mIngotTV = (TextView) view.findViewById(R.id.ingot_tv);
		mTodayMatchNumTV = (TextView) view.findViewById(R.id.today_match_num_tv);
		mMatchNumTV = (TextView) view.findViewById(R.id.match_num_tv);
		mIQTV = (TextView) view.findViewById(R.id.iq_rank_tv);
		mMasterScoreTV = (TextView) view.findViewById(R.id.master_score_tv);
		mNoRewardTv = (TextView) view.findViewById(R.id.no_reward);
		mRewardListLayout = (ViewGroup) view.findViewById(R.id.rkgk_my_view_real_reward_list);
		
		// The avatar area, the IQ counter and the coin counter share this listener, and onClick
		// tells them apart by id.
		mSettingLayout = (ViewGroup) view.findViewById(R.id.avatar_layout);
		mSettingLayout.setOnClickListener(this);
		
		mIQTV.setOnClickListener(this);
		mBcoinTV.setOnClickListener(this);
	    // Started only after the views that setRealRewardView fills have been bound.
	    getRealRewardInfoFromServer();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//设置碧币、智商
		mBcoinTV.setText(String.valueOf(DataCenter.getDataCenter().getbCoin()));
		mIQTV.setText(String.valueOf(DataCenter.getDataCenter().getGameIQ()));
		mIngotTV.setText(String.valueOf(DataCenter.getDataCenter().getIngot()));
		mMasterScoreTV.setText(String.valueOf(DataCenter.getDataCenter().getMasterScore()));
		//获取用户信息，并更新相应的字段
		Handler handler = new Handler();
		// After 500 ms, three independent requests run, and their replies may arrive in any order.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Writes only to DataCenter and never touches a view directly.
				MatchModule.getUserBaseInfo(new DefaultHttpRequestCallback<UserBaseInfo>() {
					@Override
					public void onSuccess(UserBaseInfo result) {
						DataCenter.getDataCenter().setNickname(result.getNickname());
						DataCenter.getDataCenter().setAvatar(result.getAvatar());
					}

				});
				MatchModule.getUserGameProperty(new DefaultHttpRequestCallback<UserGameProperty>() {
					@Override
					public void onSuccess(UserGameProperty result) {
						DataCenter.getDataCenter().setCurrGameLevelTitle(result.getGameLevelTitle());
						DataCenter.getDataCenter().setBcoin(result.getBcoin());
						// Experience and ceiling are passed together. update() expects
						// TYPE_CURR_GAME_EXP messages as an int[] of {experience, ceiling}.
						DataCenter.getDataCenter().setCurrExpAndCeilExp(result.
								getGameExp(), result.getGameCeilLevelExp());
						DataCenter.getDataCenter().setMasterScore(result.getMasterScore());
					}
				});
				PersonalCenterModule.getMatchRecord(new DefaultHttpRequestCallback<MatchRecord>() {
					@Override
					public void onSuccess(MatchRecord result) {
						// Skipped when detached, since getString needs the fragment's activity.
						if (getActivity() == null) {
							return;
						}
						// Joins the label, today's champion count, the win label, "/", today's
						// non-champion count and the lose label, e.g. label 3 win/5 lose. The next
						// line does the same with all-time totals.
						mTodayMatchNumTV.setText(getString(R.string.rkgk_today_match_battles) + result.getChampionNumToday() 
								+ getString(R.string.rkgk_match_win) + "/" + result.getNonChampionNumToday() +
								getString(R.string.rkgk_match_all_lose));
						mMatchNumTV.setText(getString(R.string.rkgk_match_battles) + result.getChampionNum() 
								+ getString(R.string.rkgk_match_win) + "/" + result.getNonChampionNum() + 
								getString(R.string.rkgk_match_all_lose));
					}
				});
				
			}
		}, 500);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the center stops holding this fragment.
		NotificationCenter.defaultCenter().deleteObserver(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.avatar_layout) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			SettingDialogFragment.newInstance().show(ft, "setting");
		} else if (v.getId() == R.id.iq_rank_tv) {
			RequestParams params = new RequestParams();
			params.put("method", "user.get_iq_rank");
			// Fetches the ranking again on every click, and shows nothing on failure or a null
			// result.
			GKHttpWrapper.get(params, TopBoard.class, new RestCallback<TopBoard>() {
				@Override
				public void onSuccess(TopBoard result) {
					// getActivity() is checked because the reply can arrive after detachment.
					if(result!=null && getActivity()!=null){
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						TopBoardFragment topBoard = new TopBoardFragment();
						try {
							// getInt throws if history_highest_iq_rank is absent. In that case
							// setData never runs, the stack trace is printed, and the board is
							// still shown.
							topBoard.setData(result.getAllPlayers(), result.getInnerJSONObject().getInt("history_highest_iq_rank"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						topBoard.show(ft, "topboard");
					}
				}
				@Override
				public void onFailure(int restCode, Throwable throwable) {
				}
			});

		} else if (v.getId() == R.id.bcoin_tv) {
			startActivity(new Intent(getActivity(),RechargeActivity.class));
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// The message type depends on the item type. Avatar, nickname and level title carry a
		// String, experience carries an int[], and coin, ingot and master score carry an Integer.
		// Any other message type throws ClassCastException at the cast.
		if(data instanceof NotificationItem){
			NotificationItem item = (NotificationItem)data;
			if(item.getType() == NotificationItem.TYPE_AVATAR){
				ImageLoader.getInstance().displayImage((String)item.getMessage(), mAvatarIV);
			} else if (item.getType() == NotificationItem.TYPE_NICKNAME) {
				mNicknameTV.setText((String)item.getMessage());
			} else if (item.getType() == NotificationItem.TYPE_CURR_GAME_LEVEL_TITLE) {
				mCurrGameLevelTitleTV.setText((String)item.getMessage());
			} else if (item.getType() == NotificationItem.TYPE_CURR_GAME_EXP) {
				int[] gameExps = (int[])item.getMessage();
				// Index 0 is current experience and index 1 is the ceiling for the level.
				expProgress(gameExps[0], gameExps[1]);
			} else if (item.getType() == NotificationItem.TYPE_BCOIN) {
				mBcoinTV.setText(String.valueOf((Integer)item.getMessage()));
			} else if (item.getType() == NotificationItem.TYPE_CURR_GAME_MASTER_SCORE) {
				int masterScore = (Integer)item.getMessage();
				mMasterScoreTV.setText(String.valueOf(masterScore));
			} else if(item.getType() == NotificationItem.TYPE_INGOT){
				mIngotTV.setText(String.valueOf((Integer)item.getMessage()));
			} else if (item.getType() == NotificationItem.TYPE_CURR_GAME_MASTER_SCORE) {
				mMasterScoreTV.setText(String.valueOf((Integer)item.getMessage()));
			}
		}
	}
	
	private void expProgress(int gameExp, int gameCeilLevelExp){
		// Percent of the level reached, using integer division: 45 exp with a 120 ceiling gives
		// 4500/120 = 37. Multiplying first keeps values below the ceiling from truncating to 0.
		int progress = gameExp*100/gameCeilLevelExp;
		mCurrGameExpProgressBar.setProgress(progress);
	}
	
}
