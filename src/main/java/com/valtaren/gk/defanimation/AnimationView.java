/*
 * Reads an .anu file from the assets into a list of frames and plays them on a Handler. Each step
 * shows the next frame, invalidates the view and posts itself again after that frame's duration.
 * onDraw draws only the current index, through drawFrame, which subclasses may replace. Loading a
 * file restarts playback; recycleBitmap or leaving the window stops it.
 */
package com.valtaren.gk.defanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valtaren.gk.tools.XLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 帧动画
 * 
 * Plays a frame animation described by an .anu file in the assets. The file is plain text, one
 * entry a line ('#' starts a comment):
 * 
 * <pre>
 * loop 1                      how many times the frames are played; 0 plays them without end
 * rkgk_star 100 -20 0         a frame: drawable name, duration in ms, offset x and y in dp
 * </pre>
 * 
 * The offset is optional. When the last play ends the last frame stays on screen and the
 * listener's onFinish is called.
 */
public class AnimationView extends View {

	private static final String TAG = "AnimationView";

	/** 帧 */
	protected static class Frame {
		Bitmap bitmap;
		int duration;
		/**
		 * Offsets are in pixels: the dp values from the file times the screen density.
		 */
		float dx;
		float dy;
	}

	protected ArrayList<Frame> mFrames = new ArrayList<Frame>();
	/** Centre of the frames in this view; -1 centres them in the view. */
	protected int mX = -1;
	protected int mY = -1;
	/** Plays asked for by the creator; below 1 the file's loop line decides. */
	private int mLoopOverride;
	/**
	 * Number of passes read from the file, where 0 plays without end. It is reset to 1 before each
	 * load, so a file with no loop line plays once.
	 */
	private int mLoop = 1;
	private int mPlayed;
	protected int mCurrent;
	private DefAnimationListener mListener;
	/**
	 * Created with the constructing thread's Looper, so the frame steps run on that thread.
	 */
	private Handler mHandler = new Handler();

	private Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			nextFrame();
		}
	};

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param x centre x of the frames in this view
	 * @param y centre y of the frames in this view
	 * @param loop times to play; below 1 the count in the file is used
	 * @param path .anu file in the assets, e.g. "animation/readygo.anu"
	 */
	public AnimationView(Context context, int x, int y, int loop, String path) {
		super(context);
		mX = x;
		mY = y;
		mLoopOverride = loop;
		// Added to a parent without layout parameters, the view covers the parent so that (x, y)
		// can be anywhere in it.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setAnimationFilePath(path);
	}

	public void setAnimationListener(DefAnimationListener listener) {
		mListener = listener;
	}

	/**
	 * Loads the .anu file and plays it from its first frame.
	 */
	public void setAnimationFilePath(String path) {
		// Stops any pending step and frees the old frames first, so a second load replaces the
		// animation instead of adding to it.
		recycleBitmap();
		mLoop = 1;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int comment = line.indexOf('#');
				if (comment >= 0) {
					line = line.substring(0, comment);
				}
				// Trimmed first so that leading blanks do not give an empty first part; a blank or
				// comment-only line leaves one empty part and is skipped.
				String[] parts = line.trim().split("\\s+");
				if (parts[0].length() == 0) {
					continue;
				}
				if (parts[0].equals("loop")) {
					mLoop = Integer.parseInt(parts[1]);
				} else {
					mFrames.add(readFrame(parts));
				}
			}
		} catch (IOException e) {
			XLog.e(TAG, "cannot read " + path + ": " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// Applied after reading, so a count from the creator wins over the file's loop line.
		if (mLoopOverride >= 1) {
			mLoop = mLoopOverride;
		}
		mPlayed = 0;
		mCurrent = 0;
		requestLayout();
		invalidate();
		// With no frames read, nothing is scheduled or drawn; after a read error part way through,
		// the frames read so far still play.
		if (!mFrames.isEmpty()) {
			mHandler.postDelayed(mNextFrame, mFrames.get(0).duration);
		}
	}

	private Frame readFrame(String[] parts) {
		float density = getResources().getDisplayMetrics().density;
		Frame frame = new Frame();
		int id = getResources().getIdentifier(parts[0], "drawable", getContext().getPackageName());
		frame.bitmap = BitmapFactory.decodeResource(getResources(), id);
		frame.duration = Integer.parseInt(parts[1]);
		// Both offsets are needed. With density 2, "rkgk_star 100 -20 0" gives dx -40 px, while an
		// entry with only one number keeps both offsets at 0.
		if (parts.length >= 4) {
			frame.dx = Float.parseFloat(parts[2]) * density;
			frame.dy = Float.parseFloat(parts[3]) * density;
		}
		return frame;
	}

	/**
	 * A view taken off the screen stops playing, so an endless animation does not outlive its
	 * screen.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Nothing restarts the steps when the view is attached again; only a new
		// setAnimationFilePath plays again.
		mHandler.removeCallbacks(mNextFrame);
		super.onDetachedFromWindow();
	}

	private void nextFrame() {
		// With 3 frames and loop 2 the indices run 0, 1, 2, 0, 1, 2. The second wrap brings
		// mPlayed to 2, so onFinish is called and no step is posted, leaving index 2 drawn. With
		// loop 0 the end check never passes.
		if (mCurrent < mFrames.size() - 1) {
			mCurrent++;
		} else {
			mPlayed++;
			if (mLoop > 0 && mPlayed >= mLoop) {
				// 播放结束，停在最后一帧
				if (mListener != null) {
					mListener.onFinish();
				}
				return;
			}
			mCurrent = 0;
		}
		invalidate();
		mHandler.postDelayed(mNextFrame, mFrames.get(mCurrent).duration);
	}

	/**
	 * Stops the animation and frees the frame bitmaps. Called when the screen goes away.
	 */
	public void recycleBitmap() {
		mHandler.removeCallbacks(mNextFrame);
		for (Frame frame : mFrames) {
			if (frame.bitmap != null && !frame.bitmap.isRecycled()) {
				frame.bitmap.recycle();
			}
		}
		mFrames.clear();
		mCurrent = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCurrent < mFrames.size()) {
			Frame frame = mFrames.get(mCurrent);
			if (frame.bitmap != null && !frame.bitmap.isRecycled()) {
				drawFrame(canvas, frame);
			}
		}
	}

	/**
	 * Draws the frame at its own size, centred on (x, y) and moved by its offset.
	 */
	protected void drawFrame(Canvas canvas, Frame frame) {
		// With x at -1 in a 300 px wide view, cx is 150; a 100 px bitmap with dx -40 is drawn from
		// 150 - 50 - 40 = 60.
		float cx = mX < 0 ? getWidth() / 2f : mX;
		float cy = mY < 0 ? getHeight() / 2f : mY;
		canvas.drawBitmap(frame.bitmap, cx - frame.bitmap.getWidth() / 2f + frame.dx,
				cy - frame.bitmap.getHeight() / 2f + frame.dy, null);
	}
}
