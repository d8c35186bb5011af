package com.valtaren.gk.app.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.app.store.RechargeActivity;
import com.valtaren.gk.stub.Host;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My info from the hall's avatar: record, nickname, avatar, level description, recharge. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
	private Host host;
	private MainActivity hub;
	private MyInfoActivity info;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		host = new Host();
		hub = host.openHub().get();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		hub.findViewById(R.id.avatar_rl).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MyInfoActivity.class.getName(), started.getComponent().getClassName());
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
				return text(R.id.match_record_tv).startsWith("今日");
			}
		}, 20000));
		assertEquals("今日 0胜/0负    总记录  0胜/0负", text(R.id.match_record_tv));
		assertEquals("20%", text(R.id.exp_percent_tv));
		assertEquals("游客1", text(R.id.nickname_tv));

		info.findViewById(R.id.edit_nickname_ll).performClick();
		final DialogFragment dialog = dialog("modify_nickname)");
		// a name the server refuses: its reason shows and the dialog stays
		((EditText) dialog.getView().findViewById(R.id.nickname_et)).setText("一个长得超过了十二个字的新昵称");
		dialog.getView().findViewById(R.id.submit_btn).performClick();
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "昵称长度须为1到12个字".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000));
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
		assertEquals("新昵称", ((TextView) hub.findViewById(R.id.nickname_tv)).getText().toString());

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
				return grid.getAdapter().getCount() == 3;
			}
		}, 20000));
		grid.getAdapter().getView(1, null, grid).performClick();
		avatars.getView().findViewById(R.id.submit_btn).performClick();
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return avatars.isRemoving() || avatars.getDialog() == null;
			}
		}, 20000));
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
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("2", ((TextView) first.findViewById(R.id.level_tv)).getText().toString());
		assertEquals("白银", ((TextView) first.findViewById(R.id.level_title_tv)).getText().toString());
	}

	private DialogFragment dialog(String tag) {
		info.getSupportFragmentManager().executePendingTransactions();
		return (DialogFragment) info.getSupportFragmentManager().findFragmentByTag(tag);
	}


	private String text(int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}
}
