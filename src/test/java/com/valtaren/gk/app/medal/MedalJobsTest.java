/*
 * Drives medal screens through the Host stub and DataCenter. The first test earns medal a1 by
 * sending the sign-up and free-result requests itself through answer(), then opens the medal wall
 * and the details of a got medal and of a medal not yet got. The second feeds two server answers,
 * which both name a1, to DataCenter.prePars and checks the NewMedalDialogManage queue starts each
 * medal once and ends empty. The third lays out five awards on MedalAwardActivity and checks that
 * closing it starts the next queued medal. setUp and the first test drain the started intents, so
 * next() only sees starts the test caused.
 */
package com.valtaren.gk.app.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.net.GKHttpWrapper;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.stub.Host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The medal wall and a medal's details; new medals' award dialogs, one after another. */
@RunWith(RobolectricTestRunner.class)
public class MedalJobsTest {
	private Host host;
	private MainActivity hub;
	/**
	 * Robolectric records started activities here, and next() reads them from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		host = new Host();
		hub = host.openHub().get();
		// Empties the record of starts made while opening the hub, so the first next() cannot
		// return one of them.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void achievementButtonShowsTheMedalsAndAMedalsDetails() throws Exception {
		// the guest wins a PK match (the requests the hub sends for it), which gets it medal a1
		String matchId = answer("method", "match.sign_up", "competition_system_id", "c102").getString("match_id");
		// A 5 to 3 score against the match id from the sign-up is a win, which earns a1.
		answer("method", "match.get_free_result", "match_id", matchId, "battle_id", "r1", "battle_score",
				"{\"my_score\":5,\"opponent_score\":3}");
		// The match flow's own starts are drained, so the next start read is the wall.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}

		hub.findViewById(R.id.bottom_achievement_button).performClick();
		final MedalActivity wall = Robolectric.buildActivity(MedalActivity.class, next()).setup().get();
		// Medals load asynchronously, so the test waits until the first row has cells.
		final LinearLayout row1 = (LinearLayout) wall.findViewById(R.id.medal_content1);
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row1.getChildCount() > 0;
			}
		}, 20000));
		// three medals: two in the first row, one in the second
		assertEquals(2, row1.getChildCount());
		assertEquals(1, ((ViewGroup) wall.findViewById(R.id.medal_content2)).getChildCount());
		// One medal of three got gives 1/3 and the 33% shown (0.333).
		assertEquals("已经获得了1/3,超过了33%的玩家", text(wall.findViewById(R.id.medal_tip_tv)));

		// a1 is got and new: seeing it clears the badge and tells the server
		View badge = row1.getChildAt(0).findViewById(R.id.medal_gridview_item_new);
		assertEquals(View.VISIBLE, badge.getVisibility());
		row1.getChildAt(0).performClick();
		// The badge hides at once on the click, before any server reply.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		// The award time is formatted from the current date, so a1 must read as granted today.
		MedalDetailActivity got = Robolectric.buildActivity(MedalDetailActivity.class, next()).setup().get();
		assertEquals("授予时间:" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date()),
				text(got.findViewById(R.id.medal_detail_medaltime_tv)));
		// set_checked goes out after the click, so the stub server's request log is polled for it.
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.gameServer.requests.toString().contains("achieve.set_checked");
			}
		}, 20000));

		// The second medal is not got yet, so its details show progress toward it (1/3).
		row1.getChildAt(1).performClick();
		MedalDetailActivity notYet = Robolectric.buildActivity(MedalDetailActivity.class, next()).setup().get();
		assertEquals("连胜达人", text(notYet.findViewById(R.id.medal_detail_medalname_tv)));
		assertEquals("1/3", text(notYet.findViewById(R.id.medal_detail_progress_msg)));
	}

	@Test
	public void newMedalsFromTwoAnswersEachShowOnceAndTheAwardDialogClosesIntoTheNext() throws Exception {
		// two answers tell of a1 before its dialog is up, the second also of a2
		DataCenter.getDataCenter().prePars(new JSONObject(
				"{achieves_get: [{achieve_id: 'a1', icon: 'img/rkgk_bcoin_icon.png', name: '初出茅庐'}]}"));
		// This answer repeats a1 and adds a2, so a1 must still be queued and shown only once.
		DataCenter.getDataCenter().prePars(new JSONObject(
				"{achieves_get: [{achieve_id: 'a1', icon: 'img/rkgk_bcoin_icon.png', name: '初出茅庐'},"
						+ " {achieve_id: 'a2', icon: 'img/rkgk_master_score_icon.png', name: '连胜达人'}]}"));
		// each answer's show() starts one queued medal
		Intent first = next();
		// The two starts may come in either order, so they are swapped into a1-then-a2.
		Intent second = next();
		if ("a2".equals(first.getBundleExtra("newMedal").getString("id"))) {
			Intent a2 = first;
			first = second;
			second = a2;
		}
		assertEquals("a1", first.getBundleExtra("newMedal").getString("id"));
		assertEquals("a2", second.getBundleExtra("newMedal").getString("id"));

		// Pressing a1's button must lead to a dialog carrying a check button; the test waits for
		// it to show.
		NewMedalActivity award = Robolectric.buildActivity(NewMedalActivity.class, first).setup().get();
		assertEquals("初出茅庐", text(award.findViewById(R.id.medal_dialog_name)));
		award.findViewById(R.id.medal_dialog_btn).performClick();
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.medal_dialog_check_btn) != null;
			}
		}, 20000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("X10", text(dialog.findViewById(R.id.medal_check_name)));
		dialog.findViewById(R.id.medal_dialog_check_btn).performClick();
		// Runs the posted work so the award screen's finish has taken effect before it is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(award.isFinishing());
		// nothing is left in the queue, nor started from it: neither is shown a second time
		NewMedalDialogManage queue = NewMedalDialogManage.getInstance();
		// Both ids gone from the queue, and no start pending, show that a2 was not started a
		// second time from the queue.
		assertFalse(queue.isExist("a1") || queue.isExist("a2"));
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void medalAwardScreenSplitsFiveAwardsThreeAndTwoAndClosesIntoTheQueue() {
		StringBuilder awards = new StringBuilder();
		// Builds five awards numbered 1 to 5, with a comma before every entry but the first.
		for (int i = 1; i <= 5; i++) {
			awards.append(i > 1 ? "," : "").append("{url: 'img/rkgk_bcoin_icon.png', num: ").append(i).append('}');
		}
		MedalAwardActivity screen = Robolectric.buildActivity(MedalAwardActivity.class,
				new Intent(app, MedalAwardActivity.class).putExtra("result", "{awards: [" + awards + "]}")).setup().get();
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.medal_dialog_check_rl);
		// Five awards split into rows of three, giving 3 + 2; the second cell of row two is award
		// 5, hence X5.
		assertEquals(2, rows.getChildCount());
		assertEquals(3, ((ViewGroup) rows.getChildAt(0)).getChildCount());
		assertEquals(2, ((ViewGroup) rows.getChildAt(1)).getChildCount());
		assertEquals("X5", text(((ViewGroup) rows.getChildAt(1)).getChildAt(1).findViewById(R.id.medal_check_name)));

		// a3 is queued before the screen closes, so closing must start its medal screen.
		NewMedalDialogManage.getInstance().addNewMedal("a3", "img/rkgk_lottery_icon.png", "冠军之路");
		screen.findViewById(R.id.medal_dialog_check_btn).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("冠军之路", next().getBundleExtra("newMedal").getString("name"));
	}

	/**
	 * Sends the key/value pairs through GKHttpWrapper and waits for a successful answer; an odd
	 * number of arguments throws on the missing value.
	 */
	private JSONObject answer(String... keysAndValues) throws Exception {
		final JSONObject[] answer = new JSONObject[1];
		RequestParams params = new RequestParams();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		GKHttpWrapper.get(params, GacRestObject.class, new DefaultHttpRequestCallback<GacRestObject>() {
			@Override
			public void onSuccess(GacRestObject result) {
				// Only a success fills the slot, so a failed request leaves it null until the
				// 20000 limit, and the assertion fails.
				answer[0] = result.getInnerJSONObject();
			}
		});
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answer[0] != null;
			}
		}, 20000));
		return answer[0];
	}

	/**
	 * Polls for a start and returns the first one; each poll takes at most one intent and stops
	 * once it has it.
	 */
	private Intent next() {
		final List<Intent> started = new ArrayList<Intent>();
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent intent = shadowOf(app).getNextStartedActivity();
				if (intent != null) {
					started.add(intent);
				}
				return !started.isEmpty();
			}
		}, 20000));
		return started.get(0);
	}

	private static String text(android.view.View view) {
		return ((TextView) view).getText().toString();
	}
}
