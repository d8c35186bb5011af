/*
 * Forwards room callbacks to the rest of the app: each one posts a NotificationItem of a matching
 * type on the default NotificationCenter. Callbacks that receive a Room first store it as
 * BattleData's current room, so code reading BattleData sees the new room. Peer join and leave
 * also set BattleData's opponent-left flag, and RoomUpdate bundles the room with the participant
 * list for those two notifications.
 */
package com.valtaren.gk.battle;

import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.battle.listener.RoomStatusUpdateListener;
import com.valtaren.gk.battle.listener.RoomUpdateListener;
import com.valtaren.gk.battle.model.Participant;
import com.valtaren.gk.battle.model.Room;

import java.util.List;

public class RoomListener implements RoomStatusUpdateListener ,RoomUpdateListener {

	@Override
	public void onLeftRoom(String room_id) {
		NotificationItem item = new NotificationItem(NotificationItem.TYPE_ROOM_ONLEFTROOM,room_id);
		NotificationCenter.defaultCenter().postNotification(item);
	}

	@Override
	public void onRoomFull(Room room) {
		BattleData.getInstance().setCurrentRoom(room);
		 NotificationItem item = new NotificationItem(NotificationItem.TYPE_ROOM_ONROOMFULL,room);
		 NotificationCenter.defaultCenter().postNotification(item);
	}

	@Override
	public void onRoomCreated(Room room) {
		BattleData.getInstance().setCurrentRoom(room);
		NotificationItem item = new NotificationItem(NotificationItem.TYPE_ROOM_ONROOMCREATE,room);
		NotificationCenter.defaultCenter().postNotification(item);
	}

	@Override
	public void onRoomCreateFailed(String reason) {
		NotificationItem item = new NotificationItem(NotificationItem.TYPE_ROOM_ONROOMCREATEFAILED,reason);
		NotificationCenter.defaultCenter().postNotification(item);
	}

	@Override
	public void onPeerJoined(Room room, List<Participant> users) {
		BattleData.getInstance().setCurrentRoom(room);
		RoomUpdate roomUpdate = new RoomUpdate(room, users);
		NotificationItem item = new NotificationItem(NotificationItem.TYPE_ROOM_ONPEERJOINED,roomUpdate);
		NotificationCenter.defaultCenter().postNotification(item);
		// Cleared only after the notification has been posted.
		BattleData.getInstance().setOpponentLeft(false);
	}

	@Override
	public void onPeerLeft(Room room, List<Participant> users) {
		BattleData.getInstance().setCurrentRoom(room);
		RoomUpdate roomUpdate = new RoomUpdate(room, users);
		NotificationItem item = new NotificationItem(NotificationItem.TYPE_ROOM_ONPEERLEFT,roomUpdate);
		NotificationCenter.defaultCenter().postNotification(item);
		BattleData.getInstance().setOpponentLeft(true);
		// When the match type is not 2 and a battle has started, the stored opponent is appended
		// to the list returned by room.getParticipants(). This runs after the notification is
		// posted and uses the same room object that was handed to RoomUpdate and BattleData.
		// getCurrentMatch() must be non-null here.
		if(BattleData.getInstance().getCurrentMatch().getMatchType() != 2 
				&& BattleCenter.isBattleStarted)
			room.getParticipants().add(BattleData.getInstance().getOponent());
	}
	
	
	/**
	 * Payload of the peer-joined and peer-left notifications: the room after the change and the
	 * participant list the callback received.
	 */
	public final static class RoomUpdate{
		private Room room;
		private List<Participant> participants;
		public RoomUpdate(Room room,List<Participant> participants){
			this.room = room;
			this.participants = participants;
		}
		public Room getRoom() {
			return room;
		}
		public void setRoom(Room room) {
			this.room = room;
		}
		public List<Participant> getParticipants() {
			return participants;
		}
		public void setParticipants(List<Participant> participants) {
			this.participants = participants;
		}
	}

}
