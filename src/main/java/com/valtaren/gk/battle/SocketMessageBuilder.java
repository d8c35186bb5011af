/*
 * Builds the JSON text frames sent over the battle socket by plain string concatenation, each
 * stamped with ts, the current time in milliseconds since the epoch. Values are placed between
 * quotes as given, and only the login frame is passed through GKTools.stringEscape. Example:
 * createReadyMsg("r1") gives {"action":"getready","ts":<millis>, "data":{"roomid":"r1"}}.
 */
package com.valtaren.gk.battle;

import com.valtaren.gk.battle.model.Player;
import com.valtaren.gk.battle.tools.GKTools;

import java.util.Date;

public class SocketMessageBuilder {
	public static String createLoginMsg(Player player, String match_id) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"action\":\"login\",\"ts\":").append(new Date().getTime()).append(", \"data\":{").append("\"nickname\":\"").append(player.getNickname()).append("\",")
				.append("\"avatar\":\"").append(player.getAvatar() == null ? "" : player.getAvatar()).append("\",").append("\"rk_uid\":\"").append(player.getRkUid()).append("\",")
				.append("\"match_id\": \"").append(match_id).append("\"").append("}}");
		return GKTools.stringEscape(sb.toString());
	}

	public static String createRoomCreateMsg(int seat_num, String match_id, String room_id, String battle_version) {
		StringBuilder sb = new StringBuilder();
		// seat_num is written as a bare number, and room_id goes under the key battle_id, with a
		// null room_id becoming an empty string.
		sb.append("{\"action\":\"roomcreate\",\"ts\":").append(new Date().getTime()).append(", \"data\":{").append("\"seat_num\":").append(seat_num).append(", ")
				.append("\"match_id\":\"").append(match_id).append("\",\"battle_id\":\"").append(room_id == null ? "" : room_id).append("\",").append("\"battle_version\":\"")
				.append(battle_version).append("\"}}");
		return sb.toString();
	}

	public static String createReadyMsg(String room_id) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"action\":\"getready\",\"ts\":").append(new Date().getTime()).append(", \"data\":{")
				.append("\"roomid\":\"").append(room_id).append("\"").append("}}");
		return sb.toString();
	}
}
