/*
 * Covers the upgrade flow: after the hub opens it asks the server (clientupdate.is_updated)
 * whether a newer version exists, shows UpgradeDialog if so, downloads the APK with a progress
 * bar, starts the package installer and then calls System.exit. The default shared preferences
 * hold checked_upgrade_time and curr_version_upgrade_remind, which the cases seed to test the
 * once-a-day check and the turned-off reminder. upgradeDialog finds the dialog by polling every
 * dialog shown so far.
 */
package com.valtaren.gk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.stub.Host;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A newer version on the server -> UpgradeDialog -> the APK downloads -> the install intent. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	@After
	public void tearDown() {
		// A case that fails before removing its SecurityManager would leave exit refused; clearing
		// it here restores System.exit for later cases.
		System.setSecurityManager(null);
		host.stop();
	}

	@Test
	public void aNewVersionIsOfferedDownloadedAndHandedToTheInstaller() {
		final Application app = RuntimeEnvironment.getApplication();
		host.openHub();
		// true lets it wait up to 10 seconds for the server's answer to bring up the dialog.
		final Dialog dialog = upgradeDialog(true);
		assertEquals("1.1版新增功能如下：", ((TextView) dialog.findViewById(R.id.upgrade_title_tv)).getText().toString());
		// optional: it can be put off, and the reminder turned off
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.upgrade_cancel).getVisibility());
		// getBoolean defaults to true, so reading false proves the click wrote the reminder off
		// into the default preferences.
		dialog.findViewById(R.id.remaind_always_rl).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("curr_version_upgrade_remind", true));

		// after installing, the app quits (System.exit) so the installer can replace it
		final Integer[] exit = new Integer[1];
		// checkPermission allows everything, so only exit is refused: checkExit records the status
		// and throws, and the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		dialog.findViewById(R.id.rkgk_failed_sign_up_recharge_iv).performClick();
		try {
			// The SecurityException escapes the click handler while the looper runs and ends
			// runUntil with an AssertionError; it is caught because the recorded status, not the
			// poll, is the check.
			Host.runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return exit[0] != null;
				}
			}, 10000);
		} catch (AssertionError quit) {
			// the refused System.exit, thrown out of the dialog's handler
		}
		System.setSecurityManager(null);
		// -1 is the status the app passes to System.exit after handing the APK to the installer.
		assertEquals(Integer.valueOf(-1), exit[0]);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data points at the downloaded file; its length equals both the
		// bar's max and its final progress, so progress covered the whole download.
		File apk = new File(install.getData().getPath());
		assertEquals("gk.apk", apk.getName());
		ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.down_pb);
		assertEquals(apk.length(), progress.getMax());
		assertEquals(apk.length(), progress.getProgress());
	}

	@Test
	public void aFailedDownloadCanBeTriedAgain() {
		host.openHub();
		Dialog dialog = upgradeDialog(true);
		// With the game server stopped the download fails; the button must be enabled again so the
		// user can retry.
		host.gameServer.stop(); // the network goes
		dialog.findViewById(R.id.rkgk_failed_sign_up_recharge_iv).performClick();
		assertTrue(Host.runUntil(() -> ShadowToast.showedToast("下载失败"), 10000));
		assertTrue(dialog.findViewById(R.id.rkgk_failed_sign_up_recharge_iv).isEnabled());
	}

	@Test
	public void aCheckWithinADayOfTheLastKeepsTheDayCountingFromIt() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// 23 hours ago is within a day, so a check still runs but the stored time must not move,
		// keeping the next day counted from the earlier check.
		final long lastChecked = System.currentTimeMillis() - 23 * 3600000L;
		preferences.edit().putLong("checked_upgrade_time", lastChecked).commit();
		host.openHub();
		assertTrue(Host.runUntil(() -> host.gameServer.count("clientupdate.is_updated") > 0, 10000));
		// runUntil returning false after 2 seconds shows no new time was written in that span.
		assertFalse(Host.runUntil(() -> preferences.getLong("checked_upgrade_time", 0) != lastChecked, 2000));
		// false gives no time to wait: only dialogs already shown count, and none may be an
		// UpgradeDialog.
		assertNull(upgradeDialog(false));
	}

	@Test
	public void withTheReminderOffANewVersionIsNotOfferedAgain() {
		Application app = RuntimeEnvironment.getApplication();
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// Two days ago is past the window, so the check runs and stores a new time; with the
		// reminder off no dialog may follow.
		final long lastChecked = System.currentTimeMillis() - 2 * 86400000L;
		preferences.edit().putBoolean("curr_version_upgrade_remind", false).putLong("checked_upgrade_time", lastChecked)
				.commit();
		host.openHub();
		// the check is answered when it keeps its own time
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return preferences.getLong("checked_upgrade_time", lastChecked) != lastChecked;
			}
		}, 10000));
		assertNull(upgradeDialog(false));
	}

	/** The UpgradeDialog once the hub's upgrade check has been answered (run until it shows, if expected). */
	private Dialog upgradeDialog(final boolean expected) {
		final Dialog[] found = new Dialog[1];
		Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog instanceof UpgradeDialog && dialog.isShowing()) {
						found[0] = dialog;
					}
				}
				return found[0] != null;
			}
		}, expected ? 10000 : 0);
		return found[0];
	}
}
