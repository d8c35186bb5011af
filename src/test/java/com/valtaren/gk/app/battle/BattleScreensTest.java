/*
 * Checks two battle screens under Robolectric. The first shows a MatchRankFragment in a bare
 * FragmentActivity, recreates the activity and reads the rank back from the fragment the framework
 * rebuilt. The second opens LevelUpActivity with a JSON extra, lets two seconds of main-looper
 * time pass so its animations run, then closes it and expects the global ValueAnimator count to
 * fall to zero. The nineoldandroids animation registry is static and shared across tests, which is
 * why the second test clears it before it starts.
 */
package com.valtaren.gk.app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.valtaren.gk.R;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.battle.MatchRank;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Battle screens from other versions, where no job reaches them: the match rank dialog and the
 * level-up screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleScreensTest {

	@Test
	public void theMatchRankDialogShowsItsRankAgainWhenRecreated() throws Exception {
		// setup() drives the activity through create, start and resume, so the dialog below has a
		// live fragment manager to attach to.
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		// match_rank 2 is the value later read from the my_rank view; the rank list holds a single
		// entry.
		MatchRank rank = GacObject.Factory.create(new JSONObject(
				"{match_rank:2,match_player_num:3,match_rank_list:[{rk_uid:'u1',rank:1,nickname:'A',bargain:5}]}"),
				MatchRank.class);
		MatchRankFragment.newInstance(rank).show(screen.get().getSupportFragmentManager(), "rank");
		// Runs the show transaction at once, so the fragment is in the manager's state when
		// recreate() saves it; a still-pending commit would leave nothing under the "rank" tag to
		// rebuild.
		screen.get().getSupportFragmentManager().executePendingTransactions();
		screen.recreate(); // as a rotation does
		// Lets work posted during recreation finish before the rebuilt fragment's view is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The same tag finds the instance rebuilt after recreation, not the one made above, so the
		// "2" must come from what the fragment kept across it.
		MatchRankFragment again = (MatchRankFragment) screen.get().getSupportFragmentManager().findFragmentByTag("rank");
		assertEquals("2", ((TextView) again.getView().findViewById(R.id.my_rank)).getText().toString());
	}

	@Test
	public void theLevelUpLightAndStarsStopWhenTheScreenCloses() {
		// The registry is static, so animators left by an earlier test would make the count
		// asserted below wrong.
		ValueAnimator.clearAllAnimations();
		ActivityController<LevelUpActivity> screen = Robolectric.buildActivity(LevelUpActivity.class, new Intent().putExtra(
				"levelup_info", "{pre_game_level_title:'L1',game_floor_level_exp:100,game_ceil_level_exp:200,"
						+ "pre_game_floor_level_exp:0,pre_game_ceil_level_exp:100}")).setup().visible().windowFocusChanged(true);
		// Two seconds of simulated main-looper time, so that delayed or posted animation starts
		// have happened before counting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(ValueAnimator.getCurrentAnimationsCount() > 0); // the light turns, the stars twinkle

		// The back press comes first, then the full pause-stop-destroy path. Another two seconds
		// must leave zero animators, so nothing is left running or restarted by a late callback.
		screen.get().findViewById(R.id.back).performClick();
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
	}
}
