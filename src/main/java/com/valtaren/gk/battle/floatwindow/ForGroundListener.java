/*
 * Runs as a background thread that turns foreground changes of this app and of the game into
 * notifications, and that files a one-off report of suspicious apps. Each pass compares the
 * current foreground state with the last one seen. On a change, it posts the matching
 * NotificationCenter item through a Handler, so listeners get it on the handler's thread. While
 * the static monitoring flag is on and a game package is set, it counts passes and, after enough
 * of them, gathers running tasks whose apps request the overlay permission and uploads them
 * through ExceptionModule.
 */
package com.valtaren.gk.battle.floatwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.ExceptionModule;
import com.valtaren.gk.model.GacRestObject;
import com.loopj.android.http.RequestParams;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Polling thread. Every 200 ms it checks whether this app is in front, and whether the game is;
 * when monitoring is on, it later reports running apps that request overlay permission. It stops
 * once run is false, checked at the top of each pass.
 */
public class ForGroundListener extends Thread {
    /**
     * Cleared from outside to end the loop; the thread exits at the next check after its current
     * pass.
     */
    public boolean run = true;

    private boolean gameAppVisibilityStatus = false;
    /**
     * Starts true, so the first pass posts a change only if the app is found not in front. The
     * game status starts false and posts only once the game is found in front.
     */
    private boolean appVisibilityStatus = true;
    private boolean topActivityStatus = true;

    /**
     * new Handler() binds to the Looper of the thread that builds this object, so the constructor
     * must run on a thread that has a Looper, usually the main thread.
     */
    private Handler handler;

    private int runCount = 0;

    private Context context;

    /**
     * Static, so every instance shares it; the instance setter below writes this same field.
     */
    public static boolean ifStartMonitorGamePlugin = false;

    public ForGroundListener(Context context) {
        this.handler = new Handler();
        this.context = context;
    }

    public boolean IfStartMonitorGamePlugin() {
        return ifStartMonitorGamePlugin;
    }

    public void IfStartMonitorGamePlugin(boolean ifStart) {
        this.ifStartMonitorGamePlugin = ifStart;
    }

    @Override
    public void run() {
        while (run) {
            try {
                // An interrupt is only logged and the loop keeps going, so stopping the thread
                // needs run set to false.
                TimeUnit.MILLISECONDS.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            boolean curAppIsFront = AppUtils.isAppOnForegroundByTask(context, context.getPackageName(), null);
            if (appVisibilityStatus != curAppIsFront) {
                appVisibilityStatus = curAppIsFront;
                // The runnable reads appVisibilityStatus when it runs, not when it is posted, so
                // it carries the value current at that moment.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_APP_VISIBILITY_CHANGED, Boolean.valueOf(appVisibilityStatus)));
                    }
                });
            }

            // The overlays follow the game: 1000 is posted when the game's task comes to or leaves the top.
            boolean curGameIsFront = AppUtils.isAppOnForegroundByTask(context, DataCenter.getDataCenter().getGamePackage(), null);
            if (gameAppVisibilityStatus != curGameIsFront) {
                gameAppVisibilityStatus = curGameIsFront;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_GAME_APP_VISIBILITY_CHANGED, Boolean.valueOf(gameAppVisibilityStatus)));
                    }
                });
            }

            // runCount only advances on passes where monitoring is on and a game package is set.
            if (!DataCenter.getDataCenter().getGamePackage().equals("") && ifStartMonitorGamePlugin) {
                runCount++;
                // The report fires on the 501st counted pass, about 100 seconds at 200 ms a pass
                // plus the time each pass takes. The flag is then cleared, so each enabling gives
                // one report.
                if (runCount > 500) {
                    runCount = 0;
                    ifStartMonitorGamePlugin = false;

                    //收集当前正在运行且申请了悬浮窗权限的App，并上报
                    StringBuffer SuspiciousAppInfo = new StringBuffer();  //存放所有可疑App信息
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    /**
                     * 需要权限 android.permission.GET_TASKS
                     */
                    List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(5);
                    PackageManager pm = context.getPackageManager();

                    for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {

                        String activityClassName = runningTaskInfo.topActivity.getPackageName();
                        try {
                            PackageInfo pi = pm.getPackageInfo(activityClassName, PackageManager.GET_PERMISSIONS);
                            ApplicationInfo ai = pi.applicationInfo;
                            CharSequence label = pm.getApplicationLabel(ai);

                            String[] ver = pi.requestedPermissions;    //可能为空
                            if (ver != null) {
                                for (int i = 0; i < ver.length; i++) {
                                    String info = ver[i];
                                    if (info.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                                        SuspiciousAppInfo.append(activityClassName);
                                        SuspiciousAppInfo.append(':');
                                        SuspiciousAppInfo.append(label);
                                        SuspiciousAppInfo.append(';');
                                    }
                                }
                            }


                        } catch (PackageManager.NameNotFoundException e) {
                            // A package that cannot be found is logged and left out of the report.
                            e.printStackTrace();
                        }
                    }
                    //格式: 包名:应用名;包名:应用名;
                    RequestParams params = new RequestParams();
                    // The report is uploaded even when no app matched, with an empty
                    // exception_str, and the callback ignores both outcomes.
                    params.put("excpetion_type", "1");
                    params.put("exception_str", SuspiciousAppInfo.toString());
                    ExceptionModule.uploadException(params, new RestCallback<GacRestObject>() {
                        @Override
                        public void onSuccess(GacRestObject result) {
                        }

                        @Override
                        public void onFailure(int restCode, Throwable throwable) {
                        }
                    });
                }
            }
        }
    }

}
