/*
 * Opens MyInfoActivity by tapping the hub's avatar and building the activity from the intent that
 * tap started, then drives its dialogs against the stub Host. The tests check the match record,
 * changing the nickname (refused, then accepted, then shown on the hub), choosing an avatar, the
 * level list and the recharge button. The last test closes dialogs and removes fragments while
 * their requests are still out, then waits for the answers with settle.
 */
package com.valtaren.gk.app.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.app.store.RechargeActivity;
import com.valtaren.gk.stub.Host;
import com.valtaren.gk.widget.ProgressDialog;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My info from the hall's avatar: record, nickname, avatar, level description, recharge. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
	private Host host;
	private MainActivity hub;
	private MyInfoActivity info;
	/**
	 * The application whose shadow records the activities that were started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		host = new Host();
		hub = host.openHub().get();
		// Empties the queue of activities started while the hub opened, so the next started intent
		// is the one from the avatar tap.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		hub.findViewById(R.id.avatar_rl).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MyInfoActivity.class.getName(), started.getComponent().getClassName());
		// Built from the started intent so that the activity gets the same extras the hub passed.
		info = Robolectric.buildActivity(MyInfoActivity.class, started).setup().get();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void myInfoShowsTheRecordAndANewNicknameReachesTheHall() {
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The record text starts with this word only once the server's answer has been
				// filled in.
				return text(R.id.match_record_tv).startsWith("今日");
			}
		}, 20000));
		// A fresh guest has no wins or losses, for today or in total.
		assertEquals("今日 0胜/0负    总记录  0胜/0负", text(R.id.match_record_tv));
		assertEquals("20%", text(R.id.exp_percent_tv));
		assertEquals("游客1", text(R.id.nickname_tv));

		info.findViewById(R.id.edit_nickname_ll).performClick();
		final DialogFragment dialog = dialog("modify_nickname)");
		// a name the server refuses: its reason shows and the dialog stays
		((EditText) dialog.getView().findViewById(R.id.nickname_et)).setText("一个长得超过了十二个字的新昵称");
		// The server refuses the name that is too long and sends back the reason shown in the
		// toast.
		dialog.getView().findViewById(R.id.submit_btn).performClick();
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "昵称长度须为1到12个字".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000));
		// After a refusal the dialog stays open, so the same view can be edited and sent again.
		assertTrue(dialog.getDialog().isShowing());
		((EditText) dialog.getView().findViewById(R.id.nickname_et)).setText("新昵称");
		dialog.getView().findViewById(R.id.submit_btn).performClick();
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "修改成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000));
		assertEquals("新昵称", text(R.id.nickname_tv));
		// The accepted name also reaches the hub, which is another activity, not only this screen.
		assertEquals("新昵称", ((TextView) hub.findViewById(R.id.nickname_tv)).getText().toString());

		// Recharge only starts RechargeActivity; the test does not build that activity.
		info.findViewById(R.id.recharge_iv).performClick();
		assertEquals(RechargeActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aChosenAvatarIsSentByItsFileNameAndTheLevelsAreListed() {
		info.findViewById(R.id.avatar_rl).performClick();
		final DialogFragment avatars = dialog("modify_avatar");
		final GridView grid = (GridView) avatars.getView().findViewById(R.id.avatar_gridview);
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The avatar list arrives from the server with three entries.
				return grid.getAdapter().getCount() == 3;
			}
		}, 20000));
		// Picks the second avatar by clicking a view built from the adapter, not one laid out in
		// the grid.
		grid.getAdapter().getView(1, null, grid).performClick();
		avatars.getView().findViewById(R.id.submit_btn).performClick();
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Either check counts as closed, because dismissal may still be in progress when
				// the condition is polled.
				return avatars.isRemoving() || avatars.getDialog() == null;
			}
		}, 20000));
		// The chosen avatar is sent by its image file name, which the stub recorded as the last
		// modify_avatar request.
		assertEquals("rkgk_bcoin_icon.png", host.gameServer.last("user.modify_avatar").get("avatar"));

		info.findViewById(R.id.level_explain_iv).performClick();
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return info.getSupportFragmentManager().findFragmentByTag("level_desc)") != null;
			}
		}, 20000));
		DialogFragment levels = dialog("level_desc)");
		ListView rows = (ListView) levels.getView().findViewById(R.id.level_lv);
		// Position 1 holds level 2, the second row of the list.
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("2", ((TextView) first.findViewById(R.id.level_tv)).getText().toString());
		assertEquals("白银", ((TextView) first.findViewById(R.id.level_title_tv)).getText().toString());
	}

	@Test
	public void answersThatComeAfterTheirScreenWentAreDropped() {
		// the nickname dialog, closed while its refused and then its accepted name is sent
		for (String name : new String[] { "一个长得超过了十二个字的新昵称", "新昵称" }) {
			info.findViewById(R.id.edit_nickname_ll).performClick();
			DialogFragment nickname = dialog("modify_nickname)");
			((EditText) nickname.getView().findViewById(R.id.nickname_et)).setText(name);
			nickname.getView().findViewById(R.id.submit_btn).performClick();
			nickname.dismiss();
			info.getSupportFragmentManager().executePendingTransactions();
		}
		// Both nickname requests have been answered.
		settle("user.modify_nickname", 2);
		// Even with the dialog gone, the accepted name is still applied and reaches the hub.
		assertEquals("新昵称", ((TextView) hub.findViewById(R.id.nickname_tv)).getText().toString());

		// the personal centre tab, removed while a reward's details, the IQ rank and (for a second
		// one, removed at once) the match record are asked for
		final FragmentManager fm = info.getSupportFragmentManager();
		// Added by hand so that it can be removed while its requests are still out.
		final MyFragment my = new MyFragment();
		fm.beginTransaction().add(android.R.id.content, my).commit();
		fm.executePendingTransactions();
		final ViewGroup rewards = (ViewGroup) my.getView().findViewById(R.id.rkgk_my_view_real_reward_list);
		final TextView today = (TextView) my.getView().findViewById(R.id.today_match_num_tv);
		// Waits for the reward list and the record line, so that the taps below hit a loaded page.
		assertTrue(Host.runUntil(() -> rewards.getChildCount() > 0 && today.getText().toString().startsWith("今日战绩"), 20000));
		// The reward tap asks for get_detail, and the IQ rank tap asks for get_iq_rank.
		rewards.getChildAt(0).performClick();
		my.getView().findViewById(R.id.iq_rank_tv).performClick();
		// The count before the replacement below; the new MyFragment asks for the match record
		// once more.
		int records = host.gameServer.count("user.get_match_record");
		// Swaps in a second MyFragment, which is then removed in its own transaction right after.
		fm.beginTransaction().remove(my).add(android.R.id.content, new MyFragment()).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().remove(fm.findFragmentById(android.R.id.content)).commit();
		fm.executePendingTransactions();
		settle("entity_reward.get_detail", 1);
		settle("user.get_iq_rank", 1);
		// Exactly one more record request, the one from the replacement fragment that was removed
		// at once.
		settle("user.get_match_record", records + 1);
		// The late reward details opened no detail dialog.
		assertEquals(null, fm.findFragmentByTag("real_pride"));
		// Either no progress dialog was the latest dialog, or it is no longer showing.
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits until the server has had n requests of that method and their answers have come back. */
	private void settle(final String method, final int n) {
		// Fails if n requests do not arrive within 20 s.
		assertTrue(Host.runUntil(() -> host.gameServer.count(method) >= n, 20000));
		// Never true, so this just runs the loopers for 500 ms to let the answers be handled.
		Host.runUntil(() -> false, 500);
	}

	private DialogFragment dialog(String tag) {
		// Runs pending transactions first, so that a dialog shown a moment ago can already be
		// found by its tag.
		info.getSupportFragmentManager().executePendingTransactions();
		return (DialogFragment) info.getSupportFragmentManager().findFragmentByTag(tag);
	}


	/**
	 * Looks only in the info activity, not in the hub.
	 */
	private String text(int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}
}
