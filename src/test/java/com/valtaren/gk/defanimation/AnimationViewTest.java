/*
 * Plays the ready-go animation while Robolectric holds the main looper paused, and counts onFinish
 * calls: none may arrive before the last frame ends, and exactly one arrives after a long idle.
 */
package com.valtaren.gk.defanimation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The matching screen launches the game only when the ready-go animation tells it has finished.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationViewTest {

	@Test
	public void readyGoFinishesOnceAfterItsFrames() {
		// A one-element array lets the anonymous listener increment a count that the test method
		// then reads.
		final int[] finished = new int[1];
		AnimationView readyGo = new AnimationView(RuntimeEnvironment.getApplication(), 100, 100, -1,
				"animation/readygo.anu");
		readyGo.setAnimationListener(new DefAnimationListener() {
			@Override
			public void onFinish() {
				finished[0]++;
			}
		});

		// readygo.anu: three frames of 400 ms, played once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1199));
		// At 1199 ms the third 400 ms frame, which ends at 1200 ms, has not fully elapsed.
		assertEquals(0, finished[0]);
		// Idling far past the end would also catch a second onFinish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, finished[0]);
	}
}
