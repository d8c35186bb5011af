/*
 * Shows an activity-match screen built from a JSON string passed in the intent, in one of three
 * states chosen by match status: running, not started or finished. onCreate parses the data,
 * findView binds views and the shared click listener, and displayData fills the screen. The
 * running and not-started states both trigger a free sign-up through SignUpFreeListener, either
 * after a fixed delay or when a per-second countdown on the shared handler runs out. Back
 * navigation always restarts MainActivity instead of simply returning.
 */
package com.valtaren.gk.app.battle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.app.SoundClickListener;
import com.valtaren.gk.app.match.MatchDescFragment;
import com.valtaren.gk.battle.SignUpFreeListener;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.match.ActivityMatchInfo;
import com.valtaren.gk.model.match.ActivityMatchResult;
import com.valtaren.gk.model.match.ActivityMatchReward;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.DateUtils;
import com.valtaren.gk.tools.MemInfoUtils;
import com.valtaren.gk.widget.TimeView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMatchActivity extends FatherFragmentActivity {
	private ActivityMatchInfo mActivityMatchInfo;
	private LinearLayout mMatchResultLL;
	private ListView mMatchResultLV;
	private RelativeLayout mMatchRewardRL;
	private LinearLayout mLeftTimeLL;
	private TextView mMyRankTV;
	private TextView mMatchTipTV;
	private TimeView mTimeView;
	private TextView mTimeStrTV;
	private ImageView mNo1RewardIV;
	private TextView mNo1RewardTV;
	private ImageView mNo2RewardIV;
	private TextView mNo2RewardTV;
	private ImageView mNo3RewardIV;
	private TextView mNo3RewardTV;
	private Button mMoreRewardInfoBtn;
	private Button mLastRankBtn;
	private Button mBackBtn;
	
	/**
	 * Competition id from the intent extra, passed on to the sign-up, the last-rank fragment and
	 * the rules dialog.
	 */
	private String mCompetitionSystemId;


	/**
	 * One listener serves all four buttons and dispatches on the view id.
	 */
	private SoundClickListener listener = new SoundClickListener() {
		@Override
		public void onSoundClick(View v) {
			if (v.getId() == R.id.back_btn) {// 返回
				Intent intent = new Intent(ActivityMatchActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				
			} else if (v.getId() == R.id.last_rank_btn) {// 上次排名
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction(); 
				// The last-rank dialog is a DialogFragment shown through a new transaction and
				// tagged "last_rank".
				ActvityMatchLastRankFragment.newInstance(mCompetitionSystemId).show(ft, "last_rank");	
				
			} else if (v.getId() == R.id.more_reward_info_btn) {// 更多奖励信息
				// 显示对话框
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction(); 
				// The extra reward list is passed to the fragment as the JSON text of its inner
				// array.
				String s = mActivityMatchInfo.getMoreMatchReward().getInnerJSONArray().toString();
				MoreRewardFragment.newInstance(s).show(ft, "more_reward_info");
				
			} else if (v.getId()==R.id.how_to_play) {
				new MatchDescFragment(ActivityMatchActivity.this,mCompetitionSystemId).show();
			}

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_activity_match_layout);
		
		// 获取比赛数据
		mCompetitionSystemId = getIntent().getStringExtra("competitionSystemId");
		try {
			mActivityMatchInfo = GacObject.Factory.create(new JSONObject(getIntent().getStringExtra("activity_match_info")), ActivityMatchInfo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Views must be bound before displayData runs, because it reads every view field.
		findView();
		
		displayData(mActivityMatchInfo);
		
		MemInfoUtils.showMemInfo("onCreate 03");
	}


	private void findView() {
		mTimeStrTV = (TextView) findViewById(R.id.timeStr_tv);
		mTimeView = (TimeView) findViewById(R.id.time_tv);
		mMatchResultLL = (LinearLayout) findViewById(R.id.activity_match_result);
		mMatchResultLV = (ListView) findViewById(R.id.avativity_match_result_lv);
		mMyRankTV = (TextView) findViewById(R.id.rkgk_my_rank_tv);
		mMatchTipTV = (TextView) findViewById(R.id.match_tip_tv);
		mMatchRewardRL = (RelativeLayout) findViewById(R.id.match_reward_rl);
		mLeftTimeLL = (LinearLayout) findViewById(R.id.left_time_ll);
		mMoreRewardInfoBtn = (Button) findViewById(R.id.more_reward_info_btn);
		mNo1RewardIV = (ImageView) findViewById(R.id.no1_reward_iv);
		mNo1RewardTV = (TextView) findViewById(R.id.no1_reward_tv);
		mNo2RewardIV = (ImageView) findViewById(R.id.no2_reward_iv);
		mNo2RewardTV = (TextView) findViewById(R.id.no2_reward_tv);
		mNo3RewardIV = (ImageView) findViewById(R.id.no3_reward_iv);
		mNo3RewardTV = (TextView) findViewById(R.id.no3_reward_tv);
		mLastRankBtn = (Button) findViewById(R.id.last_rank_btn);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		findViewById(R.id.how_to_play).setOnClickListener(listener);
		mMoreRewardInfoBtn.setOnClickListener(listener);
		mLastRankBtn.setOnClickListener(listener);
		mBackBtn.setOnClickListener(listener);
	}
	
	@Override
	public void onBackPressed() {
		// After the default handling, MainActivity is started in a new task and this screen is
		// finished, matching the back button.
		super.onBackPressed();
		Intent intent = new Intent(ActivityMatchActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 显示数据
	 * @param result 比赛信息
	 */
	private void displayData(ActivityMatchInfo result) {
		// Status 2 (running) shows a fixed "00:00:00", fills the reward slots and starts the free
		// sign-up 2000 ms later without any countdown.
		if (result.getMatchStatus() == 2) {// 比赛中
			mLeftTimeLL.setVisibility(View.VISIBLE);
			mMatchRewardRL.setVisibility(View.VISIBLE);
			mMatchResultLL.setVisibility(View.GONE);
			mTimeView.setVisibility(View.VISIBLE);
			mTimeStrTV.setVisibility(View.GONE);
			handler.post(new Runnable() {
				public void run() {
					mTimeView.setText("00:00:00");
				}
			});
			displayRewards(result);
			handler.postDelayed(new Runnable() {
				public void run() {
					new SignUpFreeListener(ActivityMatchActivity.this,mCompetitionSystemId).onClick(null);
				}
			}, 2000l);
		} else if (result.getMatchStatus() == 1) {// 尚未开始
			mLeftTimeLL.setVisibility(View.VISIBLE);
			mMatchRewardRL.setVisibility(View.VISIBLE);
			mMatchResultLL.setVisibility(View.GONE);
			displayRewards(result);
			// Left time is in seconds and is counted down by one per second below. Under 24 * 3600
			// = 86400 (for example 3600), a live countdown runs; otherwise the formatted remaining
			// time is shown once as static text.
			if (result.getLeftTime() < 24L * 3600l) {
				mTimeView.setVisibility(View.VISIBLE);
				mTimeStrTV.setVisibility(View.GONE);
				mCountDownRunnable = new CountDownRunnable(result.getLeftTime());
				// Removing before posting keeps at most one pending run of this runnable on the
				// handler.
				handler.removeCallbacks(mCountDownRunnable);
				handler.post(mCountDownRunnable);
			} else {
				mTimeView.setVisibility(View.GONE);
				mTimeStrTV.setVisibility(View.VISIBLE);
				String time = DateUtils.formatCountDown(result.getLeftTime());
				mTimeStrTV.setText("还有" + time + "天");
			}
			mLastRankBtn.setVisibility(View.VISIBLE);
		} else if (result.getMatchStatus() == 3) {// 已经结束
			mLeftTimeLL.setVisibility(View.GONE);
			mMatchRewardRL.setVisibility(View.GONE);
			mMatchResultLL.setVisibility(View.VISIBLE);
			MatchResultAdapter matchResultAdapter = new MatchResultAdapter(result.getActivityMatchResult());
			mMatchResultLV.setAdapter(matchResultAdapter);
			mMyRankTV.setText(String.valueOf(result.getMyRank()));
			mMatchTipTV.setText(result.getMatchTip());
			mLastRankBtn.setVisibility(View.GONE);
		}
	}

	private void displayRewards(ActivityMatchInfo result) {
		GacObjectList<ActivityMatchReward> activityMatchRewards = result.getActivityMatchReward();
		// Reward slots one to three show list indexes 0, 1 and 2, as far as the list goes.
		if (activityMatchRewards.size() != 0) {
			// 第一名奖励
			ActivityMatchReward activityMatchReward = activityMatchRewards.get(0);
			ImageLoader.getInstance().displayImage(activityMatchReward.getRewardIcon(), mNo1RewardIV);
			mNo1RewardTV.setText(activityMatchReward.getRewardDesc());
		}
		if (activityMatchRewards.size() > 1) {
			// 第二名奖励
			ActivityMatchReward activityMatchReward = activityMatchRewards.get(1);
			ImageLoader.getInstance().displayImage(activityMatchReward.getRewardIcon(), mNo2RewardIV);
			mNo2RewardTV.setText(activityMatchReward.getRewardDesc());
		}
		if (activityMatchRewards.size() > 2) {
			// 第三名奖励
			ActivityMatchReward activityMatchReward = activityMatchRewards.get(2);
			ImageLoader.getInstance().displayImage(activityMatchReward.getRewardIcon(), mNo3RewardIV);
			mNo3RewardTV.setText(activityMatchReward.getRewardDesc());
		}
	}


	/**
	 * Rows come straight from the result list. getItem returns null and getItemId returns 0 for
	 * every row, so only getView carries data.
	 */
	class MatchResultAdapter extends BaseAdapter {

		private GacObjectList<ActivityMatchResult> matchResults;
		public MatchResultAdapter(GacObjectList<ActivityMatchResult> matchResults) {
			this.matchResults = matchResults;
		}

		@Override
		public int getCount() {
			return matchResults.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = (LinearLayout) LayoutInflater.from(ActivityMatchActivity.this).inflate(R.layout.rkgk_activity_match_final_result_item, null);
				viewHolder = new ViewHolder();
				viewHolder.rankTV = (TextView) convertView.findViewById(R.id.rank_tv);
				viewHolder.nicknameTV = (TextView) convertView.findViewById(R.id.nickname_tv);
				viewHolder.rewardTV = (TextView) convertView.findViewById(R.id.reward_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ActivityMatchResult matchResult = matchResults.get(position);
			// The row whose uid equals the stored current user's uid is drawn in the highlight
			// color. Every other row is reset to white because rows are recycled.
			String myRkUid = DataCenter.getDataCenter().getRKUid();
			// 高亮自己的排名
			if (matchResult.getRkUid().equals(myRkUid)) {
				viewHolder.rankTV.setTextColor(Color.parseColor("#EE99DA"));
				viewHolder.nicknameTV.setTextColor(Color.parseColor("#EE99DA"));
				viewHolder.rewardTV.setTextColor(Color.parseColor("#EE99DA"));
			} else {
				viewHolder.rankTV.setTextColor(Color.parseColor("#FFFFFF"));
				viewHolder.nicknameTV.setTextColor(Color.parseColor("#FFFFFF"));
				viewHolder.rewardTV.setTextColor(Color.parseColor("#FFFFFF"));
			}
			// Rank is the one-based list position, so the list order is taken as the ranking
			// order.
			viewHolder.rankTV.setText(String.valueOf(position + 1));
			viewHolder.nicknameTV.setText(matchResult.getNickname());
			viewHolder.rewardTV.setText(matchResult.getGotReward());

			return convertView;
		}

		class ViewHolder {
			TextView rankTV;
			TextView nicknameTV;
			TextView rewardTV;
		}
	}
	/**
	 * Holds the countdown from the not-started state so that onDestroy can remove its pending
	 * posts from the shared handler.
	 */
	CountDownRunnable mCountDownRunnable;
	Handler handler = new Handler();
	@Override
	protected void onDestroy() {
		// Stops the countdown before the activity goes away, so no tick touches the views
		// afterwards.
		handler.removeCallbacks(mCountDownRunnable);
		super.onDestroy();
	}
	// 每秒刷新倒计时，结束后自动报名
	class CountDownRunnable implements Runnable {
		/**
		 * Seconds left; each run shows the value and then decrements it. Starting at 2, the runs
		 * show 2, 1 and 0 one second apart, and the run at -1 calls sign-up instead of reposting,
		 * about three seconds after the start.
		 */
		private long time;
		public CountDownRunnable(long time) {
			this.time = time;
		}

		@Override
		public void run() {
			// Once the count is below zero the runnable stops reposting itself, so the sign-up
			// fires once.
			if (time < 0) {
				new SignUpFreeListener(ActivityMatchActivity.this,mCompetitionSystemId).onClick(null);
			} else {
				String countDown = DateUtils.formatCountDown(time);
				mTimeView.setText(countDown);
				time--;
				handler.postDelayed(this, 1000l);
			}

		}
	}


}
