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
import com.valtaren.gk.app.battle.ComplianceBattleResult;
import com.valtaren.gk.app.battle.ComplianceFinalResultActivity;
import com.valtaren.gk.app.battle.CompliancePrepare;
import com.valtaren.gk.app.battle.MatchingActivity;
import com.valtaren.gk.app.battle.NonFreeBattleResultActivity;
import com.valtaren.gk.app.battle.SignUpStatusImmediateActivity;
import com.valtaren.gk.logic.BattleModule;
import com.valtaren.gk.stub.Host;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The non-free (J7), compliance (J8) matches and the sign-up failures (J10), from the hall's match
 * list through the battle the game plays to the result screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchJobsTest {
	private Host host;
	private MainActivity hub;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		hub = host.openHub().get();
		host.gameRunning();
		Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count("game.add_game") > 0 && !hub.mCurrentGameSigIsRight;
			}
		}, 10000);
	}

	@After
	public void tearDown() {
		BattleClient.getInstance().disConnect();
		host.stop();
	}

	@Test
	public void nonFreeSignUpIsRefusedWhileTheGameSignatureIsNotConfirmed() {
		signUpButton("即时赛").performClick();
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "当前游戏安全验证不通过，请您从正规渠道下载游戏！".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		assertEquals(0, count("match.sign_up"));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void nonFreeMatchFromBehindTheSignatureCheckToItsResult() {
		// What the listener does once the check passes: sign up with its own callback.
		SignUpNonFreeListener listener = new SignUpNonFreeListener(hub, "c100");
		BattleModule.signUp("c100", listener.mCallback);
		SignUpStatusImmediateActivity status = start(SignUpStatusImmediateActivity.class);
		assertEquals("即时赛", text(status, R.id.match_name_tv));
		assertEquals(280, bcoin());

		status.findViewById(R.id.start_btn).performClick();
		playBattle(3, 1);
		NonFreeBattleResultActivity result = start(NonFreeBattleResultActivity.class);
		ListView rows = (ListView) result.findViewById(R.id.battle_result_lv);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(1, BattleData.getInstance().getmCurrentBattleNum());
		// one inning: the match is over, no play again
		assertEquals(View.GONE, result.findViewById(R.id.play_again_btn).getVisibility());
		Map<String, String> submit = last("match.submit_score");
		assertEquals("{\"my_score\":3,\"opponent_score\":1}", submit.get("battle_score"));
		assertEquals(BattleData.getInstance().getCurrentRoom().getRoomId(), submit.get("battle_id"));

		result.findViewById(R.id.back_btn).performClick();
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count("match.sign_out") == 1;
			}
		}, 10000));
		assertTrue(result.isFinishing());
	}

	@Test
	public void complianceMatchFromTheHallThroughItsInningsToTheFinalResult() {
		signUpButton("达标赛").performClick();
		CompliancePrepare prepare = start(CompliancePrepare.class);
		assertEquals(3, ((LinearLayout) prepare.findViewById(R.id.progress_ll)).getChildCount());
		prepare.findViewById(R.id.start_btn).performClick();

		int[] mine = { 2, 0, 5 };
		ComplianceBattleResult result = null;
		for (int inning = 0; inning < 3; inning++) {
			if (result != null) {
				result.findViewById(R.id.continue_btn).performClick();
				// the last battle's socket closes while the next screen opens
				assertTrue(Host.runUntil(() -> !BattleCenter.disconnectInitiative, 5000));
			}
			playBattle(mine[inning], 1);
			result = start(ComplianceBattleResult.class);
		}
		assertEquals("[1, 0, 1]", Arrays.toString(BattleData.getInstance().getComplianceProgress()));
		assertEquals(3, count("match.get_attainment_result"));
		assertEquals(getString(R.string.rkgk_compliance_final_result), text(result, R.id.continue_btn));

		result.findViewById(R.id.continue_btn).performClick();
		ComplianceFinalResultActivity last = start(ComplianceFinalResultActivity.class);
		assertEquals("1", last("match.get_attainment_final_result").get("is_opponent_left"));
		assertEquals(getString(R.string.rkgk_compliance_final_tips, 3, 2), text(last, R.id.tips_tv));
		assertEquals(R.drawable.rkgk_win, shadowOf(((ImageView) last.findViewById(R.id.result_iv)).getDrawable())
				.getCreatedFromResId());
	}

	@Test
	public void notEnoughBcoinOffersTheLowerMatchOrRecharge() throws Exception {
		host.gameServer.setBcoin(30);
		signUpButton("高级PK赛").performClick();
		Dialog failed = failedSignUpDialog();
		failed.findViewById(R.id.rkgk_failed_sign_up_goto_lower_iv).performClick();
		start(MatchingActivity.class);
		assertEquals("c102", last("match.sign_up").get("competition_system_id"));
		assertFalse(failed.isShowing());

		// no lower match for this bcoin: only recharge, by the carrier's SMS payment
		host.gameServer.setBcoin(5);
		signUpButton("PK赛").performClick();
		failed = failedSignUpDialog();
		assertEquals(View.GONE, failed.findViewById(R.id.rkgk_failed_sign_up_goto_lower_iv).getVisibility());
		failed.findViewById(R.id.rkgk_failed_sign_up_recharge_iv).performClick();
		assertEquals("购买50000金币,需扣除5元话费，您确定要支付吗?",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(3, count("match.sign_up"));
	}

	@Test
	public void overTheBcoinLimitOffersTheUpperMatch() throws Exception {
		host.gameServer.setBcoin(2000);
		signUpButton("PK赛").performClick();
		failedSignUpDialog().findViewById(R.id.rkgk_failed_sign_up_goto_upper_iv).performClick();
		start(MatchingActivity.class);
		assertEquals("c105", last("match.sign_up").get("competition_system_id"));
		assertEquals("高级PK赛", BattleData.getInstance().getCurrentMatch().getMatchName());
	}

	private Dialog failedSignUpDialog() {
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
		assertTrue(Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return matching.isFinishing();
			}
		}, 20000));
		Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Host.GAME_ACTIVITY, game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra("rkgk_flag_start_game", false));
		try {
			BattleClientService service = Robolectric.buildService(BattleClientService.class).create().get();
			IBinder binder = service.onBind(new Intent(RuntimeEnvironment.getApplication(), BattleClientService.class));
			IBattleClient client = IBattleClient.Stub.asInterface(binder);
			client.registerGameInfo(new String[] { Host.GAME_PACKAGE, Host.GAME_ACTIVITY });
			assertTrue(Host.runUntil(() -> BattleClientService.mDataReceiveService != null, 5000));
			client.submitBattleScore("{\"my_score\":" + mine + ",\"opponent_score\":" + theirs + "}");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs until the app starts an activity of this class, then creates it from that intent. */
	private <T extends Activity> T start(final Class<T> cls) {
		final Intent[] started = new Intent[1];
		final Application app = RuntimeEnvironment.getApplication();
		assertTrue(cls.getSimpleName(), Host.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next;
				while ((next = shadowOf(app).getNextStartedActivity()) != null) {
					if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
						started[0] = next;
						return true;
					}
				}
				return false;
			}
		}, 20000));
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	/** The sign-up button of the hall's match with this name. */
	private View signUpButton(String matchName) {
		View title = find(hub.getWindow().getDecorView(), matchName);
		assertNotNull(matchName, title);
		View item = title;
		while (item.findViewById(R.id.signup_btn) == null) {
			item = (View) item.getParent();
		}
		return item.findViewById(R.id.signup_btn);
	}

	private static View find(View view, String text) {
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
		return com.valtaren.gk.storage.DataCenter.getDataCenter().getbCoin();
	}

	private int count(String method) {
		int n = 0;
		for (Map<String, String> request : host.gameServer.requests.toArray(new Map[0])) {
			if (method.equals(request.get("method"))) {
				n++;
			}
		}
		return n;
	}

	private Map<String, String> last(String method) {
		Map<String, String> found = null;
		for (Map<String, String> request : host.gameServer.requests.toArray(new Map[0])) {
			if (method.equals(request.get("method"))) {
				found = request;
			}
		}
		assertNotNull(method, found);
		return found;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
