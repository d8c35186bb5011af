/*
 * Reacts to the app's alarm broadcast and to a few system and app broadcasts, choosing by action.
 * When an alarm fires it refreshes the stored message list. If the app is in front it acts at
 * once; otherwise it posts a notification whose tap is broadcast back here and becomes a dialog.
 * After boot it reads the file GKAlarmMananger wrote and sets the alarm again if time remains.
 */
package com.valtaren.gk.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.valtaren.gk.R;
import com.valtaren.gk.app.DialogActivity;
import com.valtaren.gk.app.message.MessageManage;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.MessageModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.match.Match;
import com.valtaren.gk.model.message.MessageListResult;
import com.valtaren.gk.model.message.MessageResult;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.tools.XLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GKAlarmReceiver extends BroadcastReceiver {

	private static final String GK_ALARM_RECEIVER_FORM_NOTIFACTION_ACTION = "GK_ALARM_RECEIVER_FORM_NOTIFACTION_ACTION";
	final String SYSTEM_DIALOG_REASON_KEY = "reason";
	final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		XLog.d("////////////////GKAlarmReceiver//////////////");
		// The package extra must equal this app's package name, so a broadcast with the same
		// action from another package is ignored.
		if (intent.getAction().equals(GKAlarmMananger.GK_ALARM_TEMP_ACTION) && context.getPackageName().equals(intent.getStringExtra("package"))) {
			XLog.e("loadDataloadData");
			// Starts an asynchronous fetch on every matching alarm, before either branch runs.
			loadData(context);
			if (AppUtils.isAppOnForegroundByTask(context, context.getPackageName()))// 应用处于前台
				handleForground(context, intent);
			else {
				try {
					String data = intent.getStringExtra("data");
					JSONObject json = new JSONObject(data);
					// Both keys must be present; if either is missing, getString throws and no
					// notification is posted.
					String title = json.getString("title");
					String content = json.getString("content");
					// Tapping the notification sends this broadcast with the same JSON back to
					// this receiver, where the second branch opens the dialog.
					Intent i = new Intent(GK_ALARM_RECEIVER_FORM_NOTIFACTION_ACTION);
					i.putExtra("data", json.toString());
					i.putExtra("package", context.getPackageName());
					PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
					RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.rkgk_notify);
					rv.setTextViewText(R.id.title, title);
					rv.setTextViewText(R.id.msg, content);
					Notification noticed = new Notification();
					noticed.flags |= Notification.FLAG_AUTO_CANCEL;
					noticed.icon = R.drawable.rkgk_about_icon_img;
					noticed.tickerText = title;
					noticed.defaults = Notification.DEFAULT_SOUND;
					noticed.contentIntent = pending;
					noticed.contentView = rv;
					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// The fixed id 1001 makes a later alarm replace the earlier notification
					// instead of adding another.
					nm.notify(1001, noticed);
					// The file is deleted once the notification is posted, so a reboot does not
					// set an alarm that already fired; the foreground path leaves the file in
					// place.
					context.deleteFile("game.alarm");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (intent.getAction().equals(GK_ALARM_RECEIVER_FORM_NOTIFACTION_ACTION) && context.getPackageName().equals(intent.getStringExtra("package"))) {
			try {
				String data = intent.getStringExtra("data");
				JSONObject json = new JSONObject(data);
				Match match = GacObject.Factory.create(json, Match.class);
				showDialog(context, match);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			reTrigerAlarm(context);
		} else if (intent.getAction().equals("com.valtaren.gk.installed")) {
			XLog.d("packageInfo: " + intent.getStringExtra("packageInfo"));
			XLog.d("ActivityInfo: " + intent.getStringExtra("ActivityInfo"));
			XLog.d("appID: " + intent.getStringExtra("appID"));
			// Component info is stored only when the packageInfo extra is present; the other two
			// extras may then be null.
			if (intent.getStringExtra("packageInfo") != null) {
				DataCenter.getDataCenter().setGameComponentInfo(intent.getStringExtra("packageInfo"), intent.getStringExtra("ActivityInfo"), intent.getStringExtra("appID"));
			}
		} else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			if (reason != null) {
				if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
				}
			}

		} else if (intent.getAction().equals("com.valtaren.key.home")) {
		}
	}

	/**
	 * While the app is on foreground: type 0 shows a toast, type 1 shows a
	 * dialog.
	 * 
	 * @param context
	 * @param intent
	 */
	private void handleForground(Context context, Intent intent) {
		try {
			String data = intent.getStringExtra("data");
			JSONObject json = new JSONObject(data);
			Match match = GacObject.Factory.create(json, Match.class);
			// Types other than 0 and 1 do nothing. A missing "type", a parse error or any other
			// failure is caught and logged.
			if (json.getInt("type") == 0) {
				ToastUtils.showToast(String.format(context.getResources().getString(R.string.rkgk_fixedtime_5_tips), match.getMatchName()), context, Toast.LENGTH_LONG);
			} else if (json.getInt("type") == 1) {
				showDialog(context, match);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDialog(Context context, Match match) {
		Intent i = new Intent(context, DialogActivity.class);
		i.putExtra("restCode", 0x7531);
		i.putExtra("match", match.getInnerJSONObject().toString());
		// A receiver's context is not an Activity, so starting an activity from it needs a new
		// task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	// Re-arms the stored alarm if its trigger time has not passed yet
	private void reTrigerAlarm(Context context) {
		if (context == null)
			return;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(context.openFileInput("game.alarm"));
			// Objects are read in the order writeAlarm wrote them: the JSON text first, then the
			// package name.
			String content = (String) ois.readObject();

			if (content == null)
				return;
			String packageName = (String) ois.readObject();
			if (!packageName.equals(context.getPackageName()))
				return;
			try {
				JSONObject j = new JSONObject(content);
				long currentTime = System.currentTimeMillis();
				long startTime = (Long) j.get("starttime");
				// period is stored in seconds and converted to milliseconds here.
				long period = ((Integer) j.get("period")) * 1000;
				// Example: start 1,000,000 ms, period 300,000 ms, now 1,100,000 ms; 200,000 ms
				// remain, so a new alarm is set from now for 200 seconds, which lands on the
				// original time. If the time has passed, nothing is set.
				if (currentTime < startTime + period) {
					GKAlarmMananger.addAlarm(context, currentTime, (int) (period - (currentTime - startTime)) / 1000, j);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (ois != null)
				try {
					ois.close();
				} catch (IOException e) {
				}
		}
	}

	private void loadData(final Context c) {
		// The list is saved only on success with a non-null list; a failure is ignored and the
		// stored list is left as it was.
		MessageModule.getMessageList(new RestCallback<MessageListResult>() {

			@Override
			public void onSuccess(MessageListResult result) {
				GacObjectList<MessageResult> messageListTmp=result.getMessageList();
				if(messageListTmp!=null)
					MessageManage.getInstance().saveListToJsonToSD(c,messageListTmp);
			}

			@Override
			public void onFailure(int restCode, Throwable error) {

			}
		});

	}
}
