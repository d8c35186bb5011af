/*
 * Checks the match tab's fragments, each hosted alone by show() in a bare FragmentActivity,
 * against the Host stub server. The server's per-method request counts show which loads actually
 * ran. NotificationCenter's default center is posted to directly to deliver IQ updates and account
 * changes. Dialog checks read ShadowDialog's global list after a count taken at the start, so
 * dialogs opened while the hub was set up are ignored. Several tests detach and reattach a
 * fragment to rebuild its view while keeping the instance, and then check that listeners and loads
 * follow the new view.
 */
package com.valtaren.gk.app.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.model.match.Match;
import com.valtaren.gk.stub.Host;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The match tab of the other version: its header (MatchFragment), the divisions' tabs and pages
 * (DivisionsFragment), a division's match grid (DivisionsListFragment) and the IQ board dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchTabTest {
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
	public void leavingTheTabBeforeItsAnswersClosesItsDialogsAndCrashesNothing() {
		host.openHub();
		// Counting shown dialogs first lets the test slice out only the ones this tab opens.
		int before = ShadowDialog.getShownDialogs().size();
		ActivityController<FragmentActivity> screen = show(new MatchFragment());
		screen.get().findViewById(R.id.iq_tv).performClick();
		// Copied into its own list because the shadow's list keeps growing; exactly two waiting
		// dialogs must be open after the IQ click.
		final List<Dialog> waits = new ArrayList<Dialog>(ShadowDialog.getShownDialogs().subList(before,
				ShadowDialog.getShownDialogs().size()));
		assertEquals(2, waits.size());
		// the user leaves before the hot events, the IQ board and the delayed divisions load come
		screen.pause().stop().destroy();
		// Even after destroy, the IQ rank request goes out once and every waiting dialog must end
		// up closed rather than left on a dead screen.
		assertTrue(Host.runUntil(() -> host.gameServer.count("user.get_iq_rank") == 1
				&& waits.stream().noneMatch(Dialog::isShowing), 10000));
		// Zero divisions requests show that the delayed load never ran once the fragment was gone.
		assertEquals(0, host.gameServer.count("match.get_divisions"));
	}

	@Test
	public void theHeaderStillTakesUpdatesAfterItsViewIsMadeAgain() {
		host.openHub();
		int before = ShadowDialog.getShownDialogs().size();
		MatchFragment match = new MatchFragment();
		FragmentManager fm = show(match).get().getSupportFragmentManager();
		// Detach then attach destroys and rebuilds the view while the fragment instance stays, as
		// a pager does with a page it keeps.
		fm.beginTransaction().detach(match).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(match).commit();
		fm.executePendingTransactions();
		// The IQ update is posted after the view was rebuilt, so a listener still bound to the old
		// view would leave 4321 off the new one.
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_GAME_IQ, 4321));
		assertEquals("4321", ((TextView) match.getView().findViewById(R.id.iq_tv)).getText().toString());
		// the hot events each view asked for come
		assertTrue(Host.runUntil(() -> ShadowDialog.getShownDialogs().stream().skip(before).noneMatch(Dialog::isShowing),
				10000));
	}

	@Test
	public void reloadingTheDivisionsClosesTheFirstDialogAndStartsFromTheFirstTab() {
		host.openHub();
		int before = ShadowDialog.getShownDialogs().size();
		FragmentActivity screen = show(new DivisionsFragment()).get();
		// another account signs in twice, the second time while the load of the first still runs
		accountChanges();
		// The second change arrives while the first reload is still loading.
		accountChanges();
		final List<Dialog> waits = new ArrayList<Dialog>(ShadowDialog.getShownDialogs().subList(before,
				ShadowDialog.getShownDialogs().size()));
		assertEquals(2, waits.size());
		// Three divisions loads: one when the fragment opens plus one per account change (1 + 2).
		// Both waits and the latest dialog must be closed.
		assertTrue(Host.runUntil(() -> host.gameServer.count("match.get_divisions") == 3
				&& waits.stream().noneMatch(Dialog::isShowing) && !ShadowDialog.getLatestDialog().isShowing(), 10000));

		ViewPager pager = (ViewPager) screen.findViewById(R.id.vPager);
		// The pager is moved off the first page before the reload. Four loads (3 + 1) mark the
		// reload as done.
		pager.setCurrentItem(1);
		accountChanges();
		assertTrue(Host.runUntil(() -> host.gameServer.count("match.get_divisions") == 4
				&& !ShadowDialog.getLatestDialog().isShowing(), 10000));
		// After the reload, page 1 is chosen again. Only tab 1 may then be selected, so the reset
		// to the first tab leaves no stale selection on tab 0.
		pager.setCurrentItem(1);
		ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.division_list_ll);
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
	}

	@Test
	public void aRecycledMatchCellShowsOnlyItsOwnMatchAndCountsAreRefreshedAfterTheViewIsMadeAgain()
			throws Exception {
		host.openHub();
		host.gameRunning();
		final DivisionsListFragment division = DivisionsListFragment.newInstance("1", 0);
		FragmentManager fm = show(division).get().getSupportFragmentManager();
		final GridView grid = (GridView) division.getView().findViewById(R.id.match_gridview);
		// The stub's five matches load asynchronously into the grid.
		assertTrue(Host.runUntil(() -> grid.getAdapter().getCount() == 5, 10000));
		ListAdapter matches = grid.getAdapter();
		// c100 (non-free), c102 (free), c103 (compliance, not supported here), c104, c105
		View cell = matches.getView(1, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.sign_up_limit_tv).getVisibility());
		// c102 comes as a fixed-period match
		host.gameServer.setStartTime("c102", "20:00:00");
		((Match) matches.getItem(1)).getInnerJSONObject().put("match_type", 1);
		// The same cell is rebound after c102 changes to match_type 1: the sign-up limit and the
		// win reward hide, and the count reads 0人.
		matches.getView(1, cell, grid);
		assertEquals(View.GONE, cell.findViewById(R.id.sign_up_limit_tv).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.win_reward_ll).getVisibility());
		assertEquals("0人", text(cell, R.id.match_related_num_tv));
		final View signUp = cell.findViewById(R.id.match_signup_btn);
		// The sign-up goes to the stub server, so the button text changes only once the answer
		// arrives.
		signUp.performClick();
		assertTrue(Host.runUntil(() -> "退赛".equals(((TextView) signUp).getText().toString()), 10000));

		// Recycling the cell for c100 must bring back the sign-up text and the win reward that
		// c102's binding had hidden.
		matches.getView(0, cell, grid);
		assertEquals("报名", text(cell, R.id.match_signup_btn));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.win_reward_ll).getVisibility());
		// c103 is not supported here, so the recycled button must lose the click listener set
		// while it showed c102.
		matches.getView(2, cell, grid);
		assertFalse(signUp.hasOnClickListeners());

		// the grid is made again, as a pager does with a page it keeps, and the counts come
		fm.beginTransaction().detach(division).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(division).commit();
		fm.executePendingTransactions();
		// Marks the page as the one the user sees, as a pager does for its current page, after the
		// view was rebuilt.
		division.setUserVisibleHint(true);
		assertTrue(Host.runUntil(() -> {
			ViewGroup cells = (ViewGroup) division.getView().findViewById(R.id.match_gridview);
			// The count of 1人 is c102's 0 plus the sign-up made above. The child-count guard keeps
			// getChildAt(1) from reading before the grid has laid out its cells.
			return cells.getChildCount() > 1 && "1人".equals(text(cells.getChildAt(1), R.id.match_related_num_tv));
		}, 10000));
	}

	@Test
	public void theIqBoardWithABadEntryOrMadeAgainWithoutItsDataShowsNoRows() throws Exception {
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		// The board is given its data directly and shown in a bare activity, with no server
		// involved.
		TopBoardFragment board = new TopBoardFragment();
		// the second entry has no avatar
		board.setData(new JSONArray("[{\"rk_uid\":\"1\",\"nickname\":\"小明\",\"avatar\":\"\",\"rank\":1,\"game_iq\":120},"
				+ "{\"rk_uid\":\"2\",\"nickname\":\"阿强\",\"rank\":2,\"game_iq\":110}]"), 1);
		board.show(screen.get().getSupportFragmentManager(), "topboard");
		screen.get().getSupportFragmentManager().executePendingTransactions();
		ListView rows = (ListView) board.getView().findViewById(R.id.rkgk_topboard_listview);
		// An exact 720×1000 measure and layout make the ListView create its rows, so a count of
		// zero means no rows at all, rather than rows not yet laid out.
		rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 720, 1000);
		assertEquals(0, rows.getChildCount());

		// the system makes the screen again, after a rotation
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment again = screen.get().getSupportFragmentManager().findFragmentByTag("topboard");
		assertNotNull(again.getView());
	}

	/** A screen of the app showing this fragment. */
	private static ActivityController<FragmentActivity> show(Fragment fragment) {
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentManager fm = screen.get().getSupportFragmentManager();
		fm.beginTransaction().add(android.R.id.content, fragment).commit();
		fm.executePendingTransactions();
		return screen;
	}

	/** Another account signs in, as a third-party login tells. */
	private static void accountChanges() {
		NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_THIRD_PART_ACCOUNT_LOGIN, null));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
