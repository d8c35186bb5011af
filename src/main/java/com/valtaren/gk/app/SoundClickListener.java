/*
 * Wraps a click. The key-click sound plays only when an application context exists and Config
 * reports sound on, and onSoundClick runs in every case after that.
 */
package com.valtaren.gk.app;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.valtaren.gk.BiBiApplication;
import com.valtaren.gk.Config;

/**
 * 点击时先播放按键音（设置里音效打开时），再执行 onSoundClick
 */
public abstract class SoundClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		Context context = BiBiApplication.getBiBiApplicationContext();
		if (context != null && Config.isSoundOn(context)) {
			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
		onSoundClick(v);
	}

	public abstract void onSoundClick(View v);
}
