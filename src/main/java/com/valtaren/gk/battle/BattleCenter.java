/*
 * Handles the end of a battle. It returns the player to the main screen after signing out, or
 * turns a final score into a server report whose reply opens the matching result screen. Two
 * static volatile flags are shared with the socket layer. isBattleStarted lets a score be reported
 * only once, and disconnectInitiative marks a disconnect the app asked for, so
 * BattleConnectionListener does not treat it as a lost connection. Both public entry points post
 * their work to a static Handler and read the current match from BattleData, which must already be
 * set.
 */
package com.valtaren.gk.battle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.valtaren.gk.GKClient;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.app.battle.ActivityMatchResultActivity;
import com.valtaren.gk.app.battle.ComplianceBattleResult;
import com.valtaren.gk.app.battle.ComplianceFinalResultActivity;
import com.valtaren.gk.app.battle.FreeMatchResultActivity;
import com.valtaren.gk.app.battle.NonFreeBattleResultActivity;
import com.valtaren.gk.callback.BattleHttpRequestCallback;
import com.valtaren.gk.logic.BattleModule;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.model.battle.ActivityMatchResult;
import com.valtaren.gk.model.battle.ComplianceFinalResult;
import com.valtaren.gk.model.battle.ComplianceSingleResult;
import com.valtaren.gk.model.battle.FreeMatchResult;
import com.valtaren.gk.model.battle.NonFreeBattleResult;
import com.valtaren.gk.model.battle.SignOut;
import com.valtaren.gk.tools.XLog;
import com.valtaren.gk.widget.ToastUtils;

public class BattleCenter {

	/** 是否正在进行对战 **/
	public static volatile boolean isBattleStarted = false;

	/** app是否主动断开与socket服务器的连接 **/
	public static volatile boolean disconnectInitiative = false;

	/**
	 * Has no body; calling it only loads the class, which creates the static Handler on the
	 * calling thread.
	 */
	public static void init() {
	}

