package com.valtaren.gk.battle.listener;

import com.valtaren.gk.battle.model.Room;

/**
 * 房间创建、离开和满员.
 */
public interface RoomUpdateListener {
	public void onRoomCreated(Room room);

	public void onRoomCreateFailed(String reason);

	public void onLeftRoom(String room_id);

	public void onRoomFull(Room room);
}
