package com.valtaren.gk.battle.listener;

import com.valtaren.gk.battle.model.Participant;
import com.valtaren.gk.battle.model.Room;

import java.util.List;

/**
 * 房间中其他参与者的进出.
 */
public interface RoomStatusUpdateListener {
	public void onPeerJoined(Room room, List<Participant> participants);

	public void onPeerLeft(Room room, List<Participant> participants);
}
