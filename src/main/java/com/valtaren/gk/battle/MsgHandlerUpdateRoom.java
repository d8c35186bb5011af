/*
 * Applies roomupdate messages to battleHelper.current_room: it checks the room id, removes leavers
 * by seat id, then adds joiners, posting onPeerLeft, onPeerJoined and, when the participant count
 * reaches the seat count, onRoomFull. Leaves are applied before joins, so a seat freed and taken
 * in one message ends with the new participant in the list. It relies on MsgHandlerCreateRoom
 * having set current_room and roomConfig first.
 */
package com.valtaren.gk.battle;

import android.net.Uri;

import com.valtaren.gk.battle.listener.RoomStatusUpdateListener;
import com.valtaren.gk.battle.listener.RoomUpdateListener;
import com.valtaren.gk.battle.model.Participant;
import com.valtaren.gk.battle.model.Room;
import com.valtaren.gk.battle.model.SysMessageHandler;
import com.valtaren.gk.battle.tools.XLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgHandlerUpdateRoom extends SysMessageHandler {

	public MsgHandlerUpdateRoom(String action, BattleHelper battleHelper) {
		super(action, battleHelper);
	}

	@Override
	public void handleMessage(JSONObject sys_data) throws JSONException {
		XLog.i(TAG, "=============================================处理room状态变化的消息!");

		JSONObject room_json = sys_data.getJSONObject("data");

		// A message for a different room is dropped whole, leaving current_room untouched and
		// posting nothing.
		if (battleHelper.current_room.getRoomId().equals(room_json.get("roomid")) == false) {
			XLog.i(TAG, "=============================================对战服务器消息发送错误:创建房间和更新房间的roomid不一致!");
			return;
		}

		handleLeavePeerJson(room_json);
		handleJoinPeerJson(room_json);

		XLog.i(TAG, "=============================================处理room状态变化的消息完成!");
	}

	private final String TAG = "valtaren";

	private void handleJoinPeerJson(JSONObject room_json) throws JSONException {
		JSONArray join_peers = room_json.getJSONArray("joinpeers");
		// An empty joinpeers array returns before any callback, so onRoomFull is only checked
		// after someone joins.
		if (join_peers == null || join_peers.length() == 0)
			return;

		List<Participant> join_participants = new ArrayList<>();
		for (int i = 0; i < join_peers.length(); i++) {
			JSONObject join_peer_json = join_peers.getJSONObject(i);
			Participant participant = new Participant();
			participant.setAvatar(Uri.parse(join_peer_json.getString("avatar")));
			participant.setNickname(join_peer_json.getString("nickname"));
			participant.setRkUid(join_peer_json.getString("rk_uid"));
			participant.setSeat_id(join_peer_json.getString("seat_id"));

			// The listener list gets clones while the room keeps the originals.
			join_participants.add(participant.clone());
			battleHelper.current_room.getParticipants().add(participant);
		}

		notifyPeerJoined(battleHelper.current_room.clone(), join_participants);
		// Full means exact equality with the seat count; for example seat_num 2 with the creator
		// plus one joiner gives 2 and fires onRoomFull.
		if (battleHelper.current_room.getParticipants().size() == battleHelper.current_room.getSeat_num())
			notifyRoomFull(battleHelper.current_room.clone());
	}

	private void handleLeavePeerJson(JSONObject room_json) throws JSONException {
		JSONArray leave_peers = room_json.getJSONArray("leavepeers");
		if (leave_peers == null || leave_peers.length() == 0)
			return;

		List<Participant> leave_participants = new ArrayList<>();
		for (int i = 0; i < leave_peers.length(); i++) {
			// Seat ids may arrive as numbers; appending "" turns 3 into "3" to match the string
			// seat ids stored on participants.
			Participant leave_participant = battleHelper.current_room.getParticipantBySeatID(leave_peers.get(i) + "");
			leave_participants.add(leave_participant);
			battleHelper.current_room.getParticipants().remove(leave_participant);
		}

		// The listener receives the removed participants together with the room as it stands after
		// the removals.
		notifyPeerLeft(battleHelper.current_room.clone(), leave_participants);
	}

	private void notifyPeerJoined(final Room room, final List<Participant> participants) {
		final RoomStatusUpdateListener listener = battleHelper.roomConfig.getRoomStatusUpdateListener();
		battleHelper.handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onPeerJoined(room, participants);
			}
		});
	}

	private void notifyPeerLeft(final Room room, final List<Participant> participants) {
		final RoomStatusUpdateListener listener = battleHelper.roomConfig.getRoomStatusUpdateListener();
		battleHelper.handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onPeerLeft(room, participants);
			}
		});
	}

	private void notifyRoomFull(final Room mCurroom) {
		final RoomUpdateListener listener = battleHelper.roomConfig.getRoomUpdateListener();
		battleHelper.handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onRoomFull(mCurroom);
			}
		});
	}
}
