/*
 * Presses the hall's rank button through the Host stub, captures the intent it starts and builds
 * TopBoardFragmentActivity from it. The first test counts the rows and reads the my-rank line,
 * switches to the weekly wins tab and checks the request sent for it, then lays out the rows and
 * taps the first to open a player's popup. The second passes a history rank so the guest's row
 * shows an up/down arrow, and checks that recycling that row view for another position hides the
 * arrow. Tab switches replace the ListView inside its parent, which is why list() always reads the
 * parent's first child again.
 */
package com.valtaren.gk.app.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.stub.Host;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rank board from the hall's rank button, its tabs, my rank line and a player's popup. */
@RunWith(RobolectricTestRunner.class)
public class RankBoardTest {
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
	public void rankButtonOpensTheBoardWhoseTabsAndRowsWork() {
		// The board screen is built by hand from the intent the rank button started.
		final TopBoardFragmentActivity board = Robolectric.buildActivity(TopBoardFragmentActivity.class, openBoard())
				.setup().get();
		// on the bcoin board the guest (300) is behind 小明 (2000) and 阿强 (800)
		assertEquals(4, list(board).getAdapter().getCount());
		// Third place follows from the bcoin values 2000 > 800 > 300.
		assertEquals("我的排名：第3名", text(board, R.id.rkgk_topboard_myinfo));

		// The old ListView is kept because a tab switch puts a new one in its place; a change of
		// identity marks the new tab as loaded.
		final ListView before = list(board);
		board.findViewById(R.id.rkgk_topboard_match_win_week_botton).performClick();
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(board) != before;
			}
		}, 20000));
		assertEquals("夺冠榜", text(board, R.id.rkgk_topboard_title_iv));
		// The last rank.rank_list request sent to the stub server must carry rank_type
		// match_win_week.
		assertEquals("match_win_week", host.gameServer.last("rank.rank_list").get("rank_type"));

		ListView rows = list(board);
		// An exact measure and layout create the row children, so getChildAt(0) exists for the
		// item click.
		rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 720, 1000);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The popup fills in asynchronously, so the test waits until the win/loss text is present.
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(board, R.id.rkgk_topboard_player_match).contains("胜/");
			}
		}, 20000));
		assertEquals("昵称：小明", text(board, R.id.rkgk_topboard_player_name));
		assertEquals("比赛：30胜/40败", text(board, R.id.rkgk_topboard_player_match));
		assertEquals(View.VISIBLE, board.findViewById(R.id.rkgk_topboard_player_info).getVisibility());
	}

	@Test
	public void myRowsArrowStaysOffTheRowItsViewIsRecycledFor() {
		// the guest gained a place since last time
		TopBoardFragmentActivity board = Robolectric.buildActivity(TopBoardFragmentActivity.class,
				openBoard().putExtra("history_highest_iq_rank", 1)).setup().get();
		ListView rows = list(board);
		// Position 2 is the guest's third-place row, bound into a fresh view.
		View row = rows.getAdapter().getView(2, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.rkgk_topboard_item_updown_iv).getVisibility());
		// The same view is rebound to row 0, which must turn the arrow INVISIBLE rather than keep
		// it from the guest's row.
		rows.getAdapter().getView(0, row, rows);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.rkgk_topboard_item_updown_iv).getVisibility());
	}

	/** Presses the hall's rank button; the intent the board is opened with. */
	private Intent openBoard() {
		// Each call opens the hub anew and takes the first start seen after the press, which must
		// be the board.
		MainActivity hub = host.openHub().get();
		hub.findViewById(R.id.bottom_rank_button).performClick();
		final Intent[] started = new Intent[1];
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		}, 20000));
		assertEquals(TopBoardFragmentActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	private static ListView list(TopBoardFragmentActivity board) {
		// The list is whatever the parent holds first, since tab switches swap it out.
		return (ListView) ((android.view.ViewGroup) board.findViewById(R.id.rkgk_topboard_listview_parent)).getChildAt(0);
	}

	private static String text(TopBoardFragmentActivity board, int id) {
		return ((TextView) board.findViewById(id)).getText().toString();
	}
}
