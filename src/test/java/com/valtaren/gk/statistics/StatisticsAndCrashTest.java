/*
 * Checks what the app reports to the stub game server. Starting the match activity through
 * GKClient sends a statistics.client_log with event login and an empty rk_uid. An uncaught
 * exception on a background thread sends an exception.upload whose text names the thread, the
 * exception and its stack frame. kept polls the server's record of calls until the method appears,
 * then returns the last matching entry.
 */
package com.valtaren.gk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtaren.gk.GKClient;
import com.valtaren.gk.stub.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The game's start of the hub is logged (statistics.client_log), and a crash on any thread
 * is reported (CrashHandler, installed at app start -> exception.upload).
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsAndCrashTest {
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
	public void theGamesStartOfTheHubIsLoggedEvenBeforeAnyLogin() throws Exception {
		// No login has happened yet, which is why the logged rk_uid is an empty string.
		GKClient.getInstance().startGKActivity(GKClient.GK_ACTIVITY_MATCH_FLAG);
		JSONObject log = kept("statistics.client_log");
		assertEquals("login", log.getString("event_id"));
		assertEquals("", log.getString("rk_uid"));
	}

	@Test
	public void aCrashOnAnyThreadIsReported() throws Exception {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("boom in the worker");
			}
		}, "worker");
		worker.start();
		// join waits up to 10 s for the worker to die after its uncaught exception has been handed
		// to the installed handler.
		worker.join(10000);
		JSONObject report = kept("exception.upload");
		assertEquals("2", report.getString("excpetion_type"));
		String text = report.getString("exception_str");
		assertTrue(text, text.contains("thread: worker") && text.contains("IllegalStateException: boom in the worker"));
		// The Runnable is the first anonymous class in this test class, so its frame is named with
		// $1.
		assertTrue(text, text.contains("at " + getClass().getName() + "$1.run"));
	}

	/** What the server stand-in kept of the method's last call. */
	private JSONObject kept(final String method) throws Exception {
		// Uploads are asynchronous, so the test polls for up to 10 s until an entry for the method
		// exists.
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return find(method) != null;
			}
		}, 10000));
		return find(method);
	}

	/**
	 * Scans every kept entry and overwrites found on each match, so the last call wins; gives null
	 * when none matches.
	 */
	private JSONObject find(String method) throws Exception {
		JSONObject found = null;
		for (int i = 0; i < host.gameServer.kept.length(); i++) {
			if (method.equals(host.gameServer.kept.getJSONObject(i).optString("method"))) {
				found = host.gameServer.kept.getJSONObject(i);
			}
		}
		return found;
	}
}
