/*
 * Translucent activity that receives share extras, posts the text to the timeline scene when the
 * request came from this app, and closes itself one second later.
 */
package com.valtaren.gk.app.award;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * 微信朋友圈分享页
 * 
 */
public class RKWXTimelineActivity extends Activity {
	private String mContent = "";
	private String mReqRefer = "";
	private String mTitle = "";
	private int mType = ShareUtil.TYPE_SHARE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		 
		Intent intent = getIntent();
		if (intent != null) {
			mTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
			mContent = intent.getStringExtra("wxMessage");
			mReqRefer = intent.getStringExtra("refer");
			mType = intent.getIntExtra("type", ShareUtil.TYPE_SHARE);

			// Missing extras become empty strings, so the later equals and concat calls work on
			// any intent that arrives.
			if (mTitle == null) {
				mTitle = "";
			}
			if (mContent == null) {
				mContent = "";
			}
			if (mReqRefer == null) {
				mReqRefer = "";
			}
		}
		Log.i("aee", "WXTimelineActivity  title:" + mTitle + "\r\n" + "refer:"
				+ mReqRefer + "\r\n Content:" + mContent);
		// Only intents carrying this app's own refer value, as set by ShareUtil, are forwarded.
		// Both share types append the same fixed suffix before sending.
		if (mReqRefer.equals("com.valtaren.gk")) {
			if (mType == ShareUtil.TYPE_INVITE) {
				mContent = mContent.concat("#mp.weixin.qq.com");
				new WeichatShare(this).sendText(mContent, WeichatShare.SCENE_TIMELINE);
			} else {
				mContent = mContent.concat("#mp.weixin.qq.com");
				new WeichatShare(this).sendText(mContent, WeichatShare.SCENE_TIMELINE);
			}

		} 

		// The activity finishes after 1000 ms whether or not anything was sent.
		new Handler().postDelayed(new Runnable() {		
			@Override
			public void run() {
				finish();
			}
		}, 1000);

	}

}
