/*
 * Keeps a process-wide queue of newly earned medals and shows them one at a time, each in
 * NewMedalActivity. Medals are queued by id, and duplicates are skipped. show() waits on a
 * background thread until the app is in the foreground, then posts message 0. The handler takes
 * the first queued medal and starts the activity by action string. That activity calls show()
 * again when it finishes, so the queue drains medal by medal.
 */
package com.valtaren.gk.app.medal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.valtaren.gk.GKClient;
import com.valtaren.gk.model.medal.NewMedalInfo;
import com.valtaren.gk.tools.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewMedalDialogManage {

    private static final NewMedalDialogManage newMedalDialogManage = new NewMedalDialogManage();
    /**
     * Synchronized because medals are added by callers and removed by the handler on different
     * threads.
     */
    private List<NewMedalInfo> newMedals = Collections.synchronizedList(new ArrayList<NewMedalInfo>());
    private Context context = GKClient.getInstance().getApplicationContext();
    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that first loads
     * this class.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    if (newMedals.size() > 0) {
                        // Removing the medal before the activity starts means each medal is shown
                        // only once, even if this message is posted again.
                        NewMedalInfo newMedal = newMedals.remove(0);
                        Intent intent = new Intent();
                        intent.setAction("com.valtaren.gk.app.medal.NewMedalActivity");
                        Bundle bundle = new Bundle();
                        bundle.putString("id", newMedal.getId());
                        bundle.putString("name", newMedal.getName());
                        bundle.putString("icon", newMedal.getIcon());
                        intent.putExtra("newMedal",bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    };

    private NewMedalDialogManage() {
    }

    public static NewMedalDialogManage getInstance() {
        return newMedalDialogManage;
    }

    public void addNewMedal(String id, String icon, String name) {
        // A medal whose id is already queued is ignored, so repeated notifications for it queue it
        // only once. Note that the parameter order (id, icon, name) differs from the constructor
        // order (id, name, icon).
        if (!isExist(id)) {
            NewMedalInfo newMedal = new NewMedalInfo(id, name, icon);
            newMedals.add(newMedal);
        }

    }

    public boolean isExist(String id) {
        boolean flag = false;
        for (NewMedalInfo newMedal : newMedals) {
            if (newMedal.getId().equals(id)) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Ignores its argument and posts the message immediately, with no foreground check.
     */
    public void show(boolean isMatchResultActivity) {

        handler.sendEmptyMessage(0);

    }

    public void show() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(500);
                // Polls every 500 ms, after a first 500 ms wait, and does not stop until the app
                // is in the foreground.
                while (true) {
                    if (AppUtils.isAppOnForeground(context, context.getPackageName())) {
                        break;
                    } else {
                        SystemClock.sleep(500);
                    }
                }
                String CurrentActivityName=AppUtils.getTopActivity(context);
                // When FreeMatchResultActivity is on top, nothing is posted and the medal stays
                // queued until show is called again.
                if(!"com.valtaren.gk.app.battle.FreeMatchResultActivity".equals(CurrentActivityName)) {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }


    public void clear() {
        try {
            newMedals.clear();
        } catch (Exception e) {
        }
    }

}
