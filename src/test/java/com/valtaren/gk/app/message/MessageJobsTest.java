/*
 * Follows the message flow through the Host stub server. The first test reads the hub's scheduled
 * alarm, runs MessageService from its intent and waits for the unread badge to read 2. It then
 * opens the list for result, taps a row to load its detail fragment and hands the list's result
 * back to the hub, which must hide the badge. Other tests drive PullView with hand-made touch
 * events: a long drag must fetch the list again, and a short one must only move the content and
 * show the last-updated line. The last test checks that a recycled row does not keep another
 * sender's avatar. showList builds the list screen and waits for its two rows.
 */
package com.valtaren.gk.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.model.message.MessageResult;
import com.valtaren.gk.stub.Host;
import com.valtaren.gk.widget.PullView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

/**
 * The hall's alarm starts MessageService, whose messages make the unread badge; the message
 * button opens the list (pull to refresh, a row opens its page), and coming back clears the badge.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	private Host host;
	private Application app;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void theFetchedMessagesShowAsUnreadUntilTheListIsOpened() {
		MainActivity hub = host.openHub().get();
		final TextView badge = (TextView) hub.findViewById(R.id.unread_message_count_tv);
		assertEquals(View.INVISIBLE, badge.getVisibility());

		// the alarm the hall set goes off
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The alarm's PendingIntent keeps the intent it was made with; it must target
		// MessageService.
		Intent fetch = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(MessageService.class.getName(), fetch.getComponent().getClassName());
		// Runs the service by hand with flags 0 and start id 1, as the alarm would start it.
		Robolectric.buildService(MessageService.class, fetch).create().startCommand(0, 1);
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE;
			}
		}, 10000));
		// The stub's two messages give a badge of 2, the same two rows showList waits for.
		assertEquals("2", badge.getText().toString());

		hub.findViewById(R.id.message_iv).performClick();
		// The hub starts the list for a result; the same intent is passed back in receiveResult
		// below.
		Intent open = shadowOf(hub).getNextStartedActivityForResult().intent;
		MessageActivity messages = showList(open);
		ListView list = (ListView) messages.findViewById(R.id.home_listview);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("活动通知", ((TextView) row.findViewById(R.id.nickname_tv)).getText().toString());
		row.performClick();
		// Runs the posted transaction that adds the detail fragment.
		shadowOf(Looper.getMainLooper()).idle();
		MessageDetailFragment detail = (MessageDetailFragment) messages.getSupportFragmentManager()
				.findFragmentByTag("message_detail");
		assertNotNull(detail);
		// The detail's url is the stub server's url plus message/2, the second row's page.
		assertEquals(host.gameServer.getUrl() + "message/2", detail.getArguments().getString("url"));

		messages.finish();
		// Robolectric does not pass results back by itself, so the list's result code is handed to
		// the hub by hand.
		shadowOf(hub).receiveResult(open, shadowOf(messages).getResultCode(), null);
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	@Test
	public void pullingTheListDownFetchesItAgain() {
		MainActivity hub = host.openHub().get();
		hub.findViewById(R.id.message_iv).performClick();
		MessageActivity messages = showList(shadowOf(hub).getNextStartedActivityForResult().intent);
		// showList already fetched once, so only the rise over this baseline is counted.
		final int before = host.gameServer.count("message.get_list");
		PullView pull = (PullView) messages.findViewById(R.id.msg_list);
		long down = SystemClock.uptimeMillis();
		// Down at y 10, moves every 30 px up to 600, then up at 600: a 590 px drag that must start
		// a refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			pull.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.gameServer.count("message.get_list") == before + 1;
			}
		}, 10000));
	}

	@Test
	public void aShortPullMovesTheListAndShowsTheLastUpdateTime() {
		MainActivity hub = host.openHub().get();
		hub.findViewById(R.id.message_iv).performClick();
		MessageActivity messages = showList(shadowOf(hub).getNextStartedActivityForResult().intent);
		PullView pull = (PullView) messages.findViewById(R.id.msg_list);
		// Sets the date before the pull, so the header shows it when revealed.
		pull.setUpdateDate("07/21  13:00");
		long down = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Ends 50 px below the down point (10 to 60), a pull that must stay shorter than
		// updatebar_height.
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, 100, 30, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_MOVE, 100, 60, 0));
		// Child 1 is the content that moves down; child 0 is the header bar made visible.
		assertTrue(pull.getChildAt(1).getTop() > 0); // short of the bar's height
		assertTrue(pull.getChildAt(1).getTop() < app.getResources().getDimensionPixelSize(R.dimen.updatebar_height));
		assertEquals(View.VISIBLE, pull.getChildAt(0).getVisibility());
		assertEquals(app.getString(R.string.last_updated) + " 07/21  13:00",
				((TextView) pull.findViewById(R.id.head_lastUpdatedTextView)).getText().toString());
	}

	@Test
	public void aRowOfASenderWithoutAvatarShowsNoOtherSendersAvatar() throws Exception {
		MainActivity hub = host.openHub().get();
		hub.findViewById(R.id.message_iv).performClick();
		MessageActivity messages = showList(shadowOf(hub).getNextStartedActivityForResult().intent);
		ListView list = (ListView) messages.findViewById(R.id.home_listview);
		((MessageResult) list.getAdapter().getItem(1)).getInnerJSONObject().put("sender_avatar", "");
		// Row 0 is bound first, and the test waits until its avatar has loaded.
		View row = list.getAdapter().getView(0, null, list);
		final ImageView avatar = (ImageView) row.findViewById(R.id.avatar_iv);
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return avatar.getDrawable() != null;
			}
		}, 10000));
		// Rebinding the same view to item 1 must clear item 0's image rather than keep it.
		list.getAdapter().getView(1, row, list);
		assertNull(avatar.getDrawable());
	}

	private static MessageActivity showList(Intent open) {
		// Each call builds a new list screen from the intent and waits for the stub's two messages
		// to fill the adapter.
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		final ListView list = (ListView) messages.findViewById(R.id.home_listview);
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		}, 10000));
		return messages;
	}

}
