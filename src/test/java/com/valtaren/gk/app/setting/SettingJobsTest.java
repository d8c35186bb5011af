/*
 * Opens SettingActivity through the hub's more button and walks through its tabs against a fresh
 * stub Host. The tests cover the game grid (the installed game launches, the others open their
 * introduce page), checking and sending feedback, the help, upgrade and about tabs, and image
 * loads that arrive for recycled or removed cells. They also cover the engineer code in debug and
 * release builds, a more page recreated by the system, and an upgrade download that is refused.
 * waitFor polls for up to 10 s, and idle runs whatever is queued on the main looper.
 */
package com.valtaren.gk.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.app.game.GameFragment;
import com.valtaren.gk.app.game.GameIntroduceFragment;
import com.valtaren.gk.app.game.MyGameFragment;
import com.valtaren.gk.app.more.MoreContentFragment;
import com.valtaren.gk.model.game.GameInfo;
import com.valtaren.gk.stub.Host;
import com.valtaren.gk.tools.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.Callable;

/** The hall's more button opens the settings, whose tabs show the games, feedback, help, update and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
	private Host host;
	private Application app;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// ImageLoader is a singleton, and one test pauses it; resuming here keeps that state from
		// carrying into the next test.
		ImageLoader.getInstance().resume();
		host.stop();
	}

	@Test
	public void moreOpensTheSettingsAndEachTabShowsItsPage() throws Exception {
		final SettingActivity setting = openSettings();
		final GridView games = (GridView) setting.findViewById(R.id.game_gridview);
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The stub server lists three games.
				return games.getAdapter().getCount() == 3;
			}
		}));

		// This top button opens the feedback page; idle lets that page's fragment attach before
		// its views are used.
		setting.findViewById(R.id.rkgk_topboard_bcoin_botton).performClick();
		idle();
		// An empty feedback is refused with a toast and no request is made.
		setting.findViewById(R.id.rkgk_feedback_submit_btn).performClick();
		assertEquals("请输入反馈内容，再点击提交。", ShadowToast.getTextOfLatestToast());
		text(setting, R.id.rkgk_user_feedback_content_etv).setText("希望多一些比赛");
		text(setting, R.id.rkgk_user_feedback_contact_etv).setText("qq 12345");
		setting.findViewById(R.id.rkgk_feedback_submit_btn).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls the string form of the stub's kept requests so it does not have to walk
				// the array each time.
				return host.gameServer.kept.toString().contains("suggest.submit");
			}
		}));
		assertEquals(1, host.gameServer.count("suggest.submit"));
		JSONObject feedback = null;
		// Keeps the last suggest.submit entry; the count above already shows there is only one.
		for (int i = 0; i < host.gameServer.kept.length(); i++) {
			if ("suggest.submit".equals(host.gameServer.kept.getJSONObject(i).getString("method"))) {
				feedback = host.gameServer.kept.getJSONObject(i);
			}
		}
		assertEquals("希望多一些比赛", feedback.getString("feedback"));
		assertEquals("qq 12345", feedback.getString("contact"));

		setting.findViewById(R.id.rkgk_topboard_bcoin_week_botton).performClick();
		// The second top button shows help, the third shows the upgrade notes, and the bottom
		// button shows about.
		assertTrue(waitFor(shows(setting, R.id.rkgk_help_content_tv, "报名比赛后系统自动匹配对手")));

		setting.findViewById(R.id.rkgk_topboard_match_win_week_botton).performClick();
		assertTrue(waitFor(shows(setting, R.id.upgrade_title_tv, "1.1版新增功能如下：")));

		setting.findViewById(R.id.bottom_about_button).performClick();
		assertTrue(waitFor(shows(setting, R.id.rkgk_about_content_tv, "比比竞技 1.0")));
	}

	@Test
	public void anInstalledGameStartsAndTheOthersAreIntroduced() {
		final SettingActivity setting = openSettings();
		final GridView games = (GridView) setting.findViewById(R.id.game_gridview);
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return games.getAdapter().getCount() == 3;
			}
		}));
		// Game 0 is installed, so tapping it launches Host.GAME_ACTIVITY instead of opening an
		// introduce page.
		games.getAdapter().getView(0, null, games).performClick();
		Intent launched = shadowOf(app).getNextStartedActivity();
		assertEquals(Host.GAME_ACTIVITY, launched.getComponent().getClassName());

		games.getAdapter().getView(1, null, games).performClick();
		// After both taps the introduce page shows the game tapped last, whose address carries
		// appid=1002.
		games.getAdapter().getView(2, null, games).performClick();
		idle();
		GameIntroduceFragment introduce = (GameIntroduceFragment) setting.getSupportFragmentManager()
				.findFragmentByTag("game_introduce");
		assertEquals(host.gameServer.getUrl() + "game/introduce/?appid=1002",
				shadowOf((WebView) ((ViewGroup) introduce.getView()).getChildAt(0)).getLastLoadedUrl());
		final MyGameFragment myGames = (MyGameFragment) setting.getSupportFragmentManager().findFragmentByTag("my_game");
		// only the installed one of the two games
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((GridView) myGames.getView().findViewById(R.id.game_gridview)).getAdapter().getCount() == 1;
			}
		}));
	}

	@Test
	public void aGameCellShowsItsOwnIconAndIconsLoadedLateChangeNothing() throws Exception {
		SettingActivity setting = openSettings();
		final GridView games = (GridView) setting.findViewById(R.id.game_gridview);
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return games.getAdapter().getCount() == 3;
			}
		}));
		// The first game's icon, whose late load the assertions below follow.
		final String first = host.gameServer.getUrl() + "img/rkgk_ingot_icon_nowith_bg.png";
		((GameInfo) games.getAdapter().getItem(0)).getInnerJSONObject().put("icon", first);
		((GameInfo) games.getAdapter().getItem(1)).getInnerJSONObject().put("icon", host.gameServer.getUrl() + "img/rkgk_bcoin_icon.png");
		// A cell for game 1, whose icon is loaded and waited for, so that it is in the memory
		// cache.
		View cell = games.getAdapter().getView(1, null, games);
		final ImageView icon = (ImageView) cell.findViewById(R.id.game_icon_iv);
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return icon.getDrawable() != null;
			}
		}));

		// the cell is recycled for the first game while its icon still loads, then for the second
		ImageLoader.getInstance().pause();
		games.getAdapter().getView(0, cell, games);
		// The recycled cell is cleared for game 0 while that game's icon is still loading.
		assertNull(icon.getDrawable());
		games.getAdapter().getView(1, cell, games);
		// Game 1's icon comes at once from the memory cache, before loading is resumed.
		Bitmap second = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		ImageLoader.getInstance().resume();
		assertTrue(waitFor(loaded(first)));
		idle();
		// Once game 0's load has ended, it does not replace the icon the cell now shows for game
		// 1.
		assertSame(second, ((BitmapDrawable) icon.getDrawable()).getBitmap());

		// the games tab goes while the first game's icon loads again
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().pause();
		games.getAdapter().getView(0, cell, games);
		FragmentManager fm = setting.getSupportFragmentManager();
		// The games tab is removed before that load ends; the test passes if the late load throws
		// nothing.
		fm.beginTransaction().remove(fm.findFragmentByTag(GameFragment.class.getName())).commit();
		fm.executePendingTransactions();
		ImageLoader.getInstance().resume();
		assertTrue(waitFor(loaded(first)));
		idle();
	}

	@Test
	public void theEngineerCodeOpensTheDebugBoxAndItsServerSwitchSavesTheAddress() {
		// A debuggable build is what turns on the engineer code below.
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // a debuggable build
		SettingActivity setting = openSettings();
		setting.findViewById(R.id.rkgk_topboard_bcoin_botton).performClick();
		idle();
		// This feedback text is the engineer code; in a debuggable build it opens the debug box
		// instead of being sent.
		text(setting, R.id.rkgk_user_feedback_content_etv).setText("aaaaaa");
		setting.findViewById(R.id.rkgk_feedback_submit_btn).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		// The box shows the API address the app is using now.
		assertTrue(((TextView) box.findViewById(R.id.engineer_content_tv)).getText().toString()
				.contains("url: " + host.gameServer.getUrl() + "api/"));
		assertTrue(((RadioButton) box.findViewById(R.id.radio2)).isChecked());
		// The engineer code itself was never sent as feedback.
		assertEquals(0, host.gameServer.count("suggest.submit"));

		// setCustomUrl ends the process (System.exit) once the address is saved; the exit is
		// refused here so that the test's JVM lives on.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(noExit);
		try {
			box.findViewById(R.id.radio1).performClick();
			// Reached only if clicking radio1 does not end the process.
			fail();
		} catch (SecurityException exited) {
			assertEquals("exit 0", exited.getMessage());
		} finally {
			// Removed in finally so that later code is not subject to this manager.
			System.setSecurityManager(null);
		}
		// The address for radio1, kept in the CustomUrl preferences before the exit.
		assertEquals("http://api.stg.example/",
				app.getSharedPreferences("CustomUrl", Context.MODE_PRIVATE).getString("url", null));
	}

	@Test
	public void inAReleaseBuildTheEngineerCodeIsSentAsFeedback() {
		SettingActivity setting = openSettings();
		setting.findViewById(R.id.rkgk_topboard_bcoin_botton).performClick();
		idle();
		text(setting, R.id.rkgk_user_feedback_content_etv).setText("aaaaaa");
		setting.findViewById(R.id.rkgk_feedback_submit_btn).performClick();
		// the more page's feedback dialog likewise
		MoreContentFragment.newInstance(MoreContentFragment.MORE_TYPE_FEEDBACK).show(setting.getSupportFragmentManager(), "more");
		idle();
		DialogFragment more = (DialogFragment) setting.getSupportFragmentManager().findFragmentByTag("more");
		((TextView) more.getView().findViewById(R.id.rkgk_user_feedback_content_etv)).setText("aaaaaa");
		more.getView().findViewById(R.id.rkgk_feedback_submit_btn).performClick();
		// One request from the settings page and one from the more dialog.
		assertTrue(waitFor(() -> host.gameServer.count("suggest.submit") == 2));
	}

	@Test
	public void aMorePageRecreatedByTheSystemShowsItsOwnPage() {
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		MoreContentFragment.newInstance(MoreContentFragment.MORE_TYPE_HELP).show(screen.get().getSupportFragmentManager(), "help");
		idle();
		// A second instance with another type, made before the recreate.
		MoreContentFragment.newInstance(MoreContentFragment.MORE_TYPE_ABOUT); // another page made meanwhile
		// The restored help dialog must build its help layout and not the about page made after
		// it.
		screen.recreate();
		idle();
		DialogFragment help = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("help");
		assertNotNull(help.getView().findViewById(R.id.rkgk_help_content_tv));
	}

	@Test
	public void theUpdatePageLeftDuringItsDownloadTellsNothing() {
		MainActivity hub = host.openHub().get();
		hub.findViewById(R.id.bottom_more_button).performClick();
		ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		SettingActivity setting = screen.get();
		// The upgrade tab and its download button, then back before the download ends.
		setting.findViewById(R.id.rkgk_topboard_match_win_week_botton).performClick();
		assertTrue(waitFor(shows(setting, R.id.upgrade_title_tv, "1.1")));
		setting.findViewById(R.id.rkgk_failed_sign_up_recharge_iv).performClick();
		setting.findViewById(R.id.back).performClick();
		// The settings screen is destroyed while the download is still running.
		screen.pause().stop().destroy();
		// the download ends, refused as in the case below, with no page left to tell
		assertFalse(Host.runUntil(() -> ShadowToast.showedToast("下载失败"), 3000));
	}

	@Test
	public void anUpgradeNotSignedLikeTheAppIsRefused() {
		final SettingActivity setting = openSettings();
		setting.findViewById(R.id.rkgk_topboard_match_win_week_botton).performClick();
		assertTrue(waitFor(shows(setting, R.id.upgrade_title_tv, "1.1")));
		// Tapping the remind row turns the remind preference off.
		setting.findViewById(R.id.remaind_always_rl).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("curr_version_upgrade_remind", true));

		// The stub's package fails the signature check, so the download ends in a failure toast.
		setting.findViewById(R.id.rkgk_failed_sign_up_recharge_iv).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "下载失败".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// and it can be tried again
		assertTrue(setting.findViewById(R.id.rkgk_failed_sign_up_recharge_iv).isEnabled());
		// downloaded whole, then deleted, and no installer started
		ProgressBar progress = (ProgressBar) setting.findViewById(R.id.down_pb);
		// The progress bar reached its maximum, so the file was downloaded in full before it was
		// refused.
		assertTrue(progress.getMax() > 0);
		assertEquals(progress.getMax(), progress.getProgress());
		// The refused file has been deleted from the path that FileUtils gives for its address.
		assertFalse(new File(FileUtils.getPath(setting, setting.getUpgrade().getApkUrl())).exists());
		// No installer was started after the refusal.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * The hub's more button must start SettingActivity, and the activity is built from that
	 * intent.
	 */
	private SettingActivity openSettings() {
		MainActivity hub = host.openHub().get();
		hub.findViewById(R.id.bottom_more_button).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, started).setup().get();
	}


	/**
	 * The view can be null before its tab is attached, so the condition treats that as not shown
	 * yet.
	 */
	private static Callable<Boolean> shows(final SettingActivity setting, final int id, final String part) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView view = (TextView) setting.findViewById(id);
				return view != null && view.getText().toString().contains(part);
			}
		};
	}

	/** Whether the image at this address is in the memory cache, as once its load has ended. */
	private static Callable<Boolean> loaded(final String uri) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
					if (key.startsWith(uri + "_")) {
						return true;
					}
				}
				return false;
			}
		};
	}

	/**
	 * Fails at once if the view is missing, rather than with a later NullPointerException.
	 */
	private static TextView text(SettingActivity setting, int id) {
		TextView view = (TextView) setting.findViewById(id);
		assertNotNull(view);
		return view;
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as fragment attachment and click results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean waitFor(Callable<Boolean> condition) {
		// Returns false if the condition does not hold within 10 s, so callers wrap it in
		// assertTrue.
		return Host.runUntil(condition, 10000);
	}
}