	/**
	 * 返回游戏大厅.
	 * 
	 * @param context
	 */
	public static void backToGameHall(final Activity context, final String msg, final boolean finish) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The flag must be set before disConnect, so that onDisconnected sees the
				// disconnect as intended and skips its lost-connection handling.
				disconnectInitiative = true;
				BattleClient.getInstance().disConnect();
				signOut();
				Intent intent = new Intent(context, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				isBattleStarted = false;
				// The caller decides whether its own activity closes; msg is not used.
				if (finish) {
					context.finish();
				}
			}
		});

	}

	/**
	 * 退赛.
	 */
	private static void signOut() {
		// Match type 2 uses its own sign-out with no ids, and every other type sends the
		// competition system id and the sign-up's match id. Failures are only logged and never
		// stop the return to the hall.
		if (BattleData.getInstance().getCurrentMatch().getMatchType() == 2) {
			BattleModule.signOutFree(new BattleHttpRequestCallback<GacRestObject>() {

				@Override
				public void onSuccess(GacRestObject result) {

				}

				@Override
				public void onFailure(int restCode, Throwable throwable) {
					XLog.i(throwable.getMessage() + ":自由桌退赛出错");
				}
			});
		} else {
			BattleModule.signOut(new BattleHttpRequestCallback<SignOut>() {

				@Override
				public void onSuccess(SignOut result) {

				}

				@Override
				public void onFailure(int restCode, Throwable throwable) {
					XLog.i(throwable.getMessage() + ":非自由桌退赛出错");
				}
			}, BattleData.getInstance().getCurrentMatch().getCompetitionSystemId(), BattleData.getInstance()
					.getSignUp().getMatchId());
		}
	}

	/**
	 * new Handler() binds to the Looper of the thread that first loads this class, so posted work
	 * runs there; loading it from the main thread, for example through init, puts it on the UI
	 * thread.
	 */
	private static Handler handler = new Handler();

	/**
	 * 提交战斗分数.
	 * 
	 * @param context
	 * @param finalScore
	 */
	public static void submitBattleScore(final Context context, final String finalScore) {
		// Posting runs the check-and-clear of isBattleStarted on the handler's single thread, so
		// two posts for the same battle report once.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (isBattleStarted) {
					isBattleStarted = false;
					// Listeners are told the game activity is hidden before any network work
					// starts.
					NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_GAME_ACTIVITY_VISIBILITY_CHANGED, false));
					// Type 2 splits into activity and free results by the match's activity flag, 3
					// is compliance, and 0 and 1 share the non-free report. Any other type only
					// clears the flag and sends the notification.
					switch (BattleData.getInstance().getCurrentMatch().getMatchType()) {
					case 2:
						if (BattleData.getInstance().getCurrentMatch().getIsActivityMatch()) {
							handleActivityBattleResult(finalScore);
						} else {
							handleFreeBattleResult(finalScore);
						}
						break;
					case 3:
						handleComplianceBattleResult(finalScore);
						break;
					case 0:
					case 1:
						handleNonFreeBattleResult(finalScore);
						break;
					default:
						break;
					}

				}
			}
		});
	}

	/**
	 * 处理活动桌战斗结果.
	 * 
	 * @param finalScore
	 */
	private static void handleActivityBattleResult(String finalScore) {
		// Sends the score and disconnects at once, without waiting for the reply. On success the
		// result JSON goes to the result screen as a string extra, and non-empty tips are toasted.
		// An exception while reading tips is swallowed, so it cannot undo the screen already
		// started.
		BattleModule.getActivityMatchResult(finalScore, new BattleHttpRequestCallback<ActivityMatchResult>() {

			@Override
			public void onSuccess(ActivityMatchResult result) {
				Context context = GKClient.getInstance().getApplicationContext();
				Intent intent = new Intent(context, ActivityMatchResultActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("matchResult", result.getInnerJSONObject().toString());
				context.startActivity(intent);
				try {
					if (result.getResultTips() != null && !result.getResultTips().equals("")) {
						ToastUtils.showToast(result.getResultTips(), context);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				super.onFailure(restCode, throwable);
			}
		});
		// The flag is set before disConnect, so the coming disconnect is seen as intended.
		disconnectInitiative = true;
		BattleClient.getInstance().disConnect();
	}

	/**
	 * 处理自由桌战斗结果.
	 * 
	 * @param finalScore
	 */
	private static void handleFreeBattleResult(String finalScore) {
		// Same flow as the activity result, using the free match request and result screen.
		BattleModule.getFreeMatchResult(finalScore, new BattleHttpRequestCallback<FreeMatchResult>() {

			@Override
			public void onSuccess(FreeMatchResult result) {
				Context context = GKClient.getInstance().getApplicationContext();
				Intent intent = new Intent(context, FreeMatchResultActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("matchResult", result.getInnerJSONObject().toString());
				context.startActivity(intent);
				try {
					if (result.getResultTips() != null && !result.getResultTips().equals("")) {
						ToastUtils.showToast(result.getResultTips(), context);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				super.onFailure(restCode, throwable);
			}
		});
		disconnectInitiative = true;
		BattleClient.getInstance().disConnect();
	}

	/**
	 * 处理达标赛战斗结果.
	 * 
	 * @param finalScore
	 */
	private static void handleComplianceBattleResult(final String finalScore) {
		// When the opponent has left, the final compliance result is fetched instead of a round
		// result, and the score is not sent. Neither compliance path disconnects the socket.
		if (BattleData.getInstance().isOpponentLeft()) {
			BattleModule.getComplianceFinalResult(new BattleHttpRequestCallback<ComplianceFinalResult>() {

				@Override
				public void onSuccess(ComplianceFinalResult result) {
					Context context = GKClient.getInstance().getApplicationContext();
					Intent intent = new Intent(context, ComplianceFinalResultActivity.class);
					intent.putExtra("finalResult", result.getInnerJSONObject().toString());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					ToastUtils.showToast("对手已经逃跑,恭喜达标！", context);
				}

			});
		} else {
			BattleModule.getComplianceResult(finalScore, new BattleHttpRequestCallback<ComplianceSingleResult>() {

				@Override
				public void onSuccess(ComplianceSingleResult result) {
					int currentBattleNum = BattleData.getInstance().getmCurrentBattleNum();
					if (result.getWin()) {
						// complianceProgress holds one slot per round: 1 for a win, 0 for a loss,
						// and 2 marks the next round. For example, with 3 innings and
						// currentBattleNum 1, a win sets slot 1 to 1 and slot 2 to 2.
						BattleData.getInstance().getComplianceProgress()[currentBattleNum] = 1;
					} else {
						BattleData.getInstance().getComplianceProgress()[currentBattleNum] = 0;
					}
					// The inning count comes from the sign-up's first progress entry; the bound
					// keeps currentBattleNum + 1 inside the array, so the last round marks
					// nothing.
					if (currentBattleNum < BattleData.getInstance().getSignUp().getProgressInfo().get(0).getInning() - 1) {
						BattleData.getInstance().getComplianceProgress()[currentBattleNum + 1] = 2;
					}
					BattleData.getInstance().setmCurrentBattleNum(BattleData.getInstance().getmCurrentBattleNum() + 1);
					Context context = GKClient.getInstance().getApplicationContext();
					Intent intent = new Intent(context, ComplianceBattleResult.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("battleResult", result.getInnerJSONObject().toString());
					context.startActivity(intent);
				}

				@Override
				public void onFailure(int restCode, Throwable throwable) {
					super.onFailure(restCode, throwable);
				}
			});
		}
	}

	/**
	 * 处理非自由桌对战结果上报.
	 * 
	 * @param result
	 */
	private static void handleNonFreeBattleResult(String result) {
		// On success, the server's step, round and inning reset the local match status and the
		// battle counter advances before the result screen opens; the socket stays connected.
		BattleModule.submitBattleScore(result, new BattleHttpRequestCallback<NonFreeBattleResult>() {

			@Override
			public void onSuccess(NonFreeBattleResult result) {
				BattleData.getInstance().getMatchStatus().reSet(result.getStep(), result.getRound(), result.getInning());
				BattleData.getInstance().setmCurrentBattleNum(BattleData.getInstance().getmCurrentBattleNum() + 1);
				Context context = GKClient.getInstance().getApplicationContext();
				Intent intent = new Intent(context, NonFreeBattleResultActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("battleResult", result.getInnerJSONObject().toString());
				context.startActivity(intent);
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				super.onFailure(restCode, throwable);
			}
		});

	}

}
