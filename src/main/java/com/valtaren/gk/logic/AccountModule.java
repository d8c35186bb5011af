/*
 * Drives sign-in and the step that follows it. login continues with the saved token when one
 * exists; otherwise it runs a guest login, stores the returned credentials and continues. The
 * continuation is held until at least 2000 ms after entry. The continuation either uploads game
 * info from the launching intent or fetches the last game from the server, and each of its handled
 * paths ends by posting AFTER_LOGIN to MainActivity's handler. QQ sign-in starts an external
 * authorization activity and resumes in onQQLoginResult, with the pending callback kept in a
 * static field between the two calls. checkUpgrade asks the server whether a given version code is
 * outdated.
 */
package com.valtaren.gk.logic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;

import com.valtaren.gk.Constants;
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.GKClient;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.callback.QqLoginCallback;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.callback.WeiboLoginCallback;
import com.valtaren.gk.exception.GacException;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.login.AnonymousLoginResult;
import com.valtaren.gk.model.login.Upgrade;
import com.valtaren.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.tools.XLog;
import com.valtaren.gk.widget.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountModule {

    private static final String TAG = AccountModule.class.getName();
    /**
     * Set at the start of login; anonymousLogin measures from it to keep the continuation at least
     * 2000 ms after entry.
     */
    public static long mEnterTime;

    private static boolean isAlreadyLogin = false;

    static MainActivity activity;

    /**
     * 请 QQ 授权的 Intent action 和请求码
     */
    public static final String QQ_LOGIN_ACTION = "com.tencent.qq.action.LOGIN";
    public static final int QQ_LOGIN_REQUEST_CODE = 11101;

    /**
     * Pending QQ callback between tencentLogin and onQQLoginResult; it is cleared once consumed so
     * a repeated result is ignored.
     */
    private static QqLoginCallback mQqLoginCallback;

    public static void login(final MainActivity activity) {
        AccountModule.mEnterTime = System.currentTimeMillis();

        // With no saved token a guest login runs; with one, the continuation simply waits a fixed
        // 2000 ms.
        if (!checkLogin()) {
            anonymousLogin(true);
        } else {
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // No current game info and no "gameInfos" extra on the launch intent
                            // means the last game is fetched from the server; otherwise the
                            // intent's info is uploaded and AFTER_LOGIN is posted directly.
                            if (MainActivity.mCurrentGameInfo == null && !MainActivity.mainAct.getIntent().hasExtra("gameInfos")) {
                                AccountModule.downloadLastGameInfo();
                            } else {
                                MainActivity.mainAct.uploadGameInfoToServer(MainActivity.mainAct.getIntent());
                                MainActivity.mainAct.mMainHandler.sendEmptyMessage(MainActivity.AFTER_LOGIN);
                            }
                        }
                    }, 2000);
        }

    }

    /**
     * 自动登录判断
     *
     * @return
     */
    private static boolean checkLogin() {
        String UserAccessToken = DataCenter.getDataCenter().getAccessToken();
        // Any non-empty saved token counts as logged in; it is not checked with the server here.
        return !"".equals(UserAccessToken);
    }


    public static void anonymousLogin(final boolean recreate) {

        //游客登录

        String mac = AppUtils.getMyUUID(GKClient.getInstance().getApplicationContext());
        // The device id is sent as the guest identity.
        CoreLogic.anonymousLogin(mac, new RestCallback<AnonymousLoginResult>() {
            @Override
            public void onSuccess(AnonymousLoginResult anonymousLoginResult) {
                //匿名登录成功

                try {

                    // Stores the guest credentials with login_type 2 so DataCenter can recognise
                    // them as a guest session.
                    JSONObject thirdPartLoginInfo = new JSONObject();
                    thirdPartLoginInfo.put("login_type", 2);
                    thirdPartLoginInfo.put("access_token", anonymousLoginResult.getAccessToken());
                    thirdPartLoginInfo.put("rk_uid", anonymousLoginResult.getRkUid());

                    DataCenter.getDataCenter().saveThirdPartLoginInfo(thirdPartLoginInfo);
                    JSONObject innerJSONObject = anonymousLoginResult.getInnerJSONObject();

                    // guide_tips is optional and is shown as a toast only when present.
                    if (innerJSONObject.has("guide_tips")) {
                        String tips = innerJSONObject.getString("guide_tips");
                        ToastUtils.showToast(tips, GKClient.getInstance().getApplicationContext());
                    }

                    DataCenter.getDataCenter().setLoginFlag("quest");
                    // Example: a response 500 ms after entry gives logDelay 500, so the
                    // continuation is posted 1500 ms later, at the 2000 ms mark; a response after
                    // 2500 ms continues at once.
                    long logDelay = System.currentTimeMillis() - AccountModule.mEnterTime;

                    // With recreate false only the credentials and flag are saved and nothing else
                    // moves on.
                    if (recreate) {
                        if (logDelay >= 2000L) {
                            if (MainActivity.mCurrentGameInfo == null && !MainActivity.mainAct.getIntent().hasExtra("gameInfos")) {
                                AccountModule.downloadLastGameInfo();
                            } else {
                                MainActivity.mainAct.uploadGameInfoToServer(MainActivity.mainAct.getIntent());
                                MainActivity.mainAct.mMainHandler.sendEmptyMessage(MainActivity.AFTER_LOGIN);
                            }
                        } else {
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (MainActivity.mCurrentGameInfo == null && !MainActivity.mainAct.getIntent().hasExtra("gameInfos")) {
                                                AccountModule.downloadLastGameInfo();
                                            } else {
                                                MainActivity.mainAct.uploadGameInfoToServer(MainActivity.mainAct.getIntent());
                                                MainActivity.mainAct.mMainHandler.sendEmptyMessage(MainActivity.AFTER_LOGIN);
                                            }
                                        }
                                    }, 2000L - logDelay);
                        }
                    }

                } catch (JSONException e) {//return to login page
                    // A JSONException from building the credentials or reading guide_tips counts
                    // as a failed login.
                    MainActivity.mainAct.loginFailed();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int resultCode, Throwable throwable) {
                // Any request failure sends the user back through loginFailed.
                MainActivity.mainAct.loginFailed();
            }
        });
    }

    /**
     * 从服务器获取上次游戏信息
     */
    private static void downloadLastGameInfo() {
        // AFTER_LOGIN is posted once on an empty game, a parse error, a request failure or normal
        // completion, so the screen moves on regardless.
        RequestParams params = new RequestParams();
        params.put("method", "user.get_last_game");
        GKHttpWrapper.get(params, GacRestObject.class, new RestCallback<GacRestObject>() {
            @Override
            public void onSuccess(GacRestObject gacRestObject) {
                JSONObject innerJSONObject = gacRestObject.getInnerJSONObject();
                try {
                    // getString throws JSONException when "game" is absent, which the outer catch
                    // treats as no stored game.
                    String lastGame = innerJSONObject.getString("game");
                    if (lastGame == null || lastGame.equals("")) {
                        MainActivity.mainAct.mMainHandler.sendEmptyMessage(MainActivity.AFTER_LOGIN);
                        return;
                    }
                    // package|component|extra
                    String[] lastGameInfos = lastGame.split("\\|");
                    DataCenter.getDataCenter().setGameComponentInfo(lastGameInfos[0], lastGameInfos[1], lastGameInfos[2]);
                    MainActivity.mCurrentGameInfo = lastGameInfos;
                    XLog.d("///////////////////\u6210\u529f\u4ece\u670d\u52a1\u5668\u5199\u5165\u6e38\u620f\u4fe1\u606f//////////////////");
                    // Hashes the first signature of the installed package that matches the game;
                    // every exception here is swallowed so it cannot stop AFTER_LOGIN.
                    List<PackageInfo> installedPackages = MainActivity.mainAct.getApplicationContext()
                            .getPackageManager().getInstalledPackages(64);
                    try {
                        for (PackageInfo packageInfo : installedPackages) {
                            if (packageInfo.packageName.equals(MainActivity.mCurrentGameInfo[0])) {
                                AppUtils.md5(packageInfo.signatures[0].toCharsString());
                            }
                        }
                    } catch (Exception e) {
                    }
                } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                    // Also a last game of fewer than three parts, e.g. "pkg|activity|" with no appid.
                    XLog.d("////////\u8fd8\u6ca1\u6709\u50a8\u5b58\u8fc7last game\u4fe1\u606f///////");
                }
                MainActivity.mainAct.mMainHandler.sendEmptyMessage(MainActivity.AFTER_LOGIN);
            }

            @Override
            public void onFailure(int resultCode, Throwable throwable) {
                MainActivity.mainAct.mMainHandler.sendEmptyMessage(MainActivity.AFTER_LOGIN);
            }
        });
    }

    /**
     * 腾讯登录
     *
     * @param activity
     * @param callback
     */
    public static void tencentLogin(Activity activity, QqLoginCallback callback) {
        // 请 QQ 授权，结果经 FatherFragmentActivity.onActivityResult -> LoginWidget.onQQActivityResult 回来
        mQqLoginCallback = callback;
        // The callback is stored before launching so onQQLoginResult can find it when the result
        // returns.
        Intent intent = new Intent(QQ_LOGIN_ACTION);
        intent.putExtra("client_id", Constants.QQ_APP_ID);
        intent.putExtra("scope", "all");
        try {
            activity.startActivityForResult(intent, QQ_LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // With no app handling the action, the pending callback is dropped and failure is
            // reported immediately with code -1.
            mQqLoginCallback = null;
            callback.onFailure(-1, new GacException("您未安装QQ，无法使用QQ登录"));
        }
    }

    /**
     * QQ 授权结果：带回 openid 和 access_token 时用它们登录（login.auth，platform=qq）
     */
    public static void onQQLoginResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no pending callback, are not this flow's and
        // are ignored.
        if (requestCode != QQ_LOGIN_REQUEST_CODE || mQqLoginCallback == null) {
            return;
        }
        QqLoginCallback callback = mQqLoginCallback;
        // Cleared before any outcome so the callback fires only once.
        mQqLoginCallback = null;
        String openid = data == null ? null : data.getStringExtra("openid");
        String qqAccessToken = data == null ? null : data.getStringExtra("access_token");
        // A cancelled result or a missing openid or token becomes failure -1 without contacting
        // the server.
        if (resultCode != Activity.RESULT_OK || openid == null || qqAccessToken == null) {
            callback.onFailure(-1, new GacException("QQ登录失败"));
            return;
        }
        String mac = AppUtils.getMyUUID(GKClient.getInstance().getApplicationContext());
        // Passing null for qq and qq_friend makes CoreLogic omit those parameters.
        CoreLogic.qqLogin(mac, qqAccessToken, Constants.QQ_APP_ID, openid, null, null, callback);
    }

    /**
     * 微博登录
     *
     * @param context
     * @param appidEntity
     * @param callback
     */
    public static void weiboLogin(Context context, String appidEntity, WeiboLoginCallback callback) {

    }

    /**
     * 查询更新
     *
     * @param callback
     */
    public static void checkUpgrade(final int versionCode, final DefaultHttpRequestCallback<Upgrade> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("method", "clientupdate.is_updated");
        // The version code is sent as its decimal string, e.g. 42 becomes "42".
        requestParams.put("version_code", String.valueOf(versionCode));
        GKHttpWrapper.get(requestParams, Upgrade.class, callback);
    }

    public static void checkUpgrade(final int versionCode) {
    }

}
