package com.valtaren.gk.model.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valtaren.gk.Constants;
import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.app.WebViewActivity;
import com.valtaren.gk.app.personalcenter.MyInfoActivity;
import com.valtaren.gk.logic.AccountModule;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.stub.Host;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-in dialog from my info's "change account", then QQ or Weibo, then login.auth.
 * The test plays the QQ app (it answers the sign-in request with an openid and a token) and
 * Weibo's authorization page (it goes to the redirect address with a token and a uid).
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartLoginTest {
	private Host host;
	private MainActivity hub;
	private MyInfoActivity info;
	private Dialog dialog;
	/**
	 * The uid held in DataCenter once the hall is open. A sign-in must replace it; a failure must
	 * keep it.
	 */
	private String guestUid;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		host = new Host();
		hub = host.openHub().get();
		guestUid = DataCenter.getDataCenter().getRKUid();
		// Drains the activities the hall started, so that the next one taken is the one the avatar
		// click starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		hub.findViewById(R.id.avatar_rl).performClick();
		// Robolectric only records the started intent, so MyInfoActivity is built from it by hand.
		info = Robolectric.buildActivity(MyInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		info.findViewById(R.id.change_accout_btn).performClick();
		// The change-account button shows the dialog, which is fetched as the latest shown.
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void qqSignInLogsInWithTheQqAccount() {
		dialog.findViewById(R.id.qq_login_btn).performClick();
		// The QQ button starts an activity for result with AccountModule's QQ login action;
		// receiveResult delivers the answer back to info.
		ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(AccountModule.QQ_LOGIN_ACTION, asked.intent.getAction());
		shadowOf(info).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().putExtra("openid", "qq-openid-7").putExtra("access_token", "qq-token-7"));
		// Login runs asynchronously against the stub server, so the test waits up to 20 s for the
		// dialog to close.
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !dialog.isShowing();
			}
		}, 20000));
		assertEquals("qq-openid-7", host.gameServer.last("login.auth").get("openid"));
		assertEquals("qq", DataCenter.getDataCenter().getLoginFlag());
		assertEquals("QQ账号", text(R.id.account_tv));
		// The shown uid must be the new DataCenter uid, not the guest's.
		assertFalse(guestUid.equals(text(R.id.uid_tv)));
		assertEquals(DataCenter.getDataCenter().getRKUid(), text(R.id.uid_tv));
		// the QQ account's own profile, here and in the hall
		assertEquals("游客2", text(R.id.nickname_tv));
		assertEquals("游客2", ((TextView) hub.findViewById(R.id.nickname_tv)).getText().toString());
	}

	@Test
	public void weiboSignInLogsInWithTheWeiboAccount() {
		dialog.findViewById(R.id.sina_login_btn).performClick();
		// The Weibo button closes the dialog at once, before any authorization.
		assertFalse(dialog.isShowing());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(0, started.getFlags());
		final WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		// The page's WebView is the first child of the content frame.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.weibo.com/oauth2/authorize"));
		// Simulates the authorization page redirecting: the token and uid arrive in the fragment
		// after #.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				Constants.WEIBO_REDIRECT_URL + "#access_token=wb-token&expires_in=3600&uid=5550001");
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.isFinishing();
			}
		}, 20000));
		Map<String, String> login = host.gameServer.last("login.auth");
		assertEquals("5550001", login.get("uid"));
		// The request also carries the guest uid as ex_uid.
		assertEquals(guestUid, login.get("ex_uid"));
		assertEquals("sina", DataCenter.getDataCenter().getLoginFlag());
		assertEquals(1, DataCenter.getDataCenter().getLoginType());
		assertEquals("新浪微博账号", text(R.id.account_tv));
	}

	@Test
	public void aMissingOrRefusedSignInLeavesTheGuestLoggedIn() {
		// With checkActivities on, starting an intent that no activity resolves fails, as when QQ
		// is missing. It is switched off again so the next click reaches the result path.
		shadowOf(app).checkActivities(true);
		dialog.findViewById(R.id.qq_login_btn).performClick();
		assertEquals("您未安装QQ，无法使用QQ登录", ShadowToast.getTextOfLatestToast());
		shadowOf(app).checkActivities(false);

		dialog.findViewById(R.id.qq_login_btn).performClick();
		// A cancelled result with no data must show the failure toast and keep the dialog open.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
				null);
		assertEquals("QQ登录失败", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.sina_login_btn).performClick();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// The redirect carries an error instead of a token.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				Constants.WEIBO_REDIRECT_URL + "#error=access_denied&error_code=21330");
		assertEquals("新浪微博登录失败", ShadowToast.getTextOfLatestToast());
		// Only the login.auth from opening the hall was sent, so neither failure reached the
		// server.
		assertEquals(1, host.gameServer.count("login.auth"));
		assertEquals(guestUid, DataCenter.getDataCenter().getRKUid());
	}



	/**
	 * Reads the text of a TextView on the info screen.
	 */
	private String text(int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}
}
