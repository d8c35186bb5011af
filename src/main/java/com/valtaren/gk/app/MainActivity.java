/*
 * Runs the app's home screen in two stages. onCreate shows a waiting layout with a spinning star,
 * records which game opened the app, and starts AccountModule.login. afterLogin, reached through
 * AFTER_LOGIN on mMainHandler or from onResume, swaps in the main layout, binds views, and starts
 * loading messages, user info, the game signature check and the match list, then registers with
 * NotificationCenter. The static matchList is public, is replaced by each match load, and goes
 * into the instance Bundle as JSON. Server replies come back through callbacks that write into
 * views and fields, and update() keeps the header in step with notifications posted elsewhere.
 */
package com.valtaren.gk.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valtaren.gk.BiBiApplication;
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.adpter.DivisionsFragmentPagerAdapter;
import com.valtaren.gk.app.match.MatchViewPagerItemFragment;
import com.valtaren.gk.app.match.TopBoardFragmentActivity;
import com.valtaren.gk.app.medal.MedalActivity;
import com.valtaren.gk.app.message.MessageActivity;
import com.valtaren.gk.app.message.MessageManage;
import com.valtaren.gk.app.message.MessageReceiveListener;
import com.valtaren.gk.app.message.MessageService;
import com.valtaren.gk.app.personalcenter.GameItemActivity;
import com.valtaren.gk.app.personalcenter.MyInfoActivity;
import com.valtaren.gk.app.personalcenter.RealPrideViewActivity;
import com.valtaren.gk.battle.floatwindow.BattleRankWindow;
import com.valtaren.gk.battle.floatwindow.MatchRankWindow;
import com.valtaren.gk.app.setting.SettingActivity;
import com.valtaren.gk.app.store.ExchangeActivity;
import com.valtaren.gk.app.store.RechargeActivity;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.AccountModule;
import com.valtaren.gk.logic.BattleModule;
import com.valtaren.gk.logic.EventModule;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.event.HotEvent;
import com.valtaren.gk.model.login.LoginWidget;
import com.valtaren.gk.model.login.Upgrade;
import com.valtaren.gk.model.match.Match;
import com.valtaren.gk.model.match.MatchListResult;
import com.valtaren.gk.model.match.TopBoard;
import com.valtaren.gk.model.match.UserBaseInfo;
import com.valtaren.gk.model.match.UserGameProperty;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.tools.ImageUtil;
import com.valtaren.gk.tools.UpgradeUtil;
import com.valtaren.gk.tools.XLog;
import com.valtaren.gk.widget.ProgressDialog;
import com.valtaren.gk.widget.ToastUtils;
import com.valtaren.gk.widget.meteor.MeteorRelativeLayout;
import com.valtaren.gk.widget.quickaction.ActionItem;
import com.valtaren.gk.widget.quickaction.QuickAction;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FatherFragmentActivity implements View.OnClickListener, Observer {

    /**
     * Message code that makes mMainHandler run afterLogin; its value 5 sits above the float-window
     * codes 0 to 4, so no two switch cases share a value.
     */
    public static final int AFTER_LOGIN = 5;
    /**
     * True only when the launching intent carried a gameInfos array; afterLogin passes it to
     * BattleModule.checkUserMatch.
     */
    public boolean mOpenByGame = false;
    private ImageView mAvatarIV;
    private TextView mNicknameTV;
    private TextView mLevelTitleTV;
    private TextView mBcoinTV;
    private TextView mIngotTV;
    private TextView mIQTV;
    //消息推送
    private MessageManage messageManage;
    /**
     * Null until findView runs, which is why onDestroy checks it before stopping its posted work.
     */
    private MeteorRelativeLayout mMeteorRelativeLayout;
    private TextView mUnreadMessageCountTV;
    /**
     * Starts true; a token-expired notice clears it while its login dialog is open, and the
     * dialog's dismissal sets it back.
     */
    private boolean mDisplayLoginWidget = true;
    /**
     * Set by afterLogin; onResume reloads the main view only once this is true.
     */
    private boolean mLoginFinished = false;

    private ImageView sound;

    /**
     * Last hot event from the server, handed to the dialog when the hot-event icon is tapped; null
     * until openHotEvent succeeds.
     */
    private HotEvent mHotEvent;

    /**
     * Screen size in pixels, written in onCreate and again in afterLogin; being static, it holds
     * the last value written by any instance.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so each
     * case below touches windows and views on that thread.
     */
    public Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For example what = 2 passes arg1 and arg2 to setScore, what = 3 calls
            // disableFloatWindow(true) and what = 4 calls disableFloatWindow(false).
            switch (msg.what) {
                case AFTER_LOGIN:
                    afterLogin();
                    break;
                // BattleClientService's float-window calls: 0 show, 1 hide, 2 scores, 3 disable, 4 enable
                case BATTLE_RANK_WINDOW_VISIBLE:
                case BATTLE_RANK_WINDOW_INVISIBLE:
                    // the first getInstance() creates each window, which then follows the visibility notice
                    BattleRankWindow.getInstance();
                    MatchRankWindow.getInstance();
                    // The boolean payload is true only for code 0, so both windows receive one
                    // notice that carries the new state.
                    NotificationCenter.defaultCenter().postNotification(new NotificationItem(
                            NotificationItem.TYPE_GAME_ACTIVITY_VISIBILITY_CHANGED, msg.what == BATTLE_RANK_WINDOW_VISIBLE));
                    break;
                case UPDATE_RANK_WINDOW_SCORE:
                    BattleRankWindow.getInstance().setScore(msg.arg1, msg.arg2);
                    break;
                case DISABLE_FLOAT_WINDOW:
                case ENABLE_FLOAT_WINDOW:
                    BattleRankWindow.getInstance().disableFloatWindow(msg.what == DISABLE_FLOAT_WINDOW);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Forwards each count pushed by MessageManage to the unread badge; loadData registers it
     * through setCallback.
     */
    private MessageReceiveListener messageReceiveListener = new MessageReceiveListener() {
        @Override
        public void onMessageReceiveListener(int num) {
            showUnreadMessageCount(num);
        }
    };

    /**
     * Set in onCreate, so it points at the latest created instance.
     */
    public static MainActivity mainAct;
    /**
     * Null until findView runs after login; onResume treats null as a sign that the main layout
     * has not been built.
     */
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    /*savedInstanceState != null表示该activity是被系统回收了，然后又回来，我们应该恢复数据*/
        if (savedInstanceState != null) {
            // Runs before super.onCreate, so the list is in place before the superclass restores
            // any saved fragments; bad JSON leaves the static list as it was and only prints the
            // stack trace.
            String matchListStr = savedInstanceState.getString("match");
            try {
                matchList = GacObject.Factory.createList(
                        new JSONArray(matchListStr), Match.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);

        mainAct = this;
        // This layout stays on screen until afterLogin replaces it.
        setContentView(R.layout.rkgk_start_waiting_layout);
        ImageView star = (ImageView) findViewById(R.id.rkgk_waiting_star_iv);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rkgk_waiting_star_animation);//实例化动画资源
        star.setAnimation(animation);//为控件加载动画
        animation.start();//启动动画
        // Set up before login and before every other server call made by this activity.
        GKHttpWrapper.initUrl(this);
        Intent intent = getIntent();
        // A gameInfos extra must have at least three entries, since indexes 0 to 2 are read;
        // without the extra, the stored game info from DataCenter is used and the activity counts
        // as opened directly.
        if (intent.getStringArrayExtra("gameInfos") != null) {
            mCurrentGameInfo = intent.getStringArrayExtra("gameInfos");
            DataCenter.getDataCenter().setGameComponentInfo(mCurrentGameInfo[0], mCurrentGameInfo[1], mCurrentGameInfo[2]);
            mOpenByGame = true;
        } else {
            mCurrentGameInfo = DataCenter.getDataCenter().getGameComponentInfo();
            mOpenByGame = false;
        }

        // The main layout is not built here; it appears only when afterLogin runs.
        AccountModule.login(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        // Music plays only when the stored setting is on, and a key never written counts as on;
        // the sound button flips this same key.
        if (getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("bg_sound_on_off", true)) {
            ((BiBiApplication) getApplication()).backgroundMusic.playBackgroundMusic(R.raw.rkgk_bg_music, true);
        }
    }


    /**
     * Static, so it outlives any one instance and is replaced whole by loadMatchData; it starts
     * empty, which onResume treats as needing a reload.
     */
    public static GacObjectList<Match> matchList = GacObject.Factory.createList(Match.class);

    public GacObjectList<Match> getMatchList() {
        return matchList;
    }

    /**
     * A new intent to a running instance reports the calling game again without rebuilding the
     * screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        uploadGameInfoToServer(intent);
    }

    @Override
    protected void onResume() {


        super.onResume();
        // Reload only after a login has finished and either the pager was never built or the list
        // is empty; before login, the login path is left to call afterLogin.
        if (mLoginFinished && (mPager == null || matchList.size() == 0)) { //MainActivity从别处返回来，需要加载数据
            afterLogin();
        }
    }

    /*
     * 保存比赛列表，Activity被系统回收后在onCreate中恢复
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as the JSON array string that onCreate parses back with
        // GacObject.Factory.createList.
        outState.putString("match", matchList.getInnerJSONArray().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putString("match", matchList.getInnerJSONArray().toString());
    }

    /**
     * What codes for mMainHandler's float-window cases; they must stay distinct from AFTER_LOGIN
     * for the switch to hold.
     */
    public static final int ENABLE_FLOAT_WINDOW = 4;
    public static final int BATTLE_RANK_WINDOW_VISIBLE = 0;
    public static final int BATTLE_RANK_WINDOW_INVISIBLE = 1;
    public static final int UPDATE_RANK_WINDOW_SCORE = 2;
    public static final int DISABLE_FLOAT_WINDOW = 3;
    /**
     * GAME_ITEM and ENTITY share the values 0 and 1 with MORE_GAME and RANK; addBagQuickAction
     * uses MORE_GAME and RANK as its action ids.
     */
    public static final int GAME_ITEM = 0;
    public static final int ENTITY = 1;
    public static final int MORE_GAME = 0;
    public static final int RANK = 1;

    /**
     * Both delays count from this call: the toast shows after 2 s and the activity finishes 2 s
     * after that, at 4 s.
     */
    public void loginFailed() {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast("加载数据失败，请重试...", MainActivity.this);
            }
        }, 2000);
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 4000);
    }

    /**
     * Pid of the game process last sent with game_sig; it starts at 0, so the first pid from
     * AppUtils.getPID that differs from 0 makes the request carry the signature.
     */
    private int mLastGamePid = 0;
    /**
     * Starts true and turns false only on a sig_confirm reply of false, an unreadable reply, or
     * failure code 9100.
     */
    public boolean mCurrentGameSigIsRight = true;

    /**
     * Each call re-inflates the layout, rebinds the views and reloads everything, which is what
     * lets onResume call it again to rebuild the screen.
     */
    public void afterLogin() {
        mLoginFinished = true;
        // findView has to follow, because any earlier view references belong to the layout being
        // replaced.
        setContentView(R.layout.rkgk_main_view1);
        findView();
        loadData();
        //注册观察者
        NotificationCenter.defaultCenter().addObserver(this);

        // Screen size is read again here, after the main layout is set, as well as in onCreate.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // Tells BattleModule whether a game opened the app.
        BattleModule.checkUserMatch(mOpenByGame);

        // The hot event and upgrade checks start after loadData has sent its requests, and each
        // answers through its own callback.
        openHotEvent();
        checkUpgrade();
    }

    /**
     * Binds the header views and click targets from the main layout; every listener is this
     * activity, so all taps go to onClick, which branches on the view id.
     */
    private void findView() {


        mMeteorRelativeLayout = (MeteorRelativeLayout) findViewById(R.id.root);
        mPager = (ViewPager) findViewById(R.id.vPager);

        mAvatarIV = (ImageView) findViewById(R.id.avatar_iv);
        mNicknameTV = (TextView) findViewById(R.id.nickname_tv);
        mLevelTitleTV = (TextView) findViewById(R.id.level_title_tv);
        mBcoinTV = (TextView) findViewById(R.id.bcoin_tv);
        mIngotTV = (TextView) findViewById(R.id.ingot_tv);
        mIQTV = (TextView) findViewById(R.id.iq_tv);
        sound = (ImageView) findViewById(R.id.sound_iv);

        mUnreadMessageCountTV = (TextView) findViewById(R.id.unread_message_count_tv);

        findViewById(R.id.back_game).setOnClickListener(this);
        findViewById(R.id.message_iv).setOnClickListener(this);
        findViewById(R.id.match_hot_event_icon_iv).setOnClickListener(this);

        findViewById(R.id.bottom_achievement_button).setOnClickListener(this);
        findViewById(R.id.bottom_rank_button).setOnClickListener(this);
        findViewById(R.id.bottom_bag_button).setOnClickListener(this);
        findViewById(R.id.bottom_more_button).setOnClickListener(this);

        findViewById(R.id.avatar_rl).setOnClickListener(this);
        findViewById(R.id.ingot_rl).setOnClickListener(this);
        findViewById(R.id.bcoin_rl).setOnClickListener(this);

        sound.setOnClickListener(this);
        // The icon mirrors the stored sound setting, using the same default of on as onCreate and
        // onClick.
        SharedPreferences sharePreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        boolean bg_sound_on_off = sharePreferences.getBoolean("bg_sound_on_off", true);
        if (bg_sound_on_off) {
            sound.setImageResource(R.drawable.rkgk_sound_opened);
        } else {
            sound.setImageResource(R.drawable.rkgk_sound_closed);
        }
    }

    /**
     * 在窗口获得或失去焦点时启动星星的帧动画。
     * 播放帧动画最好是在onWindowFocusChanged方法调用时调用.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each star is looked up by id; addstarAnimation skips any id whose view is not in the
        // current layout.
        addstarAnimation(R.id.star1);
        addstarAnimation(R.id.star2);
        addstarAnimation(R.id.star3);
        addstarAnimation(R.id.star4);
    }

    /**
     * Each call sets a new background drawable, so the frame animation starts again from its first
     * frame on every focus change.
     */
    private void addstarAnimation(int res) {
        ImageView imageView = ((ImageView) findViewById(res));
        // Returns when the id is not present in the current layout.
        if (imageView == null)
            return;
        //设置ImageView的动画背景
        imageView.setBackgroundResource(R.anim.rkgk_star_frame);
        //获取ImageView上的动画背景
        AnimationDrawable starAnimation = (AnimationDrawable) imageView.getBackground();
        starAnimation.start();
    }


    @Override
    public void onClick(View v) {
        // The first two branches return early; every other branch simply reaches the end of the
        // method.
        if (v.getId() == R.id.back_game) {
            finish();
            return;
        } else if (v.getId() == R.id.message_iv) {
            Intent intent = new Intent(this, MessageActivity.class);
            // Request code 0; onActivityResult refreshes the badge when the message screen returns
            // MESSAGEACTIVITY_RESULTCODE.
            startActivityForResult(intent, 0);
            return;
        } else if (v.getId() == R.id.match_hot_event_icon_iv) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            HotEventFragment hotEventFragment = new HotEventFragment();
            // mHotEvent is still null if openHotEvent has not succeeded, and it is passed on as it
            // is.
            hotEventFragment.setHotEvent(mHotEvent);
            hotEventFragment.show(ft, "hotEvent");
        }else if (v.getId() == R.id.bottom_achievement_button) {
            Intent i = new Intent();
            i.setClass(this, MedalActivity.class);
            startActivity(i);
        } else if (v.getId() == R.id.bottom_rank_button) {
            intoIQTopboard();
        } else if (v.getId() == R.id.bottom_bag_button) {
            addBagQuickAction(v);
        } else if (v.getId() == R.id.bottom_more_button) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (v.getId() == R.id.avatar_rl) {
            Intent intent = new Intent(this, MyInfoActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.ingot_rl) {
            Intent intent = new Intent(this, ExchangeActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.bcoin_rl) {
            Intent intent = new Intent(this, RechargeActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.sound_iv) {
            // Reads the old value, stores its opposite, then acts on the old value: on means the
            // music is stopped and ended, off means it starts looping.
            SharedPreferences sharePreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
            boolean bg_sound_on_off = sharePreferences.getBoolean("bg_sound_on_off", true);
            // Set bg sound on file.
            SharedPreferences.Editor edit = sharePreferences.edit();
            edit.putBoolean("bg_sound_on_off", !bg_sound_on_off);
            // commit writes synchronously, so the next read in onCreate or findView already sees
            // the new value.
            edit.commit();
            if (bg_sound_on_off) {
                sound.setImageResource(R.drawable.rkgk_sound_closed);
                ((BiBiApplication) getApplication()).backgroundMusic.stopBackgroundMusic();
                ((BiBiApplication) getApplication()).backgroundMusic.end();
            } else {
                sound.setImageResource(R.drawable.rkgk_sound_opened);
                ((BiBiApplication) getApplication()).backgroundMusic.playBackgroundMusic(R.raw.rkgk_bg_music, true);
            }
        }
    }

    /**
     * 显示未读消息
     */
    private void showUnreadMessageCount() {
        // Reads the count held by MessageManage, so loadData must have set messageManage first.
        showUnreadMessageCount(messageManage.getNewCount());
    }

    private void showUnreadMessageCount(int num) {
        // Null before findView runs, so a count that arrives before afterLogin is not shown.
        if (mUnreadMessageCountTV != null) {
            // A count of 0 or below hides the badge but keeps its space, because INVISIBLE is used
            // rather than GONE.
            if (num > 0) {
                mUnreadMessageCountTV.setVisibility(View.VISIBLE);
                mUnreadMessageCountTV.setText(num + "");
            } else {
                mUnreadMessageCountTV.setVisibility(View.INVISIBLE);
            }
        }
    }

    //加载消息、游戏签名、用户信息和比赛数据
    public void loadData() {
        // A shared manager instance; setting its callback here sends later counts to this
        // activity's badge.
        messageManage = MessageManage.getInstance();
        messageManage.setCallback(messageReceiveListener);
        messageManage.readSDToList(this);
        showUnreadMessageCount();
        Intent intent = new Intent(this, MessageService.class);// 启动服务(执行Service的onCreate方法)
        // Request code 0 and no flags; cancel removes any matching alarm from an earlier call
        // before the new one is set.
        final PendingIntent mAlarmSender = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(mAlarmSender);
        // RTC_WAKEUP at the current time, so the service is started almost at once, waking the
        // device if needed.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), mAlarmSender);
        // The signature check runs only when game info is known, whether from the intent or from
        // DataCenter.
        if (mCurrentGameInfo != null) {
            List<PackageInfo> apps = getApplicationContext().getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
            String sigMD5 = "";
            try {
                // Scans every installed package, and a match hashes its first signature with
                // AppUtils.md5; a missing package or any exception leaves sigMD5 at its initial
                // value.
                for (PackageInfo app : apps) {
                    if (app.packageName.equals(mCurrentGameInfo[0])) {
                        sigMD5 = AppUtils.md5(app.signatures[0].toCharsString());
                    }
                }
            } catch (Exception e) {

            }
            RequestParams params = new RequestParams();
            params.put("method", "game.add_game");
            int currentGamePid = AppUtils.getPID(mCurrentGameInfo[0], this);
            // The whole request is sent only when the pid differs from the last one sent; for
            // example pid 1234 after 0 sends, and a second call that also sees 1234 sends nothing.
            if (mLastGamePid != currentGamePid) {
                params.put("game_sig", sigMD5);
                mLastGamePid = currentGamePid;
                GKHttpWrapper.get(params, GacRestObject.class, new RestCallback<GacRestObject>() {
                    @Override
                    public void onSuccess(GacRestObject result) {
                        JSONObject json = result.getInnerJSONObject();
                        try {
                            // A reply without sig_confirm, or with a value that is not a boolean,
                            // makes getBoolean throw and marks the signature as wrong.
                            mCurrentGameSigIsRight = json.getBoolean("sig_confirm");
                        } catch (JSONException e) {
                            mCurrentGameSigIsRight = false;
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int restCode, Throwable throwable) {
                        // Only code 9100 clears the flag; any other failure keeps the last value.
                        if (restCode == 9100)
                            mCurrentGameSigIsRight = false;
                    }
                });
            }
        }

        // Cached info fills the header now; with no cache the info is fetched and stored in
        // DataCenter without touching any view here, and update() changes the header when
        // TYPE_AVATAR or TYPE_NICKNAME notices arrive.
        UserBaseInfo userBaseInfo = MatchModule.getUserBaseInfoByCache();
        if (userBaseInfo != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(userBaseInfo.getAvatar(), mAvatarIV);
            mNicknameTV.setText(userBaseInfo.getNickname());
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(userBaseInfo.getAvatar(), mAvatarIV, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loaded bitmap gets rounded corners with radius 15 before it replaces the
                    // image the loader set.
                    Bitmap bm = ImageUtil.toRoundCorner(loadedImage, 15);
                    mAvatarIV.setImageBitmap(bm);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            MatchModule.getUserBaseInfo(new DefaultHttpRequestCallback<UserBaseInfo>() {
                @Override
                public void onSuccess(UserBaseInfo result) {
                    if (result != null) {
                        DataCenter.getDataCenter().setNickname(result.getNickname());
                        DataCenter.getDataCenter().setAvatar(result.getAvatar());
                    }
                }
            });
        }

        // Same pattern for game properties: a cached value fills the four text views, otherwise
        // the fetched values are written only to DataCenter.
        UserGameProperty userGameProperty = MatchModule.getUserGamePropertyByCache();
        if (userGameProperty != null) {
            mLevelTitleTV.setText(userGameProperty.getGameLevelTitle());
            mBcoinTV.setText(String.valueOf(userGameProperty.getBcoin()));
            mIngotTV.setText(String.valueOf(userGameProperty.getGold()));
            mIQTV.setText("智商" + userGameProperty.getGameIQ());
        } else {
            MatchModule.getUserGameProperty(new DefaultHttpRequestCallback<UserGameProperty>() {
                @Override
                public void onSuccess(UserGameProperty result) {
                    if (result != null) {
                        DataCenter.getDataCenter().setCurrGameLevelTitle(result.getGameLevelTitle());
                        DataCenter.getDataCenter().setBcoin(result.getBcoin());
                        DataCenter.getDataCenter().setCurrExpAndCeilExp(result.getGameExp(), result.getGameCeilLevelExp());
                        DataCenter.getDataCenter().setMasterScore(result.getMasterScore());
                        DataCenter.getDataCenter().setGameIQ(result.getGameIQ());
                        DataCenter.getDataCenter().setIngot(result.getGold());
                    }
                }

                @Override
                public void onFailure(int restCode, Throwable throwable) {
                    super.onFailure(restCode, throwable);
                }
            });
        }
        // The match list is requested last, after the header work.
        loadMatchData();
    }

    public void loadMatchData() {
        // The wait dialog is dismissed on both success and failure.
        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTips(getString(R.string.rkgk_wait));
        mProgressDialog.show();
        // A null list in the result leaves matchList and the pager unchanged; otherwise the list
        // is replaced and the pager rebuilt.
        MatchModule.getMatchByDivisionId("", new DefaultHttpRequestCallback<MatchListResult>() {
            @Override
            public void onSuccess(MatchListResult result) {
                mProgressDialog.dismiss();
                GacObjectList<Match> matchListTmp = result.getMatchList();
                if (matchListTmp != null) {
                    matchList = matchListTmp;
                    initViewPager();
                }
            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
                super.onFailure(restCode, throwable);
                mProgressDialog.dismiss();
            }
        });
    }

    private void initViewPager() {
        mPager.removeAllViews();
        mPager.setAdapter(null);
        // Three matches per page, rounded up: 7 matches give ceil(7 / 3.0) = 3 pages, and an empty
        // list gives 0 pages.
        int pagerSize = (int) Math.ceil(matchList.size() / 3.0);
        ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>(pagerSize);
        for (int i = 0; i < pagerSize; i++) {
            // Each page fragment is created with its index, from 0 to pagerSize - 1.
            Fragment mf = MatchViewPagerItemFragment.newInstance(i);
            fragmentsList.add(mf);
        }

        mPager.setAdapter(new DivisionsFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));

        IconPageIndicator indicator = (IconPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        // Keeps one page on each side of the current page alive.
        mPager.setOffscreenPageLimit(1);
    }

    /**
     * Shows the hot-event dialog at most once per interval, measured against server time rather
     * than device time.
     */
    private void openHotEvent() {
        EventModule.getHotEvent( new DefaultHttpRequestCallback<HotEvent>() {

            @Override
            public void onSuccess(HotEvent result) {
                mHotEvent = result;
                // Interval is in seconds and is scaled to milliseconds; server time is scaled
                // before the cast to long. Example: interval 3600 gives 3,600,000 ms.
                long interval = result.getInterval() * 1000;
                long currentTime = (long) (result.getServerTime() * 1000);
                SharedPreferences sp = getSharedPreferences("hotEvent", Context.MODE_PRIVATE);
                long lastOpenTime = sp.getLong("hot_event_last_time", 0);
                // On the very first reply only the time is stored and no dialog opens, so the
                // first automatic dialog comes at least one interval later.
                if (lastOpenTime == 0) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("hot_event_last_time", currentTime);
                    editor.commit();
                } else {
                    // Example: stored 1,000,000 ms, now 4,700,000 ms, interval 3,600,000 ms gives
                    // a gap of 3,700,000 > 3,600,000, so the dialog opens and the stored time
                    // moves to now; a gap exactly equal to the interval does not open it.
                    if ((currentTime - lastOpenTime) > interval) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        HotEventFragment hotEventFragment = new HotEventFragment();
                        hotEventFragment.setHotEvent(result);
                        hotEventFragment.show(ft, "hotEvent");
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong("hot_event_last_time", currentTime);
                        editor.commit();
                    }
                }
                // 响应：时间戳，上次弹出时间与当前时间相比
                // interval 秒
            }

            @Override
            public void onFailure(int code, Throwable content) {
                super.onFailure(code, content);
            }
        });
    }

    /**
     * A compulsory upgrade always shows the dialog; an optional one follows the daily and
     * remind-setting rules below.
     */
    private void checkUpgrade() {
        AccountModule.checkUpgrade(UpgradeUtil.getVerCode(this), new DefaultHttpRequestCallback<Upgrade>() {

            @Override
            public void onSuccess(Upgrade result) {
                if (result.getCompulsoryUpgrade() == 1) {
                    UpgradeDialog mUpgradeDialog = new UpgradeDialog(MainActivity.this,
                            result);
                    mUpgradeDialog.show();
                } else if (result.getHasNewVersion() == 1) {
                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(getApplicationContext());
                    long currTimeMillis = System.currentTimeMillis();
                    // The default is the current time, so a key never written reads back equal to
                    // currTimeMillis, which marks the first check.
                    long checkedUpgradeTime = preferences.getLong("checked_upgrade_time", currTimeMillis);
                    // The check time is written on the first check and once a day has passed since
                    // the stored one, so checks within that day do not push the 24-hour gap back.
                    if (currTimeMillis == checkedUpgradeTime || currTimeMillis - checkedUpgradeTime >= 24 * 60 * 60 * 1000) {
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putLong("checked_upgrade_time", currTimeMillis);
                        edit.commit();
                    }
                    // On the first check the dialog shows at once; after that, a gap of a day or
                    // more shows it unless curr_version_upgrade_remind is false.
                    if (currTimeMillis != checkedUpgradeTime) {
                        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int. A check
                        // less than a day after the stored time shows nothing.
                        if (currTimeMillis - checkedUpgradeTime < 24 * 60 * 60 * 1000) {
                            return;
                        }
                        // The remind flag counts as true when it was never written.
                        boolean currVersionUpgradeRemind = preferences.getBoolean("curr_version_upgrade_remind", true);
                        if (!currVersionUpgradeRemind) {
                            return;
                        }
                    }
                    UpgradeDialog mUpgradeDialog = new UpgradeDialog(MainActivity.this,
                            result);
                    mUpgradeDialog.show();
                }
            }
        });
    }


    /**
     * Stops the meteor layout's posted work, leaves NotificationCenter and ends the background
     * music before the superclass tears down.
     */
    @Override
    protected void onDestroy() {
        // Null when the activity ends before afterLogin has run findView.
        if (mMeteorRelativeLayout != null) {
            mMeteorRelativeLayout.removePostRunnable();
        }
        //撤消注册的观察者
        NotificationCenter.defaultCenter().deleteObserver(this);
        ((BiBiApplication) getApplication()).backgroundMusic.stopBackgroundMusic();
        ((BiBiApplication) getApplication()).backgroundMusic.end();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the message screen's result code refreshes the badge; other results are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        //        信息标志
        if (resultCode == MESSAGEACTIVITY_RESULTCODE) {
            showUnreadMessageCount();
        }
    }

    /**
     * Set from a fourth gameInfos entry in uploadGameInfoToServer; with no such entry it keeps its
     * previous value.
     */
    public static String channelID = null;// 渠道ID

    /**
     * Static and read by onCreate, loadData and uploadGameInfoToServer; each new gameInfos extra
     * replaces the whole array.
     */
    public static String[] mCurrentGameInfo = null;  // 当前游戏信息 分别为getPackageName getScreenPortraitScript getScreenPortraitView 还有一个渠道id!也有可能不存在!


    /**
     * Runs for each new intent: it stores the game in DataCenter, reports it to the server as the
     * last game, then sends game.add_game; here that request goes out even when the pid is
     * unchanged, only without game_sig.
     */
    public void uploadGameInfoToServer(Intent intent) {

        if (intent.getStringArrayExtra("gameInfos") != null) {
            mCurrentGameInfo = intent.getStringArrayExtra("gameInfos");   // 分别为getPackageName getScreenPortraitScript getScreenPortraitView 还有一个渠道id

            // Only a fourth entry sets channelID; with three entries the old value stays.
            if (mCurrentGameInfo.length > 3) {
                channelID = mCurrentGameInfo[3];
            }
            RequestParams params = new RequestParams();
            params.put("method", "user.get_last_game");

            String[] lastGameInfos = mCurrentGameInfo;
            DataCenter.getDataCenter().setGameComponentInfo(lastGameInfos[0], lastGameInfos[1], lastGameInfos[2]);
            // The game value joins the first three entries with a bar, so entries a, b and c give
            // a|b|c.
            params.put("game", lastGameInfos[0].concat("|").concat(lastGameInfos[1]).concat("|").concat(lastGameInfos[2]));
            // The reply is only logged, and a failure does not stop the signature request that
            // follows.
            GKHttpWrapper.get(params, GacRestObject.class, new RestCallback<GacRestObject>() {
                @Override
                public void onSuccess(GacRestObject result) {
                    XLog.d("//////上一个游戏数据存储成功///////");
                }

                @Override
                public void onFailure(int code, Throwable content) {
                    XLog.d("//////上一个游戏数据存储失败///////");
                }
            });


            List<PackageInfo> apps = getApplicationContext().getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
            String sigMD5 = "";
            try {
                for (PackageInfo app : apps) {
                    if (app.packageName.equals(mCurrentGameInfo[0])) {
                        sigMD5 = AppUtils.md5(app.signatures[0].toCharsString());
                    }
                }
            } catch (Exception e) {

            }
            RequestParams params1 = new RequestParams();
            params1.put("method", "game.add_game");
            int currentGamePid = AppUtils.getPID(mCurrentGameInfo[0], this);
            // Same pid rule as loadData: game_sig is added only for a pid not yet sent, and the
            // pid is then recorded.
            if (mLastGamePid != currentGamePid) {
                params1.put("game_sig", sigMD5);
                mLastGamePid = currentGamePid;
            }
            GKHttpWrapper.get(params1, GacRestObject.class, new RestCallback<GacRestObject>() {
                @Override
                public void onSuccess(GacRestObject result) {
                    JSONObject json = result.getInnerJSONObject();
                    try {
                        mCurrentGameSigIsRight = json.getBoolean("sig_confirm");
                    } catch (JSONException e) {
                        mCurrentGameSigIsRight = false;
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int restCode, Throwable throwable) {
                    if (restCode == 9100)
                        mCurrentGameSigIsRight = false;
                }
            });
        }
    }

    /**
     * Registration happens in afterLogin after findView, so the header views are bound whenever
     * this runs; each type expects its payload class, String for avatar, nickname and title,
     * Integer for the counts and the token-expired code, and a cast throws otherwise.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof NotificationItem) {
            NotificationItem item = (NotificationItem) data;
            if (item.getType() == NotificationItem.TYPE_AVATAR) {
                //头像
                ImageLoader.getInstance().displayImage((String) item.getMessage(), mAvatarIV);
            } else if (item.getType() == NotificationItem.TYPE_NICKNAME) {
                //昵称
                mNicknameTV.setText((String) item.getMessage());
            } else if (item.getType() == NotificationItem.TYPE_CURR_GAME_LEVEL_TITLE) {
                mLevelTitleTV.setText((String) item.getMessage());
            } else if (item.getType() == NotificationItem.TYPE_BCOIN) {
                mBcoinTV.setText(String.valueOf((Integer) item.getMessage()));
            } else if (item.getType() == NotificationItem.TYPE_INGOT) {
                mIngotTV.setText(String.valueOf((Integer) item.getMessage()));
            } else if (item.getType() == NotificationItem.TYPE_GAME_IQ) {
                mIQTV.setText("智商" + ((Integer) item.getMessage()));
            } else if (item.getType() == NotificationItem.TYPE_APPLICATION_UPGRADE) {
                // An upgrade notice runs the same check that afterLogin starts.
                checkUpgrade();
            } else if (item.getType() == NotificationItem.TYPE_TOKEN_EXPIRED) {
                final Integer msg = (Integer) item.getMessage();
                // One login dialog at a time: the flag is set back when it is dismissed.
                if (mDisplayLoginWidget) {
                    mDisplayLoginWidget = false;
                    LoginWidget.popUpThirdPartLoginDialog(mCurrentActivity, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mDisplayLoginWidget = true;
                                    // On dismissal, code 9018 alone leads to
                                    // anonymousLogin(false); for any other code dismissal only
                                    // reopens the guard.
                                    if (msg == 9018) {
                                        AccountModule.anonymousLogin(false);
                                    }
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Pops a two-item menu anchored to the tapped view; the action ids MORE_GAME and RANK, not
     * item positions, pick the screen to open.
     */
    private void addBagQuickAction(View v) {
        final ActionItem moreGameItem = new ActionItem(MORE_GAME);
        final ActionItem rankItem = new ActionItem(RANK);
        final QuickAction qA = new QuickAction(this, 0);
        qA.addActionItem(moreGameItem, R.drawable.rkgk_quickaction_game_item_btn_selector);
        qA.addActionItem(rankItem, R.drawable.rkgk_quickaction_entity_btn_selector);
        qA.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                if (actionId == MORE_GAME) {
                    startActivity(new Intent(MainActivity.this, GameItemActivity.class));
                } else if (actionId == RANK) {
                    startActivity(new Intent(MainActivity.this, RealPrideViewActivity.class));
                }
            }
        });

        qA.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        qA.show(v);
    }

    /**
     * Fetches the bcoin ranking first and opens the leaderboard screen only when a non-null result
     * arrives, passing the data as extras.
     */
    private void intoIQTopboard() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("method", "rank.rank_list");
        params.put("rank_type", "bcoin");
        GKHttpWrapper.get(params, TopBoard.class, new RestCallback<TopBoard>() {
            @Override
            public void onSuccess(TopBoard result) {
                dialog.dismiss();
                if (result != null) {
                    Intent intent = new Intent(MainActivity.this, TopBoardFragmentActivity.class);
                    // Players go as a JSON string, and my_rank_desc is read with optString, so a
                    // missing key does not throw.
                    intent.putExtra("data", result.getAllPlayers().toString());
                    intent.putExtra("my_rank_desc", result.getInnerJSONObject().optString("my_rank_desc"));
                    try {
                        // getInt throws on a missing or non-numeric my_trend; the extra is then
                        // left out, but the screen still opens.
                        intent.putExtra("history_highest_iq_rank", result.getInnerJSONObject().getInt("my_trend"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int code, Throwable content) {
                // On failure the dialog closes and no screen opens.
                dialog.dismiss();
            }
        });
    }

}
