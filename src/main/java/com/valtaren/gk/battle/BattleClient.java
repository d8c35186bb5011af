/*
 * Gives one access point to the battle socket and passes each call to a shared BattleHelper, which
 * holds the connection, the registered game activity, the local player and the listeners. init
 * must run before any other call, because battleHelper is created only there. init also replaces
 * the instance that getInstance returns; references taken earlier still work, since they reach the
 * same static helper.
 */
package com.valtaren.gk.battle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtaren.gk.battle.listener.MessageReceivedListener;
import com.valtaren.gk.battle.listener.OnConnectListener;
import com.valtaren.gk.battle.listener.OnLoginListener;
import com.valtaren.gk.battle.model.Player;
import com.valtaren.gk.battle.model.RoomConfig;

import java.util.List;

public class BattleClient {

	/**
	 * Keys for bundles and intents; none of them is read in this class.
	 */
	public static final String FLAG_START_GAME_PARAM = "rkgk_flag_start_game_param";
	public static final String FLAG_BACK = "rkgk_flag_back";
	public static final String FLAG_START_GAME = "rkgk_flag_start_game";
	public static final String FLAG_BATTLE_LEVEL = "rkgk_flag_battle_level";

	/**
	 * Created eagerly so getInstance never returns null before init.
	 */
	private static BattleClient battleClient = new BattleClient();
	private static BattleHelper battleHelper;

	public static BattleClient getInstance() {
		return battleClient;
	}

	private BattleClient() {

	}

	public  static void init(Context mApplicationContext) {
		battleClient = new BattleClient();
		battleHelper = new BattleHelper();
		// The helper keeps this context for as long as it lives.
		battleHelper.context = mApplicationContext;
	}
	
	public void connect(String socke_ip, int socket_port,String match_id) {
		battleHelper.connect(socke_ip, socket_port,match_id);
	}
	public void connect(String socke_ip, int socket_port) {
		// Connects without a match id by passing an empty string.
		battleHelper.connect(socke_ip, socket_port,"");
	}

	public void disConnect(){
		battleHelper.disConnect();
	}

	public void startBattle(RoomConfig roomConfig) {
		battleHelper.startBattle(roomConfig);
	}

	public void startGame(Bundle bundle) {
		battleHelper.startGame(bundle);
	}

	public void sendMessage(byte[] msgData, String roomId,
							List<String> destnation) {
		// Always passes 1 as the fourth argument to the helper.
		battleHelper.sendMessage(msgData, roomId, destnation, 1);
	}

	public void registerGameActivity(Class<? extends Activity> gameActivity) {
		battleHelper.gameActivity = gameActivity;
	}

	public Class<? extends Activity> getGameActivity() {
		return battleHelper.gameActivity;
	}

	public Player getPlayer() {
		return battleHelper.player_myself;
	}

	/**
	 * Each listener slot holds one listener, so a new registration replaces the old one.
	 */
	public void registerMessageReceivedListener(
			MessageReceivedListener messageReceivedListener) {
		battleHelper.messageReceivedListener = messageReceivedListener;

	}

	public void registerOnConnectChangedListener(
			OnConnectListener onConnectChangedListener) {
		battleHelper.onConnectChangedListener = onConnectChangedListener;

	}

	public void registerOnLoginListener(OnLoginListener onLoginListener) {
		battleHelper.onLoginListener = onLoginListener;
	}

}
