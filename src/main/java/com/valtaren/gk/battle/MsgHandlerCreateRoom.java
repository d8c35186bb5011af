/*
 * Handles the server's roomcreate reply on the receive thread. On rc 0 it creates
 * participant_myself from the local player and the returned seat id, builds current_room holding
 * only that participant, and posts onRoomCreated; otherwise it posts onRoomCreateFailed with the
 * server's msg. It has to run before any roomupdate, since MsgHandlerUpdateRoom checks against and
 * edits current_room.
 */
package com.valtaren.gk.battle;

import com.valtaren.gk.battle.listener.RoomUpdateListener;
import com.valtaren.gk.battle.model.Participant;
import com.valtaren.gk.battle.model.Room;
import com.valtaren.gk.battle.model.SysMessageHandler;
import com.valtaren.gk.battle.tools.XLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgHandlerCreateRoom extends SysMessageHandler {

	public MsgHandlerCreateRoom(String action, BattleHelper battleHelper) {
		super(action, battleHelper);
	}

	@Override
	public void handleMessage(JSONObject sys_data) throws JSONException {
		XLog.i(TAG, "=============================================处理创建room的消息!");

		int rc = sys_data.getInt("rc");
		if (rc == 0) {
			JSONObject room_json = sys_data.getJSONObject("data");

			// 新建自己的这个参与者
			battleHelper.participant_myself = new Participant(battleHelper.player_myself, room_json.getString("seat_id"));
			battleHelper.current_room = parseRoomJson(room_json);
			// Listeners get current_room.clone() while the handlers keep editing current_room
			// itself.
			notifySuccess(battleHelper.current_room.clone());
		} else {
			notifyFailed(sys_data.getString("msg"));
		}
	}

	private final String TAG = "valtaren";

	private Room parseRoomJson(JSONObject room_json) throws JSONException {
		Room room = new Room();
		room.setRoomId(room_json.getString("roomid"));
		// Seat count comes from the local roomConfig, not the reply; roomupdate compares the
		// participant count with it to detect a full room.
		room.setSeat_num(battleHelper.roomConfig.getRoomSeatNum());
		room.setCreatorId(room_json.getString("owner"));

		ArrayList<Participant> room_Participants = new ArrayList<Participant>();
		room_Participants.add(battleHelper.participant_myself.clone());
		room.setParticipants(room_Participants);

		return room;
	}

	private void notifyFailed(final String desc) {
		XLog.i(TAG, "=============================================创建房间失败!");

		final RoomUpdateListener listener = battleHelper.roomConfig.getRoomUpdateListener();
		battleHelper.handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onRoomCreateFailed(desc);
			}
		});
	}

	private void notifySuccess(final Room mCurroom) {
		XLog.i(TAG, "=============================================创建房间成功!");

		final RoomUpdateListener listener = battleHelper.roomConfig.getRoomUpdateListener();
		battleHelper.handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onRoomCreated(mCurroom);
			}
		});
	}
}
