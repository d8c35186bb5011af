/*
 * Opens the hub through the Host stub, marks a game running and taps the third match of the hall's
 * first pager page, then waits until a CompliancePrepare start is seen. It builds that screen from
 * the captured intent and presses its back button twice. After the first press it chooses
 * continue, which must close the dialog and keep the screen. After the second it chooses back to
 * hall, which must finish the screen, send match.sign_out exactly once to the stub server and
 * start MainActivity.
 */
package com.valtaren.gk.app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.stub.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * DialogBackToHall, a class from another version, where a running job reaches it: the back button
 * of the compliance match's prepare screen asks first; continue stays, back to the hall signs out
 * and leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogBackToHallTest {
	/**
	 * A fresh Host for each test, stopped in tearDown so no server state or counts carry over.
	 */
	private Host host;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void leavingTheCompliancePrepareScreenIsConfirmedFirst() {
		MainActivity hub = host.openHub().get();
		host.gameRunning();
		// the compliance match is the third of the hall's first page
		hub.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":0").getView()
				.findViewById(R.id.match_item3).performClick();
		// A one-element array so the anonymous Callable can hand back the intent it found.
		final Intent[] started = new Intent[1];
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(app).getNextStartedActivity();
				// getNextStartedActivity removes each intent it returns, so every poll discards
				// one non-matching start until the CompliancePrepare one turns up.
				return started[0] != null && CompliancePrepare.class.getName().equals(started[0].getComponent().getClassName());
			}
		}, 10000));
		// Robolectric records started activities without launching them, so the test builds the
		// screen itself from the captured intent.
		final CompliancePrepare prepare = Robolectric.buildActivity(CompliancePrepare.class, started[0]).setup().get();

		prepare.findViewById(R.id.back_btn).performClick();
		// The most recently created dialog; the back press must have made it a DialogBackToHall.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof DialogBackToHall);
		ask.findViewById(R.id.continue_game).performClick();
		assertFalse(ask.isShowing());
		// A prepare screen that is not finishing shows that continue closed only the dialog.
		assertFalse(prepare.isFinishing());

		prepare.findViewById(R.id.back_btn).performClick();
		// Fetched again in case the second back press created a new dialog instance.
		ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.back_to_hall).performClick();
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both conditions are polled together because the sign-out may go out
				// asynchronously; a count of exactly 1 also catches a doubled sign-out.
				return prepare.isFinishing() && host.gameServer.count("match.sign_out") == 1;
			}
		}, 10000));
		// The next start after leaving must be the hall's MainActivity.
		Intent hall = shadowOf(app).getNextStartedActivity();
		assertNotNull(hall);
		assertEquals(MainActivity.class.getName(), hall.getComponent().getClassName());
	}

}
