/*
 * Points the app's HTTP base address at a local port with no listener, posts a request through
 * GKHttpWrapper, and checks that the callback's onFailure receives -1 instead of the call hanging
 * or reporting success.
 */
package com.valtaren.gk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.stub.Host;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GKHttpWrapper's requests report their outcome to the caller's callback. */
@RunWith(RobolectricTestRunner.class)
public class GKHttpWrapperTest {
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
	public void aPostThatCannotReachTheServerReportsAFailure() throws Exception {
		// Binding port 0 lets the OS pick a free port, and closing it right away leaves a port
		// that refuses connections.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		host.pointAppAt("http://127.0.0.1:" + port + "/");
		// The slot stays null until onFailure runs, which is what runUntil polls for.
		final Integer[] failed = new Integer[1];
		GKHttpWrapper.post(new RequestParams("method", "suggest.submit"), GacRestObject.class,
				new RestCallback<GacRestObject>() {
					@Override
					public void onSuccess(GacRestObject result) {
					}

					@Override
					public void onFailure(int restCode, Throwable throwable) {
						failed[0] = restCode;
					}
				});
		// The callback arrives asynchronously, so the test polls for up to 10 s.
		assertTrue(Host.runUntil(() -> failed[0] != null, 10000));
		assertEquals(Integer.valueOf(-1), failed[0]);
	}
}
