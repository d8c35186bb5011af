/*
 * Drives MainActivity through Host. With the last showing stored two days back, the hot-event
 * fragment appears at start, loads the first event page and shows its button texts. A close from
 * the page's script on another thread removes the fragment. A second start, with the showing now
 * recent, leaves the fragment away once the server's answer has arrived.
 */
package com.valtaren.gk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.Button;

import com.valtaren.gk.R;
import com.valtaren.gk.stub.Host;
import com.valtaren.gk.webviewinterface.WebViewInterface;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hot-event pages, shown at start once their interval has passed, closed by the page. */
@RunWith(RobolectricTestRunner.class)
public class HotEventTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	@After
	public void tearDown() {
		// Stops the host after every test, whether it passed or not.
		host.stop();
	}

	@Test
	public void eventsShowAtStartWhenTheirIntervalHasPassedAndThePageClosesThem() throws Exception {
		// last shown two days ago (server time, ms); the stand-in's interval is one day
		RuntimeEnvironment.getApplication().getSharedPreferences("hotEvent", Context.MODE_PRIVATE).edit()
				.putLong("hot_event_last_time", System.currentTimeMillis() - 2 * 86400000L).commit();
		final MainActivity hub = host.openHub().get();
		// The fragment and its view appear some time after openHub returns, so the test waits
		// until both exist.
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return hotEvent(hub) != null && hotEvent(hub).getView() != null;
			}
		}, 10000));
		final Fragment events = hotEvent(hub);
		assertEquals("新手活动", ((Button) events.getView().findViewById(R.id.btn1)).getText().toString());
		assertEquals(hub.getString(R.string.rkgk_hot_event_wait),
				((Button) events.getView().findViewById(R.id.btn4)).getText().toString());
		WebView page = (WebView) events.getView().findViewById(R.id.webview);
		// The WebView's last load should be the first event's page on the test game server.
		assertEquals(host.gameServer.getUrl() + "event/1", shadowOf(page).getLastLoadedUrl());

		// the page's script calls Android.close() on the WebView's own thread
		final WebViewInterface android = (WebViewInterface) shadowOf(page).getJavascriptInterface("Android");
		Thread script = new Thread(new Runnable() {
			@Override
			public void run() {
				android.close();
			}
		});
		script.start();
		// join makes sure close has posted its task before the test waits for that task to run on
		// the main thread.
		script.join();
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return hotEvent(hub) == null;
			}
		}, 10000));

		// shown just now: the next start, once it has the server's answer, leaves them closed
		hub.finish();
		final MainActivity again = host.openHub().get();
		// mHotEvent is private, so it is read by reflection. Once it is set, the server has
		// answered.
		final Field answer = MainActivity.class.getDeclaredField("mHotEvent");
		answer.setAccessible(true);
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return answer.get(again) != null;
			}
		}, 10000));
		// Runs every task still queued on the main looper, so any showing the answer could trigger
		// has already happened before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(hotEvent(again));
	}


	private static Fragment hotEvent(MainActivity hub) {
		// The activity adds the hot-event fragment under this tag.
		return hub.getSupportFragmentManager().findFragmentByTag("hotEvent");
	}
}
