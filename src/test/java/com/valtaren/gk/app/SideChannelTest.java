/*
 * Checks what the app does with the fields the server sends beside an answer, fed either through a
 * real request or straight into DataCenter.prePars: a user update refreshes the hall header and
 * scores, notices open a bulletin popup, prompts or tips become a toast, and earned medals start
 * the award screen. The last case makes the stored access token stale twice and checks that each
 * time the sign-in dialog appears and closing it logs the guest in again. A fresh hub is opened in
 * setUp and the Host stopped after each case.
 */
package com.valtaren.gk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.PersonalCenterModule;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.stub.Host;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the server sends beside its answer (DataCenter.prePars), and an expired token. */
@RunWith(RobolectricTestRunner.class)
public class SideChannelTest {
	private Host host;
	/**
	 * The hall opened in setUp; every case reads its views through text.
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
	public void aUserUpdateInAnAnswerRefreshesTheHallsHeader() {
		// The callback is empty, so a changed header can only come from the side fields of the
		// stub's answer, not from onSuccess.
		PersonalCenterModule.modifyNickname("新名字", new DefaultHttpRequestCallback<GacRestObject>() {
			@Override
			public void onSuccess(GacRestObject result) {
			}
		});
		// The answer arrives later, so the case polls for up to 10 seconds rather than asserting
		// at once.
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "新名字".equals(text(R.id.nickname_tv));
			}
		}, 10000));
	}

	@Test
	public void noticesTipsAndScoresReachTheirPlaces() throws Exception {
		// prePars takes effect before it returns here: score, IQ label, popup and toast are all
		// checked right after the call without polling.
		DataCenter.getDataCenter().prePars(new JSONObject("{user_update: {game_master_score: 40, game_iq: 1234},"
				+ " new_notice: ['今晚八点活动赛开赛'], prompts: [], tips: '明天再来'}"));
		assertEquals(40, DataCenter.getDataCenter().getMasterScore());
		// The IQ field is shown with a text prefix before the number, so 1234 appears as part of a
		// longer label.
		assertEquals("智商1234", text(R.id.iq_tv));
		// The bulletin is the latest popup window on the application; its bulletin_tv holds the
		// first notice.
		PopupWindow bulletin = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(bulletin.isShowing());
		assertEquals("今晚八点活动赛开赛",
				((TextView) bulletin.getContentView().findViewById(R.id.bulletin_tv)).getText().toString());
		// an empty prompts list leaves the toast to tips; a non-empty one stands instead of it
		assertEquals("明天再来", ShadowToast.getTextOfLatestToast());
		// A second call whose prompts list is not empty: the prompt, not the tips, becomes the
		// latest toast.
		DataCenter.getDataCenter().prePars(new JSONObject("{prompts: ['连胜三场'], tips: '明天再来'}"));
		assertEquals("连胜三场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMedalGotInAnAnswerOpensItsAwardDialog() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// The second medal has no achieve_id or icon; only the first medal's screen is checked, so
		// that entry must not keep it from starting.
		DataCenter.getDataCenter().prePars(new JSONObject(
				"{achieves_get: [{achieve_id: 'a1', icon: 'img/rkgk_bcoin_icon.png', name: '初出茅庐'}, {name: '无图标'}]}"));
		final Intent[] started = new Intent[1];
		// The award screen starts later, so started intents are polled; it is addressed by action
		// rather than component and carries the medal in the newMedal bundle.
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null;
			}
		}, 10000));
		assertEquals("com.valtaren.gk.app.medal.NewMedalActivity", started[0].getAction());
		Bundle medal = started[0].getBundleExtra("newMedal");
		assertEquals("a1", medal.getString("id"));
		assertEquals("初出茅庐", medal.getString("name"));
	}

	@Test
	public void aStaleTokenOffersTheSignInAndClosingItLogsTheGuestInAgainEachTime() {
		// Two rounds show recovery works more than once: with the setUp login counted as 1, the
		// first expiry brings login.auth to 2 and the second to 3.
		for (int expiry = 1; expiry <= 2; expiry++) {
			final int logins = expiry + 1;
			// Writing "stale" straight into data_center makes the next request carry a token the
			// server no longer accepts.
			RuntimeEnvironment.getApplication().getSharedPreferences("data_center", Context.MODE_PRIVATE).edit()
					.putString(DataCenter.USER_ACCESS_TOKEN, "stale").commit();
			// The rank button needs a signed-in user, so with the stale token it shows the expired
			// toast and the sign-in dialog, recognised by its qq_login_btn.
			hub.findViewById(R.id.bottom_rank_button).performClick();
			assertTrue(Host.runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
							&& ShadowDialog.getLatestDialog().findViewById(R.id.qq_login_btn) != null;
				}
			}, 10000));
			assertTrue(ShadowToast.showedToast("登录已过期，请重新登录"));
			// Dismissing the dialog without signing in makes the app log the guest in again; the
			// wait needs both the new login.auth and a token other than "stale".
			ShadowDialog.getLatestDialog().dismiss();
			assertTrue(Host.runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return host.gameServer.count("login.auth") == logins && !"stale".equals(DataCenter.getDataCenter().getAccessToken());
				}
			}, 10000));
		}
		// With a fresh token the rank button now starts an activity instead of the dialog.
		hub.findViewById(R.id.bottom_rank_button).performClick();
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(hub).getNextStartedActivity() != null;
			}
		}, 10000));
	}


	private String text(int id) {
		return ((TextView) hub.findViewById(id)).getText().toString();
	}
}
