/*
 * Plays one music resource at a time through a single MediaPlayer in mPlayer, with mCurrentRes
 * recording which resource it came from. playBackgroundMusic releases any old player through end
 * and creates a new one. stopBackgroundMusic and rewindBackgroundMusic work on the existing
 * player. end is the only method that releases it.
 */
package com.valtaren.gk.tools;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 背景音乐. One player at a time: playing another resource replaces the current one, stop keeps
 * it for a later rewind, and end releases it.
 */
public class BackgroundMusic {

	private static final String TAG = BackgroundMusic.class.getSimpleName();

	private Context mContext;

	private MediaPlayer mPlayer;

	private int mCurrentRes;

	public BackgroundMusic(Context context) {
		mContext = context;
	}

	/**
	 * Plays the raw resource from its start, looping if loop is set. If that resource is already
	 * playing it just goes on.
	 */
	public void playBackgroundMusic(int rawRes, boolean loop) {
		// Asking again for the music that is already playing keeps its position instead of
		// restarting it. A stopped player fails isPlaying, so it gets rebuilt.
		if (mPlayer != null && mCurrentRes == rawRes && mPlayer.isPlaying()) {
			mPlayer.setLooping(loop);
			return;
		}
		// The old player is released before the new one is created, so two players never exist at
		// the same time.
		end();
		mPlayer = MediaPlayer.create(mContext, rawRes);
		if (mPlayer == null) {
			XLog.e(TAG, "cannot play raw resource " + rawRes);
			return;
		}
		mCurrentRes = rawRes;
		mPlayer.setLooping(loop);
		mPlayer.start();
	}

	public void stopBackgroundMusic() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}

	/**
	 * Plays the current music again from its start, also after stopBackgroundMusic. Nothing
	 * happens after end.
	 */
	public void rewindBackgroundMusic() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
				// stop leaves the player unprepared, so prepare has to come before seekTo and
				// start.
				mPlayer.prepare();
				mPlayer.seekTo(0);
				mPlayer.start();
			} catch (Exception e) {
				XLog.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Releases the player; the next playBackgroundMusic makes a new one.
	 */
	public void end() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
