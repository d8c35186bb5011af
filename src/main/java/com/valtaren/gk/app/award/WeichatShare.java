/*
 * Builds a plain-text ACTION_SEND intent and points it straight at one of two share screens inside
 * WEIXIN_PACKAGE, so no chooser appears. SCENE_TIMELINE picks the timeline screen; SCENE_SESSION
 * or any other value picks the chat screen. If the target activity is missing, the error is logged
 * and a toast replaces the crash.
 */
package com.valtaren.gk.app.award;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import com.valtaren.gk.tools.XLog;
import com.valtaren.gk.widget.ToastUtils;

/**
 * 微信分享：把文字交给微信的分享界面（scene 1 为朋友圈，其他为好友会话）
 */
public class WeichatShare {

	public static final int SCENE_SESSION = 0;

	public static final int SCENE_TIMELINE = 1;

	private static final String WEIXIN_PACKAGE = "com.tencent.mm";

	private final Activity mActivity;

	public WeichatShare(Activity activity) {
		mActivity = activity;
	}

	public void sendText(String text, int scene) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (scene == SCENE_TIMELINE) {
			intent.setComponent(new ComponentName(WEIXIN_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		} else {
			intent.setComponent(new ComponentName(WEIXIN_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));
		}
		try {
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			XLog.e("WeichatShare", e.getMessage());
			ToastUtils.showToast("您未安装微信无法使用此功能！", mActivity);
		}
	}
}
