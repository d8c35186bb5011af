/*
 * Loads three short effects into a SoundPool once and plays them by name. The sound setting is
 * checked on every play, so a change takes effect at once.
 */
package com.valtaren.gk.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.valtaren.gk.Config;
import com.valtaren.gk.R;

import java.util.HashMap;

/**
 * 音效. The sounds are loaded once, when the application starts, and played by name while the
 * sound setting (Config.isSoundOn) is on.
 */
public class SoundPlayer {

	private static final String TAG = SoundPlayer.class.getSimpleName();

	private Context mContext;

	private SoundPool mSoundPool;

	/** sound name -> SoundPool sound id */
	private HashMap<String, Integer> mSounds = new HashMap<String, Integer>();

	public SoundPlayer(Context context) {
		mContext = context;
		// At most three streams play at the same time.
		mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		// load returns the sound id at once while decoding goes on in the background, so a play
		// straight after construction may be silent.
		mSounds.put("ready go", mSoundPool.load(context, R.raw.rkgk_ready_go, 1));
		mSounds.put("free win", mSoundPool.load(context, R.raw.rkgk_free_win, 1));
		mSounds.put("free lose", mSoundPool.load(context, R.raw.rkgk_free_lose, 1));
	}

	/**
	 * Plays the sound named name once: "ready go", "free win" or "free lose".
	 */
	public void playSound(String name) {
		if (!Config.isSoundOn(mContext)) {
			return;
		}
		Integer soundId = mSounds.get(name);
		if (soundId == null) {
			XLog.e(TAG, "no sound named " + name);
			return;
		}
		// Full volume on both channels, priority 1, loop 0 so it plays once, and rate 1 for normal
		// speed.
		mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f);
	}
}
