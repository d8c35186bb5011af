/*
 * Before each Robolectric test, resets the app's static state: singletons, activity references and
 * flags. It also detaches old notification observers and the animation handler, runs the real
 * startup, then reads the server address again. Private fields are reached by reflection through
 * the two set helpers.
 */
package com.valtaren.gk;

import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.app.medal.NewMedalDialogManage;
import com.valtaren.gk.battle.BattleCenter;
import com.valtaren.gk.battle.BattleClient;
import com.valtaren.gk.logic.AccountModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.match.Match;
import com.valtaren.gk.net.GKHttpWrapper;
import com.valtaren.gk.storage.DataCenter;

import java.lang.reflect.Field;

/**
 * The application as Robolectric makes it for each test (robolectric.properties). Robolectric
 * keeps the app's statics from one test to the next in the same run, while a real process starts
 * with them fresh; so the statics are put back as a new process has them, then BiBiApplication
 * starts as usual.
 */
public class TestBiBiApplication extends BiBiApplication {

	@Override
	public void onCreate() {
		set(GKClient.class, "mInstance", null);
		set(DataCenter.class, "dataCenter", null);
		// Otherwise observers registered by the last test's activities would still receive this
		// test's notifications.
		NotificationCenter.defaultCenter().deleteObservers();
		MainActivity.mainAct = null;
		MainActivity.mCurrentGameInfo = null;
		MainActivity.channelID = null;
		// A new empty list replaces the old one, so no list object from an earlier test is shared.
		MainActivity.matchList = GacObject.Factory.createList(Match.class);
		FatherFragmentActivity.mCurrentActivity = null;
		set(AccountModule.class, "isAlreadyLogin", false);
		BattleCenter.isBattleStarted = false;
		BattleCenter.disconnectInitiative = false;
		set(BattleClient.class, "battleHelper", null);
		set(com.valtaren.gk.app.BulletinWindow.class, "mInstance", null);
		set(com.valtaren.gk.app.message.MessageManage.class, "mInstance", null);
		set(com.valtaren.gk.logic.PaymentModule.class, "mInstance", null);
		BattleClientService.mDataReceiveService = null;
		// nineoldandroids keeps its frame Handler, made on the last test's looper, in a static.
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		try {
			Field handler = com.nineoldandroids.animation.ValueAnimator.class.getDeclaredField("sAnimationHandler");
			// remove clears only this thread's value, so the next animation started here makes a
			// Handler on the current looper.
			handler.setAccessible(true);
			((ThreadLocal<?>) handler.get(null)).remove();
		} catch (ReflectiveOperationException e) {
			// A missing field fails loudly, so a renamed static cannot quietly go unreset.
			throw new AssertionError(e);
		}
		// This runs only after the reset, so startup code sees the fresh state.
		super.onCreate();
		// The address this process reads at start (GKClient.init), not the one the last test read.
		set(GKHttpWrapper.class, "API_URL", null);
		set(GKHttpWrapper.class, "mGameVersionCode", null);
		GKHttpWrapper.initUrl(this);
		// The medal queue is final and keeps the context it was made with: give it this process's.
		set(NewMedalDialogManage.class, NewMedalDialogManage.getInstance(), "context", this);
		NewMedalDialogManage.getInstance().clear();
	}

	private static void set(Class<?> cls, String name, Object value) {
		set(cls, null, name, value);
	}

	private static void set(Class<?> cls, Object target, String name, Object value) {
		try {
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			// A null target sets a static field; otherwise the field of that object is set.
			// setAccessible allows private fields to be written.
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
