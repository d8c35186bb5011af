/*
 * Models a room and its seated participants, looked up by seat id; clone gives a copy whose
 * participant list can change without touching this room.
 */
package com.valtaren.gk.battle.model;

import java.util.ArrayList;

/**
 * 对战房间: its id, seat count, creator's seat and the participants seated so far.
 */
public class Room implements Cloneable {
	private String roomId;
	private int seat_num;
	private String creatorId;
	private ArrayList<Participant> participants = new ArrayList<Participant>();

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public int getSeat_num() {
		return seat_num;
	}

	public void setSeat_num(int seat_num) {
		this.seat_num = seat_num;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public ArrayList<Participant> getParticipants() {
		return participants;
	}

	public void setParticipants(ArrayList<Participant> participants) {
		this.participants = participants;
	}

	/**
	 * Returns null when no participant sits in that seat.
	 */
	public Participant getParticipantBySeatID(String seat_id) {
		// Participants with no seat are skipped, and a null seat_id never matches, so that call
		// returns null.
		for (Participant participant : participants) {
			if (participant.getSeat_id() != null && participant.getSeat_id().equals(seat_id))
				return participant;
		}
		return null;
	}

	/**
	 * The copy has its own list of copied participants.
	 */
	@Override
	public Room clone() {
		try {
			Room room = (Room) super.clone();
			// super.clone copies only the list reference, so the copy gets a list of its own; each
			// Participant.clone is itself a field-by-field copy.
			room.participants = new ArrayList<Participant>();
			for (Participant participant : participants)
				room.participants.add(participant.clone());
			return room;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
