/*
 * Drives the hub (MainActivity) under Robolectric against the stub Host, which is built fresh
 * before each case and stopped after it. The cases cover the client call that starts the hub by
 * flag, the first open that logs a guest in and fills the hall, reuse of a saved login, the
 * failure path when the server can't be reached, a launcher start with no stored game, and the
 * home key after the hall has moved to another screen. Server-side effects are checked by counting
 * requests per method on host.gameServer.
 */
package com.valtaren.gk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valtaren.gk.GKClient;
import com.valtaren.gk.R;
import com.valtaren.gk.app.setting.SettingActivity;
import com.valtaren.gk.exception.GacException;
import com.valtaren.gk.stub.Host;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app starts, and a game opens the hub, which logs the guest in and shows the hall. */
@RunWith(RobolectricTestRunner.class)
public class HubStartTest {
	/**
	 * Created in setUp and stopped in tearDown, so each case gets its own servers and request
	 * counts never carry over between cases.
	 */
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void startGKActivityOpensTheHubForItsFlagsOnly() {
		Application app = RuntimeEnvironment.getApplication();
		// One past GK_ACTIVITY_MORE_FLAG is accepted and reaches MainActivity as index 5; 6 is
		// refused with a GacException carrying the not-exist string resource.
		GKClient.getInstance().startGKActivity(GKClient.GK_ACTIVITY_MORE_FLAG + 1);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(5, started.getIntExtra("index", -1));
		try {
			GKClient.getInstance().startGKActivity(6);
			fail();
		} catch (GacException e) {
			assertEquals(app.getString(R.string.rkgk_activity_not_exist), e.getMessage());
		}
	}

	@Test
	public void gameOpensTheHubAndTheGuestSeesTheHall() {
		// The header is read straight away, so openHub has to return only after the guest login
		// and the hall data have arrived.
		MainActivity hub = host.openHub().get();
		assertEquals("游客1", text(hub, R.id.nickname_tv));
		assertEquals("300", text(hub, R.id.bcoin_tv));
		assertEquals("即时赛", MainActivity.matchList.get(0).getMatchName());
		// three matches a page
		assertEquals(2, ((ViewPager) hub.findViewById(R.id.vPager)).getAdapter().getCount());
		// The first open logs in exactly once, whatever else the hall loads.
		assertEquals(1, host.gameServer.count("login.auth"));
		assertTrue(host.gameServer.count("game.add_game") > 0);
	}

	@Test
	public void aSavedLoginIsReusedAndAFailedOneClosesTheHub() throws Exception {
		// Finishing and reopening must reuse the stored login: login.auth stays at 1 and the same
		// guest name shows.
		host.openHub().get().finish();
		MainActivity again = host.openHub().get();
		assertEquals(1, host.gameServer.count("login.auth"));
		assertEquals("游客1", text(again, R.id.nickname_tv));

		// Clearing data_center drops the saved login, so the next open has to log in over the
		// network.
		RuntimeEnvironment.getApplication().getSharedPreferences("data_center", Context.MODE_PRIVATE).edit().clear()
				.commit();
		// Port 0 makes the OS pick a free port; closing the socket at once leaves a port nothing
		// listens on, so every request to it fails to connect.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		host.pointAppAt("http://127.0.0.1:" + port + "/");
		final MainActivity failed = Robolectric.buildActivity(MainActivity.class, host.hubIntent()).setup().get();
		// Polls for up to 20 seconds until the hub finishes itself; on failure it shows the retry
		// toast and never adds the pager.
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return failed.isFinishing();
			}
		}, 20000));
		assertEquals("加载数据失败，请重试...", ShadowToast.getTextOfLatestToast());
		assertFalse(failed.findViewById(R.id.vPager) != null);
	}

	@Test
	public void aLastGameWithoutAppidStillLeadsToTheHall() {
		Application app = RuntimeEnvironment.getApplication();
		// a game that gives no appid: the server keeps "package|activity|"
		Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("gameInfos",
				new String[] { Host.GAME_PACKAGE, Host.GAME_ACTIVITY, "" })).setup();
		// The first start only has to reach the server, so the case waits until user.get_last_game
		// has been asked once before moving on.
		assertTrue(Host.runUntil(() -> host.gameServer.count("user.get_last_game") == 1, 20000));
		// then the hub opens from the launcher on a device with no game stored
		app.getSharedPreferences("data_center", Context.MODE_PRIVATE).edit().remove("gamePackage").commit();
		// Built with no intent, as from the launcher, and with gamePackage removed, the hub has no
		// stored game and must ask the server again; the hall must still appear and the request
		// count reaches 2.
		final MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Host.runUntil(() -> hub.findViewById(R.id.vPager) != null, 20000));
		assertEquals(2, host.gameServer.count("user.get_last_game"));
	}

	@Test
	public void homeIsStillPassedToTheGameAfterGoingToAnotherScreen() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> hall = host.openHub();
		// The more button starts SettingActivity; pausing, building that screen, then stopping
		// follows the device's order, so the hall is stopped when the home key arrives.
		hall.get().findViewById(R.id.bottom_more_button).performClick();
		// the device stops the hall after the next screen shows
		hall.pause();
		Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		hall.stop();
		// The broadcast is delivered only when the main looper is idled; the hub must still pass
		// it on as com.valtaren.key.home although the hall is stopped.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.valtaren.key.home".equals(i.getAction())));
	}


	/**
	 * Fails the case with an exception if the id is missing or isn't a TextView.
	 */
	private static String text(MainActivity hub, int id) {
		return ((TextView) hub.findViewById(id)).getText().toString();
	}
}
