/*
 * Runs BattleClient by itself against BattleServerStub over a loopback socket, with the plain
 * Application so none of the app's start-up runs. setUp starts the stub on a free port, fills the
 * singleton client's player and registers one Events object for every listener role; each test
 * then connects and waits on the events log. Callbacks are posted to the main looper, so waitFor
 * idles it and sleeps to give the socket threads time. tearDown disconnects the client and closes
 * the stub so no connection carries into the next test.
 */
package com.valtaren.gk.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.valtaren.gk.battle.listener.MessageReceivedListener;
import com.valtaren.gk.battle.listener.OnConnectListener;
import com.valtaren.gk.battle.listener.OnLoginListener;
import com.valtaren.gk.battle.listener.RoomStatusUpdateListener;
import com.valtaren.gk.battle.listener.RoomUpdateListener;
import com.valtaren.gk.battle.model.Participant;
import com.valtaren.gk.battle.model.RealTimeMessage;
import com.valtaren.gk.battle.model.Room;
import com.valtaren.gk.battle.model.RoomConfig;
import com.valtaren.gk.io.socket.AbstractPackageSend;
import com.valtaren.gk.io.socket.DataPackageReceive;
import com.valtaren.gk.stub.BattleServerStub;
import com.valtaren.gk.stub.Host;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * BattleClient against the battle server stand-in, over a real socket on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // BattleClient alone, without the app's own start
public class BattleClientTest {
	/**
	 * Created on port 0 so the system picks a free port; getPort gives the one bound.
	 */
	private BattleServerStub server;
	private BattleClient client;
	/**
	 * One recorder for every listener role, so the log shows the order of all callbacks.
	 */
	private final Events events = new Events();

	@Before
	public void setUp() throws Exception {
		server = new BattleServerStub(0);
		BattleClient.init(RuntimeEnvironment.getApplication());
		client = BattleClient.getInstance();
		// The player is filled before connect because the created room's participant must carry
		// these values back.
		client.getPlayer().setRkUid("u1");
		client.getPlayer().setNickname("玩家一");
		client.getPlayer().setAvatar(Uri.parse("http://127.0.0.1/a.png"));
		client.registerOnConnectChangedListener(events);
		client.registerOnLoginListener(events);
		client.registerMessageReceivedListener(events);
	}

	@After
	public void tearDown() {
		client.disConnect();
		server.close();
	}

	@Test
	public void connectsLogsInCreatesRoomSeesPeerAndExchangesData() {
		client.connect("127.0.0.1", server.getPort(), "m1");
		waitFor("login ok");
		// The log must equal these three in this order, so a repeated connect or login callback
		// fails it.
		assertEquals("[preConnect, connected, login ok]", events.log.toString());

		// A null room id with two seats asks the stub for a new room; waiting for full also covers
		// created and the peer's join.
		client.startBattle(new RoomConfig.Builder().setRoomUpdateListener(events).setRoomStatusUpdateListener(events)
				.setRoomId(null).setRoomSeatNum(2).build());
		waitFor("full");
		assertEquals("R1", events.created.getRoomId());
		// The room as created holds only this client, in seat 1; the joined room then has two,
		// with the stub's robot in seat 2.
		assertEquals(1, events.created.getParticipants().size());
		Participant me = events.created.getParticipants().get(0);
		assertEquals("u1", me.getRkUid());
		assertEquals("玩家一", me.getNickname());
		assertEquals("1", me.getSeat_id());

		assertEquals("R1", events.joinedRoom.getRoomId());
		assertEquals(2, events.joinedRoom.getParticipants().size());
		assertEquals(1, events.joined.size());
		assertEquals("2", events.joined.get(0).getSeat_id());
		assertEquals(BattleServerStub.ROBOT_RK_UID_PREFIX + "2", events.joined.get(0).getRkUid());
		assertEquals(2, events.full.getParticipants().size());

		// The other seat answers user data with the same bytes, sent from its own seat.
		client.sendMessage(new byte[] { 7, 0, 9 }, "R1", null);
		waitFor("message");
		assertEquals(BattleServerStub.ROBOT_RK_UID_PREFIX + "2", events.message.getRkUid());
		assertArrayEquals(new byte[] { 7, 0, 9 }, events.message.getMessageData());
	}

