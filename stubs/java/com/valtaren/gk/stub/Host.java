package com.valtaren.gk.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.ViewGroup;

import com.valtaren.gk.IDataReceiver;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.io.socket.AbstractPackageSend;
import com.valtaren.gk.io.socket.DataPackageReceive;
import com.valtaren.gk.storage.DataCenter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Stand-in for the host the hub runs in: the device (Robolectric's package manager, activity
 * manager and main looper) and the game that opens the hub. The game can't be had here: it is an
 * installed package with a signature, it opens MainActivity with its "gameInfos" as a game does,
 * and its DataReceiverService (IDataReceiver) keeps the data the hub hands it. Starting a Host
 * also starts both server stand-ins on 127.0.0.1 and points the app's own "CustomUrl" setting at
 * the game server.
 */
public class Host {
	public static final String GAME_PACKAGE = "com.example.game.runner";
	public static final String GAME_ACTIVITY = GAME_PACKAGE + ".GameActivity";
	public static final String GAME_APPID = "1001";
	public static final String GAME_CHANNEL = "test";

	public final BattleServerStub battleServer;
	public final GameServerStub gameServer;
	/** What the hub handed to the game's DataReceiverService: "sender: data". */
	public final List<String> gameReceived = Collections.synchronizedList(new ArrayList<String>());

	public Host() throws Exception {
		battleServer = new BattleServerStub(0);
		gameServer = new GameServerStub(0, "127.0.0.1", battleServer.getPort());
		pointAppAt(gameServer.getUrl());
		installGame(RuntimeEnvironment.getApplication());
	}

	/**
	 * Sets the app's own server setting ("CustomUrl"), as a new process of the app then reads it
	 * (GKHttpWrapper keeps the address it read first).
	 */
	public void pointAppAt(String url) throws ReflectiveOperationException {
		RuntimeEnvironment.getApplication().getSharedPreferences("CustomUrl", Context.MODE_PRIVATE).edit()
				.putString("url", url).commit();
		java.lang.reflect.Field apiUrl = com.valtaren.gk.net.GKHttpWrapper.class.getDeclaredField("API_URL");
		apiUrl.setAccessible(true);
		apiUrl.set(null, null);
		com.valtaren.gk.net.GKHttpWrapper.initUrl(RuntimeEnvironment.getApplication());
	}

	private void installGame(Application app) {
		PackageInfo game = new PackageInfo();
		game.packageName = GAME_PACKAGE;
		game.versionCode = 1;
		game.signatures = new Signature[] { new Signature("30820122300d06092a864886f70d0101") };
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = GAME_PACKAGE;
		game.applicationInfo.name = "Runner";
		ActivityInfo activity = new ActivityInfo();
		activity.name = GAME_ACTIVITY;
		activity.packageName = GAME_PACKAGE;
		activity.exported = true;
		activity.applicationInfo = game.applicationInfo;
		game.activities = new ActivityInfo[] { activity };
		shadowOf(app.getPackageManager()).installPackage(game);
		// its launcher activity, which the hub's game list starts
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = activity;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME_PACKAGE), launcher);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(GAME_PACKAGE, "com.valtaren.gk.DataReceiverService"), new IDataReceiver.Stub() {
					@Override
					public void sendMessage(byte[] data, String sender) {
						gameReceived.add(sender + ": " + new String(data));
					}

					@Override
					public void connected(boolean connected) {
					}

					@Override
					public boolean heartBit() {
						return true;
					}

					@Override
					public void close() {
					}
				});
	}

	/** The game's process runs and its activity is on top, as while it is played. */
	public void gameRunning() {
		gameOnTop(true);
	}

	/**
	 * The game's process runs beside the hub's; the game's task is on top (true), as while it is
	 * played, or the hub's is and the game's behind it (false), as after the game opened the hub.
	 */
	public void gameOnTop(boolean onTop) {
		Application app = RuntimeEnvironment.getApplication();
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		for (String[] running : new String[][] { { GAME_PACKAGE, GAME_ACTIVITY },
				{ app.getPackageName(), MainActivity.class.getName() } }) {
			boolean top = running[0].equals(GAME_PACKAGE) == onTop;
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(running[0],
					running[0].equals(GAME_PACKAGE) ? 4321 : android.os.Process.myPid(), new String[] { running[0] });
			process.importance = top ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
			processes.add(process);
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.baseActivity = task.topActivity = new ComponentName(running[0], running[1]);
			tasks.add(top ? 0 : tasks.size(), task);
		}
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(processes);
		shadowOf(am).setTasks(tasks);
	}

	/** The intent a game opens the hub with. */
	public Intent hubIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("gameInfos",
				new String[] { GAME_PACKAGE, GAME_ACTIVITY, GAME_APPID, GAME_CHANNEL });
	}

	/** Opens the hub as the game does and runs the device until the main view shows the matches and the user's data. */
	public ActivityController<MainActivity> openHub() {
		final ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, hubIntent()).setup();
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ViewGroup pager = (ViewGroup) hub.get().findViewById(com.valtaren.gk.R.id.vPager);
				return pager != null && pager.getChildCount() > 0 && MainActivity.matchList.size() > 0
						&& !DataCenter.getDataCenter().getNickname().isEmpty() && DataCenter.getDataCenter().getCurrGameCeilLevelExp() > 0;
			}
		}, 20000);
		return hub;
	}

	/** Whether no thread of these classes runs, as when the work they do has ended. */
	public static boolean noThread(Class<?>... types) {
		return noThread(Collections.<Thread>emptySet(), types);
	}

	/** As noThread(types), counting only threads that are not among those that ran before. */
	public static boolean noThread(Set<Thread> before, Class<?>... types) {
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> !before.contains(thread))
				.noneMatch(thread -> Arrays.stream(types).anyMatch(type -> type.isInstance(thread)));
	}

	/**
	 * Runs the device's main looper (its clock included, for delayed posts) until the condition
	 * holds or the time is up; returns whether it holds.
	 */
	public static boolean runUntil(Callable<Boolean> condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					return false;
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			return true;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public void stop() {
		gameServer.stop();
		battleServer.close();
		// The app's socket threads see the close and post its disconnect to the main looper: it is
		// handled here, in the test that connected, and not during the next test's start.
		runUntil(() -> noThread(DataPackageReceive.class, AbstractPackageSend.class), 5000);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
