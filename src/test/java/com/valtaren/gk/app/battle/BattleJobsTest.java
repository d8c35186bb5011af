/*
 * Drives the PK match end to end against two stubs: host.gameServer for HTTP methods and
 * host.battleServer for the battle socket. signUpForPk clicks sign-up in the hall and opens
 * MatchingActivity, the match starts the game's activity, and the test then binds
 * BattleClientService as the game would, exchanges scores with the robot opponent, submits a
 * result and follows FreeMatchResultActivity's buttons. Other cases leave before the start, drop
 * the connection, refuse the login, replace a leaving opponent and toggle the in-game overlays as
 * the game comes to the front. waitForStarted waits by running the device's looper;
 * waitForRequests only sleeps while the stub counts requests.
 */
package com.valtaren.gk.app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.gk.BattleClientService;
import com.valtaren.gk.IBattleClient;
import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.battle.BattleCenter;
import com.valtaren.gk.battle.BattleClient;
import com.valtaren.gk.battle.BattleData;
import com.valtaren.gk.battle.floatwindow.ForGroundListener;
import com.valtaren.gk.stub.BattleServerStub;
import com.valtaren.gk.stub.Host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The PK match from the hall through the game to the result, leaving and losing it, the in-game overlays. */
@RunWith(RobolectricTestRunner.class)
public class BattleJobsTest {
	/**
	 * The robot opponent's uid: the stub's robot prefix followed by "2".
	 */
	private static final String ROBOT = BattleServerStub.ROBOT_RK_UID_PREFIX + "2";
	private Host host;
	private MainActivity hub;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		host = new Host();
		hub = host.openHub().get();
		// With the game behind the hall the overlays stay hidden until a case brings it to the
		// front.
		host.gameOnTop(false); // the game runs behind the hall
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void freeMatchFromTheHallThroughTheGameToTheResultAndAgain() throws Exception {
		MatchingActivity matching = signUpForPk(hub);
		// The game is started with the start flag and a bundle naming its package; by then
		// match.start_battle has been sent once and the matching screen is finishing.
		Intent game = waitForStarted(Host.GAME_ACTIVITY);
		assertEquals(BattleServerStub.ROBOT_NICKNAME, text(matching, R.id.oponent_nickname));
		// The opponent's IQ record is asked for with the robot's uid.
		assertEquals(ROBOT, host.gameServer.last("user.get_record_iq").get("player_uid"));
		assertTrue(game.getBooleanExtra("rkgk_flag_start_game", false));
		assertEquals(Host.GAME_PACKAGE, game.getBundleExtra("rkgk_flag_start_game_param").getString("packagename"));
		assertEquals(1, host.gameServer.count("match.start_battle"));
		assertTrue(matching.isFinishing());

		// Binding the service as the game does gives the IBattleClient interface over the app's
		// battle state in this process.
		IBattleClient client = bindAsTheGame();
		String me = client.getPlayer();
		String room = client.getRoomID();
		// Participants come back as JSON with a data array holding two seats: this player first,
		// then the robot.
		JSONArray seats = new JSONObject(client.getParticipants()).getJSONArray("data");
		assertEquals(2, seats.length());
		assertEquals(me, seats.getJSONObject(0).getString("uid"));
		assertEquals(ROBOT, seats.getJSONObject(1).getString("uid"));
		// After registering, the robot's reply to score 1 reaches the game, which
		// host.gameReceived records as the robot's uid, a colon and the score.
		client.registerGameInfo(new String[] { Host.GAME_PACKAGE, Host.GAME_ACTIVITY });
		client.sendMyScore("1".getBytes(), room, null);
		assertTrue(Host.runUntil(() -> host.gameReceived.contains(ROBOT + ": 1"), 5000));

		// 1 against 3 is a loss, so the result screen must build its lose view.
		client.submitBattleScore("{\"my_score\":1,\"opponent_score\":3}");
		// The result views animate for as long as they show: frames only as the test runs the clock.
		ShadowChoreographer.setPaused(true);
		ActivityController<FreeMatchResultActivity> screen = Robolectric.buildActivity(FreeMatchResultActivity.class,
				waitForStarted(FreeMatchResultActivity.class.getName())).setup();
		FreeMatchResultActivity result = screen.get();
		assertNotNull(result.mLoseView);
		// The free result is fetched with the room id as battle_id.
		assertEquals(room, host.gameServer.last("match.get_free_result").get("battle_id"));

		// Continue signs up again, making the second match.sign_up, and opens a new
		// MatchingActivity.
		result.findViewById(20001).performClick(); // continue
		waitForStarted(MatchingActivity.class.getName());
		assertEquals(2, host.gameServer.count("match.sign_up"));
		assertTrue(result.isFinishing());
		screen.pause().stop().destroy(); // as the device ends a finished screen
	}

