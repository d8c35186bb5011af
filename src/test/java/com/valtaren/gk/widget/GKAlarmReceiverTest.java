/*
 * Drives the fixed-time match reminder end to end through the Host harness: a sign-up arms a
 * broadcast alarm, and firing it gives a notification or a toast depending on what is in front.
 * The notification opens DialogActivity, whose buttons enter the match or sign out of it, and a
 * boot broadcast re-arms a pending alarm from what addAlarm stored. The tests find the reminder
 * among the scheduled alarms by its broadcast PendingIntent and read notification 1001 straight
 * from the shadow NotificationManager.
 */
package com.valtaren.gk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.app.DialogActivity;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.battle.SignUpFixedTimeListener;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.model.match.MatchListResult;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.stub.Host;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The fixed-time match reminders: the sign-up's alarm, its notification or dialog, re-arming at boot. */
@RunWith(RobolectricTestRunner.class)
public class GKAlarmReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Host host;
	private MainActivity hub;

	/**
	 * Each test starts from a new Host with the hub (MainActivity) open, and tearDown stops it so
	 * that nothing it started carries into the next test.
	 */
	@Before
	public void setUp() throws Exception {
		host = new Host();
		hub = host.openHub().get();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void aFixedTimeSignUpArmsAReminderThatWhileTheGameIsPlayedIsANotificationOpeningTheMatchDialog() throws Exception {
		host.gameRunning();
		// the match starts in two and a half minutes: the reminder comes one minute before it
		long start = (System.currentTimeMillis() / 1000 + 150) * 1000;
		host.gameServer.setStartTime("c101", LocalTime.ofInstant(Instant.ofEpochMilli(start), ZoneId.systemDefault()).toString());
		final boolean[] signedUp = new boolean[1];
		Button signUp = new Button(hub);
		signUp.setOnClickListener(new SignUpFixedTimeListener(hub, "c101", () -> signedUp[0] = true));
		signUp.performClick();
		// runUntil waits up to 10 s for the sign-up callback and returns whether it ran.
		assertTrue(Host.runUntil(() -> signedUp[0], 10000));
		// The pattern allows 2 min 20 s to 2 min 39 s: the 149 to 150 s before the start, less the
		// time the sign-up took.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("报名成功，距比赛开始还有2分[23]\\d秒"));
		ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm();
		assertEquals(start - 60000, alarm.getTriggerAtMs(), 2000);
		// Sending the alarm's PendingIntent delivers the reminder broadcast as if its time had
		// come.
		alarm.operation.send();
		Host.runUntil(() -> notification() != null, 5000);
		Notification notification = notification();
		assertEquals("定时赛", notification.tickerText.toString());
		// While the game runs, the reminder must not start an activity directly and must leave no
		// game.alarm file behind.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(Arrays.asList(app.fileList()).contains("game.alarm"));

		// the player taps the notification
		notification.contentIntent.send();
		Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
		Intent dialog = shadowOf(app).getNextStartedActivity();
		// The tap starts DialogActivity with restCode 30001, which it shows as the prompt to enter
		// the fixed-time match.
		assertEquals(30001, dialog.getIntExtra("restCode", 0));
		DialogActivity enter = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
		assertEquals("定时赛即将开始，是否立即进入比赛？", ((TextView) enter.findViewById(R.id.msg)).getText().toString());
		// entering signs up for the non-free match: behind the game-signature check
		enter.findViewById(R.id.btn1).performClick();
		assertTrue(Host.runUntil(
				() -> "当前游戏安全验证不通过，请您从正规渠道下载游戏！".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// The second button declines: it signs out of c101 on the server and closes the dialog.
		enter.findViewById(R.id.btn2).performClick();
		assertTrue(Host.runUntil(() -> host.gameServer.last("match.sign_out") != null, 5000));
		assertEquals("c101", host.gameServer.last("match.sign_out").get("competition_system_id"));
		assertTrue(enter.isFinishing());
	}

	@Test
	public void aReminderWhileTheHubIsOnTopIsAToast() throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// a later reminder replaces the one that waits, with its own data
		GKAlarmMananger.addAlarm(app, System.currentTimeMillis(), 60, reminder(1));
		// Only one broadcast alarm is kept: the toast's 5 minutes come from this call's 300 s, not
		// from the first call's 60 s.
		GKAlarmMananger.addAlarm(app, System.currentTimeMillis(), 300, reminder(0));
		reminderAlarm().operation.send();
		assertTrue(Host.runUntil(() -> "定时赛将在5分钟后开始，请做好准备".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNull(notification());
	}

	@Test
	public void bootReArmsAnAlarmNotYetDueAndTheInstalledGameIsKept() throws Exception {
		// Armed 20 s ago for 60 s, the alarm still has 40 s to go. Boot must re-arm it at started
		// + 60000 rather than drop it or count from the boot time.
		long started = System.currentTimeMillis() - 20000;
		GKAlarmMananger.addAlarm(app, started, 60, reminder(1));
		// the device restarts: its alarms are gone
		AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(reminderAlarm().operation);
		app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		Host.runUntil(() -> reminderAlarm() != null, 5000);
		assertEquals(started + 60000, reminderAlarm().getTriggerAtMs(), 2000);

		// The installed broadcast's packageInfo and ActivityInfo extras become the DataCenter's
		// game package and activity.
		app.sendBroadcast(new Intent("com.valtaren.gk.installed").putExtra("packageInfo", "com.example.other")
				.putExtra("ActivityInfo", "com.example.other.Main").putExtra("appID", "1002"));
		Host.runUntil(() -> "com.example.other".equals(DataCenter.getDataCenter().getGamePackage()), 5000);
		assertEquals("com.example.other.Main", DataCenter.getDataCenter().getGameActivity());
	}

	@Test
	public void notEnoughBcoinDialogCloses() {
		// restCode 10005 shows the not-enough-bcoin message, and its first button only closes the
		// dialog.
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class,
				new Intent().putExtra("restCode", 10005)).setup().get();
		assertEquals(app.getString(R.string.rkgk_not_enough_bcion),
				((TextView) dialog.findViewById(R.id.msg)).getText().toString());
		dialog.findViewById(R.id.btn1).performClick();
		assertTrue(dialog.isFinishing());
	}

	/** A reminder of the fixed-time match: the match, a title and text, type 0 toast, 1 dialog. */
	private JSONObject reminder(int type) throws Exception {
		final JSONObject[] match = new JSONObject[1];
		// Takes the first match of division 2 from the server and checks that it is a fixed-time
		// match (match_type 1) before the reminder fields are put on that same object.
		MatchModule.getMatchByDivisionId("2", new DefaultHttpRequestCallback<MatchListResult>() {
			@Override
			public void onSuccess(MatchListResult result) {
				match[0] = result.getMatchList().get(0).getInnerJSONObject();
			}
		});
		assertTrue(Host.runUntil(() -> match[0] != null, 5000));
		assertEquals(1, match[0].getInt("match_type"));
		return match[0].put("title", "定时赛提醒").put("content", "定时赛即将开始").put("type", type);
	}

	/** The alarm that broadcasts a match reminder (the hub's own alarm starts a service). */
	private ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
		// Returns the first broadcast alarm or null, so callers can poll it until the boot
		// receiver re-arms one.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(
				Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).isBroadcastIntent()) {
				return alarm;
			}
		}
		return null;
	}

	private Notification notification() {
		// The reminder notification is posted with id 1001; null means none is showing.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
	}

}
