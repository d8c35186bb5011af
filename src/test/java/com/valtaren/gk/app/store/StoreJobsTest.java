/*
 * Drives the store screens under Robolectric against Host's game server. Each test opens a screen
 * from the hall's header, taps through offers, dialogs and pay pages, then reads balance labels,
 * toasts, dialogs and the server's log of requests counted by method name. Host is built before
 * every test and stopped after it, so every test starts from the same balances. The numbers below
 * start from 300 bcoin and 50 blue diamonds, as the exchange results show: 50 - 10 = 40 and 300 +
 * 100 = 400. Helpers find each started screen by draining Robolectric's queue of started intents,
 * and they wait through Host.runUntil.
 */
package com.valtaren.gk.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.app.WebViewActivity;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.stub.Host;
import com.valtaren.gk.widget.PayFailedDialog;
import com.valtaren.gk.widget.ProgressDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Recharge, carrier payment results and the blue-diamond exchange. Billing stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	/**
	 * Built anew in setUp; its gameServer answers the app's requests, records their parameters and
	 * can be switched to answer paid.
	 */
	private Host host;
	/**
	 * The hall screen; its header buttons open the store screens and its labels show the balance
	 * the store changes.
	 */
	private MainActivity hub;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		hub = host.openHub().get();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void aMoneyOfferGoesByCarrierSmsThenAlipayAndStaysUnpaid() throws Exception {
		RechargeActivity recharge = open(RechargeActivity.class, R.id.bcoin_rl);
		card(recharge, R.id.item1).findViewById(R.id.pay_ll).performClick();
		// Tapping pay on the first recharge card raises a confirm AlertDialog, and nothing is sent
		// until its positive button is tapped.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("购买200金币,需扣除2元话费，您确定要支付吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the positive button posted, which is what hands the
		// text to SmsManager.
		shadowOf(Looper.getMainLooper()).idle();

		// the carrier stand-in: the SMS goes out, and its sent report says it failed
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("1065889919", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().startsWith("ijoaa1001_"));
		// Firing the sent PendingIntent with RESULT_ERROR_GENERIC_FAILURE delivers the carrier's
		// failure to the app's receiver; the idle that follows runs it, which raises the toast and
		// the PayFailedDialog.
		sms.getSentIntent().send(RuntimeEnvironment.getApplication(), SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("短信支付失败，请您查询手机余额后重新支付！", ShadowToast.getTextOfLatestToast());
		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(failed instanceof PayFailedDialog && failed.isShowing());

		// The failed dialog's Alipay choice starts WebViewActivity carrying the same 2 yuan price
		// as the SMS offer.
		failed.findViewById(R.id.zhifubao).performClick();
		Intent alipay = next(WebViewActivity.class);
		assertEquals("2", alipay.getStringExtra("productprice"));
		// The activity is built from the captured intent so it sees the extras the app put in.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, alipay).setup().get();
		// The web view is taken as the first child of the content frame, so this relies on
		// WebViewActivity making the WebView its whole content.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView shadowWeb = shadowOf(web);
		// ShadowWebView renders nothing, so only the URL the activity asked it to load can be
		// checked.
		assertTrue(shadowWeb.getLastLoadedUrl(), shadowWeb.getLastLoadedUrl().endsWith("alipay/pay/?amount=2&client=u10001"));
		// the user taps the stand-in page's pay link; the page goes on to its call-back
		shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, payLink(shadowWeb.getLastLoadedUrl()));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// After the failed call-back the page closes itself, and the hall still shows 300, the
		// balance before the offer.
		assertTrue(page.isFinishing());
		assertEquals("300", text(hub, R.id.bcoin_tv));
	}

	@Test
	public void aBlueDiamondOfferIsExchangedAfterItsConfirm() {
		final RechargeActivity recharge = open(RechargeActivity.class, R.id.bcoin_rl);
		// The third card is priced in blue diamonds, so it opens the app's own confirm dialog
		// instead of an AlertDialog.
		card(recharge, R.id.item3).findViewById(R.id.pay_ll).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("需10蓝钻", text(confirm.getWindow().getDecorView(), R.id.dialog_need_ingot_tv));
		confirm.findViewById(R.id.confrim_btn).performClick();
		// The exchange answer comes off the main thread, so the toast is polled for up to 10 s; 10
		// diamonds spent and 100 bcoin given turn 50 and 300 into 40 and 400.
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "100金币兑换成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
			}
		}, 10000));
		assertEquals("40", text(recharge, R.id.ingot_tv));
		assertEquals("400", text(recharge, R.id.bcoin_tv));
	}

	@Test
	public void aUnicomResultIsCheckedWithTheServerAndPaysOnlyWhenItSaysPaid() {
		RechargeActivity recharge = open(RechargeActivity.class, R.id.bcoin_rl);
		// the Unicom payment's answer for 5 yuan: done (0), so the server is asked
		shadowOf(recharge).callOnActivityResult(46105, Activity.RESULT_OK, new Intent().putExtra("result", 0));
		// The server is not yet set to paid, so the check ends in the SMS failure toast and a
		// PayFailedDialog.
		waitForToast("短信支付失败，请您查询手机余额后重新支付！");
		// The check sends the amount as the string 5.
		assertEquals("5", host.gameServer.last("payment.check_unicom").get("amount"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof PayFailedDialog);
		// The progress dialog shown while the server is asked must be gone on the failing path as
		// well.
		assertTrue(noProgressShowing());

		// With the server now answering paid, the same result credits the balance: 300 + 500 =
		// 800.
		host.gameServer.setPaid(true);
		shadowOf(recharge).callOnActivityResult(46105, Activity.RESULT_OK, new Intent().putExtra("result", 0));
		waitForToast("充值成功，祝您游戏愉快");
		assertEquals("800", text(recharge, R.id.bcoin_tv));
		assertTrue(noProgressShowing());
	}

	@Test
	public void aTelecomResultIsCheckedThreeTimesThenReportedUnpaid() {
		RechargeActivity recharge = open(RechargeActivity.class, R.id.bcoin_rl);
		shadowOf(recharge).callOnActivityResult(46003, Activity.RESULT_OK,
				new Intent().putExtra("resultCode", 0).putExtra("requestId", "20261215Z77"));
		waitForToast("短信支付失败，请您查询手机余额后重新支付！");
		// Three checks that all come back unpaid end the polling with the failure toast, and the
		// balance stays at 300.
		assertEquals(3, host.gameServer.count("payment.check_telecom"));
		assertEquals("77", host.gameServer.last("payment.check_telecom").get("request_id"));
		assertTrue(noProgressShowing());
		assertEquals("300", text(recharge, R.id.bcoin_tv));
	}

	@Test
	public void aCarrierRefusalOffersAlipayWithoutAskingTheServer() {
		RechargeActivity recharge = open(RechargeActivity.class, R.id.bcoin_rl);
		// A non-zero result from either carrier is handled at once, so no waiting is needed: each
		// shows the failure toast and its own PayFailedDialog, and neither asks the server.
		shadowOf(recharge).callOnActivityResult(46105, Activity.RESULT_OK, new Intent().putExtra("result", 1));
		shadowOf(recharge).callOnActivityResult(46003, Activity.RESULT_OK, new Intent().putExtra("resultCode", 1));
		assertEquals("短信支付失败，请您查询手机余额后重新支付！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PayFailedDialog).count());
		assertEquals(0, host.gameServer.count("payment.check_unicom") + host.gameServer.count("payment.check_telecom"));
	}

	@Test
	public void blueDiamondsBuyAnItemAndTheHistoryOpensARealRewardsDetails() {
		final ExchangeActivity exchange = open(ExchangeActivity.class, R.id.ingot_rl);
		// Page 0's first item is paid in blue diamonds and starts with 50 left.
		View coins = page(exchange, 0).findViewById(R.id.match_item1);
		assertEquals("(剩余50个)", text(coins, R.id.remaining_qty_tv));
		coins.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confrim_btn).performClick();
		waitForToast("100比币兑换成功！");
		// 10 diamonds take 50 to 40 and 100 bcoin take 300 to 400; the hall's header shows the new
		// diamond count too.
		assertEquals("40", text(exchange, R.id.ingot_tv));
		assertEquals("400", text(exchange, R.id.bcoin_tv));
		assertEquals("40", text(hub, R.id.ingot_tv));
		// A freshly opened exchange screen shows 49 left, so the stock the server sends reflects
		// the exchange just made.
		assertEquals("(剩余49个)", text(page(open(ExchangeActivity.class, R.id.ingot_rl), 0), R.id.remaining_qty_tv));

		exchange.findViewById(R.id.exchange_history_btn).performClick();
		// The history fills asynchronously with two rows: the older real reward at 0 and the
		// exchange just made at 1.
		final ListView history = (ListView) exchange.findViewById(R.id.ingot_exchange_history_lv);
		// This wait's result is not asserted; if the rows never come, getChildAt below returns
		// null and the lookup fails there.
		Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return history.getChildCount() == 2;
			}
		}, 10000);
		assertEquals("100比币", text(history.getChildAt(1), R.id.name_tv));
		// the real reward exchanged before: its details
		history.getChildAt(0).performClick();
		Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The details fragment, tagged real_pride, is added only after the details request
				// answers, so it is polled until it has a view.
				Fragment details = exchange.getSupportFragmentManager().findFragmentByTag("real_pride");
				return details != null && details.getView() != null;
			}
		}, 10000);
		View details = exchange.getSupportFragmentManager().findFragmentByTag("real_pride").getView();
		assertEquals("奖品名称：充电宝", text(details, R.id.rkgk_real_pride_name_tv));
	}

	@Test
	public void anItemSoldOutTooDearOrBeyondItsLimitIsNotExchanged() {
		ExchangeActivity exchange = open(ExchangeActivity.class, R.id.ingot_rl);
		// All three refusals are decided on the device: a toast at once and no
		// store.ingot_exchange request, as the last count checks.
		page(exchange, 0).findViewById(R.id.match_item3).performClick();
		assertEquals("已经兑换完鸟！", ShadowToast.getTextOfLatestToast());
		page(exchange, 1).findViewById(R.id.match_item1).performClick();
		assertEquals("亲，蓝钻不够鸟！", ShadowToast.getTextOfLatestToast());
		View limited = page(exchange, 0).findViewById(R.id.match_item2);
		// The item's limit label reads 0/5, and tapping it gives the toast naming the five matches
		// instead of a confirm dialog.
		assertEquals("0/5", text(limited, R.id.limit_rate_tv));
		limited.performClick();
		assertEquals("请确认满足参加5场比赛后可兑换条件！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, host.gameServer.count("store.ingot_exchange"));
	}

	@Test
	public void anExchangeAnswerAfterItsScreenWentIsStillShown() {
		// a page of the exchange list, gone while its exchange is answered
		ExchangeActivity exchange = open(ExchangeActivity.class, R.id.ingot_rl);
		// getItem(0) is taken to be the page on screen, since its view is where the item is
		// clicked.
		Fragment page = ((FragmentPagerAdapter) ((ViewPager) exchange.findViewById(R.id.exchange_data_vPager))
				.getAdapter()).getItem(0);
		page.getView().findViewById(R.id.match_item1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confrim_btn).performClick();
		// The page is removed after the confirm is tapped and before the answer comes, so the
		// answer lands on a fragment with no view; the toast must still appear and the progress
		// dialog must close.
		exchange.getSupportFragmentManager().beginTransaction().remove(page).commit();
		exchange.getSupportFragmentManager().executePendingTransactions();
		waitForToast("100比币兑换成功！");
		assertTrue(noProgressShowing());

		// the blue-diamond dialog, closed while a real reward's details and an exchange are answered
		ShadowToast.reset();
		IngotExchangeFragment dialog = IngotExchangeFragment.newInstance();
		dialog.show(hub.getSupportFragmentManager(), "ingot_exchange");
		hub.getSupportFragmentManager().executePendingTransactions();
		final ListView list = (ListView) dialog.getView().findViewById(R.id.ingot_exchange_lv);
		final ListView history = (ListView) dialog.getView().findViewById(R.id.ingot_exchange_history_lv);
		assertTrue(Host.runUntil(() -> list.getChildCount() > 0, 10000));
		dialog.getView().findViewById(R.id.ingot_exchange_history_ll).performClick();
		assertTrue(Host.runUntil(() -> history.getChildCount() > 0, 10000));
		// Tapping the first history row asks entity_reward.get_detail, and the exchange is
		// confirmed in a popup window, so both requests are in flight when the dialog is
		// dismissed.
		history.getChildAt(0).performClick();
		list.getChildAt(0).findViewById(R.id.exchange_btn).performClick();
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		confirm.getContentView().findViewById(R.id.confrim_btn).performClick();
		dialog.dismiss();
		hub.getSupportFragmentManager().executePendingTransactions();
		waitForToast("100比币兑换成功！");
		assertTrue(Host.runUntil(() -> host.gameServer.count("entity_reward.get_detail") == 1, 10000));
		// Always false, so it only runs the loops for 300 ms, letting late callbacks land before
		// the checks.
		Host.runUntil(() -> false, 300);
		assertTrue(noProgressShowing());
		// Two exchanges of 10 take the hall's count from 50 to 40 to 30.
		assertEquals("30", text(hub, R.id.ingot_tv));
	}

	@Test
	public void theExchangeDialogPagesItsOwnListAndDropsOneThatCameLate() {
		ExchangeActivity exchange = open(ExchangeActivity.class, R.id.ingot_rl);
		FragmentManager fm = exchange.getSupportFragmentManager();
		// The first dialog is dismissed before its list arrives, so its answer comes late; the
		// second dialog's pager must keep its own pages.
		ExchangeFragment late = ExchangeFragment.newInstance();
		late.show(fm, "late");
		fm.executePendingTransactions();
		late.dismiss();
		ExchangeFragment shown = ExchangeFragment.newInstance();
		shown.show(fm, "exchange");
		fm.executePendingTransactions();
		final ViewPager pager = (ViewPager) shown.getView().findViewById(R.id.exchange_data_vPager);
		assertTrue(Host.runUntil(() -> pager.getChildCount() > 0, 10000));
		Host.runUntil(() -> false, 300);
		View first = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		// The first page's view sits in the shown dialog's pager, so the late answer did not take
		// it over.
		assertEquals(pager, first.getParent());
		assertEquals("(剩余50个)", text(first.findViewById(R.id.match_item1), R.id.remaining_qty_tv));
	}

	@Test
	public void theMallHeaderFollowsTheBalanceAfterItsViewComesBack() {
		FragmentManager fm = hub.getSupportFragmentManager();
		MallFragment mall = new MallFragment();
		// Detach then attach destroys the fragment's view and builds a new one; the balance
		// changes only afterwards, so the header must follow the new view, not the first one.
		fm.beginTransaction().add(android.R.id.content, mall).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().detach(mall).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(mall).commit();
		fm.executePendingTransactions();
		// The balance is set in DataCenter directly, with no screen action, so only a listener on
		// DataCenter can update the label.
		DataCenter.getDataCenter().setBcoin(999);
		assertEquals("999", text(mall.getView(), R.id.bcoin_tv));
	}

	@Test
	public void theStoreScreensAndTheLoginBonusOverOneOutliveARotation() {
		hub.findViewById(R.id.bcoin_rl).performClick();
		ActivityController<RechargeActivity> recharge = Robolectric.buildActivity(RechargeActivity.class,
				next(RechargeActivity.class)).setup();
		assertTrue(Host.runUntil(() -> ((ViewPager) recharge.get().findViewById(R.id.vPager)).getChildCount() > 0, 10000));
		// shown before any days were given to it
		GetBcoinByLoginFragment.newInstance().show(recharge.get().getSupportFragmentManager(), "login_bcoin");
		recharge.get().getSupportFragmentManager().executePendingTransactions();
		// recreate takes the activity through a configuration change, so the login fragment is
		// restored from saved state without the days it never got.
		recharge.recreate();
		final ViewPager pager = (ViewPager) recharge.get().findViewById(R.id.vPager);
		assertTrue(Host.runUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0, 10000));
		// store.get_recharge_info is asked once per activity instance: once before the rotation
		// and once after.
		assertEquals(2, host.gameServer.count("store.get_recharge_info"));

		hub.findViewById(R.id.ingot_rl).performClick();
		ActivityController<ExchangeActivity> exchange = Robolectric.buildActivity(ExchangeActivity.class,
				next(ExchangeActivity.class)).setup();
		assertTrue(Host.runUntil(() -> ((ViewPager) exchange.get().findViewById(R.id.exchange_data_vPager)).getChildCount() > 0,
				10000));
		exchange.recreate();
		// The exchange list is likewise asked again after recreate, and the trailing 300 ms lets
		// late answers reach the destroyed instance.
		assertTrue(Host.runUntil(() -> host.gameServer.count("store.get_ingot_exchange_list") == 2, 10000));
		Host.runUntil(() -> false, 300);
	}

	/** Opens a store screen from the hall's header, as the user does, and waits for its pager. */
	private <T extends Activity> T open(Class<T> screen, int headerButton) {
		hub.findViewById(headerButton).performClick();
		final T activity = Robolectric.buildActivity(screen, next(screen)).setup().get();
		// The two store screens use different pager ids.
		final int pager = screen == RechargeActivity.class ? R.id.vPager : R.id.exchange_data_vPager;
		// Waits up to 10 s for an adapter and at least one page; a timeout is not asserted, so
		// callers fail on their first lookup.
		Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ViewPager vPager = (ViewPager) activity.findViewById(pager);
				return vPager.getAdapter() != null && vPager.getChildCount() > 0;
			}
		}, 10000);
		return activity;
	}

	private static Intent next(Class<?> screen) {
		Application app = RuntimeEnvironment.getApplication();
		// Drains Robolectric's queue until an intent names the class; intents passed over are
		// dropped, so later calls only see what was started afterwards.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			if (started.getComponent() != null && started.getComponent().getClassName().equals(screen.getName())) {
				return started;
			}
		}
		// Thrown when the queue runs dry without a match.
		throw new AssertionError("not started: " + screen);
	}

	private static View card(Activity activity, int id) {
		// Takes the first child of the recharge pager as the first page and looks up the card id
		// inside it.
		return ((ViewPager) activity.findViewById(R.id.vPager)).getChildAt(0).findViewById(id);
	}

	private static View page(Activity activity, int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.exchange_data_vPager);
		// Reads the page through the adapter, which works only while the adapter's fragment for
		// that index has a view.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/** The stand-in's Alipay page, as the web view shows it: the address its pay link goes to. */
	private static String payLink(String page) throws Exception {
		// The page is fetched over java.net.URL because the web view loads nothing under
		// Robolectric.
		InputStream in = new URL(page).openStream();
		// The \A delimiter makes Scanner return the whole stream as one token.
		String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		in.close();
		// Only single-quoted href attributes match, and the first one found is returned; none
		// found fails with the page's HTML as message.
		Matcher link = Pattern.compile("href='([^']*)'").matcher(html);
		assertTrue(html, link.find());
		return link.group(1);
	}

	private static void waitForToast(final String toast) {
		// Polls for up to 30 s and fails unless the latest toast has exactly this text; an earlier
		// toast with the same text satisfies it at once.
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
			}
		}, 30000));
	}

	private static boolean noProgressShowing() {
		// Scans every dialog Robolectric saw shown, not just the latest, and fails only on an app
		// ProgressDialog that is still showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return false;
			}
		}
		return true;
	}



	private static String text(Activity activity, int id) {
		// Searches from the window's decor view, so it shares the lookup with the View overload
		// used for dialogs and rows.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		// A missing id gives a NullPointerException and a view that is not a TextView a
		// ClassCastException, both failing the test.
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
