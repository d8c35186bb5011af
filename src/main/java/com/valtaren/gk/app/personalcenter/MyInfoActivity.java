/*
 * Shows the signed-in user's profile screen: avatar, nickname, account type, id, level title,
 * experience bar, currency counts and the match record. Stored values are read from the DataCenter
 * singleton and written into the views in onCreate, while the match record arrives later from a
 * network callback. The activity also observes NotificationCenter: avatar and nickname
 * notifications update one view in place, and a third-party login notification reloads every
 * field. Taps open dialogs for avatar, nickname and level description, the recharge screen, or the
 * login dialog.
 */
package com.valtaren.gk.app.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.app.store.RechargeActivity;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.PersonalCenterModule;
import com.valtaren.gk.model.login.LoginWidget;
import com.valtaren.gk.model.personalcenter.LevelDescList;
import com.valtaren.gk.model.personalcenter.MatchRecord;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.XLog;

import java.util.Observable;
import java.util.Observer;

/**
 * 个人中心界面
 */
public class MyInfoActivity extends FatherFragmentActivity implements View.OnClickListener, Observer {

    /**
     * These views are looked up once in findView and then written by initData and update for the
     * life of the content view.
     */
    private TextView mAccountTV;// 登录帐号
    private TextView mNicknameTV;// 昵称
    private TextView mUIDTV;// RKID
    private TextView mCurrGameLevelTitleTV;// 当前游戏级别称号
    private TextView mBcoinTV;// bcoin
    private TextView mIQTV;// 个人中心战斗力值
    private TextView mIngotTV;// 金币
    private TextView mMatchRecordTV;// 比赛记录
    private ProgressBar mCurrGameExpProgressBar;// 当前游戏经验值进度条
    private ImageView mAvatarIV;// 头像
    private RelativeLayout mAvatarRL;// 头像容器
    private TextView mExpPercentTV;// 经验百分比

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rkgk_my_info_layout);
        // Registered here and removed in onDestroy, so the center calls update only while the
        // activity exists.
        NotificationCenter.defaultCenter().addObserver(this);
        // findView must run after setContentView, because the ids are looked up in that layout,
        // and before initData, which writes into the fields findView sets.
        findView();
        initData();
    }

    /**
     * Caches the views that initData and update write into, and sends taps on six views to
     * onClick.
     */
    private void findView() {
        mAvatarIV = (ImageView) this.findViewById(R.id.avatar_iv);
        mAccountTV = (TextView) this.findViewById(R.id.account_tv);
        mUIDTV = (TextView) this.findViewById(R.id.uid_tv);
        mNicknameTV = (TextView) this.findViewById(R.id.nickname_tv);
        mCurrGameExpProgressBar = (ProgressBar) this.findViewById(R.id.curr_game_exp_progressbar);
        mExpPercentTV = (TextView) this.findViewById(R.id.exp_percent_tv);
        mCurrGameLevelTitleTV = (TextView) this.findViewById(R.id.game_level_tv);
        mBcoinTV = (TextView) this.findViewById(R.id.bcoin_tv);
        mIngotTV = (TextView) this.findViewById(R.id.ingot_tv);
        mMatchRecordTV = (TextView) this.findViewById(R.id.match_record_tv);
        mIQTV = (TextView) this.findViewById(R.id.iq_tv);

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.avatar_rl).setOnClickListener(this);
        findViewById(R.id.level_explain_iv).setOnClickListener(this);
        findViewById(R.id.change_accout_btn).setOnClickListener(this);
        findViewById(R.id.recharge_iv).setOnClickListener(this);
        findViewById(R.id.edit_nickname_ll).setOnClickListener(this);
    }

    /**
     * Dispatches by view id. Each branch matches one id registered in findView.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        } else if (v.getId() == R.id.avatar_rl) {
            // The dialog is shown through a new support fragment transaction, and the tag names it
            // in the fragment manager.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ModifyAvatarDialogFragment.newInstance().show(ft, "modify_avatar");
        } else if (v.getId() == R.id.recharge_iv) {
            startActivity(new Intent(this, RechargeActivity.class));
        } else if (v.getId() == R.id.level_explain_iv) {
            // The level description is fetched on every tap. On success its JSON is passed to the
            // dialog as a string. On failure only the rest code is logged, so the user sees
            // nothing.
            PersonalCenterModule.getLevelDesc(new RestCallback<LevelDescList>() {
                @Override
                public void onSuccess(LevelDescList result) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    LevelDescDialogFragment.newInstance(result.getInnerJSONObject().toString()).show(ft, "level_desc)");
                }

                @Override
                public void onFailure(int restCode, Throwable throwable) {
                    XLog.i("devlog", "result:" + restCode);
                }
            });
        } else if (v.getId() == R.id.change_accout_btn) {
            // A login that posts TYPE_THIRD_PART_ACCOUNT_LOGIN to NotificationCenter makes update
            // rerun initData.
            LoginWidget.popUpThirdPartLoginDialog(this, null);
        } else if (v.getId() == R.id.edit_nickname_ll) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ModifyNicknameDialogFragment.newInstance().show(ft, "modify_nickname)");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no later notification reaches the views of a
        // finished activity.
        NotificationCenter.defaultCenter().deleteObserver(this);
        super.onDestroy();
    }

    // 各种数据
    private void initData() {

        // Fills every view from DataCenter. update calls this again after a third-party login, so
        // each write replaces the earlier value. ImageLoader loads the avatar asynchronously.
        ImageLoader.getInstance().displayImage(DataCenter.getDataCenter().getAvatar(), mAvatarIV);
        mNicknameTV.setText(DataCenter.getDataCenter().getNickname());
        mCurrGameLevelTitleTV.setText(DataCenter.getDataCenter().getCurrGameLevelTitle());
        // Numbers go through String.valueOf because setText with a bare int is read as a string
        // resource id.
        mBcoinTV.setText(String.valueOf(DataCenter.getDataCenter().getbCoin()));
        mIQTV.setText(String.valueOf(DataCenter.getDataCenter().getGameIQ()));
        mIngotTV.setText(String.valueOf(DataCenter.getDataCenter().getIngot()));
        // The bar receives a 0 to 100 percentage of current experience against the experience
        // ceiling of the current level.
        expProgress(DataCenter.getDataCenter().getCurrGameExp(), DataCenter.getDataCenter().getCurrGameCeilLevelExp());

        setAccount();
        mUIDTV.setText(DataCenter.getDataCenter().getRKUid());
        // The match record is requested on every initData call. Only onSuccess is overridden here.
        PersonalCenterModule.getMatchRecord(new DefaultHttpRequestCallback<MatchRecord>() {
            @Override
            public void onSuccess(MatchRecord result) {
                // With 2 wins and 5 losses today and 30 and 70 in total, this gives "今日 2" + win
                // text + "/5" + lose text + "    总记录  30" + win text + "/70" + lose text. The win
                // and lose words come from string resources.
                mMatchRecordTV.setText("今日 " + result.getChampionNumToday() + getString(R.string.rkgk_match_win) +
                        "/" + result.getNonChampionNumToday() + getString(R.string.rkgk_match_all_lose) + "    总记录  " +
                        result.getChampionNum() + getString(R.string.rkgk_match_win) + "/" + result.getNonChampionNum() +
                        getString(R.string.rkgk_match_all_lose));
            }
        });
    }

    /**
     * Integer percentage: 45 experience with a ceiling of 120 gives 4500 / 120 = 37, because the
     * division truncates 37.5. Multiplying by 100 first keeps small ratios from truncating to 0
     * before scaling.
     */
    private void expProgress(int gameExp, int gameCeilLevelExp) {
        int progress = gameExp * 100 / gameCeilLevelExp;
        mCurrGameExpProgressBar.setProgress(progress);
        mExpPercentTV.setText(progress + "%");
    }

    private void setAccount() {
        // Maps login type codes to labels: 2 is anonymous, 0 is QQ and 1 is Sina. Any other code
        // leaves the text the view already had.
        int loginType = DataCenter.getDataCenter().getLoginType();
        if (2 == loginType) {
            mAccountTV.setText(getString(R.string.rkgk_anonymous_login));
        } else if (loginType == 0) {
            mAccountTV.setText(getString(R.string.rkgk_qq_login));
        } else if (1 == loginType) {
            mAccountTV.setText(getString(R.string.rkgk_sina_login));
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof NotificationItem) {
            NotificationItem item = (NotificationItem) data;
            if (item.getType() == NotificationItem.TYPE_AVATAR) {
                ImageLoader.getInstance().displayImage((String) item.getMessage(), mAvatarIV);
            } else if (item.getType() == NotificationItem.TYPE_NICKNAME) {
                mNicknameTV.setText((String) item.getMessage());
            } else if (item.getType() == NotificationItem.TYPE_THIRD_PART_ACCOUNT_LOGIN) {
                initData();
            }
        }
    }
}
