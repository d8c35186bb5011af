/*
 * Checks sharing: ShareUtil.sendSharedInvitation starts a chooser whose inner intent, two
 * EXTRA_INTENT levels down, targets the app's own RKWXTimelineActivity, and that page hands the
 * text on to WeChat's timeline screen and then finishes. Without WeChat installed the call returns
 * false with a toast and nothing starts, and the page ignores an ACTION_SEND intent built outside
 * the app.
 */
package com.valtaren.gk.app.award;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A share offers the hub's WeChat timeline page when WeChat is installed, and that page hands the text to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aShareGoesThroughTheTimelinePageToWeChat() {
		// Robolectric's package manager starts without WeChat, so it is registered first; without
		// it the share is refused.
		installWeChat();
		assertTrue(ShareUtil.sendSharedInvitation(app, "我在比比竞技赢了比赛", ShareUtil.TYPE_SHARE));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The chooser carries an intent that itself carries the timeline intent; after both
		// unwraps it must be addressed to this app's package.
		Intent timeline = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		timeline = timeline.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getPackageName(), timeline.getPackage());

		ActivityController<RKWXTimelineActivity> page = Robolectric.buildActivity(RKWXTimelineActivity.class, timeline)
				.create();
		// create alone is enough: the page starts WeChat's timeline screen from onCreate, with a
		// suffix added after the shared text.
		Intent weChat = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", weChat.getComponent().getClassName());
		assertEquals("text/plain", weChat.getType());
		assertEquals("我在比比竞技赢了比赛#mp.weixin.qq.com", weChat.getStringExtra(Intent.EXTRA_TEXT));
		// One second of main-looper time lets whatever the page posted run, after which it must be
		// finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void withoutWeChatNothingIsOfferedAndAnotherAppsTextIsNotForwarded() {
		assertFalse(ShareUtil.sendSharedInvitation(app, "text", ShareUtil.TYPE_INVITE));
		assertEquals("您未安装微博或微信无法使用此功能！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// An intent from outside with a wxMessage extra: the page must not forward it, so no
		// activity is started.
		Intent foreign = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra("wxMessage", "text");
		Robolectric.buildActivity(RKWXTimelineActivity.class, foreign).create();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * A minimal PackageInfo with a matching ApplicationInfo is enough for the app's installed
	 * check to find com.tencent.mm.
	 */
	private void installWeChat() {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = weChat.packageName;
		shadowOf(app.getPackageManager()).installPackage(weChat);
	}
}
