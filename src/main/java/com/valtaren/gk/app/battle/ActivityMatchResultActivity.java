/*
 * Shows the outcome of one round in an activity match. A JSON result from the launching intent
 * fills the score, rank, win or lose visuals and a ranking list, then a per-second countdown of
 * the activity's remaining time starts. The continue button starts MatchingActivity only if enough
 * time and coins remain. The back key and back button both go through BattleCenter.backToGameHall.
 * When the countdown reaches zero, the activity match info is fetched and ActivityMatchActivity
 * opens. The shared handler carries the countdown, and its pending tick is removed on destroy and
 * before continuing.
 */
package com.valtaren.gk.app.battle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.battle.BattleCenter;
import com.valtaren.gk.battle.BattleData;
import com.valtaren.gk.battle.FailedSignUpDialog;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.battle.ActivityMatchResult;
import com.valtaren.gk.model.battle.ActivityRank;
import com.valtaren.gk.model.match.ActivityMatchInfo;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.DateUtils;
import com.valtaren.gk.tools.XLog;
import com.valtaren.gk.widget.DigitView;
import com.valtaren.gk.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMatchResultActivity extends FatherFragmentActivity {
    private LinearLayout mScoreLL;
    private TextView mScoreTV;
    private TextView mTotalScoreTV;
    private TextView mMyRankTV;
    private TextView mLeftTimeTV;
    private LinearLayout mWinningStreakLL;
    private DigitView mWinningStreakDV;
    private Button mContinueGameBtn;
    private Button mBackToHallBtn;
    private ImageView mWinOrLose;
    private ListView mListView;
    /**
     * Set in initUI from the intent extra; both click listeners and the result screen read it.
     */
    private ActivityMatchResult mActivityMatchResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before initUI, because initUI writes into the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rkgk_activity_match_result);
        findViews();
        initUI();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key releases are sent to the back-to-hall button and consumed, so they take the
        // same path as a tap and the default back handling does not see them; every other event,
        // including the back key press, goes to super.
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mBackToHallBtn.performClick();
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so it cannot update views or start navigation after the
        // activity is gone.
        handler.removeCallbacks(mCountDownRunnable);
        super.onDestroy();
    }

    private void findViews() {
        mScoreLL = (LinearLayout) findViewById(R.id.score_ll);
        mScoreTV = (TextView) findViewById(R.id.score_tv);
        mTotalScoreTV = (TextView) findViewById(R.id.total_score_tv);
        mMyRankTV = (TextView) findViewById(R.id.my_rank_tv);
        mLeftTimeTV = (TextView) findViewById(R.id.left_time_tv);
        mWinningStreakLL = (LinearLayout) findViewById(R.id.winning_streak_ll);
        mWinningStreakDV = (DigitView) findViewById(R.id.winning_streak_dv);
        mContinueGameBtn = (Button) findViewById(R.id.continue_game);
        // The listener fields are assigned at construction, before onCreate, so they are non-null
        // here.
        mContinueGameBtn.setOnClickListener(mContinueGameListener);
        mBackToHallBtn = (Button) findViewById(R.id.back_to_hall);
        mBackToHallBtn.setOnClickListener(mBackToHallListener);
        mWinOrLose = (ImageView) findViewById(R.id.isWin);
        mListView = (ListView)findViewById(R.id.avativity_match_result_lv);
    }

    private View.OnClickListener mContinueGameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Times are in seconds, since the countdown subtracts one per 1000 ms tick; with 60
            // left and a threshold of 90, this toast shows and nothing starts.
            if (mActivityMatchResult.getLeftTime() <= mActivityMatchResult.getThresholdTime()) {
                ToastUtils.showToast("剩余时间不足以完成下一局，请等待比赛结果！", ActivityMatchResultActivity.this, 2000);
            } else if (mActivityMatchResult.getBcoinRequired() > DataCenter.getDataCenter().getbCoin()) {
                FailedSignUpDialog dialog = new FailedSignUpDialog(mCurrentActivity, 10005, "", 0, null);
                dialog.show();
            } else {
                // The countdown is stopped before leaving so its zero-time request cannot fire
                // after this screen finishes.
                handler.removeCallbacks(mCountDownRunnable);
                Intent intent = new Intent(ActivityMatchResultActivity.this, MatchingActivity.class);
                startActivity(intent);
                finish();
            }

        }
    };
    private View.OnClickListener mBackToHallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tips = ActivityMatchResultActivity.this.getResources().getString(R.string.rkgk_back_to_hall_tips);
            BattleCenter.backToGameHall(ActivityMatchResultActivity.this, tips, true);
        }
    };
    /**
     * Built during construction on the main thread, so every runnable it posts runs on the UI
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Created in initUI with the result's remaining time.
     */
    CountDownRunnable mCountDownRunnable;

    private void initUI() {
        try {
            // The "matchResult" extra holds the result as a JSON string.
            mActivityMatchResult = GacObject.Factory.create(new JSONObject(getIntent().getStringExtra("matchResult")),
                    ActivityMatchResult.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XLog.i("dev_tag", "mActivityMatchResult.getWin()" + mActivityMatchResult.getWin());
        // A win shows the streak count in digit images; a loss keeps the streak row visible with
        // another background but hides the digits and whitens the score texts.
        if (mActivityMatchResult.getWin()) {
            mWinningStreakLL.setVisibility(View.VISIBLE);
            mWinningStreakLL.setBackgroundResource(R.drawable.rkgk_winning_streak_icon);
            mWinningStreakDV.setContent(String.valueOf(mActivityMatchResult.getContinuousBattleWinNum()), R.drawable.rkgk_big_0);
            mWinOrLose.setImageResource(R.drawable.rkgk_win);
            mScoreLL.setBackgroundResource(R.drawable.rkgk_blue_bg_layer_shadow);
        } else {
            mWinningStreakLL.setVisibility(View.VISIBLE);
            mWinningStreakLL.setBackgroundResource(R.drawable.rkgk_nowinning_streak_icon);
            mWinningStreakDV.setVisibility(View.GONE);
            mWinOrLose.setImageResource(R.drawable.rkgk_lose);
            mScoreLL.setBackgroundResource(R.drawable.rkgk_gray_bg_layer_shadow);
            mScoreTV.setTextColor(Color.WHITE);
            mTotalScoreTV.setTextColor(Color.WHITE);
        }
        // An added score of 15 displays as "+15".
        mScoreTV.setText("+" + String.valueOf(mActivityMatchResult.getAddScore()));
        mTotalScoreTV.setText(String.valueOf(mActivityMatchResult.getTotalScore()));
        // Rank 3 among 20 players displays as "3/20".
        mMyRankTV.setText(mActivityMatchResult.getMyRank() + "/" + mActivityMatchResult.getPlayersNum());
        mLeftTimeTV.setText(DateUtils.formatCountDown(mActivityMatchResult.getLeftTime()));
        // The first tick comes after 2000 ms and each later tick after 1000 ms; with 3 seconds
        // left the label reads 2, 1, 0 and the zero-time request is sent about 5 seconds after
        // this point.
        mCountDownRunnable = new CountDownRunnable(mActivityMatchResult.getLeftTime());
        handler.postDelayed(mCountDownRunnable, 2000);
        mListView.setAdapter(new ActivityMatchResultAdapter(mActivityMatchResult.getActivityRank()));
        // The tips toast appears only for a non-null, non-empty text.
        if(mActivityMatchResult.getResultTips()!=null && !mActivityMatchResult.getResultTips().equals("")){
            ToastUtils.showToast(mActivityMatchResult.getResultTips(),this);
        }
        if (mActivityMatchResult.getRewardInfo() != null && mActivityMatchResult.getRewardInfo().size() != 0) {
            // Posted on a separate Handler, so onDestroy, which removes only the countdown from
            // the shared handler, does not cancel this reward dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    RewardFragment.newInstance(mActivityMatchResult.getRewardInfo()).show(ft, "reward");
                }
            }, 500);
        }
    }

    /**
     * Holds the remaining seconds and reposts itself until they reach zero.
     */
    class CountDownRunnable implements Runnable {
        private long time;

        public CountDownRunnable(long time) {
            this.time = time;
        }

        @Override
        public void run() {
            // At zero the runnable is not reposted, so the info request is made once; on failure
            // only the default callback handling runs and the countdown does not resume.
            if (time <= 0) {
                // The id of the current match in BattleData selects which activity's info is
                // requested, and it is passed on to the next screen.
                final String competitionSystemId = BattleData.getInstance().getCurrentMatch().getCompetitionSystemId();
                MatchModule.getActivityMatchInfo(competitionSystemId,
                        new DefaultHttpRequestCallback<ActivityMatchInfo>() {
                            @Override
                            public void onSuccess(ActivityMatchInfo result) {
                                Intent intent = new Intent(ActivityMatchResultActivity.this, ActivityMatchActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("competitionSystemId", competitionSystemId);
                                // The fetched info is handed over as raw JSON text for the next
                                // screen to parse.
                                intent.putExtra("activity_match_info", result.getInnerJSONObject().toString());
                                XLog.i("dev_tag", "CountDownRunnable:" + result.getInnerJSONObject().toString());
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onFailure(int restCode, Throwable throwable) {
                                super.onFailure(restCode, throwable);
                            }
                        });
            } else {
                time--;
                mLeftTimeTV.setText(DateUtils.formatCountDown(time));
                handler.postDelayed(this, 1000);
            }
        }
    }


    /**
     * Binds one row per ActivityRank and highlights the row whose user id matches the current
     * user.
     */
    class ActivityMatchResultAdapter extends BaseAdapter {
        private GacObjectList<ActivityRank> activityRanks;
        private String rkUid = "";
        public ActivityMatchResultAdapter(GacObjectList<ActivityRank> activityRanks){
            this.activityRanks = activityRanks;
            // The current user id is read once, when the adapter is built.
            rkUid = DataCenter.getDataCenter().getRKUid();
        }

        @Override
        public int getCount() {
            // The row count equals the number of ranks in the list passed in.
            return activityRanks.size();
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
            // Rows are inflated once and then recycled; the holder stored as the tag keeps lookups
            // of the four text views from repeating on each bind.
            if(convertView == null){
                convertView = (LinearLayout)LayoutInflater.from(ActivityMatchResultActivity.this).inflate(R.layout.rkgk_activity_match_result_item,null);
                viewHolder = new ViewHolder();
                viewHolder.rankTV = (TextView)convertView.findViewById(R.id.rank_tv);
                viewHolder.nicknameTV = (TextView)convertView.findViewById(R.id.nickname_tv);
                viewHolder.winningStreakTV = (TextView)convertView.findViewById(R.id.winning_streak_tv);
                viewHolder.scoreTV = (TextView)convertView.findViewById(R.id.score_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            ActivityRank activityRank = activityRanks.get(position);
            // Colors are set in both branches because a recycled row keeps the color of whatever
            // row it showed before.
            if(activityRank.getRkUid().equals(rkUid)){
                viewHolder.rankTV.setTextColor(Color.parseColor("#EE99DA"));
                viewHolder.nicknameTV.setTextColor(Color.parseColor("#EE99DA"));
                viewHolder.winningStreakTV.setTextColor(Color.parseColor("#EE99DA"));
                viewHolder.scoreTV.setTextColor(Color.parseColor("#EE99DA"));
            } else {
                viewHolder.rankTV.setTextColor(Color.WHITE);
                viewHolder.nicknameTV.setTextColor(Color.WHITE);
                viewHolder.winningStreakTV.setTextColor(Color.WHITE);
                viewHolder.scoreTV.setTextColor(Color.WHITE);
            }
            viewHolder.rankTV.setText(String.valueOf(activityRank.getRank()));
            viewHolder.nicknameTV.setText(activityRank.getNickname());
            // This column shows the player's highest win count, not the current streak.
            viewHolder.winningStreakTV.setText(String.valueOf(activityRank.getHighestWinNum()));
            viewHolder.scoreTV.setText(String.valueOf(activityRank.getScore()));


            return convertView;
        }

        class ViewHolder {
            TextView rankTV;
            TextView nicknameTV;
            TextView winningStreakTV;
            TextView scoreTV;
        }
    }
}
