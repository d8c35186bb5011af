/*
 * Holds battle state in one process-wide instance: the current match, room, sign-up, opponent,
 * match status and a few opponent counters, each read and replaced through plain accessors with no
 * checks. After init registers that instance with the notification center, update reacts to
 * nickname and avatar changes by pushing the new values into the player held by BattleClient. The
 * getters and setters work without init; only the nickname and avatar follow-up depends on it.
 */
package com.valtaren.gk.battle;

import android.net.Uri;

import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.battle.model.Participant;
import com.valtaren.gk.battle.model.Room;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.battle.MatchStatus;
import com.valtaren.gk.model.battle.SignUp;
import com.valtaren.gk.model.match.Match;

import java.util.Observable;
import java.util.Observer;

public class BattleData implements Observer {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same fields.
	 */
	private static BattleData mBattleData = new BattleData();
	/**
	 * Match and SignUp start from GacObject.Factory.create rather than being left null, so the
	 * getters return an object before any setter runs.
	 */
	private Match mCurrentMatch = GacObject.Factory.create(Match.class);
	private Room mCurrentRoom = new Room();
	private SignUp signUp = GacObject.Factory.create(SignUp.class);
	private Participant oponent = new Participant();
	private MatchStatus matchStatus = new MatchStatus();
	private int mCurrentBattleNum;
	private int opponentBcoin;
	private int opponentIq;
	/**
	 * Left null until setComplianceProgress is called; the getter hands back the stored array
	 * itself, so callers can change its contents.
	 */
	private int[] complianceProgress;
	private boolean isOpponentLeft = false;// 对手是否离开比赛

	private BattleData() {

	}

	/**
	 * Without this registration update is never called, so nickname and avatar changes would not
	 * reach the battle player.
	 */
	public static void init() {
		NotificationCenter.defaultCenter().addObserver(mBattleData);
	}

	public static BattleData getInstance() {
		return mBattleData;
	}

	public Match getCurrentMatch() {
		return mCurrentMatch;
	}

	public void setCurrentMatch(Match mCurrentMatch) {
		this.mCurrentMatch = mCurrentMatch;
	}

	public Room getCurrentRoom() {
		return mCurrentRoom;
	}

	public void setCurrentRoom(Room currentRoom) {
		this.mCurrentRoom = currentRoom;
	}

	public SignUp getSignUp() {
		return signUp;
	}

	public void setSignUp(SignUp signUp) {
		this.signUp = signUp;
	}

	public Participant getOponent() {
		return oponent;
	}

	public void setOponent(Participant oponent) {
		this.oponent = oponent;
	}

	public MatchStatus getMatchStatus() {
		return matchStatus;
	}

	public void setMatchStatus(MatchStatus matchStatus) {
		this.matchStatus = matchStatus;
	}

	public int getmCurrentBattleNum() {
		return mCurrentBattleNum;
	}

	public void setmCurrentBattleNum(int mCurrentBattleNum) {
		this.mCurrentBattleNum = mCurrentBattleNum;
	}

	public int getOpponentBcoin() {
		return opponentBcoin;
	}

	public void setOpponentBcoin(int opponentBcoin) {
		this.opponentBcoin = opponentBcoin;
	}

	public int getOpponentIq() {
		return opponentIq;
	}

	public void setOpponentIq(int opponentIq) {
		this.opponentIq = opponentIq;
	}

	public int[] getComplianceProgress() {
		return complianceProgress;
	}

	public void setComplianceProgress(int[] complianceProgress) {
		this.complianceProgress = complianceProgress;
	}

	public boolean isOpponentLeft() {
		return isOpponentLeft;
	}

	public void setOpponentLeft(boolean isOpponentLeft) {
		this.isOpponentLeft = isOpponentLeft;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Other payload types are ignored; only TYPE_NICKNAME and TYPE_AVATAR items are acted on,
		// and for both the message is cast to String.
		if (data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;

			// 100: 昵称变更, 101: 头像变更
			if (item.getType() == NotificationItem.TYPE_NICKNAME) {
				String nickname = (String) item.getMessage();
				BattleClient.getInstance().getPlayer().setNickname(nickname);
			} else if (item.getType() == NotificationItem.TYPE_AVATAR) {
				String uri = (String) item.getMessage();
				// The avatar arrives as a string and is parsed here because the player's setAvatar
				// takes a Uri.
				BattleClient.getInstance().getPlayer().setAvatar(Uri.parse(uri));
			}
		}

	}
}
