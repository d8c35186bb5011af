/*
 * Plays the app's match flows end to end under Robolectric. The hall is opened through Host, the
 * game is reported running, and each test taps a match's sign-up button or drives a listener or
 * activity directly, then follows the activities the app starts. A battle is simulated by letting
 * MatchingActivity reach the battle server and launch the game, then binding BattleClientService
 * as the game would and submitting a score. Helpers drain Robolectric's started-activity queue to
 * find each screen and build it from its intent, and checks read the game server's request log and
 * BattleData's singleton state. BattleClient is a singleton, so tearDown disconnects it before
 * Host stops.
 */
package com.valtaren.gk.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.gk.BattleClientService;
import com.valtaren.gk.IBattleClient;
import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.app.battle.ActivityMatchActivity;
import com.valtaren.gk.app.battle.ActivityMatchResultActivity;
import com.valtaren.gk.app.battle.ComplianceBattleResult;
import com.valtaren.gk.app.battle.ComplianceFinalResultActivity;
import com.valtaren.gk.app.battle.CompliancePrepare;
import com.valtaren.gk.app.battle.MatchingActivity;
import com.valtaren.gk.app.battle.NonFreeBattleResultActivity;
import com.valtaren.gk.app.battle.SignUpStatusImmediateActivity;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.BattleModule;
import com.valtaren.gk.logic.MatchModule;
import com.valtaren.gk.model.match.ActivityMatchInfo;
import com.valtaren.gk.stub.Host;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The non-free, compliance and activity matches and the sign-up failures, from the hall's match
 * list through the battle the game plays to the result screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchJobsTest {
	private Host host;
	/**
	 * Kept as a controller so one test can take the hall through pause, stop and destroy.
	 */
	private ActivityController<MainActivity> hall;
	private MainActivity hub;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		hall = host.openHub();
		hub = hall.get();
		host.gameRunning();
		// Waits for the game to be registered and for mCurrentGameSigIsRight to be false; the wait
		// is not asserted, and the non-free tests rely on that state.
		Host.runUntil(() -> host.gameServer.count("game.add_game") > 0 && !hub.mCurrentGameSigIsRight, 10000);
	}

	@After
	public void tearDown() {
		BattleClient.getInstance().disConnect();
		host.stop();
	}

	@Test
	public void nonFreeSignUpIsRefusedWhileTheGameSignatureIsNotConfirmed() {
		// With the signature flag false the non-free sign-up stops before any request: a toast, no
		// match.sign_up and no activity started.
		signUpButton("即时赛").performClick();
		assertTrue(Host.runUntil(
				() -> "当前游戏安全验证不通过，请您从正规渠道下载游戏！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(0, host.gameServer.count("match.sign_up"));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void nonFreeMatchFromBehindTheSignatureCheckToItsResult() {
		// What the listener does once the check passes: sign up with its own callback.
		SignUpNonFreeListener listener = new SignUpNonFreeListener(hub, "c100");
		// The listener's own callback is handed to signUp, skipping the check the button would
		// run.
		BattleModule.signUp("c100", listener.mCallback);
		SignUpStatusImmediateActivity status = start(SignUpStatusImmediateActivity.class);
		assertEquals("即时赛", text(status, R.id.match_name_tv));
		// The 20 bcoin fee is taken on sign-up, 300 to 280; signing out before the battle gives it
		// back, as the next test shows.
		assertEquals(280, bcoin());

		status.findViewById(R.id.start_btn).performClick();
		playBattle(3, 1);
		NonFreeBattleResultActivity result = start(NonFreeBattleResultActivity.class);
		ListView rows = (ListView) result.findViewById(R.id.battle_result_lv);
		assertEquals(2, rows.getAdapter().getCount());
		// One inning played, as BattleData counts it.
		assertEquals(1, BattleData.getInstance().getmCurrentBattleNum());
		// one inning: the match is over, no play again
		assertEquals(View.GONE, result.findViewById(R.id.play_again_btn).getVisibility());
		Map<String, String> submit = host.gameServer.last("match.submit_score");
		// The server gets the game's JSON unchanged as battle_score, and battle_id is the room the
		// battle ran in.
		assertEquals("{\"my_score\":3,\"opponent_score\":1}", submit.get("battle_score"));
		assertEquals(BattleData.getInstance().getCurrentRoom().getRoomId(), submit.get("battle_id"));

		result.findViewById(R.id.back_btn).performClick();
		// Back signs out of the match; the sign_out request goes out asynchronously, so it is
		// polled.
		assertTrue(Host.runUntil(() -> host.gameServer.count("match.sign_out") == 1, 10000));
		assertTrue(result.isFinishing());
	}

	@Test
	public void leavingTheNonFreeMatchBeforeItsBattleSignsOutAndGivesTheFeeBack() {
		BattleModule.signUp("c100", new SignUpNonFreeListener(hub, "c100").mCallback);
		SignUpStatusImmediateActivity status = start(SignUpStatusImmediateActivity.class);
		status.findViewById(R.id.back_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Back asks for confirmation first; choosing the hall starts MainActivity, signs out and
		// restores the balance to 300.
		confirm.findViewById(R.id.back_to_hall).performClick();
		started(MainActivity.class);
		assertTrue(Host.runUntil(() -> host.gameServer.count("match.sign_out") == 1 && bcoin() == 300, 10000));
		assertEquals("c100", host.gameServer.last("match.sign_out").get("competition_system_id"));
		// The sign-out names the match id BattleData kept from the sign-up.
		assertEquals(BattleData.getInstance().getSignUp().getMatchId(), host.gameServer.last("match.sign_out").get("match_id"));
		assertTrue(status.isFinishing());
	}

	@Test
	public void complianceMatchFromTheHallThroughItsInningsToTheFinalResult() {
		signUpButton("达标赛").performClick();
		CompliancePrepare prepare = start(CompliancePrepare.class);
		// Three progress slots, one per inning.
		assertEquals(3, ((LinearLayout) prepare.findViewById(R.id.progress_ll)).getChildCount());
		prepare.findViewById(R.id.start_btn).performClick();

		// Each score is against 1: 2 wins, 0 loses, 5 wins, hence progress [1, 0, 1].
		int[] mine = { 2, 0, 5 };
		ComplianceBattleResult result = null;
		for (int inning = 0; inning < 3; inning++) {
			// From the second inning on, continue on the last result screen starts the next
			// battle.
			if (result != null) {
				result.findViewById(R.id.continue_btn).performClick();
				// the last battle's socket closes while the next screen opens
				assertTrue(Host.runUntil(() -> !BattleCenter.disconnectInitiative, 5000));
			}
			playBattle(mine[inning], 1);
			result = start(ComplianceBattleResult.class);
		}
		assertEquals("[1, 0, 1]", Arrays.toString(BattleData.getInstance().getComplianceProgress()));
		// One attainment result request per inning.
		assertEquals(3, host.gameServer.count("match.get_attainment_result"));
		// After the last inning the continue button carries the final-result text instead.
		assertEquals(getString(R.string.rkgk_compliance_final_result), text(result, R.id.continue_btn));

		result.findViewById(R.id.continue_btn).performClick();
		ComplianceFinalResultActivity last = start(ComplianceFinalResultActivity.class);
		// The opponent did not leave, sent as 0.
		assertEquals("0", host.gameServer.last("match.get_attainment_final_result").get("is_opponent_left"));
		assertEquals(getString(R.string.rkgk_compliance_final_tips, 3, 2), text(last, R.id.tips_tv));
		assertEquals(R.drawable.rkgk_win, shadowOf(((ImageView) last.findViewById(R.id.result_iv)).getDrawable())
				.getCreatedFromResId());
	}

	@Test
	public void complianceOpponentWhoLeavesTheBattleGivesTheFinalResultAtOnce() throws Exception {
		signUpButton("达标赛").performClick();
		start(CompliancePrepare.class).findViewById(R.id.start_btn).performClick();
		final MatchingActivity matching = start(MatchingActivity.class);
		// Matching ends when the game is launched; the battle server's players then leave.
		assertTrue(Host.runUntil(() -> matching.isFinishing(), 20000));
		host.battleServer.playersLeave();
		assertTrue(Host.runUntil(() -> BattleData.getInstance().isOpponentLeft(), 5000));
		// The submitted 0 to 1 would lose, but with the opponent gone the final result is asked at
		// once with is_opponent_left 1, no inning result is asked, and the win image shows.
		submitScore(0, 1);

		ComplianceFinalResultActivity last = start(ComplianceFinalResultActivity.class);
		assertEquals("对手已经逃跑,恭喜达标！", ShadowToast.getTextOfLatestToast());
		assertEquals("1", host.gameServer.last("match.get_attainment_final_result").get("is_opponent_left"));
		assertEquals(0, host.gameServer.count("match.get_attainment_result"));
		assertEquals(R.drawable.rkgk_win, shadowOf(((ImageView) last.findViewById(R.id.result_iv)).getDrawable())
				.getCreatedFromResId());
	}

	@Test
	public void notEnoughBcoinOffersTheLowerMatchOrRecharge() throws Exception {
		// 30 bcoin is too few for this match, so the sign-up fails and the dialog offers the lower
		// match, c102.
		host.gameServer.setBcoin(30);
		signUpButton("高级PK赛").performClick();
		Dialog failed = failedSignUpDialog();
		failed.findViewById(R.id.rkgk_failed_sign_up_goto_lower_iv).performClick();
		start(MatchingActivity.class);
		assertEquals("c102", host.gameServer.last("match.sign_up").get("competition_system_id"));
		// Choosing the lower match closes the dialog.
		assertFalse(failed.isShowing());

		// no lower match for this bcoin: only recharge, by the carrier's SMS payment
		host.gameServer.setBcoin(5);
		signUpButton("PK赛").performClick();
		failed = failedSignUpDialog();
		assertEquals(View.GONE, failed.findViewById(R.id.rkgk_failed_sign_up_goto_lower_iv).getVisibility());
		failed.findViewById(R.id.rkgk_failed_sign_up_recharge_iv).performClick();
		// The recharge uses the same carrier confirm as the store, here for 5 yuan.
		assertEquals("购买50000金币,需扣除5元话费，您确定要支付吗?",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Three sign-ups reached the server: the first refusal, the lower match and this refusal;
		// recharge adds none.
		assertEquals(3, host.gameServer.count("match.sign_up"));
	}

	@Test
	public void overTheBcoinLimitOffersTheUpperMatch() throws Exception {
		// 2000 bcoin is over this match's limit, so the dialog offers the upper match, c105, which
		// becomes the current match.
		host.gameServer.setBcoin(2000);
		signUpButton("PK赛").performClick();
		failedSignUpDialog().findViewById(R.id.rkgk_failed_sign_up_goto_upper_iv).performClick();
		start(MatchingActivity.class);
		assertEquals("c105", host.gameServer.last("match.sign_up").get("competition_system_id"));
		assertEquals("高级PK赛", BattleData.getInstance().getCurrentMatch().getMatchName());
	}

	@Test
	public void activityMatchFromTheHallSignsUpByItselfAndShowsTheRoundResult() {
		signUpButton("周末活动赛").performClick();
		ActivityMatchActivity match = start(ActivityMatchActivity.class);
		assertEquals("第一名 500比币", text(match, R.id.no1_reward_tv));
		assertEquals("第三名 100比币", text(match, R.id.no3_reward_tv));

		// status 2: the match is on, and the screen signs up by itself
		playBattle(4, 2);
		assertEquals("c104", host.gameServer.last("match.sign_up").get("competition_system_id"));
		ActivityMatchResultActivity result = start(ActivityMatchResultActivity.class);
		assertEquals("+4", text(result, R.id.score_tv));
		assertEquals("4", text(result, R.id.total_score_tv));
		ListView ranks = (ListView) result.findViewById(R.id.avativity_match_result_lv);
		int rows = ranks.getAdapter().getCount();
		// The rank label reads rank/players, and its second part equals the number of ranking
		// rows.
		assertEquals(rows, Integer.parseInt(text(result, R.id.my_rank_tv).split("/")[1]));

		// continue plays the next round of the same sign-up
		result.findViewById(R.id.continue_game).performClick();
		started(MatchingActivity.class);
		// Still one sign-up: the next round reuses it.
		assertEquals(1, host.gameServer.count("match.sign_up"));
		assertTrue(result.isFinishing());
	}

	@Test
	public void leavingTheHallBeforeTheActivityMatchAnswersOpensNothing() {
		signUpButton("周末活动赛").performClick();
		final Dialog wait = ShadowDialog.getLatestDialog();
		// The hall is destroyed while the wait dialog is up; the answer must close the dialog and
		// start no ActivityMatchActivity, which the loop checks across every queued intent.
		hall.pause().stop().destroy();
		assertTrue(Host.runUntil(() -> !wait.isShowing(), 10000));
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			assertFalse(next.getComponent() != null && ActivityMatchActivity.class.getName().equals(next.getComponent().getClassName()));
		}
	}

	@Test
	public void activityMatchBeforeItsStartCountsDownThenSignsUp() throws Exception {
		// The server's info is changed to status 1 with 3 s left, so the timer reads 00:00:03 and
		// runs out during the test.
		JSONObject info = activityMatchInfo().put("match_status", 1).put("left_time", 3);
		ActivityMatchActivity match = Robolectric.buildActivity(ActivityMatchActivity.class, activityMatchIntent(info))
				.setup().get();
		assertEquals("00:00:03", text(match, R.id.time_tv));
		assertEquals("第二名 300比币", text(match, R.id.no2_reward_tv));

		match.findViewById(R.id.more_reward_info_btn).performClick();
		// Each button adds a fragment found by its tag; list waits for its adapter before the rows
		// are counted.
		assertEquals(1, list(match, "more_reward_info", R.id.more_reward_lv).getAdapter().getCount());
		match.findViewById(R.id.last_rank_btn).performClick();
		assertEquals(2, list(match, "last_rank", R.id.last_rank_lv).getAdapter().getCount());
		match.findViewById(R.id.how_to_play).performClick();
		final TextView desc = (TextView) fragment(match, "matchDesc").getView().findViewById(R.id.match_desc_tv);
		// The description is asked of the server for c104 and filled in when it answers.
		assertTrue(Host.runUntil(() -> desc.getText().length() > 0, 5000));
		assertEquals("c104", host.gameServer.last("match.get_match_desc").get("match_id"));

		// the countdown ends: it signs up by itself
		started(MatchingActivity.class);
		assertEquals("c104", host.gameServer.last("match.sign_up").get("competition_system_id"));
		assertTrue(match.isFinishing());
	}

	@Test
	public void activityMatchWithOneRewardShowsThatOne() throws Exception {
		// Two days left keeps the countdown from ending; the rewards are cut to the first, and the
		// first label must still show it.
		JSONObject info = activityMatchInfo().put("match_status", 1).put("left_time", 2 * 24 * 3600);
		info.put("activity_match_reward", new JSONArray().put(info.getJSONArray("activity_match_reward").get(0)));
		ActivityMatchActivity match = Robolectric.buildActivity(ActivityMatchActivity.class, activityMatchIntent(info))
				.setup().get();
		assertEquals("第一名 500比币", text(match, R.id.no1_reward_tv));
	}

	@Test
	public void activityMatchOverShowsTheFinalRanking() throws Exception {
		// Status 3: the ranking view replaces the rewards and the last-rank button.
		JSONObject info = activityMatchInfo().put("match_status", 3);
		ActivityMatchActivity match = Robolectric.buildActivity(ActivityMatchActivity.class, activityMatchIntent(info))
				.setup().get();
		assertEquals(View.VISIBLE, match.findViewById(R.id.activity_match_result).getVisibility());
		assertEquals(View.GONE, match.findViewById(R.id.match_reward_rl).getVisibility());
		assertEquals(View.GONE, match.findViewById(R.id.last_rank_btn).getVisibility());
		ListView ranking = (ListView) match.findViewById(R.id.avativity_match_result_lv);
		assertEquals(2, ranking.getAdapter().getCount());
		// Tip and rank come from the info unchanged.
		assertEquals(info.getString("match_tip"), text(match, R.id.match_tip_tv));
		assertEquals(info.getString("my_rank"), text(match, R.id.rkgk_my_rank_tv));

		match.findViewById(R.id.back_btn).performClick();
		started(MainActivity.class);
		assertTrue(match.isFinishing());
	}

	@Test
	public void activityRoundResultWaitsForTheEndOrGoesBackToTheHall() throws Exception {
		// signed up for the activity match, one round played, one second of the match left
		BattleModule.signUp("c104", new SignUpFreeListener(hub, "c104").mCallback);
		started(MatchingActivity.class);
		// org.json accepts the unquoted keys; left_time 1 is under threshold_time 60, too little
		// for another round.
		JSONObject round = new JSONObject("{win:false,left_time:1,threshold_time:60,bcoin_required:5,add_score:0,"
				+ "total_score:0,my_rank:3,players_num:3,activity_rank:[],reward_info:[],result_tips:''}");
		ActivityMatchResultActivity result = Robolectric.buildActivity(ActivityMatchResultActivity.class,
				new Intent().putExtra("matchResult", round.toString())).setup().get();
		result.findViewById(R.id.continue_game).performClick();
		// So continue only toasts; when the 1 s runs out the result screen opens the match's
		// ranking for c104.
		assertEquals("剩余时间不足以完成下一局，请等待比赛结果！", ShadowToast.getTextOfLatestToast());

		// the countdown ends: the match's ranking screen
		Intent ranking = started(ActivityMatchActivity.class);
		assertEquals("c104", ranking.getStringExtra("competitionSystemId"));
		assertEquals("c104", host.gameServer.last("match.get_activity_match_info").get("competition_system_id"));
		assertTrue(result.isFinishing());

		// time enough, but too few bcoin for the next round: recharge
		ActivityMatchResultActivity again = Robolectric.buildActivity(ActivityMatchResultActivity.class,
				new Intent().putExtra("matchResult", round.put("left_time", 600).put("bcoin_required", 500).toString()))
				.setup().get();
		again.findViewById(R.id.continue_game).performClick();
		assertEquals(View.GONE, failedSignUpDialog().findViewById(R.id.rkgk_failed_sign_up_goto_lower_iv).getVisibility());
		assertFalse(again.isFinishing());
		again.findViewById(R.id.back_to_hall).performClick();
		started(MainActivity.class);
		// Going back to the hall from here signs out of the free match.
		assertTrue(Host.runUntil(() -> host.gameServer.count("match.free_sign_out") == 1, 5000));
	}

	/** What the server tells of the activity match, as the hall's activity item fetches it. */
	private JSONObject activityMatchInfo() {
		// A one-slot array lets the anonymous callback hand its result back.
		final ActivityMatchInfo[] info = new ActivityMatchInfo[1];
		// Asks the game server as the hall would; tests then change the returned JSON before
		// building the screen from it.
		MatchModule.getActivityMatchInfo("c104", new DefaultHttpRequestCallback<ActivityMatchInfo>() {
			@Override
			public void onSuccess(ActivityMatchInfo result) {
				info[0] = result;
			}
		});
		assertTrue(Host.runUntil(() -> info[0] != null, 5000));
		return info[0].getInnerJSONObject();
	}

	private static Intent activityMatchIntent(JSONObject info) {
		// The two extras the screen is built from: the match id and the info as text.
		return new Intent().putExtra("competitionSystemId", "c104").putExtra("activity_match_info", info.toString());
	}

	private static android.support.v4.app.Fragment fragment(FragmentActivity activity, String tag) {
		// Waits up to 2 s for the tagged fragment, then asserts it was found.
		Host.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 2000);
		android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, fragment);
		return fragment;
	}

	private static ListView list(FragmentActivity activity, String tag, int id) {
		ListView list = (ListView) fragment(activity, tag).getView().findViewById(id);
		// The adapter wait is not asserted; a list that never fills fails the caller's count.
		Host.runUntil(() -> list.getAdapter() != null, 5000);
		return list;
	}

	private Dialog failedSignUpDialog() {
		// Waits for a FailedSignUpDialog that is both the latest and still showing.
		assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof FailedSignUpDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The matching screen the app opened connects to the battle server, fills the room and launches
	 * the game; the game then binds BattleClientService and submits its score.
	 */
	private void playBattle(int mine, int theirs) {
		final MatchingActivity matching = start(MatchingActivity.class);
		assertTrue(Host.runUntil(() -> matching.isFinishing(), 20000));
		// The next queued intent must be the game's launch, with the flag that starts play.
		Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Host.GAME_ACTIVITY, game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra("rkgk_flag_start_game", false));
		submitScore(mine, theirs);
	}

	/** The game binds BattleClientService and submits its score. */
	private void submitScore(int mine, int theirs) {
		try {
			// The service is created and bound in-process, so asInterface returns the local binder
			// and the calls run directly.
			BattleClientService service = Robolectric.buildService(BattleClientService.class).create().get();
			IBinder binder = service.onBind(new Intent(RuntimeEnvironment.getApplication(), BattleClientService.class));
			IBattleClient client = IBattleClient.Stub.asInterface(binder);
			client.registerGameInfo(new String[] { Host.GAME_PACKAGE, Host.GAME_ACTIVITY });
			// The score is submitted only once registerGameInfo has led to mDataReceiveService
			// being set.
			assertTrue(Host.runUntil(() -> BattleClientService.mDataReceiveService != null, 5000));
			client.submitBattleScore("{\"my_score\":" + mine + ",\"opponent_score\":" + theirs + "}");
		} catch (Exception e) {
			// RemoteException and any other failure are rethrown as a test failure.
			throw new AssertionError(e);
		}
	}

	/** Runs until the app starts an activity of this class, then creates it from that intent. */
	private <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls, started(cls)).setup().get();
	}

	/** Runs until the app starts an activity of this class; the intent it was started with. */
	private Intent started(final Class<?> cls) {
		final Intent[] started = new Intent[1];
		final Application app = RuntimeEnvironment.getApplication();
		assertTrue(cls.getSimpleName(), Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next;
				// Each round drains the queue, dropping other classes' intents, until one names
				// the class; polls for up to 20 s.
				while ((next = shadowOf(app).getNextStartedActivity()) != null) {
					if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
						started[0] = next;
						return true;
					}
				}
				return false;
			}
		}, 20000));
		return started[0];
	}

	/** The sign-up button of the hall's match with this name. */
	private View signUpButton(String matchName) {
		View title = find(hub.getWindow().getDecorView(), matchName);
		assertNotNull(matchName, title);
		View item = title;
		// Walks up from the title until an ancestor contains a sign-up button, which is the
		// match's item.
		while (item.findViewById(R.id.signup_btn) == null) {
			item = (View) item.getParent();
		}
		return item.findViewById(R.id.signup_btn);
	}

	private static View find(View view, String text) {
		// Depth-first: returns the first TextView whose whole text matches, or null if none does.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String getString(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	private int bcoin() {
		// Reads the balance DataCenter holds, the same store the screens show.
		return com.valtaren.gk.storage.DataCenter.getDataCenter().getbCoin();
	}



	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