	@Test
	public void refusedConnectionReachesOnConnectionFail() throws Exception {
		// Binding and then closing a socket yields a port nobody listens on, so the connect is
		// refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		client.connect("127.0.0.1", port, "m1");
		waitFor("fail");
		// After a refused connect only the failure may follow preConnect: no connected or
		// disconnected entry.
		assertEquals("[preConnect, fail]", events.log.toString());
	}

	@Test
	public void serverClosingTheSocketReachesOnDisconnectedOnce() throws Exception {
		// workers left by other classes' connections are not this connection's
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		client.connect("127.0.0.1", server.getPort(), "m1");
		waitFor("login ok");
		server.closeConnections();
		waitFor("disconnected");
		client.disConnect();
		// the socket's workers, which report the close, have all stopped
		assertTrue(Host.runUntil(() -> Host.noThread(before, DataPackageReceive.class, AbstractPackageSend.class), 5000));
		// Idling after the workers stop flushes any callback they posted, so a second disconnected
		// would reach the log.
		shadowOf(Looper.getMainLooper()).idle();
		// Comparing the whole log proves onDisconnected came once, though both the server's close
		// and disConnect happened.
		assertEquals("[preConnect, connected, login ok, disconnected]", events.log.toString());
	}

	@Test
	public void refusedLoginReachesOnLoginFailedWithItsMessage() {
		// The stub refuses with this cause, and the listener must receive that text unchanged.
		server.refuseLogins("比赛已结束");
		client.connect("127.0.0.1", server.getPort(), "m1");
		waitFor("login failed: 比赛已结束");
	}

	/** Idles the main looper, where BattleHelper posts every callback, until the event is seen. */
	private void waitFor(String event) {
		// At most 500 rounds of idle plus 10 ms sleep, about 5 s, before the assert reports the
		// whole log.
		for (int i = 0; i < 500 && !events.log.contains(event); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(event + " not in " + events.log, events.log.contains(event));
	}

	private static class Events implements OnConnectListener, OnLoginListener, MessageReceivedListener,
			RoomUpdateListener, RoomStatusUpdateListener {
		/**
		 * Every callback appends here; tests compare the whole list or look for one entry.
		 */
		final List<String> log = new ArrayList<String>();
		/**
		 * The last room each callback saw, kept for the asserts after waitFor.
		 */
		Room created, joinedRoom, full;
		List<Participant> joined;
		RealTimeMessage message;

		public void preConnect() {
			log.add("preConnect");
		}

		public void onConnectSuccess() {
			log.add("connected");
		}

		public void onConnectionFail() {
			log.add("fail");
		}

		public void onDisconnected() {
			log.add("disconnected");
		}

		public void onLoginSuccess() {
			log.add("login ok");
		}

		public void onLoginFailed(String cause) {
			log.add("login failed: " + cause);
		}

		public void onMessageReceived(RealTimeMessage message) {
			this.message = message;
			log.add("message");
		}

		public void onRoomCreated(Room room) {
			created = room;
			log.add("created");
		}

		public void onRoomCreateFailed(String reason) {
			log.add("create failed: " + reason);
		}

		public void onLeftRoom(String room_id) {
			log.add("left");
		}

		public void onRoomFull(Room room) {
			full = room;
			log.add("full");
		}

		public void onPeerJoined(Room room, List<Participant> participants) {
			joinedRoom = room;
			joined = participants;
			log.add("joined");
		}

		public void onPeerLeft(Room room, List<Participant> participants) {
			log.add("peer left");
		}
	}
}