	@Test
	public void aWinShowsTheWinViewAndBackReturnsToTheHall() throws Exception {
		signUpForPk(hub);
		waitForStarted(Host.GAME_ACTIVITY);
		// 3 against 1 is a win, so the win view is built instead.
		bindAsTheGame().submitBattleScore("{\"my_score\":3,\"opponent_score\":1}");
		ShadowChoreographer.setPaused(true); // as above
		ActivityController<FreeMatchResultActivity> screen = Robolectric.buildActivity(FreeMatchResultActivity.class,
				waitForStarted(FreeMatchResultActivity.class.getName())).setup();
		FreeMatchResultActivity result = screen.get();
		assertNotNull(result.mWinView);

		// Back to the hall starts MainActivity; the free sign-out is only awaited once the screen
		// has been destroyed.
		result.findViewById(20002).performClick(); // back to the hall
		waitForStarted(MainActivity.class.getName());
		assertTrue(result.isFinishing());
		screen.pause().stop().destroy(); // as the device ends a finished screen: the bursts stop
		waitForRequests("match.free_sign_out", 1);
	}

	@Test
	public void backBeforeTheGameStartsSignsOutAndReturnsToTheHall() throws Exception {
		MatchingActivity matching = signUpForPk(hub);
		// Back arrives as an ACTION_UP key event on the matching screen before any game starts.
		matching.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitForStarted(MainActivity.class.getName());
		assertTrue(matching.isFinishing());
		waitForRequests("match.free_sign_out", 1);
		// disconnectInitiative marks the disconnect as the app's own; it must be reset once
		// handled, and the final assert checks that no disconnect toast was shown for it.
		assertTrue(Host.runUntil(() -> !BattleCenter.disconnectInitiative, 5000)); // consumed by the disconnect
		// Two seconds covers the start a joined opponent would set off; after the sign-out no
		// match.start_battle may follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the start a joined opponent sets off
		assertEquals(0, host.gameServer.count("match.start_battle"));
		assertNotEquals(app.getString(R.string.rkgk_socket_server_disconnect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aConnectionDroppedInBattleReturnsToTheHallWithATip() {
		signUpForPk(hub);
		waitForStarted(Host.GAME_ACTIVITY);
		assertTrue(BattleCenter.isBattleStarted);
		// Closing the stub's sockets mid-battle must bring back the hall with the disconnect toast
		// and clear isBattleStarted.
		host.battleServer.closeConnections();
		waitForStarted(MainActivity.class.getName());
		assertEquals(app.getString(R.string.rkgk_socket_server_disconnect), ShadowToast.getTextOfLatestToast());
		assertFalse(BattleCenter.isBattleStarted);
	}

	@Test
	public void aRefusedLoginSignsOutAndAnUnreachableServerIsTold() throws Exception {
		// The battle stub refuses logins with this reason; the matching screen finishes, the hall
		// returns and the match is signed out.
		host.battleServer.refuseLogins("比赛已结束");
		MatchingActivity matching = signUpForPk(hub);
		waitForStarted(MainActivity.class.getName());
		assertTrue(matching.isFinishing());
		waitForRequests("match.free_sign_out", 1);

		// With the battle server closed a second sign-up can't connect, and the connect-failed
		// toast shows.
		host.battleServer.close();
		signUpForPk(hub);
		assertTrue(Host.runUntil(() -> app.getString(R.string.rkgk_connect_socket_server_failed).equals(
				ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void anOpponentLeavingBeforeTheStartIsReplacedInANewRoom() throws Exception {
		final MatchingActivity matching = signUpForPk(hub);
		// Waits until the robot is shown as opponent so the players leave after matching and
		// before the start.
		assertTrue(Host.runUntil(() -> BattleServerStub.ROBOT_NICKNAME.equals(text(matching, R.id.oponent_nickname)), 5000));
		host.battleServer.playersLeave();
		// The replacement happens in a new room: start_battle is sent once, for room R2, with two
		// participants.
		waitForStarted(Host.GAME_ACTIVITY);
		assertEquals(1, host.gameServer.count("match.start_battle"));
		assertEquals("R2", host.gameServer.last("match.start_battle").get("battle_id"));
		assertEquals(2, BattleData.getInstance().getCurrentRoom().getParticipants().size());
	}

	@Test
	public void inGameOverlaysShowTheScoresOverTheGame() throws Exception {
		signUpForPk(hub);
		waitForStarted(Host.GAME_ACTIVITY);
		IBattleClient client = bindAsTheGame();
		// Shows the overlays with 3 against 1, then brings the game to the front; each score is
		// drawn with a drawable per number, checked through the resource it was created from.
		client.setFloatWindowVisiable(true);
		client.updataFloatWindowScore(3, 1);
		host.gameOnTop(true);
		final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		assertTrue(Host.runUntil(() -> overlay(wm, R.id.battle_rank_pop) != null, 5000));
		View battleRank = overlay(wm, R.id.battle_rank_pop);
		assertEquals(View.VISIBLE, battleRank.findViewById(R.id.battle_rank_pop).getVisibility());
		assertEquals(R.drawable.rkgk_battle_rank_window_num_3, shadowOf(
				((ImageView) battleRank.findViewById(R.id.my_score)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.rkgk_battle_rank_window_num_1, shadowOf(
				((ImageView) battleRank.findViewById(R.id.oponent_score)).getDrawable()).getCreatedFromResId());
		// the match rank list is for non-free matches
		assertEquals(View.GONE, overlay(wm, R.id.match_rank_pop).findViewById(R.id.match_rank_pop).getVisibility());

		// With the game behind, both overlay windows are removed from the window manager.
		host.gameOnTop(false);
		assertTrue(Host.runUntil(() -> overlay(wm, R.id.battle_rank_pop) == null, 5000));
		assertNull(overlay(wm, R.id.match_rank_pop));
		// Disabling stops the foreground listener: the case waits until no ForGroundListener
		// thread is left, and the kept rank view is hidden.
		client.disableFloatWindow(true);
		assertTrue(Host.runUntil(() -> Host.noThread(ForGroundListener.class), 5000));
		assertEquals(View.GONE, battleRank.findViewById(R.id.battle_rank_pop).getVisibility());
		// enabled again, they follow the game again; a player without an avatar has the default one
		BattleClient.getInstance().getPlayer().setAvatar(null);
		client.disableFloatWindow(false);
		host.gameOnTop(true);
		assertTrue(Host.runUntil(() -> overlay(wm, R.id.battle_rank_pop) != null, 5000));
		assertEquals(R.drawable.rkgk_default_avatar, shadowOf(
				((ImageView) battleRank.findViewById(R.id.my_avatar)).getDrawable()).getCreatedFromResId());
		client.disableFloatWindow(true);
		assertTrue(Host.runUntil(() -> Host.noThread(ForGroundListener.class), 5000));
	}

	@Test
	public void aGameThatLeavesWithoutItsScoreIsReleased() throws Exception {
		signUpForPk(hub);
		waitForStarted(Host.GAME_ACTIVITY);
		// Created and later destroyed by the test, standing for a game that leaves without
		// submitting its score.
		ServiceController<BattleClientService> service = Robolectric.buildService(BattleClientService.class).create();
		IBattleClient.Stub.asInterface(service.get().onBind(new Intent()))
				.registerGameInfo(new String[] { Host.GAME_PACKAGE, Host.GAME_ACTIVITY });
		assertTrue(Host.runUntil(() -> BattleClientService.mDataReceiveService != null, 5000));
		// One connection fewer must remain after destroy, still after a second of heartbeats, so
		// the receiver stays unbound.
		int bound = shadowOf(app).getBoundServiceConnections().size();
		service.destroy();
		// a few heartbeats' time: the game's receiver stays released
		Host.runUntil(() -> false, 1000);
		assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void theLoseViewBuildsFromALayoutFileWithoutAResult() {
		ShadowChoreographer.setPaused(true); // as above
		// The null AttributeSet matches the constructor a layout inflater calls; the view must
		// still build its continue button with no result.
		FreeResultLoseView lose = new FreeResultLoseView(hub, (AttributeSet) null); // as a layout file builds it
		assertNotNull(lose.findViewById(20001));
	}

	/**
	 * Each call creates a new service instance and wraps its binder in process through the stub's
	 * asInterface.
	 */
	private IBattleClient bindAsTheGame() {
		return IBattleClient.Stub.asInterface(Robolectric.buildService(BattleClientService.class).create().get()
				.onBind(new Intent()));
	}

	/** The window holding the view of that id, or null. */
	private static View overlay(WindowManager wm, int id) {
		// The shadow lists every root view added to the window manager; the first one holding the
		// id is that overlay window.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view.findViewById(id) != null) {
				return view;
			}
		}
		return null;
	}

	/** Clicks the PK match's sign-up button in the hall and opens the matching screen it starts. */
	private MatchingActivity signUpForPk(MainActivity hall) {
		// Finds the PK match's title anywhere in the hall, then climbs parents until one holds a
		// sign-up button: that match's list item.
		View item = title(hall.getWindow().getDecorView(), "PK赛");
		while (item.findViewById(R.id.signup_btn) == null) {
			item = (View) item.getParent();
		}
		item.findViewById(R.id.signup_btn).performClick();
		// The started intent is only recorded, so the matching screen is built and set up here
		// from it.
		return start(MatchingActivity.class, waitForStarted(MatchingActivity.class.getName()));
	}

	private static View title(View view, String text) {
		// Depth-first search returning the first TextView whose text matches exactly, or null when
		// none does.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = title(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the device until an activity of that class is started, skipping others. */
	private Intent waitForStarted(final String className) {
		final Intent[] found = new Intent[1];
		assertTrue(className, Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Drains every started intent on each poll so others are skipped, keeping the last
				// match; intents without a component are passed over.
				for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
					if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
						found[0] = next;
					}
				}
				return found[0] != null;
			}
		}, 20000));
		return found[0];
	}

	/** Waits (without running the device) until the server has had that many requests of a method. */
	private void waitForRequests(String method, int n) throws InterruptedException {
		// Up to 250 sleeps of 20 ms, about 5 seconds, then asserts the exact count, so extra
		// requests fail too.
		for (int i = 0; i < 250 && host.gameServer.count(method) < n; i++) {
			Thread.sleep(20);
		}
		assertEquals(n, host.gameServer.count(method));
	}

	/**
	 * Fails with an exception if the id is missing or isn't a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
