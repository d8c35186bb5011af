/*
 * Drives the bag screens against a stub Host. Each test opens the hub, taps the bag button and
 * then an item in its quick-action popup: 0 for game items, 1 for real rewards. It then builds the
 * activity from the intent that tap started. Detail dialogs are all found under the "real_pride"
 * tag, and the helpers poll with Host.runUntil until they open or close. The tests cover the
 * address form's checks, the fields each reward type needs, the requests the stub's gameServer
 * counts, and a details answer that arrives after its page is gone.
 */
package com.valtaren.gk.app.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.personalcenter.RewardBaseInfo;
import com.valtaren.gk.stub.Host;
import com.valtaren.gk.widget.ProgressDialog;

import java.util.Collections;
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
import org.robolectric.shadows.ShadowToast;

/** The hall's bag button opens the game items or the real rewards. */
@RunWith(RobolectricTestRunner.class)
public class BagJobsTest {
	/**
	 * A fresh stub server per test, stopped in tearDown so that no requests or answers leak into
	 * the next test.
	 */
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
	public void theBagShowsTheGameItemsAndTheirDetails() {
		// Quick-action item 0 starts the game item screen.
		final GameItemActivity bag = Robolectric.buildActivity(GameItemActivity.class, fromBag(0)).setup().get();
		final GridView grid = (GridView) bag.findViewById(R.id.rkgk_game_item_gv);
		// The grid fills only after the server answers; the wait's result is not checked, so a
		// timeout shows up as a null child on the next line.
		Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getChildCount() > 0;
			}
		}, 10000);
		// Tapping an item's icon shows the details popup inside the same activity rather than as a
		// dialog.
		grid.getChildAt(0).findViewById(R.id.rkgk_game_item_one_icon_iv).performClick();
		assertEquals(View.VISIBLE, bag.findViewById(R.id.rkgk_game_item_popup_include).getVisibility());
		assertEquals("名  称：复活卡", text(bag, R.id.rkgk_game_item_name_tv));
		assertEquals("数  量：2", text(bag, R.id.rkgk_game_item_num_tv));
		// The close icon hides the popup again with GONE, not INVISIBLE.
		bag.findViewById(R.id.rkgk_game_item_close_iv).performClick();
		assertEquals(View.GONE, bag.findViewById(R.id.rkgk_game_item_popup_include).getVisibility());
	}

	@Test
	public void aRealRewardTakesTheAddressAndThenShowsItsDeliveryReport() {
		// Quick-action item 1 starts the real reward screen.
		final RealPrideViewActivity rewards = Robolectric.buildActivity(RealPrideViewActivity.class, fromBag(1)).setup()
				.get();
		final LinearLayout row = realRewardRow(rewards);
		// the rows show, a quarter of the list wide, once their scale animation ends
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both checks are needed: a row can already be VISIBLE while its width is still 0
				// during layout.
				return row.getChildAt(0).getVisibility() == View.VISIBLE && row.getChildAt(0).getWidth() > 0;
			}
		}, 5000));
		// r1 waits for the address: the form
		View form = openDetail(rewards, row.getChildAt(0));
		// The reward r1 has not had an address yet, so its detail is the address form.
		assertEquals("奖品名称：充电宝", text(form, R.id.rkgk_real_pride_name_tv));
		type(form, R.id.rkgk_real_pride_name_etv, "张三");
		type(form, R.id.rkgk_real_pride_phone_etv, "13912345678");
		type(form, R.id.rkgk_real_pride_address_etv, "上海市");
		type(form, R.id.rkgk_real_pride_postal_etv, "200000");
		type(form, R.id.rkgk_real_pride_qq_etv, "12345");
		// A complete and valid form is sent, and the dialog closes itself before the success toast
		// is checked.
		form.findViewById(R.id.rkgk_real_pride_submit_ibtn).performClick();
		closed(rewards);
		assertEquals("提交成功，我们会尽快为您寄出奖品", ShadowToast.getTextOfLatestToast());

		// the same reward now reports what was sent
		View report = openDetail(rewards, row.getChildAt(0));
		assertEquals("姓名：张三", text(report, R.id.rkgk_real_pride_user_name_tv));
		assertEquals("发货状态：待发货", text(report, R.id.rkgk_real_pride_user_postal_status_tv));
		// While the delivery status is pending, the courier line is hidden.
		assertEquals(View.GONE, report.findViewById(R.id.rkgk_real_pride_express_delivery_tv).getVisibility());
		report.findViewById(R.id.back_btn).performClick();
		closed(rewards);
		// r2 was mailed: its delivery
		View mailed = openDetail(rewards, ((LinearLayout) rewards.findViewById(R.id.rkgk_bag_real_content2)).getChildAt(0));
		// The second row holds a reward that was already mailed, so its report shows the courier
		// and tracking number.
		assertEquals("快递信息：顺丰 SF1000", text(mailed, R.id.rkgk_real_pride_express_delivery_tv));
	}

	@Test
	public void anIncompleteOrMalformedAddressFormIsNotSent() {
		final RealPrideViewActivity rewards = Robolectric.buildActivity(RealPrideViewActivity.class, fromBag(1)).setup()
				.get();
		final LinearLayout row = realRewardRow(rewards);
		View form = openDetail(rewards, row.getChildAt(0));
		View submit = form.findViewById(R.id.rkgk_real_pride_submit_ibtn);
		type(form, R.id.rkgk_real_pride_name_etv, "张三");
		submit.performClick();
		assertEquals("您填写的数据不完整，请仔细填写，谢谢！", ShadowToast.getTextOfLatestToast());
		// An 11-digit number that the form still refuses on format grounds.
		type(form, R.id.rkgk_real_pride_phone_etv, "12345678901");
		type(form, R.id.rkgk_real_pride_address_etv, "上海市");
		type(form, R.id.rkgk_real_pride_postal_etv, "200000");
		type(form, R.id.rkgk_real_pride_qq_etv, "12345");
		submit.performClick();
		assertEquals("手机号码格式不正确，请检查，谢谢！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.rkgk_real_pride_phone_etv, "13912345678");
		// A six-digit code starting with 0, which the postal check refuses.
		type(form, R.id.rkgk_real_pride_postal_etv, "020000");
		submit.performClick();
		assertEquals("邮编格式不正确，请检查，谢谢！", ShadowToast.getTextOfLatestToast());
		// None of the three refused submits reached the server.
		assertEquals(0, host.gameServer.count("entity_reward.submit_info"));
		// After every refusal the form stays open.
		assertNotNull(dialog(rewards));
	}

	@Test
	public void aRewardFormAsksOnlyForWhatItsTypeNeeds() throws Exception {
		// Each form is made directly with setData instead of through a reward row, so the reward
		// type can be chosen.
		RealPrideViewActivity rewards = Robolectric.buildActivity(RealPrideViewActivity.class, fromBag(1)).setup().get();
		// type 1 is sent without a postal code, type 0 without a QQ number
		for (String[] fields : new String[][] { { "1", "", "12345" }, { "0", "200000", "" } }) {
			RealPrideDialogFragment form = RealPrideDialogFragment.newInstance();
			form.setData(reward("r1", Integer.parseInt(fields[0])));
			form.show(rewards.getSupportFragmentManager(), "real_pride");
			// Without this the show transaction is still pending and getView returns null.
			rewards.getSupportFragmentManager().executePendingTransactions();
			type(form.getView(), R.id.rkgk_real_pride_name_etv, "张三");
			type(form.getView(), R.id.rkgk_real_pride_phone_etv, "13912345678");
			type(form.getView(), R.id.rkgk_real_pride_address_etv, "上海市");
			type(form.getView(), R.id.rkgk_real_pride_postal_etv, fields[1]);
			type(form.getView(), R.id.rkgk_real_pride_qq_etv, fields[2]);
			form.getView().findViewById(R.id.rkgk_real_pride_submit_ibtn).performClick();
			// The next form is shown only after this one has closed, so only one "real_pride"
			// dialog exists at a time.
			closed(rewards);
			assertEquals("提交成功，我们会尽快为您寄出奖品", ShadowToast.getTextOfLatestToast());
		}
		// One submit for each type; a form missing a field its type does not need is still sent.
		assertEquals(2, host.gameServer.count("entity_reward.submit_info"));
	}

	@Test
	public void aRewardPageDropsDetailsThatComeAfterItWent() throws Exception {
		RealPrideViewActivity rewards = Robolectric.buildActivity(RealPrideViewActivity.class, fromBag(1)).setup().get();
		RealPrideItemFragment page = RealPrideItemFragment.newInstance(0);
		page.setDatas(Collections.singletonList(reward("r1", 0)), 0);
		FragmentManager fm = rewards.getSupportFragmentManager();
		// The page is added by hand into the content view so that it can be removed at any moment.
		fm.beginTransaction().add(android.R.id.content, page).commit();
		fm.executePendingTransactions();
		page.getView().findViewById(R.id.real_reward_item1).performClick();
		// Removed right after the tap, so the get_detail answer always arrives after the page has
		// gone.
		fm.beginTransaction().remove(page).commit();
		fm.executePendingTransactions();
		// Waits until the request has reached the server.
		assertTrue(Host.runUntil(() -> host.gameServer.count("entity_reward.get_detail") == 1, 10000));
		// The condition is never true, so this simply runs the loopers for 500 ms to let the late
		// answer be delivered.
		Host.runUntil(() -> false, 500);
		assertNull(dialog(rewards));
		// The progress dialog that the tap opened has been dismissed, and no detail dialog has
		// been shown in its place.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	/** A reward waiting for its address form, as entity_reward.get_detail gives it. */
	private static RewardBaseInfo reward(String orderId, int type) throws Exception {
		// A status of 0 together with empty icon, time and reason strings; only the order id and
		// the type change from one call to the next.
		return GacObject.Factory.create(new JSONObject().put("order_id", orderId).put("reward_type", type)
				.put("reward_status", 0).put("reward_name", "充电宝").put("reward_icon", "").put("reward_time", "")
				.put("reason_desc", ""), RewardBaseInfo.class);
	}

	/**
	 * Taps an item and waits for the "real_pride" dialog to have a view; if none appears within 10
	 * s, the final lookup is null and getView throws.
	 */
	private static View openDetail(final FragmentActivity activity, View item) {
		item.performClick();
		Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialog(activity) != null && dialog(activity).getView() != null;
			}
		}, 10000);
		return dialog(activity).getView();
	}

	/**
	 * Waits until the "real_pride" dialog is removed; the result is not checked, so a dialog that
	 * never closes fails the next assertion instead.
	 */
	private static void closed(final FragmentActivity activity) {
		Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialog(activity) == null;
			}
		}, 10000);
	}

	/**
	 * The address form and the delivery report share this tag, so it finds whichever one is open.
	 */
	private static DialogFragment dialog(FragmentActivity activity) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("real_pride");
	}

	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** The reward list's first row, once it is built. */
	private static LinearLayout realRewardRow(RealPrideViewActivity rewards) {
		// The first of the reward rows; the second, rkgk_bag_real_content2, is looked up directly
		// in the test.
		final LinearLayout row = (LinearLayout) rewards.findViewById(R.id.rkgk_bag_real_content1);
		Host.runUntil(() -> row.getChildCount() > 0, 10000);
		return row;
	}

	/** Opens the hub, taps the bag button and the quick action's item; returns what it started. */
	private Intent fromBag(int item) {
		// Each call opens a new hub from the stub host.
		MainActivity hub = host.openHub().get();
		hub.findViewById(R.id.bottom_bag_button).performClick();
		// The bag button's quick action is a PopupWindow, found as the latest one the shadow
		// application has seen.
		PopupWindow quickAction = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup root = (ViewGroup) quickAction.getContentView();
		((ViewGroup) root.getChildAt(0)).getChildAt(item).performClick();
		// Null if the tap started no activity, and buildActivity then runs without an intent.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(android.app.Activity a, int id) {
		// Searches the whole window through the decor view, so views in the in-activity popup are
		// found too.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
